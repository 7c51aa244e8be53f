/*
 * Box2D player car. The constructor creates a five-sided dynamic chassis and two circular wheel
 * bodies all at the start point, and updatePhysics links the wheels to the chassis with sprung,
 * motorised wheel joints whose torque depends on PlayScreen.maxTorque and damage. Once per frame,
 * updateCar reads the static dir input and wraps the car across the map ends. It then schedules
 * fuel drain, ramps the motor speed, draws the sprites and steps the world by a fixed 0.04 s. Game
 * state is shared through PlayScreen statics (fuel, damage, speed, eco, maxMotorSpeed) and
 * Connect.emo.
 */
package xyz.raltevan.kbsmade.raze.Sprites;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.WheelJoint;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import xyz.raltevan.kbsmade.raze.Connect;
import xyz.raltevan.kbsmade.raze.RAZE;
import xyz.raltevan.kbsmade.raze.Scenes.Hud;
import xyz.raltevan.kbsmade.raze.Screen.PlayScreen;

/***** Main car control *****/

public class Car {

    /**
     * Static and set from outside: 1 drives the motor toward negative speed, 2 toward a small
     * positive speed, and 0 coasts; other values leave motorSpeed unchanged.
     */
    public static byte dir=0; // Direction of car (0 = none)

    public Body carbody, frontwheel, rearwheel;

    /**
     * motorSpeed carries over between frames and is ramped in 0.5 steps while driving.
     */
    private float w,h,motorSpeed = 0;
    /**
     * True while a fuel-drain timer task is pending, so only one such task is queued at a time.
     */
    private boolean fireOn = false;
    private Sprite car, susp, wheel, emoS;
    /**
     * Time in milliseconds of the last setEmo call; the emoticon clears 5000 ms after it.
     */
    private long emoTimer;
    private World world; private WheelJoint faxel, raxel;
    private RAZE game;

    public Car(World world, String skin, float x, float y, float w, float h, RAZE app){
        game = app;
        BitmapFont font = game.assMan.manager.get("bf.fnt", BitmapFont.class);
        Texture hd=game.assMan.manager.get("hudui_r.png", Texture.class);
        Image bg=new Image(game.assMan.manager.get("panelbg.png", Texture.class));
        car = new Sprite(game.assMan.manager.get(skin+".png", Texture.class));
        susp = new Sprite(game.assMan.manager.get(skin.substring(0,3)+"s.png", Texture.class));
        wheel = new Sprite(game.assMan.manager.get("wheel.png", Texture.class));

        this.w = w; this.h = h;
        this.world = world;

        //Create our body definition
        BodyDef bDef = new BodyDef();
        // All three bodies are built from this one definition, so the wheels start at the chassis
        // centre and the joints then pull them to their anchors.
        bDef.position.set(x, y);//Set body start position
        bDef.type = BodyDef.BodyType.DynamicBody;//Set body type

        //Create a shape that will be attached to the body
        PolygonShape pShape = new PolygonShape();
        // A w by h box with a fifth vertex at top centre, 1.3h above the body origin, given
        // counter-clockwise and giving the chassis a peaked roof.
        pShape.set(new float[]{-w/2, -h/2, w/2, -h/2, w/2, h/2, 0, h*1.3f ,-w/2,h/2});//Set the vertices relative to the body

        //Define the properties of our body
        FixtureDef fDef = new FixtureDef();
        fDef.density = 10;
        fDef.friction = 0.2f;
        fDef.restitution = 0.1f;
        fDef.shape=pShape;
        // Box2D never collides fixtures that share a negative group index; chassis and both wheels
        // use -1, so they pass through each other and are held together only by the joints.
        fDef.filter.groupIndex =-1;

        //Add a body to our world
        carbody = world.createBody(bDef);
        carbody.setUserData("car");
        carbody.createFixture(fDef);

        //Define wheel shape
        CircleShape wheelShape = new CircleShape();
        // Wheel radius is a twelfth of the car width, e.g. w = 12 gives radius 1.
        wheelShape.setRadius(w/12);//Radius

        //Define the properties of our wheel fixture
        fDef.friction = 1f;//Wheel grip
        fDef.restitution = 0.6f;//High bounciness
        fDef.shape=wheelShape;
        fDef.filter.groupIndex=-1;

        //Create the wheel body
        rearwheel = world.createBody(bDef);
        rearwheel.createFixture(fDef);

        //Create the wheel body
        frontwheel = world.createBody(bDef);
        frontwheel.createFixture(fDef);
        // The shapes can be disposed once the fixtures exist, because Box2D copies the shape into
        // each fixture.
        pShape.dispose();
        wheelShape.dispose();

        // sprite scale
        car.setScale(0.11f);
        susp.setScale(0.11f);
        wheel.setScale(0.07f);

        // update
        updatePhysics();

    }

    /**
     * Can be called again to rebuild both axles with a new torque; it destroys the old joints
     * first, and the empty catch lets the first call proceed while faxel and raxel are still null.
     */
    public void updatePhysics(){

        // destroy joints
        try {
            world.destroyJoint(faxel);
            world.destroyJoint(raxel);
        } catch (Exception ignored) {
        }

        // define wheel axle
        WheelJointDef jDef=new WheelJointDef();
        jDef.bodyA=carbody;
        jDef.bodyB=frontwheel;
        // Front anchor x is -w/2.3 + w/12, e.g. w = 12 gives about -4.22, and y is 0.65h below the
        // chassis origin; the rear anchor mirrors x to about +4.22.
        jDef.localAnchorA.set(-w/2.3f+w/12,-h*0.65f);
        // A 1.7 Hz spring along the joint axis acts as the suspension.
        jDef.frequencyHz =1.7f;
        // Damage cuts the torque, e.g. maxTorque 10 and damage 6 give 200 * (10 - 3) = 1400.
        jDef.maxMotorTorque=200*(PlayScreen.maxTorque-PlayScreen.damage/2); //Force applied to wheels
        // Wheels slide along the chassis' local up direction, the suspension travel.
        jDef.localAxisA.set(Vector2.Y);

        //Define  wheel joint
        faxel = (WheelJoint) world.createJoint(jDef);

        jDef.bodyB=rearwheel;
        // Only the x sign flips; torque, spring and axis are reused for the rear joint.
        jDef.localAnchorA.x*=-1; //Redefine joint for rear wheel
        raxel = (WheelJoint) world.createJoint(jDef);

    }

    public void updateCar(OrthographicCamera cam, SpriteBatch batch){

        // disable car if fuel out or too damaged
        if(PlayScreen.fuel<=0 || PlayScreen.damage>=40) {
            dir=0;
        }

        // wrap car around the map edges
        if(carbody.getPosition().x<128) {
            carbody.setTransform(287872f,carbody.getPosition().y,carbody.getAngle());
            rearwheel.setTransform(287872f,carbody.getPosition().y,0);
            frontwheel.setTransform(287872f,carbody.getPosition().y,0);
        } else if(carbody.getPosition().x>287872f) {
            carbody.setTransform(128,carbody.getPosition().y,carbody.getAngle());
            rearwheel.setTransform(128,carbody.getPosition().y,0);
            frontwheel.setTransform(128,carbody.getPosition().y,0);
        }

        // reduce fuel (dir = direction)
        if(!fireOn) {
            if (PlayScreen.fuel > 0 && (dir == 1 || dir == 2)) {
                Timer.instance().scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        PlayScreen.fuel -= 0.1f;
                        Hud.fuelAct.setWidth(PlayScreen.fuel > 40 ? 40 : PlayScreen.fuel);
                        fireOn = false;
                    }
                }, PlayScreen.eco);
                fireOn = true;
            }
        }

        // drive by direction
        if(dir==1) {
            faxel.enableMotor(true);
            raxel.enableMotor(true);
            // Ramps down 0.5 per frame until it reaches -maxMotorSpeed, then alternates at the
            // limit, e.g. with 20 it swings between -19.5 and -20.
            if (motorSpeed > -PlayScreen.maxMotorSpeed) {
                motorSpeed -= 0.5f;
            } else {
                motorSpeed += 0.5f;
            }
        } else if(dir==2) {
            faxel.enableMotor(true);
            raxel.enableMotor(true);
            // The opposite direction tops out low: from 0 it goes 0.5, 1.0, 1.5 and then
            // alternates between 1.0 and 1.5.
            if (motorSpeed < 1.5f) {
                motorSpeed += 0.5f;
            } else {
                motorSpeed -= 0.5f;
            }
        } else if(dir==0) {
            // wheels level or car too fast: keep motor on and slow it down
            if(((int)frontwheel.getPosition().y)==((int)rearwheel.getPosition().y) || (PlayScreen.speed>(PlayScreen.maxMotorSpeed*35))) {
                faxel.enableMotor(true);
                raxel.enableMotor(true);
                // motor decrease
                if(motorSpeed>0.05f) {
                    motorSpeed-=0.03f;
                } else if(motorSpeed<-0.05f) {
                    motorSpeed+=0.03f;
                }
            } else {
                // On uneven ground while coasting, the motors are released and the wheels roll
                // freely.
                motorSpeed=0;
                faxel.enableMotor(false);
                raxel.enableMotor(false);
            }
        }

        // apply motor speed
        faxel.setMotorSpeed(motorSpeed);
        raxel.setMotorSpeed(motorSpeed);

        // Drawing happens before the step, so sprites show the positions from the previous step.
        drawSpriteForBody(cam, batch);

        // A fixed 0.04 s step regardless of frame time, so simulation speed follows frame rate; 6
        // velocity and 2 position iterations.
        world.step(0.04f, 6, 2); //Step the physics simulation forward

    }

    // method draws sprites for each b2body thats been created
    public void drawSpriteForBody(OrthographicCamera cam, SpriteBatch batch){
        batch.setProjectionMatrix(cam.combined); //Set projection matrix
        batch.begin();

        // draw
        susp.setPosition(carbody.getPosition().x - car.getWidth()/2, carbody.getPosition().y - car.getHeight()/2.1f);
        susp.setRotation(carbody.getAngle() * MathUtils.radiansToDegrees);
        susp.draw(batch);

        wheel.setPosition(frontwheel.getPosition().x - wheel.getWidth()/2, frontwheel.getPosition().y - wheel.getHeight()/2);
        wheel.setRotation(frontwheel.getAngle() * MathUtils.radiansToDegrees);
        wheel.draw(batch);

        wheel.setPosition(rearwheel.getPosition().x - wheel.getWidth()/2, rearwheel.getPosition().y - wheel.getHeight()/2);
        wheel.setRotation(rearwheel.getAngle() * MathUtils.radiansToDegrees);
        wheel.draw(batch);

        car.setPosition(carbody.getPosition().x - car.getWidth()/2, carbody.getPosition().y - car.getHeight()/2.1f);
        car.setRotation(carbody.getAngle() * MathUtils.radiansToDegrees);
        car.draw(batch);

        // emoticon
        if(Connect.emo!=0) {
            emoS.setScale(0.15f);
            emoS.setPosition(carbody.getPosition().x - emoS.getWidth() / 2, carbody.getPosition().y - emoS.getHeight() / 2 + emoS.getHeight() * 0.28f);
            emoS.draw(game.batch);
            if (TimeUtils.millis() > emoTimer + 5000) {
                Connect.emo = 0;
            }
        }

        // end batch
        batch.end();

    }

    public void setEmo(Texture emo) {
        emoS=new Sprite(emo);
        emoTimer=TimeUtils.millis();
    }

}
