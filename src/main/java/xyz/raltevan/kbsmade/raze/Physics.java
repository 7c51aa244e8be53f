package xyz.raltevan.kbsmade.raze;

import com.badlogic.gdx.math.Vector;
import com.badlogic.gdx.math.Vector2;

/**
 * Utilities to convert between Box2D meters and pixels.
 * <p>
 * Physics engine uses meters as units, but graphics interface uses pixels.
 *
 */

final public class Physics {	private Physics(){}

	/**
	 * One Box2D meter equals 4 pixels: 2.5 meters becomes 10 pixels, and 10 pixels becomes 2.5
	 * meters.
	 */
	public final static float PIXELS_PER_UNIT = 4.0f;
	
	
	/**
	 * Converts Box2D meters to pixel units
	 */
	public static float toPixels(float b2DUnits){
		return b2DUnits * PIXELS_PER_UNIT;
	}
	
/**
 * Converts pixel units to Box2D meters
 */
	public static float toUnits(float pixels){
		return pixels / PIXELS_PER_UNIT;
	}
	
/**
 * Converts a Vector2D in pixels to a vector in Box2D meters
 * Result vector will have its elements scaled accordingly 
 * @param pixelVector in pixels
 * @return vector in Box2D meters
 */
	public static Vector toUnits(Vector2 pixelVector){
		// The declared return type is the Vector interface, so callers need a cast to use it as a
		// Vector2. The input is left unchanged.
		return new Vector2(toUnits(pixelVector.x), toUnits(pixelVector.y));
	}
	
	/**
	 * Converts a Vector2D in Box2D meters to a vector in pixels
	 * Result vector will have its elements scaled accordingly 
	 * @param b2DVector in Box2D meters
	 * @return vector in pixels
	 */
	
	public static Vector2 toPixels(Vector2 b2DVector){
		// Returns a new vector; the argument is not modified.
		return new Vector2(toPixels(b2DVector.x), toPixels(b2DVector.y));
	}

}
