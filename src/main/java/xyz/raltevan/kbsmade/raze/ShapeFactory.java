/*
 * Turns tiled-map objects into Box2D shapes, dividing every pixel coordinate by
 * Physics.PIXELS_PER_UNIT. Each map-object overload unwraps its geometry and passes it to the
 * overload for the plain shape, which builds a new native shape. The caller owns that shape and
 * should dispose it once its fixtures are made.
 */
package xyz.raltevan.kbsmade.raze;

import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;

final public class ShapeFactory {	private ShapeFactory(){}
	
	public static PolygonShape getRectangle(RectangleMapObject rectangleObject){
		return getRectangle(rectangleObject.getRectangle());
	}
	
	public static PolygonShape getRectangle(Rectangle rectangle){
		
		PolygonShape rectangleShape = new PolygonShape();
		// Despite its name, size holds the box centre: a rectangle at x 8, y 4 that is 16 by 8
		// pixels gives a centre of (16, 8) pixels, which is (4, 2) units.
		Vector2 size = new Vector2(Physics.toUnits(rectangle.x + rectangle.width * 0.5f),Physics.toUnits(rectangle.y + rectangle.height * 0.5f));
		
		// setAsBox takes half extents, so that rectangle becomes half width 2 and half height 1
		// around that centre, at angle 0.
		rectangleShape.setAsBox(Physics.toUnits(rectangle.width * 0.5f),Physics.toUnits(rectangle.height * 0.5f), size, 0.0f);
		return rectangleShape;
	}
	
	public static CircleShape getCircle(CircleMapObject circleObject){
		return getCircle(circleObject.getCircle());
	}
	
	public static CircleShape getCircle(Circle circle){
		CircleShape circleShape = new CircleShape();
		circleShape.setRadius(Physics.toUnits(circle.radius));
		circleShape.setPosition(new Vector2(Physics.toUnits(circle.x),Physics.toUnits(circle.y)));
		
		return circleShape;
	}
	
	
	public static PolygonShape getPolygon(PolygonMapObject polygonObject){
		return getPolygon(polygonObject.getPolygon());
	}
	
	/**
	 * Creates a polygon shape from the polygon's transformed vertices, converted to Box2D units.
	 */
	
	public static PolygonShape getPolygon(Polygon polygon){
		PolygonShape polygonShape = new PolygonShape();
		// Transformed vertices include the polygon's position, rotation and scale, so the shape
		// sits where the map places it.
		float[] vertices = polygon.getTransformedVertices();
		
		float[] worldVertices = new float[vertices.length];
		
		for(int i=0; i<vertices.length; ++i){
			worldVertices[i] = Physics.toUnits(vertices[i]);
		}
		
		polygonShape.set(worldVertices);
		return polygonShape;
	}
	
	public static ChainShape getPolyline(PolylineMapObject polylineObject){
		return getPolyline(polylineObject.getPolyline());
	}
	
	public static ChainShape getPolyline(Polyline polyline){
		
		ChainShape chainShape = new ChainShape();
		float[] vertices = polyline.getTransformedVertices();
		// Vertices arrive flat as x, y pairs, so six floats become three points; an odd trailing
		// float is dropped by the integer division.
		Vector2[] worldVertices = new Vector2[vertices.length / 2];
		
		for(int i=0; i<vertices.length/2; ++i){
			
			worldVertices[i] = new Vector2();
			worldVertices[i].x = Physics.toUnits(vertices[i * 2]);
			worldVertices[i].y = Physics.toUnits(vertices[i * 2 + 1]);
		}
		
		chainShape.createChain(worldVertices);
		return chainShape;
	}

}
