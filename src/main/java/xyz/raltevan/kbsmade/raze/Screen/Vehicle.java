/*
 * Vehicle-selection menu screen. The constructor pulls the font, textures and sounds from the
 * shared asset manager and sets up the stage as input processor. show() builds a preview of the
 * current car skin from separate suspension, wheel, body and logo sprites, plus an invisible back
 * button, three menu buttons and a full-screen dialog that starts hidden. render() draws the
 * sprites through game.batch and then the stage on top. Each button hands control to another
 * screen via game.setScreen, and hide() releases the stage and font through dispose().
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
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import xyz.raltevan.kbsmade.raze.Connect;
import xyz.raltevan.kbsmade.raze.RAZE;

/***** Selecting Vehicles or Modify it - customise skin and make it as your own!!! *****/
public class Vehicle implements Screen {

    /**
     * Gives access to the asset manager, the shared sprite batch and setScreen; gm is only passed
     * on to the screens this one opens.
     */
    private RAZE game;
    private Game gm;

    private Texture buttonDn, buttonUp;
    private BitmapFont font;
    private TextButton dialog;
    private Texture dialogT;

    private Sprite bg1Texture, bg2Texture, wheel, logo, susp, car;
    private Sound clickSnd, closeSnd;

    private Viewport gamePort;
    private Stage stage;

    /**
     * Window size in pixels, read once in the constructor; every button size and position is a
     * fraction of these, so later resizes do not move the buttons.
     */
    private int x,y;

    public Vehicle(RAZE game, Game gm) {

        //Initialize values
        this.game = game;
        this.gm = gm;

        font = game.assMan.manager.get("bf.fnt", BitmapFont.class);
        buttonUp = game.assMan.manager.get("buttonUp.png", Texture.class);
        buttonDn = game.assMan.manager.get("buttonDn.png", Texture.class);
        bg1Texture = new Sprite(game.assMan.manager.get("veh.png", Texture.class));
        bg2Texture = new Sprite(game.assMan.manager.get("set.jpg", Texture.class));
        wheel = new Sprite(game.assMan.manager.get("wheel.png", Texture.class));
        dialogT = game.assMan.manager.get("dia.png", Texture.class);
        // The first three characters of Connect.carSkin prefix the logo ("l") and suspension ("s")
        // images, while the full skin name picks the body, e.g. skin "nos0" loads "nosl.png",
        // "noss.png" and "nos0.png"; a skin shorter than three characters throws from substring.
        logo = new Sprite(game.assMan.manager.get(Connect.carSkin.substring(0,3)+"l.png", Texture.class));
        susp = new Sprite(game.assMan.manager.get(Connect.carSkin.substring(0,3)+"s.png", Texture.class));
        car = new Sprite(game.assMan.manager.get(Connect.carSkin+".png", Texture.class));

        // sounds
        clickSnd = game.assMan.manager.get("cli.wav", Sound.class);
        closeSnd = game.assMan.manager.get("clo.wav", Sound.class);

        //Setting up camera and viewport
        OrthographicCamera camera = new OrthographicCamera();
        // gamePort is touched only in resize; the stage below uses its own default viewport.
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, camera);

        //init stage
        stage=new Stage();
        // Registered in the constructor, so the stage receives touches as soon as this screen is
        // built.
        Gdx.input.setInputProcessor(stage);

        // width and height
        x=Gdx.graphics.getWidth();
        y=Gdx.graphics.getHeight();

    }

    @Override
    public void show() {

        // vehicle structure
        car.setScale(0.004f,0.007f);
        susp.setScale(0.004f,0.007f);
        logo.setScale(0.0018f,0.0034f);
        wheel.setScale(0.0025f,0.0042f);

        // screen location (centre)
        susp.setPosition(-(car.getWidth()/2)-0.5978f,-(car.getHeight()/2)-0.2304f);
        car.setPosition(-(car.getWidth()/2)-0.5978f,-(car.getHeight()/2)-0.2304f);
        logo.setPosition(-(car.getWidth()/2)-0.5551f,-(car.getHeight()/2)+0.48f);
        // Unlike the logo, the wheel is centred on its own size rather than the car's.
        wheel.setPosition(-(wheel.getWidth())/2-0.17934f,-(wheel.getHeight()/2)-0.624f);

        // set up buttons
        // invisible back button
        Button.ButtonStyle bis= new Button.ButtonStyle();
        bis.up=null;
        bis.down=null;
        final Button invBtn=new Button(bis);
        invBtn.setSize(0.1f*x,0.1f*y);
        invBtn.setPosition(0.9f*x,0.9f*y);
        invBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Volume is the Connect.Set[1] setting scaled by 0.333; the same scale is used for
                // every click in this screen.
                closeSnd.play(Connect.Set[1]*0.333f);
                game.setScreen(new Menu(game, gm));
            }
        });
        stage.addActor(invBtn);

        // layout "customise"
        TextButton.TextButtonStyle tbs=new TextButton.TextButtonStyle();
        tbs.font=font;
        tbs.up=new TextureRegionDrawable(new TextureRegion(buttonUp) );
        tbs.down=new TextureRegionDrawable(new TextureRegion(buttonDn) );

        final TextButton cust=new TextButton("CUSTOM",tbs);
        // Label scale follows window height, e.g. 720 px gives 0.576.
        cust.getLabel().setFontScale(y*0.0008f);
        // The three buttons share x and size and are stacked at 0.5972, 0.4375 and 0.2777 of the
        // height; with a height of 0.125 each, that leaves a gap of about 0.035 of the height
        // between them.
        cust.setSize(0.3512f*x,0.125f*y);
        cust.setPosition(0.5292f*x,0.5972f*y);
        cust.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Skin "nos0" opens no Customs screen; the dialog is shown with a hint instead.
                if(!Connect.carSkin.equals("nos0")) {
                    game.setScreen(new Customs(game, gm));
                } else {
                    dialog.setText("Select car to modify from garage.\nOr purchase from market.");
                    dialog.setVisible(true);
                }
                // Plays in both branches, after the screen change or the dialog is shown.
                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(cust);

        // layout "garage"
        final TextButton garage=new TextButton("GARAGE",tbs);
        garage.getLabel().setFontScale(y*0.0008f);
        garage.setSize(0.3512f*x,0.125f*y);
        garage.setPosition(0.5292f*x,0.4375f*y);
        garage.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1]*0.333f);
                game.setScreen(new Garage(game,gm));
            }
        });
        stage.addActor(garage);

        // layout "market"
        final TextButton market=new TextButton("MARKET",tbs);
        market.getLabel().setFontScale(y*0.0008f);
        market.setSize(0.3512f*x,0.125f*y);
        market.setPosition(0.5292f*x,0.2777f*y);
        market.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1]*0.333f);
                game.setScreen(new Market(game,gm));
            }
        });
        stage.addActor(market);

        // layout
        bg1Texture.setScale(0.0025f,0.00445f);
        bg1Texture.setPosition(-(bg1Texture.getWidth()/2),-(bg1Texture.getHeight()/2));

        bg2Texture.setScale(0.0025f,0.00445f);
        bg2Texture.setPosition(-(bg2Texture.getWidth()/2),-(bg2Texture.getHeight()/2));

        // Dialog Box
        TextButton.TextButtonStyle dbs=new TextButton.TextButtonStyle();
        dbs.font=font;
        dbs.up=new TextureRegionDrawable(new TextureRegion(dialogT));
        dbs.down=new TextureRegionDrawable(new TextureRegion(dialogT));
        dialog=new TextButton("Dialog",dbs);
        dialog.getLabel().setFontScale(y*0.0008f);
        dialog.setSize(x,y);
        dialog.setPosition(0,0);
        dialog.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1]*0.333f);
                dialog.setVisible(false);
            }
        });
        // Added last so it lies above the other buttons and, while visible, takes their touches.
        stage.addActor(dialog);
        dialog.setVisible(false);

        // Connect.wealth[0] is the coin balance; at or below 500 only the dialog text changes and
        // its visibility is left as it is.
        if(Connect.wealth[0]<=500) {
            dialog.setText("You have less coins.\nGet free coins from shop.\n\nBalance CFR coins: "+Connect.wealth[0]);
        }

    }

    @Override
    public void render(float delta) {

        // draw
        game.batch.begin();

        bg2Texture.draw(game.batch);

        susp.draw(game.batch);
        wheel.draw(game.batch);
        car.draw(game.batch);
        logo.draw(game.batch);
        bg1Texture.draw(game.batch);

        game.batch.end();

        //Setting stage to render and handle
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {

        gamePort.update(width, height,false);
        // Centring the stage camera puts stage coordinate (0,0) at the window's bottom-left, which
        // the pixel-fraction layout in show() assumes.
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
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        font.dispose();
    }

}
