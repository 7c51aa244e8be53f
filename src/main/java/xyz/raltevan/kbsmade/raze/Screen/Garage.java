/*
 * Shows a garage screen: the selected car is drawn as layered sprites (suspension, two wheels,
 * body, logo) over a background with the shared SpriteBatch. A scene2d stage on top holds four
 * stat labels, invisible left and right strips that cycle carID through 1, 2 and 3, a close
 * button, a DRIVE button and a full-screen message dialog. The constructor fetches preloaded
 * assets and routes input to the stage, show() builds and lays out every widget, and render()
 * draws the sprites first and the stage after them. Switching cars, DRIVE and leaving through
 * close only act when Connect.profile holds more than RAZE.All_Data entries.
 */
package xyz.raltevan.kbsmade.raze.Screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import xyz.raltevan.kbsmade.raze.Connect;
import xyz.raltevan.kbsmade.raze.RAZE;

public class Garage implements Screen {

    /**
     * Garage slot on display, kept within 1..3 by the arrow switches; it indexes
     * Connect.carSkinGarage as carID-1, and show() replaces the initial 3 with the profile's "c"
     * value.
     */
    private int carID = 3;
    private RAZE game;
    private Game gm;
    private Sprite wheel1,wheel2,susp,car,logo;
    private Texture buttonUp, buttonDn,dialogT;
    private Sprite bg1Texture;
    private BitmapFont font;

    private Sound clickSnd, closeSnd;

    private Viewport gamePort;
    private Stage stage;

    private TextButton  dialog;
    /**
     * Screen size in pixels, captured once; every widget size and position in show() is a fraction
     * of these and is not recomputed on resize.
     */
    private int x, y;
    private Label engine,trans,eco,sheild;

    public Garage(RAZE game, Game gm) {
        this.game = game;
        this.gm = gm;

        font = this.game.assMan.manager.get("bf.fnt",BitmapFont.class);
        buttonUp = this.game.assMan.manager.get("buttonUp.png",Texture.class);
        buttonDn = this.game.assMan.manager.get("buttonDn.png",Texture.class);
        bg1Texture = new Sprite(this.game.assMan.manager.get("gar.jpg",Texture.class));
        dialogT = this.game.assMan.manager.get("dia.png",Texture.class);
        wheel1 = new Sprite(this.game.assMan.manager.get("wheel.png",Texture.class));
        wheel2 = new Sprite(this.game.assMan.manager.get("wheel.png",Texture.class));
        // Suspension and logo names are the first three characters of Connect.carSkin plus "s.png"
        // or "l.png", so a skin "abc1" needs "abcs.png", "abcl.png" and "abc1.png" loaded; a skin
        // shorter than three characters makes substring throw.
        susp = new Sprite(this.game.assMan.manager.get(Connect.carSkin.substring(0, 3)+"s.png",Texture.class));
        car = new Sprite(this.game.assMan.manager.get(Connect.carSkin+".png",Texture.class));
        logo = new Sprite(this.game.assMan.manager.get(Connect.carSkin.substring(0, 3)+"l.png",Texture.class));
        clickSnd = this.game.assMan.manager.get("cli.wav",Sound.class);
        closeSnd = this.game.assMan.manager.get("clo.wav",Sound.class);

        OrthographicCamera camera = new OrthographicCamera();
        // gamePort is only updated in resize(); the stage uses the default viewport created by new
        // Stage().
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, camera);
        this.stage = new Stage();

        // Routing input to this stage in the constructor is what lets its buttons receive taps.
        Gdx.input.setInputProcessor(stage);

        x = Gdx.graphics.getWidth();
        y = Gdx.graphics.getHeight();

    }

    @Override
    public void show() {

        // The profile value is rounded to an int slot; a value outside 1..3 matches no case in the
        // arrow switches, so they would leave it unchanged.
        carID = Math.round(Connect.profile.get("c")) ;

        // Sprite(Texture) puts the origin at the texture centre, so positioning at -(width/2)
        // centres each sprite on x=0 and setScale shrinks it about that centre; the offsets below
        // are therefore in the small batch coordinates, not texture pixels.
        car.setScale(0.004f,0.007f);
        susp.setScale(0.004f,0.007f);
        logo.setScale(0.0016f,0.003f);
        wheel1.setScale(0.0025f,0.0042f);
        wheel2.setScale(0.0025f,0.0042f);

        // The suspension is placed with the body's width and height, not its own, so the two
        // layers share one anchor.
        susp.setPosition(-(car.getWidth()/2),-(car.getHeight()/2)+0.2304f);
        car.setPosition(-(car.getWidth()/2),-(car.getHeight()/2)+0.2304f);
        // Wheels sit 0.4240 right and left of centre and 0.168 below it; only their scale and
        // position are set, and they are reused for every car.
        wheel1.setPosition(-(wheel1.getWidth() / 2) + 0.4240f, -(wheel1.getHeight() / 2) - 0.168f);
        wheel2.setPosition(-(wheel2.getWidth() / 2) - 0.4240f, -(wheel2.getHeight() / 2) - 0.168f);
        logo.setPosition(-(car.getWidth() / 2) + 0.5551f, -(car.getHeight() / 2) + 0.5520f);

        //label
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;
        style.background = null;
        // "10" is a placeholder; the real values are written once all four labels exist.
        engine = new Label("10", style);
        engine.setFontScale(y * 0.0008f);
        engine.setAlignment(Align.center);
        engine.setSize(x * 0.06f, y * 0.125f);
        engine.setPosition(x * 0.1346f, y * 0.1353f);
        stage.addActor(engine);

        trans = new Label("10", style);
        trans.setFontScale(y * 0.0008f);
        trans.setAlignment(Align.center);
        trans.setSize(x * 0.06f, y * 0.125f);
        trans.setPosition(x * 0.2517f, y * 0.1353f);
        stage.addActor(trans);

        sheild = new Label("10", style);
        sheild.setFontScale(y * 0.0008f);
        sheild.setAlignment(Align.center);
        sheild.setSize(x * 0.06f, y * 0.125f);
        sheild.setPosition(x * 0.366f, y * 0.1353f);
        stage.addActor(sheild);

        eco = new Label("10", style);
        eco.setFontScale(y * 0.0008f);
        eco.setAlignment(Align.center);
        eco.setSize(x * 0.06f, y * 0.125f);
        eco.setPosition(x * 0.48f, y * 0.1353f);
        stage.addActor(eco);

        // Keys are the slot number plus a letter: slot 2 reads "2t" for engine, "2p" for trans,
        // "2e" for eco and "2s" for sheild.
        engine.setText(""+Math.round(Connect.profile.get(carID+"t")));
        trans.setText(""+Math.round(Connect.profile.get(carID+"p")));
        eco.setText(""+Math.round(Connect.profile.get(carID+"e")));
        sheild.setText(""+Math.round(Connect.profile.get(carID+"s")));

        //next car
        Button.ButtonStyle btStyle = new Button.ButtonStyle();
        btStyle.up = null;
        btStyle.down = null;
        // Null up/down drawables make invisible hit areas; this one style is shared by the next,
        // previous and close buttons.
        Button nextButton = new Button(btStyle);
        // Right 20% strip at full height; close is added later and overlaps its top-right corner,
        // and scene2d hits the last-added actor first, so close wins there.
        nextButton.setSize(x * 0.2f, y);
        nextButton.setPosition(x * 0.8f, 0);
        nextButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {

                if (Connect.profile.size() > RAZE.All_Data) {

                    // Forward cycle 1→2→3→1.
                    switch (carID){
                        case 1: carID=2; break;
                        case 2: carID=3; break;
                        case 3: carID=1; break;
                    }

                    // Volume is Connect.Set[1] scaled to a third, the same for every sound on this
                    // screen.
                    clickSnd.play(Connect.Set[1] * 0.333f);
                    engine.setText(""+Math.round(Connect.profile.get(carID+"t")));
                    trans.setText(""+Math.round(Connect.profile.get(carID+"p")));
                    eco.setText(""+Math.round(Connect.profile.get(carID+"e")));
                    sheild.setText(""+Math.round(Connect.profile.get(carID+"s")));

                    // New sprites start at scale 1 at the origin, so scale and position must be
                    // reapplied after each swap; the names come from carSkinGarage rather than
                    // carSkin.
                    logo = new Sprite(game.assMan.manager.get(Connect.carSkinGarage[carID-1].substring(0, 3)+"l.png",Texture.class));
                    car = new Sprite(game.assMan.manager.get(Connect.carSkinGarage[carID-1] + ".png",Texture.class));
                    susp = new Sprite(game.assMan.manager.get(Connect.carSkinGarage[carID-1].substring(0, 3)+"s.png",Texture.class));

                    car.setScale(0.004f,0.007f);
                    susp.setScale(0.004f,0.007f);
                    logo.setScale(0.0016f,0.003f);

                    car.setPosition(-(car.getWidth()/2),-(car.getHeight()/2)+0.2304f);
                    susp.setPosition(-(car.getWidth()/2),-(car.getHeight()/2)+0.2304f);
                    logo.setPosition(-(car.getWidth() / 2) + 0.5551f, -(car.getHeight() / 2) + 0.5520f);
                }

            }
        });
        stage.addActor(nextButton);

        //back
        Button prevButton = new Button(btStyle);
        prevButton.setSize(x * 0.2f, y);
        prevButton.setPosition(0, 0);
        prevButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {

                if (Connect.profile.size() > RAZE.All_Data) {

                    // Backward cycle 1→3→2→1, the reverse of the next button.
                    switch (carID){
                        case 1: carID=3; break;
                        case 2: carID=1; break;
                        case 3: carID=2; break;
                    }

                    clickSnd.play(Connect.Set[1] * 0.333f);

                    engine.setText(""+Math.round(Connect.profile.get(carID+"t")));
                    trans.setText(""+Math.round(Connect.profile.get(carID+"p")));
                    eco.setText(""+Math.round(Connect.profile.get(carID+"e")));
                    sheild.setText(""+Math.round(Connect.profile.get(carID+"s")));

                    logo = new Sprite(game.assMan.manager.get(Connect.carSkinGarage[carID-1].substring(0, 3)+"l.png",Texture.class));
                    car = new Sprite(game.assMan.manager.get(Connect.carSkinGarage[carID-1] + ".png",Texture.class));
                    susp = new Sprite(game.assMan.manager.get(Connect.carSkinGarage[carID-1].substring(0, 3)+"s.png",Texture.class));

                    car.setScale(0.004f,0.007f);
                    susp.setScale(0.004f,0.007f);
                    logo.setScale(0.0016f,0.003f);

                    car.setPosition(-(car.getWidth()/2),-(car.getHeight()/2)+0.2304f);
                    susp.setPosition(-(car.getWidth()/2),-(car.getHeight()/2)+0.2304f);
                    logo.setPosition(-(car.getWidth() / 2) + 0.5551f, -(car.getHeight() / 2) + 0.5520f);

                }
            }
        });
        stage.addActor(prevButton);



        Button close = new Button(btStyle);
        close.setSize(x * 0.1f, y * 0.1f);
        close.setPosition(x * 0.9f, y * 0.9f);
        close.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                closeSnd.play(Connect.Set[1] * 0.333f);
                // The close sound plays even when the guard fails and the screen stays.
                if (Connect.profile.size() > RAZE.All_Data) game.setScreen(new Vehicle(game, gm));
            }
        });
        stage.addActor(close);

        //drive
        TextButton.TextButtonStyle styleDrive = new TextButton.TextButtonStyle();
        styleDrive.font = font;
        styleDrive.up = new TextureRegionDrawable(new TextureRegion(buttonUp));
        styleDrive.down = new TextureRegionDrawable(new TextureRegion(buttonDn));
        TextButton drive = new TextButton("DRIVE", styleDrive);
        drive.getLabel().setFontScale(y*0.0008f);
        drive.setSize(x*0.3512f,y*0.125f);
        drive.setPosition(x * 0.5620f, y * 0.1353f);
        drive.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {

                if (Connect.profile.size() > RAZE.All_Data) {

                    // Three outcomes: slot holding "nos0" shows the empty-slot message, slot whose
                    // skin equals Connect.carSkin shows the already-selected message, otherwise
                    // the car is selected; dialog is assigned later in show(), but a tap can only
                    // arrive after show() returns.
                    if (Connect.carSkinGarage[carID - 1].equals("nos0")) {
                        dialog.setText("Car slot is empty.\nPurchase car from market \nto use this slot.");
                        dialog.setVisible(true);
                    }else if(Connect.carSkin.equals(Connect.carSkinGarage[carID - 1])){
                        dialog.setText("Car is already selected to drive.\nCannot reselect same car.");
                        dialog.setVisible(true);
                    }else {
                        // carSkin and "newID" (slot number as a float) are set in the profile
                        // before Connect.transact(8) runs.
                        Connect.carSkin = Connect.carSkinGarage[carID - 1] ;
                        Connect.profile.put("newID", (float) carID);
                        Connect.transact(8);
                        dialog.setText("Car has been selected to drive.");
                        dialog.setVisible(true);
                    }
                }
                // Outside the guard, so the click plays even when nothing happens.
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });
        stage.addActor(drive);

        // Background is centred on the origin the same way as the car sprites.
        bg1Texture.setScale(0.0025f, 0.00445f);
        bg1Texture.setPosition(-(bg1Texture.getWidth() / 2), -(bg1Texture.getHeight() / 2));

        //dialog
        TextButton.TextButtonStyle dialogStyle = new TextButton.TextButtonStyle();
        dialogStyle.font = font;
        dialogStyle.up = new TextureRegionDrawable(new TextureRegion(dialogT));
        dialogStyle.down = new TextureRegionDrawable(new TextureRegion(dialogT));
        // A full-screen button used as a message box: added last, it lies over every widget and,
        // while visible, takes every tap; any tap hides it.
        this.dialog = new TextButton("Dialog", dialogStyle);
        this.dialog.getLabel().setFontScale(y * 0.0008f);
        this.dialog.setSize(x, y);
        this.dialog.setPosition(0, 0);

        this.dialog.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                dialog.setVisible(false);
            }
        });
        stage.addActor(this.dialog);
        // Hidden until DRIVE reports something.
        this.dialog.setVisible(false);
    }

    @Override
    public void render(float delta) {


        // Later draws appear over earlier ones: background, suspension, wheels, body, then logo.
        game.batch.begin();
        bg1Texture.draw(game.batch);
        susp.draw(game.batch);
        wheel1.draw(game.batch);
        wheel2.draw(game.batch);
        car.draw(game.batch);
        logo.draw(game.batch);
        game.batch.end();

        // The stage is drawn after the batch ends so the widgets appear over the car.
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {
        gamePort.update(width, height, false);
        // Only the stage viewport re-centres its camera; gamePort keeps its camera where it is.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Hiding releases the stage and font, so coming back here needs a new Garage.
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        font.dispose();
    }
}
