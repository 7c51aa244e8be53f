/*
 * Runs the driving screen of a libGDX game. The constructor tunes the player's Box2D car from the
 * profile data in Connect, builds the touch and keyboard controls, and turns map layer 5 into
 * ground. Each render call steps the physics world, then sets the camera, sound, weather particles
 * and a clock-driven layer opacity, draws a three-layer parallax map, ten other cars and the HUD,
 * and sends the car's state to Connect every 300 ms. Other cars arrive by id through
 * dummyCarUpdate and delDummyCar, which share the static slot table carDummyDetails and the
 * dummyList map with the CarDummy objects. A steal panel with a lock mini-game and a confirm step
 * sends numbered transactions to Connect, and hide disposes the screen, so each visit needs a new
 * instance.
 */
package xyz.raltevan.kbsmade.raze.Screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import xyz.raltevan.kbsmade.raze.Connect;
import xyz.raltevan.kbsmade.raze.RAZE;
import xyz.raltevan.kbsmade.raze.Scenes.Hud;
import xyz.raltevan.kbsmade.raze.ShapeFactory;
import xyz.raltevan.kbsmade.raze.Sprites.Car;
import xyz.raltevan.kbsmade.raze.Sprites.CarDummy;

/**
 * Static gear, fuel, damage and tuning fields are public, so other classes can read them, and each
 * new PlayScreen rewrites them; ps is set to the newest instance in the constructor.
 */
public class PlayScreen implements Screen {


    /**
     * Set in show and reset after each Connect.updateCar call in render, so it times the 300 ms
     * send interval rather than marking the session start.
     */
    private long timeStart;
    /**
     * particleOn marks a weather effect as running; timer is true while a ramp-up or fade task is
     * scheduled, which keeps a second task of either kind from being scheduled.
     */
    private boolean particleOn = false, timer = false;
    /**
     * Lock-breaking panel opened by the steal button; the constructor fills it and adds it to the
     * stage hidden.
     */
    private Table table = new Table();
    /**
     * Ten CarDummy objects, one per row of carDummyDetails at the same index.
     */
    private CarDummy[] carDummy = new CarDummy[10];
    /**
     * Ten collision sounds, col0.wav to col9.wav; one is picked at random for each counted hit.
     */
    private Sound[] colSnd = new Sound[10];

    private RAZE game;
    /**
     * Passed on unchanged to the Splash screen when the player leaves.
     */
    private Game gm;
    private Sound engineSnd;
    /**
     * gear runs from 1 to 4 through gearShift; speed is the absolute horizontal velocity of the
     * car body times ten, truncated and recomputed each frame; eco is set per car skin in the
     * constructor.
     */
    public static int gear = 1, speed, eco = 1;
    /**
     * Pending choice for the confirm button: 0 none, 1 or 5 fuel can, 2 or 6 repair kit, 3 coins,
     * 4 donation. Confirm sends 14 plus this value to Connect.transact.
     */
    private int stealResID;

    /**
     * fuel and shield come from the profile; maxTorque and maxMotorSpeed hold the current gear's
     * limits and are changed before each car.updatePhysics call.
     */
    public static float fuel = 40f, maxTorque = 200f, maxMotorSpeed = 2.5f, shield = 0.1f;
    /**
     * Per-gear steps, each a quarter of the first-gear torque or motor speed; time holds the
     * current hour of day as a float.
     */
    private float shiftTorqueOff, shiftSpeedOff, time;

    /**
     * Up and down images for the accelerate, pause and gear buttons; the reverse and gear-down
     * buttons reuse the accelerate and gear-up images flipped sideways.
     */
    private Texture ctrl_a_u, ctrl_a_d, ctrl_p_u, ctrl_p_d, ctrl_g_u, ctrl_g_d;
    private Image coinI;
    /**
     * Gear up, gear down, lock break, the looping tyre noise and the click played by most buttons.
     */
    private Sound gupSnd, gdnSnd, lbrSnd, tyreSnd, emoClSnd;

    /**
     * One camera reused for three parallax passes per frame, with its position changed between
     * passes.
     */
    private OrthographicCamera gameCam;
    private Viewport gamePort;
    private Hud hud;
    /**
     * Collision damage on a 0 to 40 scale; at 40 or more the engine sound stops and releasing a
     * control shows an alert.
     */
    public static float damage;
    /**
     * Holds all touch controls and panels; actors added later are drawn over earlier ones and
     * receive touches first.
     */
    private Stage stage;
    /**
     * stealBtn's visibility follows Connect.stealico each frame. blockBtn is an invisible
     * full-screen button added above the driving controls that takes their touches while a steal
     * panel is open.
     */
    private Button stealBtn, blockBtn;
    private Label coinAct;
    /**
     * Fuel, repair and coin buttons on the loot panel, whose counts render refreshes; dialog is
     * the one full-screen message that alert reuses.
     */
    private TextButton stealFAct, stealRAct, stealCAct, dialog;
    private ParticleEffect particleEffect;

    /**
     * Comes from the asset manager. Layers 0 to 4 are drawn, layer 1's opacity follows the clock,
     * and layer 5 supplies the ground polylines.
     */
    private static TiledMap map;
    public static PlayScreen ps;

    public static final byte cars = -1;
    private OrthogonalTiledMapRenderer renderer_normal;
    private World world;
    private Car car;
    /**
     * tyre and engine are the ids of the two loops started at the end of the constructor, which
     * setPitch and setVolume need; colTimer holds the time of the last counted collision.
     */
    private long tyre, engine, colTimer;
    /**
     * camX and camY are the car position the camera follows; enginelvl is a smoothed engine load
     * feeding pitch and volume; zoom moves between 6 and 10, and the camera uses a twentieth of
     * it.
     */
    private float camY, camX, enginelvl, opacity, zoom;
    /**
     * Ten slots of ten values each: body x and y, rear wheel x and y, front wheel x and y, chassis
     * angle, wheel angle, emoji, and the lock flag. -1 in column 0 marks a free slot.
     */
    public static float[][] carDummyDetails = new float[10][10];
    /**
     * Maps a car id to its slot in carDummyDetails and carDummy; cleared in the constructor and in
     * dispose.
     */
    public static HashMap<String, Integer> dummyList = new HashMap<String, Integer>();



    /**
     * Builds the whole screen from Connect state in this order: car stats for the slot in
     * profile "c", every texture and sound, the UI, the Box2D ground from map layer 5, ten
     * parked dummy cars, then the player car. It overwrites the static damage, fuel, gear and
     * tuning values left by any earlier screen.
     */
    public PlayScreen(RAZE game, Game gm) {


        // Connect.emo is cleared so no emoji counts as chosen until the player picks one.
        ps = this;
        Connect.emo = 0;
        // Profile key c gives the car slot, and the per-car keys join that number with a letter,
        // so slot 2 reads 2d, 2f, 2g, 2t, 2p, 2e and 2s.
        int slot = Math.round(Connect.profile.get("c"));
        // Only the first three letters of carSkin choose the stat formulas below, so carSkin must
        // be at least three characters long or substring throws.
        String s = Connect.carSkin.substring(0, 3);
        damage = Connect.profile.get(slot + "d");
        fuel = Connect.profile.get(slot + "f");
        gear = Math.round(Connect.profile.get(slot + "g"));
        // The car spawns at the saved x and five units above the saved y.
        int carsX = Math.round(Connect.profile.get("x")),
                carsY = Math.round(Connect.profile.get("y")) + 5;

        this.game = game;
        this.gm = gm;
        if (s.equals("dor")){

            // Torque grows 10.5 per t level and motor speed 0.04 per p level, so t 2 and p 5 give
            // 146 and 2.3. shield is the damage added per counted hit: s 3 gives (11 - 3) / 10 =
            // 0.8, so a higher s means less damage.
            maxTorque = 125f + Connect.profile.get(slot + "t") * 10.5f;
            maxMotorSpeed = 2.1f + Connect.profile.get(slot + "p") * 0.04f;
            eco = 2 + Math.round(Connect.profile.get(slot + "e"));
            shield = (11 - Connect.profile.get(slot + "s")) / 10f;
            engineSnd = this.game.assMan.manager.get("dore.wav", Sound.class);

        }else if (s.equals("pij")){

            maxTorque = 125f + Connect.profile.get(slot + "t") * 10.5f;
            maxMotorSpeed = 2.1f + Connect.profile.get(slot + "p") * 0.04f;
            eco = 2 + Math.round(Connect.profile.get(slot + "e"));
            shield = (12 - Connect.profile.get(slot + "s")) / 10f;
            engineSnd = this.game.assMan.manager.get("pije.wav", Sound.class);

        }else if (s.equals("mal")){

            maxTorque = 125f + Connect.profile.get(slot + "t") * 10.5f;
            maxMotorSpeed = 2f + Connect.profile.get(slot + "p") * 0.04f;
            eco = 2 + Math.round(Connect.profile.get(slot + "e"));
            shield = (11 - Connect.profile.get(slot + "s")) / 10f;
            engineSnd = this.game.assMan.manager.get("male.wav", Sound.class);

        }else if (s.equals("jkd")){

            maxTorque = 125f + Connect.profile.get(slot + "t") * 10.5f;
            maxMotorSpeed = 2.1f + Connect.profile.get(slot + "p") * 0.04f;
            // For this skin and for shr, eco has no base of 2.
            eco = Math.round(Connect.profile.get(slot + "e"));
            shield = (12 - Connect.profile.get(slot + "s")) / 10f;
            engineSnd = this.game.assMan.manager.get("jkde.wav", Sound.class);


        }else if (s.equals("lif")){

            maxTorque = 125f + Connect.profile.get(slot + "t") * 10.5f;
            maxMotorSpeed = 2f + Connect.profile.get(slot + "p") * 0.04f;
            eco = 2 + Math.round(Connect.profile.get(slot + "e"));
            shield = (12 - Connect.profile.get(slot + "s")) / 10f;
            engineSnd = this.game.assMan.manager.get("life.wav", Sound.class);

        }else if (s.equals("shr")){

            maxTorque = 125f + Connect.profile.get(slot + "t") * 10.5f;
            maxMotorSpeed = 2f + Connect.profile.get(slot + "p") * 0.04f;
            eco = Math.round(Connect.profile.get(slot + "e"));
            shield = (11 - Connect.profile.get(slot + "s")) / 10f;
            engineSnd = this.game.assMan.manager.get("shre.wav", Sound.class);

        }else if (s.equals("sem")){

            // sem, xot and ack start from 115 torque instead of 125.
            maxTorque = 115f + Connect.profile.get(slot + "t") * 10.5f;
            maxMotorSpeed = 2.1f + Connect.profile.get(slot + "p") * 0.04f;
            eco = 2 + Math.round(Connect.profile.get(slot + "e"));
            shield = (11 - Connect.profile.get(slot + "s")) / 10f;
            engineSnd = this.game.assMan.manager.get("seme.wav", Sound.class);

        }else if (s.equals("xot")){

            maxTorque = 115f + Connect.profile.get(slot + "t") * 10.5f;
            maxMotorSpeed = 2f + Connect.profile.get(slot + "p") * 0.04f;
            eco = 2 + Math.round(Connect.profile.get(slot + "e"));
            shield = (11 - Connect.profile.get(slot + "s")) / 10f;
            engineSnd = this.game.assMan.manager.get("xote.wav", Sound.class);

        }else if (s.equals("ack")){

            maxTorque = 115f + Connect.profile.get(slot + "t") * 10.5f;
            maxMotorSpeed = 2.1f + Connect.profile.get(slot + "p") * 0.04f;
            eco = 2 + Math.round(Connect.profile.get(slot + "e"));
            shield = (12 - Connect.profile.get(slot + "s")) / 10f;
            engineSnd = this.game.assMan.manager.get("acke.wav", Sound.class);

        }

        // The saved gear is applied by stepping from first gear. With 146 torque and 2.3 speed in
        // gear 3 the steps are 36.5 and 0.575, so torque becomes 146 - 2 × 36.5 = 73 and speed 2.3
        // + 2 × 0.575 = 3.45.
        shiftTorqueOff = maxTorque / 4;
        shiftSpeedOff = maxMotorSpeed / 4;
        maxTorque -= (gear - 1) * shiftTorqueOff;
        maxMotorSpeed += (gear - 1) * shiftSpeedOff;
        map = this.game.assMan.manager.get("raze_map.tmx", TiledMap.class);

        ctrl_a_u = this.game.assMan.manager.get("ctrl_a_u.png", Texture.class);
        ctrl_a_d = this.game.assMan.manager.get("ctrl_a_d.png", Texture.class);
        ctrl_p_u = this.game.assMan.manager.get("ctrl_p_u.png", Texture.class);
        ctrl_p_d = this.game.assMan.manager.get("ctrl_p_d.png", Texture.class);
        ctrl_g_u = this.game.assMan.manager.get("ctrl_g_u.png", Texture.class);
        ctrl_g_d = this.game.assMan.manager.get("ctrl_g_d.png", Texture.class);

        Texture steal, diaT, stealbg, steal_f, steal_r, steal_c,
                textLnT, locku, lockd, buttonUp, buttonDn;

        steal = this.game.assMan.manager.get("steal.png", Texture.class);
        coinI = new Image(this.game.assMan.manager.get("coin.jpg", Texture.class));
        diaT = this.game.assMan.manager.get("dia.png", Texture.class);
        stealbg = this.game.assMan.manager.get("stealbg.png", Texture.class);
        steal_f = this.game.assMan.manager.get("steal_f.jpg", Texture.class);
        steal_r = this.game.assMan.manager.get("steal_r.jpg", Texture.class);
        steal_c = this.game.assMan.manager.get("steal_c.jpg", Texture.class);
        textLnT = this.game.assMan.manager.get("textLn.png", Texture.class);
        locku = this.game.assMan.manager.get("locku.png", Texture.class);
        lockd =  this.game.assMan.manager.get("lockd.png", Texture.class);
        buttonUp = this.game.assMan.manager.get("buttonUp.png", Texture.class);
        buttonDn = this.game.assMan.manager.get("buttonDn.png", Texture.class);

        BitmapFont bf = game.assMan.manager.get("bf.fnt", BitmapFont.class);
        Texture e_co = this.game.assMan.manager.get("ctrl_e.png", Texture.class),
                e1 = this.game.assMan.manager.get("e1.png", Texture.class),
                e2 = this.game.assMan.manager.get("e2.png", Texture.class),
                e3 = this.game.assMan.manager.get("e3.png", Texture.class),
                e4 = this.game.assMan.manager.get("e4.png", Texture.class),
                e5 = this.game.assMan.manager.get("e5.png", Texture.class),
                e6 = this.game.assMan.manager.get("e6.png", Texture.class),
                e7 = this.game.assMan.manager.get("e7.png", Texture.class),
                e8 = this.game.assMan.manager.get("e8.png", Texture.class),
                e9 = this.game.assMan.manager.get("e9.png", Texture.class),
                e10 = this.game.assMan.manager.get("e10.png", Texture.class),
                e11 = this.game.assMan.manager.get("e11.png", Texture.class),
                e12 = this.game.assMan.manager.get("e12.png", Texture.class);

        gupSnd = this.game.assMan.manager.get("gup.wav", Sound.class);
        gdnSnd = this.game.assMan.manager.get("gdn.wav", Sound.class);
        lbrSnd = this.game.assMan.manager.get("lbr.wav", Sound.class);
        tyreSnd = this.game.assMan.manager.get("tyr.wav", Sound.class);
        emoClSnd = this.game.assMan.manager.get("ecl.wav", Sound.class);

        // All ten collision sounds must already be loaded, since AssetManager.get throws for an
        // asset it doesn't hold.
        for (byte i = 0; i < 10; i++){
            colSnd[i] = this.game.assMan.manager.get("col" + i + ".wav", Sound.class);
        }

        this.game.batch.flush();
        gameCam = new OrthographicCamera();
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, gameCam);
        hud = new Hud(this.game.batch, this.game);
        stage = new Stage();
        // This stage-only processor is replaced by the multiplexer near the end of the
        // constructor.
        Gdx.input.setInputProcessor(stage);

        // UI sizes are fractions of the screen in pixels; at 1280 × 720 a control button, 0.117 by
        // 0.2083 of the screen, is about 150 × 150.
        final int maxX = Gdx.graphics.getWidth(), maxY = Gdx.graphics.getHeight();


        Button.ButtonStyle bs = new Button.ButtonStyle();
        final TextureRegion
                emo1 = new TextureRegion(e1),
                emo2 = new TextureRegion(e2),
                emo3 = new TextureRegion(e3),
                emo4 = new TextureRegion(e4),
                emo5 = new TextureRegion(e5),
                emo6 = new TextureRegion(e6),
                emo7 = new TextureRegion(e7),
                emo8 = new TextureRegion(e8),
                emo9 = new TextureRegion(e9),
                emo10 = new TextureRegion(e10),
                emo11 = new TextureRegion(e11),
                emo12 = new TextureRegion(e12);


        bs.up = new TextureRegionDrawable(new TextureRegion(steal));
        bs.down = new TextureRegionDrawable(new TextureRegion(steal));
        this.stealBtn = new Button(bs);
        this.stealBtn.setSize(maxX * 0.117f, maxY * 0.2083f);
        this.stealBtn.setPosition(maxX * 0.4414f, 0);
        // Opening the panel shows blockBtn and the lock table, clears any earlier pick and the
        // cached loot counts, then sends code 14; render shows whatever steal_wealth holds
        // afterwards.
        this.stealBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                blockBtn.setVisible(true);
                table.setVisible(true);
                stealResID = 0;

                Connect.steal_wealth[0] = 0;
                Connect.steal_wealth[1] = 0;
                Connect.steal_wealth[2] = 0;
                Connect.transact(14);
            }
        });

        this.stage.addActor(this.stealBtn);
        this.stealBtn.setVisible(false);

        // Full-screen table holding one row of twelve emoji buttons, hidden until the emoji button
        // toggles it.
        final Table emoTbl = new Table();
		emoTbl.setFillParent(true);

		bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(emo1);
		bs.down = new TextureRegionDrawable(new TextureRegion(e1));

		final Button emo_1 = new Button(bs);

        // Each emoji handler shows the chosen image on the car, hides the row, stores its index
        // from 1 to 12 in Connect.emo and plays the click. Connect.Set[1] times 0.333 is the
        // volume used for sounds here, so a Set[1] of 3 gives 0.999.
        emo_1.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                car.setEmo(e1);
                emoTbl.setVisible(false);
                Connect.emo = 1 ;
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

		bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(emo2);
		bs.down = new TextureRegionDrawable(new TextureRegion(e2));
		final Button
        emo_2 = new Button(bs);

        emo_2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                car.setEmo(e2);
                emoTbl.setVisible(false);
                Connect.emo = 2 ;
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });


		bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(emo3);
		bs.down = new TextureRegionDrawable(new TextureRegion(e3));
		final Button emo_3 = new Button(bs);

        emo_3.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                car.setEmo(e3);
                emoTbl.setVisible(false);
                Connect.emo = 3 ;
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });


		bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(emo4);
		bs.down = new TextureRegionDrawable(new TextureRegion(e4));
		final Button emo_4 = new Button(bs);

        emo_4.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                car.setEmo(e4);
                emoTbl.setVisible(false);
                Connect.emo = 4 ;
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

		bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(emo5);
		bs.down = new TextureRegionDrawable(new TextureRegion(e5));
		final Button emo_5 = new Button(bs);

        emo_5.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                car.setEmo(e5);
                emoTbl.setVisible(false);
                Connect.emo = 5 ;
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

		bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(emo6);
		bs.down = new TextureRegionDrawable(new TextureRegion(e6));
		final Button emo_6 = new Button(bs);

        emo_6.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                car.setEmo(e6);
                emoTbl.setVisible(false);
                Connect.emo = 6 ;
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

		bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(emo7);
		bs.down = new TextureRegionDrawable(new TextureRegion(e7));
		final Button emo_7 = new Button(bs);

        emo_7.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                car.setEmo(e7);
                emoTbl.setVisible(false);
                Connect.emo = 7 ;
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

		bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(emo8);
		bs.down = new TextureRegionDrawable(new TextureRegion(e8));
		final Button emo_8 = new Button(bs);

        emo_8.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                car.setEmo(e8);
                emoTbl.setVisible(false);
                Connect.emo = 8 ;
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

		bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(emo9);
		bs.down = new TextureRegionDrawable(new TextureRegion(e9));
		final Button emo_9 = new Button(bs);

        emo_9.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                car.setEmo(e9);
                emoTbl.setVisible(false);
                Connect.emo = 9 ;
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

		bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(emo10);
		bs.down = new TextureRegionDrawable(new TextureRegion(e10));
		final Button emo_10 = new Button(bs);

        emo_10.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                car.setEmo(e10);
                emoTbl.setVisible(false);
                Connect.emo = 10 ;
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

		bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(emo11);
		bs.down = new TextureRegionDrawable(new TextureRegion(e11));
		final Button emo_11 = new Button(bs);

        emo_11.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                car.setEmo(e11);
                emoTbl.setVisible(false);
                Connect.emo = 11 ;
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

		bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(emo12);
		bs.down = new TextureRegionDrawable(new TextureRegion(e12));
		final Button emo_12 = new Button(bs);

        emo_12.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                car.setEmo(e12);
                emoTbl.setVisible(false);
                Connect.emo = 12 ;
				emoClSnd.play(Connect.Set[1]*0.333f);
			}
		});

		// Each cell is 5.854% of the width plus 0.58% padding on both sides; at 1280 wide that is
		// about 75 + 15 px, so the twelve cells take about 1078 px.
		float emoW = 0.05854f  * maxX,
				emoH = 0.1041f * maxY;

        emoTbl.add(emo_1).width(emoW).height(emoH).pad(0, maxX*0.0058f, 0, maxX*0.0058f);
        emoTbl.add(emo_2).width(emoW).height(emoH).pad(0, maxX*0.0058f, 0, maxX*0.0058f);
        emoTbl.add(emo_3).width(emoW).height(emoH).pad(0, maxX*0.0058f, 0, maxX*0.0058f);
        emoTbl.add(emo_4).width(emoW).height(emoH).pad(0, maxX*0.0058f, 0, maxX*0.0058f);
        emoTbl.add(emo_5).width(emoW).height(emoH).pad(0, maxX*0.0058f, 0, maxX*0.0058f);
        emoTbl.add(emo_6).width(emoW).height(emoH).pad(0, maxX*0.0058f, 0, maxX*0.0058f);
        emoTbl.add(emo_7).width(emoW).height(emoH).pad(0, maxX*0.0058f, 0, maxX*0.0058f);
        emoTbl.add(emo_8).width(emoW).height(emoH).pad(0, maxX*0.0058f, 0, maxX*0.0058f);
        emoTbl.add(emo_9).width(emoW).height(emoH).pad(0, maxX*0.0058f, 0, maxX*0.0058f);
        emoTbl.add(emo_10).width(emoW).height(emoH).pad(0, maxX*0.0058f, 0, maxX*0.0058f);
        emoTbl.add(emo_11).width(emoW).height(emoH).pad(0, maxX*0.0058f, 0, maxX*0.0058f);
        emoTbl.add(emo_12).width(emoW).height(emoH).pad(0, maxX*0.0058f, 0, maxX*0.0058f);
        emoTbl.row();
		this.stage.addActor(emoTbl);
		emoTbl.setVisible(false);



        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(new TextureRegion(e_co));
        bs.down = new TextureRegionDrawable(new TextureRegion(e_co));
        final Button emot = new Button(bs);
        emot.setSize(maxX * 0.117f, maxY * 0.2083f);
        emot.setPosition(maxX * 0.7000f, maxY * 0.7916f);
        emot.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // Toggles the emoji row; picking an emoji also hides it.
                if (emoTbl.isVisible()){
                    emoTbl.setVisible(false);
                }else{
                    emoTbl.setVisible(true);
                }

				emoClSnd.play(Connect.Set[1]*0.333f);

            }
        });

        this.stage.addActor(emot);

        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(new TextureRegion(ctrl_p_u));
        bs.down = new TextureRegionDrawable(new TextureRegion(ctrl_p_d));
        final Button pausebtn = new Button(bs);
        pausebtn.setSize(maxX * 0.117f, maxY * 0.2083f);
        pausebtn.setPosition(maxX * 0.8829f, maxY * 0.7916f);
        pausebtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

				emoClSnd.play(Connect.Set[1]*0.333f);

                // Leaving stops the engine and tyre loops and shuts every dummy before setScreen,
                // because dispose, which hide runs, does not stop these sounds.
                Menu.op = 0;
                engineSnd.stop();
                tyreSnd.stop();
                for (byte i = 0; i < 10; i++){
                    carDummy[i].shut();
                }
                game.setScreen(new Splash(game, gm));

            }
        });

        this.stage.addActor(pausebtn);

        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(new TextureRegion(this.ctrl_a_u));
        bs.down = new TextureRegionDrawable(new TextureRegion(this.ctrl_a_d));

        final Button right = new Button(bs);

        right.setSize(maxX * 0.117f, maxY * 0.2083f);
        right.setPosition(maxX * 0.8829f, 0);
        right.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Car.dir = 1;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // The release shows the fuel alert first, or the damage alert if fuel remains,
                // then stops the drive.
                if (fuel <= 0){
                    alert("Your fuel is exhausted.\nRefuel your car from vehicle menu.");
                }else if (damage >= 40){
                    alert("Your car is fully damaged.\nRepair your car from vehicle menu.");
                }

                Car.dir = 0;
            }
        });

        this.stage.addActor(right);

        TextureRegion rightR = new TextureRegion(this.ctrl_a_u),
                rightR_d = new TextureRegion(this.ctrl_a_d);

        // Flipping sideways turns the forward arrow into the reverse arrow without a separate
        // texture.
        rightR.flip(true, false);
        rightR_d.flip(true, false);

        bs = new Button.ButtonStyle();

        bs.up = new TextureRegionDrawable(rightR);
        bs.down = new TextureRegionDrawable(rightR_d);

        final Button reverse = new Button(bs);
        reverse.setSize(maxX * 0.117f, maxY * 0.2083f);
        reverse.setPosition(0, 0);
        reverse.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Direction 2 drives backwards until release sets it back to 0.
                Car.dir = 2;

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (fuel <= 0){
                    alert("Your fuel is exhausted.\nRefuel your car from vehicle menu.");
                }else if (damage >= 40){
                    alert("Your car is fully damaged.\nRepair your car from vehicle menu.");
                }

                Car.dir = 0;
            }
        });

        this.stage.addActor(reverse);

        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(new TextureRegion(this.ctrl_g_u));
        bs.down = new TextureRegionDrawable(new TextureRegion(this.ctrl_g_d));
        final Button gearUp = new Button(bs);

        gearUp.setSize(maxX * 0.117f, maxY * .2083f);
        gearUp.setPosition(maxX * 0.8829f, maxY * .2083f);
        gearUp.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // ChangeListener fires once per completed click, so holding the button shifts just
                // one gear.
                gearShift(true);

                if (fuel <= 0){
                    alert("Your fuel is exhausted.\nRefuel your car from vehicle menu.");
                }else if (damage >= 40){
                    alert("Your car is fully damaged.\nRepair your car from vehicle menu.");
                }


            }
        });


        this.stage.addActor(gearUp);

        TextureRegion ctrl_g_ur = new TextureRegion(ctrl_g_u);
        ctrl_g_ur.flip(true, false);

        TextureRegion ctrl_g_dr = new TextureRegion(ctrl_g_d);
        ctrl_g_dr.flip(true, false);

        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(ctrl_g_ur);
        bs.down = new TextureRegionDrawable(ctrl_g_dr);
        final Button gearDown = new Button(bs);

        gearDown.setSize(maxX * 0.117f, maxY * .2083f);
        gearDown.setPosition(0, maxY * .2083f);

        gearDown.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // Downshift counterpart of gearUp, with the same alerts after the shift.
                gearShift(false);

                if (fuel <= 0){
                    alert("Your fuel is exhausted.\nRefuel your car from vehicle menu.");
                }else if (damage >= 40){
                    alert("Your car is fully damaged.\nRepair your car from vehicle menu.");
                }


            }
        });

        this.stage.addActor(gearDown);

        bs = new Button.ButtonStyle();
        // Null drawables leave the button invisible, yet it still takes touches while visible;
        // added after the controls, it covers them.
        bs.up = null;
        bs.down = null;
        this.blockBtn = new Button(bs);
        this.blockBtn.setSize(maxX, maxY);
        this.blockBtn.setPosition(0, 0);

        this.stage.addActor(this.blockBtn);
        this.blockBtn.setVisible(false);

        // Loot and donate panel, opened only by a successful lock break.
        final Table table2 = new Table();

        this.table.setFillParent(true);
        this.table.setBackground(new TextureRegionDrawable(new TextureRegion(stealbg)));

        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = bf;
        Label label = new Label("OPEN CAR", ls);
        label.setFontScale(0.0008f * maxY);
        label.setAlignment(Align.center);

        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(new TextureRegion(locku));
        bs.down = new TextureRegionDrawable(new TextureRegion(lockd));
        final Button lock = new Button(bs);
        lock.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // wealth[0] - 50 > -1 means at least 50 coins. Each try sends code 12, and the
                // lock opens when nextInt(10) equals nextInt(5): 5 of 50 equally likely pairs, so
                // one try in ten succeeds.
                if (Connect.wealth[0] - 50 > -1){

                    Connect.transact(12);

                    Random r = new Random();
                    if (r.nextInt(10) == r.nextInt(5)){
                        table2.setVisible(true);
                        table.setVisible(false);
                        Connect.transact(13);
                    }

                }else{
                    alert("You don't have sufficient cash\nto break the lock.");
                }

				// The break sound plays on every tap, even when there isn't enough cash.
				lbrSnd.play(Connect.Set[1]*0.333f);

            }
        });

        final TextButton.TextButtonStyle lts = new TextButton.TextButtonStyle();

        lts.font = bf;
        lts.up = new TextureRegionDrawable(new TextureRegion(buttonUp));
        lts.down = new TextureRegionDrawable(new TextureRegion(buttonDn));

        final TextButton close = new TextButton("CLOSE", lts);
        close.getLabel().setFontScale(0.0008f * maxY);
        close.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

				 emoClSnd.play(Connect.Set[1]*0.333f);

                // Closing hides both the panel and blockBtn, giving the driving controls back
                // their touches.
                blockBtn.setVisible(false);
                table.setVisible(false);
            }
        });

        Label.LabelStyle coinStyle = new Label.LabelStyle();
        coinStyle.font = bf;
        coinStyle.background = new TextureRegionDrawable(new TextureRegion(textLnT));
        this.coinAct = new Label("COINS", coinStyle);
        this.coinAct.setFontScale(0.0008f * maxY);
        this.coinAct.setAlignment(Align.center);

        Label label2 = new Label("Hit lock to break it and open car.\nEach try charges 50 coins.",ls);
        label2.setFontScale(0.0006f * maxY);
        label2.setAlignment(Align.center);

        // Three-column grid: the title and lock span all three, the coin icon and count sit side
        // by side, then the hint and CLOSE span all three.
        this.table.add(label).colspan(3).center();
        this.table.row();
        this.table.add(lock).colspan(3).pad(0.0208f * maxY).width(0.0936f*maxX).height(0.1666f*maxY).center();
        this.table.row();
        this.table.add(coinI).align(Align.right).width(0.0702f * maxX).height(0.125f * maxY);
        this.table.add(coinAct).align(Align.left).width(0.3512f * maxX).height(0.125f * maxY);
        this.table.row().center();
        this.table.add(label2).colspan(3).center();
        this.table.row();
        this.table.add(close).colspan(3).width(0.3512f * maxX).height(0.125f * maxY).center();
        this.table.row();

        this.stage.addActor(this.table);
        this.table.setVisible(false);

        table2.setFillParent(true);
        table2.setBackground(new TextureRegionDrawable(new TextureRegion(stealbg)));

        Label stealLabel = new Label("STEAL", ls);
        stealLabel.setFontScale(0.0008f * maxY);
        stealLabel.setAlignment(Align.center);
        Label donateLabel = new Label("DONATE", ls);
        donateLabel.setFontScale(0.0008f * maxY);
        donateLabel.setAlignment(Align.center);

        final TextButton.TextButtonStyle ds = new TextButton.TextButtonStyle();

        ds.font = bf;
        ds.up = new TextureRegionDrawable(new TextureRegion(steal_f));
        ds.down = new TextureRegionDrawable(new TextureRegion(steal_f));

        // Trailing spaces keep the right-aligned count away from the button's edge; render
        // rewrites the text with the same padding.
        this.stealFAct = new TextButton("0     ", ds);
        this.stealFAct.getLabel().setFontScale(0.0008f * maxY);
        this.stealFAct.getLabel().setAlignment(Align.right);
        this.stealFAct.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // steal_wealth[1] holds the fuel cans on offer; holding more than four already
                // picks code 5 instead of 1 and warns that the can can't be used.
                if (Connect.steal_wealth[1] < 1) {
                    alert("No fuel can to steal.");
                } else {
                    if (Connect.wealth[1] > 4) {
                        alert("You can steal fuel can but cannot\nuse it,because stock is full.\nConfirm to steal 1 fuel can.");
                        stealResID = 5;
                    } else {
                        alert("Confirm to steal 1 fuel can.");
                        stealResID = 1;
                    }
                }
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

        final TextButton.TextButtonStyle ds_r = new TextButton.TextButtonStyle();
        ds_r.font = bf;
        ds_r.up = new TextureRegionDrawable(new TextureRegion(steal_r));
        ds_r.down = new TextureRegionDrawable(new TextureRegion(steal_r));

        this.stealRAct = new TextButton("0     ", ds_r);
        this.stealRAct.getLabel().setFontScale(0.0008f * maxY);
        this.stealRAct.getLabel().setAlignment(Align.right);
        this.stealRAct.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // Same rule for repair kits: steal_wealth[2] must be at least 1, and more than
                // four in stock picks code 6 instead of 2.
                if (Connect.steal_wealth[2] < 1) {
                    alert("No repair kit to steal.");
                } else {
                    if (Connect.wealth[2] > 4) {
                        alert("You can steal repair kit but cannot\nuse it, because stock is full.\nConfirm to steal 1 repair kit.");
                        stealResID = 6;
                    } else {
                        alert("Confirm to steal 1 repair kit.");
                        stealResID = 2;
                    }
                }
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

        final TextButton.TextButtonStyle ds_c = new TextButton.TextButtonStyle();
        ds_c.font = bf;
        ds_c.up = new TextureRegionDrawable(new TextureRegion(steal_c));
        ds_c.down = new TextureRegionDrawable(new TextureRegion(steal_c));

        this.stealCAct = new TextButton("0   ", ds_c);
        this.stealCAct.getLabel().setFontScale(0.0008f * maxY);
        this.stealCAct.getLabel().setAlignment(Align.right);
        this.stealCAct.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                if (Connect.steal_wealth[0] < 1){
                    alert("No coins to steal.");
                }else{
                    // The offer is capped at 500: with 1200 available the alert says 500, with 320
                    // it says 320.
                    alert("Confirm to steal " + (((Connect.steal_wealth[0] < 500)? Connect.steal_wealth[0] : 500)) + " coins.");
                    stealResID = 3;
                }

                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

        final TextButton coin1000 = new TextButton("1000  ", ds_c);
        coin1000.getLabel().setFontScale(0.0008f * maxY);
        coin1000.getLabel().setAlignment(Align.right);
        coin1000.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A donation needs at least 1000 coins; otherwise the earlier pick is left as it
                // was.
                if (Connect.wealth[0] - 1000 < 0){
                    alert("You don't have sufficient cash\nto donate.");
                }else{
                    alert("Confirm to donate 1000 coins.");
                    stealResID = 4;
                }

                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

        final TextButton confirm = new TextButton("CONFIRM", lts);
        confirm.getLabel().setFontScale(0.0008f * maxY);
        confirm.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // Closes the panel and sends 14 plus the pick, so codes 15 to 20; with no pick
                // nothing is sent.
                blockBtn.setVisible(false);
                table2.setVisible(false);

                if (stealResID != 0){
                    Connect.transact(14 + stealResID);
                }

				emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

        table2.add(stealLabel).colspan(3).center().pad(0,0,0.0208f * maxY, 0);
        table2.row();
        table2.add(stealFAct).align(Align.center).colspan(1).width(0.1756f * maxX).height(0.125f * maxY).pad(0, 0, 0, 0.0208f * maxY);
        table2.add(stealRAct).align(Align.center).colspan(1).width(0.1756f * maxX).height(0.125f * maxY);
        table2.add(stealCAct).align(Align.center).colspan(1).width(0.1756f * maxX).height(0.125f * maxY).pad(0,0.0208f * maxY,0,0);
        table2.row().center();
        table2.add(donateLabel).colspan(3).center().pad(0.0208f * maxY, 0,0.0208f * maxY, 0);
        table2.row();
        table2.add(coin1000).colspan(3).center().width(0.1756f * maxX).height(0.125f * maxY);
        table2.row();
        table2.add(confirm).colspan(3).width(0.3512f * maxX).height(0.125f * maxY).center().pad(0.0208f * maxY, 0,0, 0);
        table2.row();

        this.stage.addActor(table2);
        table2.setVisible(false);

        final TextButton.TextButtonStyle diaS = new TextButton.TextButtonStyle();
        diaS.font = bf;
        diaS.up = new TextureRegionDrawable(new TextureRegion(diaT));
        diaS.down = new TextureRegionDrawable(new TextureRegion(diaT));

        // Full-screen and added last, so it is drawn over everything and a tap anywhere dismisses
        // it.
        dialog = new TextButton("Dialog", diaS);
        dialog.getLabel().setFontScale(0.0008f * maxY);
        dialog.setSize(maxX, maxY);
        dialog.setPosition(0, 0);
        dialog.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                dialog.setVisible(false);
                emoClSnd.play(Connect.Set[1]*0.333f);
            }
        });

        this.stage.addActor(dialog);
        dialog.setVisible(false);

        // The stage sees input first, and only events it leaves unhandled reach the keyboard
        // processor below.
        InputMultiplexer mul = new InputMultiplexer();
        mul.addProcessor(this.stage);
        mul.addProcessor(new InputProcessor() {

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                return false;
            }

            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                return false;
            }

            @Override
            public boolean scrolled(float amountX, float amountY) {
                return false;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                return false;
            }

            @Override
            public boolean keyDown(int keycode) {

                // Right arrow or D drives forward, left arrow or A reverses; returning true marks
                // every key press as handled.
                switch (keycode) {
                    case Input.Keys.RIGHT:
                        Car.dir = 1;
                        break;
                    case Input.Keys.D:
                        Car.dir = 1;
                        break;
                    case Input.Keys.LEFT:
                        Car.dir = 2;
                        break;
                    case Input.Keys.A:
                        Car.dir = 2;
                        break;
                }
                return true;
            }

            @Override
            public boolean keyUp(int keycode) {

                // Every key release shows the fuel or damage alert when needed before it acts.
                if (fuel <= 0){
                    alert("Your fuel is exhausted.\nRefuel your car from vehicle menu.");
                }else if (damage >= 40){
                    alert("Your car is fully damaged.\nRepair your car from vehicle menu.");
                }

                switch(keycode){
                    case Input.Keys.UP:
                        gearShift(true);
                        break;
                    case Input.Keys.W:
                        gearShift(true);
                        break;
                    case Input.Keys.DOWN:
                        gearShift(false);
                        break;
                    case Input.Keys.S:
                        gearShift(false);
                        break;
                    // These keys leave the screen the same way the pause button does.
                    case Input.Keys.BACK:
                    case Input.Keys.Q:
                    case Input.Keys.SHIFT_LEFT:
                    case Input.Keys.SHIFT_RIGHT:
                        Menu.op = 0;
                        engineSnd.stop();
                        tyreSnd.stop();
                        for (byte i = 0; i < 10; i++){
                            carDummy[i].shut();
                        }
                        game.setScreen(new Splash(game, gm));
                        break;
                    // E and Ctrl releases do nothing, so Car.dir keeps its value.
                    case Input.Keys.E:
                        break;
                    case Input.Keys.CONTROL_LEFT:
                        break;
                    case Input.Keys.CONTROL_RIGHT:
                        break;

                    // Any other key, including a released arrow, A or D, stops the drive;
                    // releasing W, S or the up and down arrows leaves the direction unchanged.
                    default:
                        Car.dir = 0;
                        break;
                }
                return true;
            }

            @Override
            public boolean keyTyped(char character) {
                return false;
            }
        });

        Gdx.input.setInputProcessor(mul);
        particleEffect = new ParticleEffect();
        // Unit scale 1/4 makes one map pixel a quarter of a world unit.
        renderer_normal = new OrthogonalTiledMapRenderer(map, 1 / 4f);

        // Placeholder position; render sets the camera position on every pass.
        gameCam.position.set(gamePort.getWorldWidth(), gamePort.getWorldHeight(), 0);
        // Gravity of 9.8 downward; true lets resting bodies sleep.
        world = new World(new Vector2(0, -9.8f), true);
        BodyDef bdef = new BodyDef();

        // Each polyline in layer 5 becomes a static body at the origin tagged "ground", the tag
        // the contact listener checks.
        for (MapObject object : map.getLayers().get(5).getObjects().getByType(PolylineMapObject.class)) {
            Body body;

            bdef.type = BodyDef.BodyType.StaticBody;
            bdef.position.set(0, 0);
            body = world.createBody(bdef);

            if (object instanceof PolylineMapObject) {
                Shape shape = ShapeFactory.getPolyline((PolylineMapObject) object);
                body.setUserData("ground");
                body.createFixture(shape, 0);
                // createFixture copies the shape, so it can be freed right after.
                shape.dispose();
            }
        }

        // The id map and slot table are static, so they are reset for each new screen.
        dummyList.clear();

        for (byte i = 0; i < 10; i++){

            // Every slot starts free, with the body and both wheels at x equal to the spawn x and
            // y 5000, the parked state delDummyCar also restores.
            carDummyDetails[i][0] = -1;
            carDummyDetails[i][1] = 5000;
            carDummyDetails[i][3] = 5000;
            carDummyDetails[i][5] = 5000;
            this.carDummy[i] = new CarDummy("kbs", carsX, 5000, this.game);
            this.carDummy[i].vals[0] = carsX;
            this.carDummy[i].vals[1] = 5000;
            this.carDummy[i].vals[2] = carsX;
            this.carDummy[i].vals[3] = 5000;
            this.carDummy[i].vals[4] = carsX;
            this.carDummy[i].vals[5] = 5000;

        }
        this.car = new Car(world, Connect.carSkin, carsX, carsY, 33, 7.50288f, this.game);
        world.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {


            }

            @Override
            public void endContact(Contact contact) {

                // Counts a hit when a contact between a ground body as fixture A and the car body
                // as fixture B ends, at most once per 300 ms.
                if (contact.getFixtureA().getBody().getUserData() == "ground"){
                    if (contact.getFixtureB().getBody().getUserData() == "car"){
                        if (TimeUtils.millis() > colTimer + 300){
                            // Damage grows by shield only while it is below 40, and the bar width
                            // is capped at 40: 39.5 plus 0.8 gives 40.3, the bar shows 40, and
                            // later hits add nothing.
                            if (damage < 40){
                                damage += shield;
                                Hud.damageAct.setWidth((damage > 40)? 40 : damage);
                            }

							// Vibrates for 100 ms only when Connect.Set[2] is 1; the sound and the
							// cooldown apply either way.
							if (Connect.Set[2]==1) {
								Gdx.input.vibrate(100);
							}
							colSnd[new Random().nextInt(10)].play(Connect.Set[1]*0.333f);
							colTimer = TimeUtils.millis();


                        }

                    }
                }
            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {

            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {

            }
        });

        // Both loops start silent at pitch 1 and pan 0; render sets their pitch and volume every
        // frame.
        tyre = tyreSnd.loop(0,1,0);
        engine = engineSnd.loop(0, 1, 0);
    }

    /**
     * Runs when the screen becomes current: sends code 31, starts music 4, restarts both timers,
     * sizes the three HUD bars (gear 3 gives width 30) and shows the next milestone.
     */
    @Override
    public void show() {

        Connect.transact(31);
        this.game.playMusic(4);
        this.timeStart = TimeUtils.millis();
        this.colTimer = TimeUtils.millis();
        Hud.damageAct.setWidth((damage > 40)? 40 : damage);
        Hud.gearAct.setWidth(gear * 10);
        Hud.fuelAct.setWidth((fuel > 40)? 40 : fuel);

        // Shows the first message whose threshold Connect.carX is below; at 288000 or more none is
        // shown.
        if (Connect.carX < 26800F){
            alert("Ride Laspino to complete milestone");
        }else if (Connect.carX < 52624){
            alert("Ride Koshae to complete milestone");
        }else if (Connect.carX < 79504){
            alert("Ride Urchee to complete milestone");
        }else if (Connect.carX < 104448){
            alert("Ride Horkos to complete milestone");
        }else if (Connect.carX < 131232){
            alert("Ride Swapur to complete milestone");
        }else if (Connect.carX < 157792){
            alert("Ride Ukagya to complete milestone");
        }else if (Connect.carX < 183568){
            alert("Ride Ruland to complete milestone");
        }else if (Connect.carX < 209888){
            alert("Ride Isthan to complete milestone");
        }else if (Connect.carX < 236192){
            alert("Ride Thejme to complete milestone");
        }else if (Connect.carX < 262224){
            alert("Ride Khomaz to complete milestone");
        }else if (Connect.carX <288000){
            alert("Ride Heyliso to complete milestone");
        }


    }

    /**
     * Per frame: physics step, sounds, zoom, weather, layer opacity, three map passes, cars,
     * particles, HUD and widgets, then a state send to Connect at most every 300 ms.
     */
    @Override
    public void render(float delta) {

        // Box2D advances a fixed 0.04 s on every rendered frame, whatever delta is, so simulated
        // time follows the frame rate. At 60 fps that is 2.4 s of physics per real second. The
        // solver uses 6 velocity and 2 position iterations.
        this.world.step(0.04f, 6, 2);

        // The camera follows the mean height of the body and both wheels, which softens bounce,
        // and the body's x.
        camY = (this.car.carbody.getPosition().y + this.car.frontwheel.getPosition().y + this.car.rearwheel.getPosition().y) / 3;
        camX = this.car.carbody.getPosition().x;

        if (fuel <= 0 || damage >=40){
            // With no fuel or full damage the engine loop stops; the tyre loop keeps following
            // speed.
            engineSnd.stop();
        }else{

            if (Car.dir == 1){
                // enginelvl moves 2% of the gap to a target each frame: driving aims at 0.10 plus
                // 0.0562 per gear (0.2124 in gear 2), reversing at 0.10, and idling decays toward
                // 0 by 4% per frame.
                enginelvl += (0.10f - enginelvl+ PlayScreen.gear * 0.0562f) * 0.02f;
            }else if (Car.dir == 2){
                enginelvl += (0.10f - enginelvl) * 0.02f;
            }else{
                enginelvl += (0 - enginelvl) * 0.04f;
            }

            // speed still holds last frame's value here, as it is recomputed below; pitch is 1
            // plus load plus 0.0014 per speed unit, scaled by the volume setting.
            engineSnd.setPitch(engine, (enginelvl + 1 + speed * 0.0014f) * Connect.Set[1]*0.333f);
            engineSnd.setVolume(engine, (enginelvl + 0.35f + speed * 0.0014f) * Connect.Set[1]*0.333f);
        }

        // Tyre volume rises with speed: at speed 100 it is 0.41 times the setting, and at 0 the
        // loop is silent.
        tyreSnd.setPitch(tyre, (0.80f + speed * 0.0035f) * Connect.Set[1]*0.333f);
        tyreSnd.setVolume(tyre, 0.0041f * speed *Connect.Set[1]*0.333f);
        // A horizontal velocity of 12.34 gives speed 123; the sign is dropped, so reversing counts
        // too.
        speed = Math.abs((int) (this.car.carbody.getLinearVelocity().x * 10));

        // Above speed 100 zoom grows 0.01 per frame up to 10, otherwise it shrinks to 6; on a slow
        // first frame it snaps from 0 to 6. The camera zoom zoom / 20 thus runs from 0.3 to 0.5.
        if (speed > 100){
            if (zoom < 10){
                zoom += 0.01f;
            }else{
                zoom = 10;
            }
        }else {
            if (zoom > 6){
                zoom -= 0.01f;
            }else{
                zoom = 6;
            }
        }
        gameCam.zoom = zoom/20;

        // Weather runs only when Connect.Set[3] is 1; each camX range picks an effect and an
        // emission limit for startParticle, and outside them a running effect fades out.
        if (Connect.Set[3] == 1){
            if (camX > 81920 && camX < 128640){
                if (!particleOn){
                    particleEffect = this.game.assMan.manager.get("snow.prt", ParticleEffect.class);
                    startParticle(110);
                }
            }else if (camX > 53328 && camX < 74400){
                if (!particleOn){
                    particleEffect = this.game.assMan.manager.get("rain.prt", ParticleEffect.class);
                    startParticle(180);
                }
            }else if (camX > 158400 && camX < 180000){
                if (!particleOn){
                    particleEffect = this.game.assMan.manager.get("smoke.prt", ParticleEffect.class);
                    startParticle(40);
                }
            }else{
                if (particleOn && !timer) {
                    // fade the effect out once the car leaves the weather zone
                    Timer.instance().scheduleTask(new Timer.Task() {

                        @Override
                        public void run() {

                            // After a 10 s delay emission drops by 10 each second; once no
                            // particles are alive the effect is reset and both flags are cleared,
                            // so a later zone can start an effect again.
                            particleEffect.getEmitters().get(0).getEmission()
                                    .setHigh(
                                            particleEffect.getEmitters().get(0).getEmission()
                                                    .getHighMin() - 10);
                            if (particleEffect.getEmitters().get(0)
                                    .getActiveCount() == 0) {
                                particleEffect.reset();
                                this.cancel();
                                timer = false;
                                particleOn = false;
                            }
                        }
                    }, 10, 1);

                    // Set right after scheduling, so later frames outside a zone don't schedule a
                    // second fade.
                    timer = true;
                }
            }
        }

        time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Layer 1 opacity follows the hour: 0 at midnight, hour / 12 up to noon (6 gives 0.5, 12
        // gives 1), then (24 - hour) / 12, so 18 gives 0.5 and 23 about 0.083.
        if (time == 0){
            opacity = 0;
        }else{
            if (time < 13){
                opacity = (time/12);
            }else{
                opacity = -((time - 12 - 12)/12);
            }
        }

        renderer_normal.getMap().getLayers().get(1).setOpacity(opacity);

        this.hud.update();
        Gdx.gl.glClearColor(0.0039f, 0.0235f, 0.1725f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Three passes, back to front: layers 0 and 1 use a camera at 0.290035 of camX plus 500
        // (camX 10000 gives 3400.35), layer 2 uses 0.629893 of camX, and layers 3 and 4 and the
        // cars use the car's own position, so slower layers look farther away.
        gameCam.position.x = camX * 0.290035f + 500;
        gameCam.position.y = (camY + 24) * 0.3f + 104;
        gameCam.update();
        renderer_normal.setView(gameCam);
        renderer_normal.render(new int[]{0, 1});
        gameCam.position.x = camX * 0.629893f + 500;
        gameCam.position.y = (camY + 24) * 0.6f + 94;

        gameCam.update();
        renderer_normal.setView(gameCam);
        renderer_normal.render(new int[]{2});
        gameCam.position.x = camX;
        gameCam.position.y = (camY + 25);
        gameCam.update();
        renderer_normal.setView(gameCam);
        renderer_normal.render(new int[]{3, 4});

        // Dummies and the player car are drawn after the map with the full-speed camera from the
        // last pass.
        for (byte i = 0; i < 10; i++){
                this.carDummy[i].updateCar(gameCam, this.game.batch);
        }

        this.car.updateCar(gameCam, this.game.batch);

        if (particleOn && Connect.Set[3]==1){

            // The particles get their own begin and end on the shared batch, placed 350 units left
            // of and 90 above the camera target.
            this.game.batch.begin();
            particleEffect.setPosition(camX - 350, camY + 90);
            particleEffect.draw(this.game.batch, delta);
            this.game.batch.end();

        }

        // The shared game batch is switched to the HUD stage camera before the HUD and controls
        // are drawn.
        this.game.batch.setProjectionMatrix(hud.stage.getCamera().combined);

        this.hud.stage.draw();
        this.stage.draw();

        // Connect state is copied into the widgets after drawing, so changes show up on the next
        // frame.
        this.stealBtn.setVisible(Connect.stealico);
        this.coinAct.setText(Connect.wealth[0]+ "");
        this.stealCAct.setText((Connect.steal_wealth[0] < 500)? Connect.steal_wealth[0] + "   " : "500   ");
        this.stealFAct.setText(Connect.steal_wealth[1] + "     " );
        this.stealRAct.setText(Connect.steal_wealth[2] + "     " );


        // Sends position, wheel positions, angles, damage, gear and fuel at most every 300 ms;
        // timeStart then restarts the interval.
        if (TimeUtils.millis() > this.timeStart + 300){
            Connect.updateCar(camX, this.car.carbody.getPosition().y,
                    this.car.rearwheel.getPosition().x, this.car.rearwheel.getPosition().y,
                    this.car.frontwheel.getPosition().x, this.car.frontwheel.getPosition().y,
                    this.car.frontwheel.getAngle(), damage, gear, fuel, this.car.carbody.getAngle());

            this.timeStart = TimeUtils.millis();
        }

    }

    /**
     * Reuses the one dialog, so a new alert replaces any message still on screen.
     */
    public void alert(String s){
        dialog.setText(s);
        dialog.setVisible(true);
    }

    @Override
    public void resize(int width, int height) {

        // gamePort isn't recentred because render sets the camera position each frame; the control
        // stage is recentred.
        gamePort.update(width, height, false);
        stage.getViewport().update(width, height, true);

    }

    @Override
    public void hide() {

        // Sends code 32 and disposes, so this instance can't be shown again and a new PlayScreen
        // is needed.
        Connect.transact(32);
        dispose();

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Frees a departed car's slot: drops its id, marks the row free and parks the dummy at y 5000
     * at the current camX with id "kbs".
     */
    public void delDummyCar(String id){

        try{

            // For an id missing from dummyList, unboxing the null result throws; the catch prints
            // it and nothing changes.
            int i = PlayScreen.dummyList.get(id);

            PlayScreen.dummyList.remove(id);
            PlayScreen.carDummyDetails[i][0] = -1;
            PlayScreen.carDummyDetails[i][1] = 5000;
            PlayScreen.carDummyDetails[i][3] = 5000;
            PlayScreen.carDummyDetails[i][5] = 5000;
            this.carDummy[i].vals[0] = this.camX;
            this.carDummy[i].vals[1] = 5000;
            this.carDummy[i].vals[2] = this.camX;
            this.carDummy[i].vals[3] = 5000;
            this.carDummy[i].vals[4] = this.camX;
            this.carDummy[i].vals[5] = 5000;
            this.carDummy[i].id = "kbs";

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Records a car's latest pose. A new id takes a free slot and also sets the dummy's positions,
     * id and skin; a known id only refreshes its carDummyDetails row. When all ten slots are
     * taken, a new id is dropped.
     */
    public void dummyCarUpdate(String id, float bodyX, float bodyY, float rearX, float rearY, float frontX, float frontY, float degree, float chassisDegree, float emo, float locked, String skin) {
        if (!PlayScreen.dummyList.containsKey(id)){

            // take the first free slot for a newly seen car
            for (byte i = 0; i < 10; i++){

                if (PlayScreen.carDummyDetails[i][0] == -1){
                    PlayScreen.dummyList.put(id, (int) i);
                    PlayScreen.carDummyDetails[i][0] = bodyX;
                    PlayScreen.carDummyDetails[i][1] = bodyY;
                    PlayScreen.carDummyDetails[i][2] = rearX;
                    PlayScreen.carDummyDetails[i][3] = rearY;
                    PlayScreen.carDummyDetails[i][4] = frontX;
                    PlayScreen.carDummyDetails[i][5] = frontY;
                    // Column 6 takes chassisDegree and column 7 takes degree, the reverse of the
                    // parameter order.
                    PlayScreen.carDummyDetails[i][6] = chassisDegree;
                    PlayScreen.carDummyDetails[i][7] = degree;
                    PlayScreen.carDummyDetails[i][8] = emo;
                    PlayScreen.carDummyDetails[i][9] = locked;
                    this.carDummy[i].vals[0] = bodyX;
                    this.carDummy[i].vals[1] = bodyY;
                    this.carDummy[i].vals[2] = rearX;
                    this.carDummy[i].vals[3] = rearY;
                    this.carDummy[i].vals[4] = frontX;
                    this.carDummy[i].vals[5] = frontY;
                    this.carDummy[i].id = id;
                    this.carDummy[i].carSkinUpdate(skin);

                    break;
                }
            }
        }else{
            int k = PlayScreen.dummyList.get(id);

            PlayScreen.carDummyDetails[k][0] = bodyX;
            PlayScreen.carDummyDetails[k][1] = bodyY;
            PlayScreen.carDummyDetails[k][2] = rearX;
            PlayScreen.carDummyDetails[k][3] = rearY;
            PlayScreen.carDummyDetails[k][4] = frontX;
            PlayScreen.carDummyDetails[k][5] = frontY;
            PlayScreen.carDummyDetails[k][6] = chassisDegree;
            PlayScreen.carDummyDetails[k][7] = degree;
            PlayScreen.carDummyDetails[k][8] = emo;
            PlayScreen.carDummyDetails[k][9] = locked;

        }
    }

    /**
     * Keeps gear within 1 to 4. Each step up lowers torque by one step and raises motor speed by
     * one, each step down does the reverse, and the car is then told to apply the new limits.
     */
    private void gearShift(boolean up){

        if (up){
            if (PlayScreen.gear < 4){

                PlayScreen.gear++;
                maxTorque -= shiftTorqueOff;
                maxMotorSpeed += shiftSpeedOff;
                this.car.updatePhysics();
                // Load restarts at 0 after an upshift and at 0.35 after a downshift, so the engine
                // note drops or jumps; the shift sound plays even when the gear is already at a
                // limit.
                enginelvl = 0;

            }
            gupSnd.play(Connect.Set[1]*0.333f);

        }else{

            if (PlayScreen.gear > 1){

                PlayScreen.gear--;
                maxTorque += shiftTorqueOff;
                maxMotorSpeed -= shiftSpeedOff;
                this.car.updatePhysics();
                enginelvl = 0.35f;

            }
            gdnSnd.play(Connect.Set[1]*0.333f);

        }
        // The HUD gear bar is ten units per gear, so gear 4 is 40 wide.
        Hud.gearAct.setWidth(PlayScreen.gear * 10);
    }



    /**
     * Does nothing while a ramp or fade task is pending. Otherwise it marks the effect on at once
     * and, after 10 s, raises emission by 10 each second until it passes limit.
     */
    private void startParticle(final int limit) {

        if (!timer) {
            // ramp up emission until it passes the given limit
            Timer.instance().scheduleTask(new Timer.Task() {

                @Override
                public void run() {

                    particleEffect
                            .getEmitters()
                            .get(0)
                            .getEmission()
                            .setHigh(
                                    particleEffect.getEmitters().get(0)
                                            .getEmission().getHighMin() + 10);
                    // setHigh sets both ends of the high range, so getHighMin reads back the value
                    // just set.
                    if (particleEffect.getEmitters().get(0).getEmission()
                            .getHighMin() > limit) {
                        this.cancel();
                        timer = false;
                    }
                }
            }, 10, 1);
            // Set at once so that later frames, still inside the zone, don't schedule a second
            // ramp.
            timer = true;
            particleOn = true;
        }
    }


    /**
     * Frees the map, renderer, physics world, HUD and stage and empties dummyList; sounds,
     * textures and particle effects are not disposed here.
     */
    @Override
    public void dispose() {

        map.dispose();
        renderer_normal.dispose();
        dummyList.clear();
        this.world.dispose();
        this.hud.dispose();
        this.stage.dispose();
    }

}
