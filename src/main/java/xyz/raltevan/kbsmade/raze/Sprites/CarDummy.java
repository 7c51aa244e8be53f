/*
 * Draws another player's car from values in PlayScreen.carDummyDetails, found through
 * PlayScreen.dummyList by this dummy's id; it has no physics body. Each frame it eases eight
 * stored coordinates and angles toward the received ones, then draws the suspension, two wheels,
 * body and an optional emoticon. It also pans its looping engine sound by horizontal distance from
 * Connect.carX. carSkinUpdate swaps sprites and starts an engine loop, and shut stops the sound.
 */
package xyz.raltevan.kbsmade.raze.Sprites;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import xyz.raltevan.kbsmade.raze.Connect;
import xyz.raltevan.kbsmade.raze.RAZE;
import xyz.raltevan.kbsmade.raze.Screen.PlayScreen;

/***** Other player's car, drawn from received details *****/
public class CarDummy {

    /**
     * While the id equals "kbs", updateCar does nothing.
     */
    public String id="kbs";
    /**
     * Smoothed draw values: 0-1 body corner, 2-3 and 4-5 wheel corners, 6 body angle and 7 wheel
     * angle in degrees.
     */
    public float vals[]=new float[8];

    private Sprite car, susp, wheel, emoS;
    private Sound engineSnd;
    private long engine;
    private RAZE game;
    private byte emoOld;
    /**
     * emoSset true means the emoticon sprite must be loaded on the next frame; soundSet true means
     * the engine may be audible and must be muted once it leaves range.
     */
    private boolean emoSset=true, soundSet=true;

    public CarDummy(String dummyId, float x, float y, RAZE app){
        game=app; id=dummyId;

        wheel = new Sprite(game.assMan.manager.get("wheel.png", Texture.class));

        // car skin
        carSkinUpdate("shr1");

        // scale
        wheel.setScale(0.07f);

        // start position
        car.setPosition(x,y);

    }

    public void carSkinUpdate(String skin) {
        car = new Sprite(game.assMan.manager.get(skin+".png", Texture.class));
        susp = new Sprite(game.assMan.manager.get(skin.substring(0,3)+"s.png", Texture.class));
        engineSnd = game.assMan.manager.get(skin.substring(0,3)+"e.wav", Sound.class);
        // Starts the loop silent, at pitch 1.3 and centre pan; the returned handle is what setPan
        // and setVolume address later.
        engine=engineSnd.loop(0,1.3f,0);

        car.setScale(0.11f);
        susp.setScale(0.11f);
    }

    public void updateCar(OrthographicCamera cam, SpriteBatch batch){

        if(!id.equals("kbs")) {
            int arrIndex=PlayScreen.dummyList.get(id);

            // calibrating values
            vals[0]+=((PlayScreen.carDummyDetails[arrIndex][0]-149)-vals[0])*0.1f;
            vals[1]+=((PlayScreen.carDummyDetails[arrIndex][1]-57)-vals[1])*0.1f;
            vals[2]+=((PlayScreen.carDummyDetails[arrIndex][2]-39.3f)-vals[2])*0.1f;
            vals[3]+=((PlayScreen.carDummyDetails[arrIndex][3]-39.998398f)-vals[3])*0.1f;
            vals[4]+=((PlayScreen.carDummyDetails[arrIndex][4]-39.5f)-vals[4])*0.1f;
            vals[5]+=((PlayScreen.carDummyDetails[arrIndex][5]-39.998398f)-vals[5])*0.1f;
            vals[6]+=((PlayScreen.carDummyDetails[arrIndex][6]*MathUtils.radiansToDegrees)-vals[6])*0.1f;
            vals[7]+=((PlayScreen.carDummyDetails[arrIndex][7]*MathUtils.radiansToDegrees)-vals[7])*0.1f;

            // Column 8 carries the emoticon number and column 9 the engine-on flag.
            float emo=PlayScreen.carDummyDetails[arrIndex][8];

            // draw
            batch.setProjectionMatrix(cam.combined); //Set projection matrix
            batch.begin();

            // draw
            susp.setPosition(vals[0],vals[1]);
            susp.setRotation(vals[6]);
            susp.draw(batch);

            wheel.setPosition(vals[2],vals[3]);
            wheel.setRotation(vals[7]);
            wheel.draw(batch);

            wheel.setPosition(vals[4],vals[5]);
            wheel.setRotation(vals[7]);
            wheel.draw(batch);

            car.setPosition(vals[0],vals[1]);
            car.setRotation(vals[6]);
            car.draw(batch);

            //audio engine pan by car location wrt vehicle
            float enginePan=-((Connect.carX-(vals[0]+150))/100);
            if(PlayScreen.carDummyDetails[arrIndex][9]==1 && Math.abs(enginePan)<1.1f) {
                soundSet=true;
                engineSnd.setPan(engine, enginePan, (Connect.Set[1])*0.333f*Math.max(0, 0.7f-Math.abs(enginePan)));
            } else if(soundSet) {
                engineSnd.setVolume(engine,0);
                soundSet=false;
            }

            // emoticon
            if(emo!=0) {
                // Loads "e<n>.png" once per new number; when the received number differs from
                // emoOld, the next frame reloads it.
                if (emoSset) {
                    emoOld=(byte) emo;
                    emoS = new Sprite(game.assMan.manager.get("e"+((int) emo)+".png", Texture.class));
                    emoSset=false;
                }
                emoS.setScale(0.15f);
                emoS.setPosition(vals[0]+emoS.getWidth()*2.5f,vals[1]+emoS.getHeight()*0.9f);
                emoS.draw(game.batch);
                if(emo!=emoOld) {
                    emoSset=true;
                }
            } else {
                emoSset=true;
            }

            // end batch
            batch.end();

        }

    }

    public void shut(){
        // libGDX Sound.stop() stops every playing instance of this Sound, including loops started
        // through the same asset by other dummies with the same prefix.
        engineSnd.stop();
    }

}
