/*
 * Builds and runs a libGDX screen where the player buys level upgrades for four parts of the
 * current car: engine, transmission, body armour and fuel economy. The constructor loads assets
 * from the shared asset manager and fixes the screen size. show() lays out the stage, and render()
 * refreshes the labels each frame from Connect.profile and Connect.wealth, then draws the
 * background sprite and the stage. The upID and rate fields are shared between render() and the
 * button listeners, and they choose which part's level and price are shown and bought.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import xyz.raltevan.kbsmade.raze.Connect;
import xyz.raltevan.kbsmade.raze.RAZE;

public class Upgrade implements Screen
{
    private RAZE game;
    private Game gm;
    private BitmapFont font;
    private Texture buttonUp,buttonDn,textLn,gray,dialogT;
    private Sprite bg1Texture;
    private Image coinI;
    private Sound clickSnd,closeSnd;
    private Viewport gamePort;
    private Stage stage;
    private TextButton dialog,buy;
    private Label coinAct,descAct,engine,trans,sheild,eco;
    /**
     * x and y hold the screen width and height in pixels, read once in the constructor; every
     * widget size, position and font scale is a fraction of them, and resize() does not refresh
     * them.
     */
    private int x,y,lvl;
    /**
     * Read once when the screen is created; it picks which profile keys (carID + "t", "p", "s",
     * "e") hold the levels of the car being upgraded.
     */
    private int carID = Math.round(Connect.profile.get("c"));
    /**
     * upID 1 to 4 selects engine, transmission, armour or economy. The starting pair (1, 5000)
     * must match the engine background loaded in the constructor, because the arrows switch
     * backgrounds relative to the current upID.
     */
    private int upID = 1, rate=5000;

    public Upgrade(final RAZE game, final Game gm)
    {
        this.game=game;
        this.gm = gm;

        font =this.game.assMan.manager.get("bf.fnt", BitmapFont.class);
        buttonUp = this.game.assMan.manager.get("buttonUp.png", Texture.class);
        buttonDn = this.game.assMan.manager.get("buttonDn.png", Texture.class);
        bg1Texture = new Sprite(this.game.assMan.manager.get("upe.jpg", Texture.class));
        textLn = this.game.assMan.manager.get("textLn.png", Texture.class);
        dialogT = this.game.assMan.manager.get("dia.png", Texture.class);
        gray = this.game.assMan.manager.get("loadbg.png", Texture.class);
        coinI= new Image(this.game.assMan.manager.get("coin.jpg", Texture.class));
        clickSnd = this.game.assMan.manager.get("cli.wav", Sound.class);
        closeSnd = this.game.assMan.manager.get("clo.wav", Sound.class);

        OrthographicCamera camera = new OrthographicCamera();
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, camera);
        stage = new Stage();
        // Input goes to this stage from construction on, before show() has added any actors.
        Gdx.input.setInputProcessor(stage);

        x = Gdx.graphics.getWidth();
        y = Gdx.graphics.getHeight();
    }

    public void show()
    {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;
        style.background = null;

       // These four labels show the current stored level of each part and are overwritten every
       // frame in render(), so the "10" text is never seen once rendering starts. Example: y = 720
       // gives a font scale of 0.576.
       engine = new Label("10", style);
        engine.setFontScale(0.0008f * y);
        engine.setAlignment(Align.center);
        engine.setSize(0.06f*x,0.125f*y);
        engine.setPosition( 0.1346f * x, 0.1353f * y);
        stage.addActor(engine);

        trans = new Label("10", style);
        trans.setFontScale(0.0008f * y);
        trans.setAlignment(Align.center);
        trans.setSize(0.06f*x,0.125f*y);
        trans.setPosition( 0.2517f * x, 0.1353f * y);
        stage.addActor(trans);

        sheild = new Label("10", style);
        sheild.setFontScale(0.0008f * y);
        sheild.setAlignment(Align.center);
        sheild.setSize(0.06f*x,0.125f*y);
        sheild.setPosition( 0.3660f * x, 0.1353f * y);
        stage.addActor(sheild);

        eco = new Label("10", style);
        eco.setFontScale(0.0008f * y);
        eco.setAlignment(Align.center);
        eco.setSize(0.06f*x,0.125f*y);
        eco.setPosition( 0.4800f * x, 0.1353f * y);
        stage.addActor(eco);

        // The coin icon's width comes from the stage width, not from x. The two agree only while
        // the stage matches the screen size.
        coinI.setSize(this.stage.getWidth() * 0.0702f, 0.125f * y);
        coinI.setPosition( 0.494f * x, 0.295f * y);
        stage.addActor(coinI);

        Label.LabelStyle style1 = new Label.LabelStyle();
        style1.font = font;
        style1.background = new TextureRegionDrawable(new TextureRegion(textLn));

        coinAct = new Label("", style1);
        coinAct.setFontScale(0.0008f * y);
        coinAct.setAlignment(Align.center);
        coinAct.setSize(0.3512f*x,0.125f*y);
        coinAct.setPosition(0.5643f * x, 0.295f * y);
        stage.addActor(coinAct);

        Label.LabelStyle style2 = new Label.LabelStyle();
        style2.font = font;
        style2.background = new TextureRegionDrawable(new TextureRegion(gray));

        // Stored levels count from 0, so lvl is the next level to buy. Stored 0 gives lvl 1, and
        // stored 10 gives lvl 11, which shows as fully upgraded.
        lvl = Math.round(1+Connect.profile.get(carID+"t"));
        descAct = new Label("  " + (lvl>10?"FULLY UPGRADED":"UPGRADE TO LEVEL "+lvl) + ":" +"\n\n"+
                "  Upgrade engine to\n" + "  increase car's torque.",style2);
        descAct.setFontScale(0.0007f * y);
        descAct.setAlignment(Align.left);
        descAct.setSize(0.417f*x,0.33f*y);
        descAct.setPosition(0.41f * x, 0.47f * y);
        stage.addActor(descAct);

        Button.ButtonStyle style3 = new Button.ButtonStyle();
        style3.up = null;
        style3.down = null;
        // Invisible buttons with no drawables. This one covers the right fifth of the screen,
        // prevButton the left fifth, and closeButton the top-right corner.
        Button nextButton = new Button(style3);
        nextButton.setSize(0.2f * x, y);
        nextButton.setPosition(0.8f * x, 0);
        nextButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                // Taps change nothing until Connect.profile holds more than 35 entries; the
                // click sound plays either way.
                if(Connect.profile.size() > RAZE.All_Data)
                {
                    // Steps forward through the parts in the order 1, 2, 3, 4, 1. Each step sets
                    // the price rate (5000, 4200, 2700, 3500) and the matching background, and
                    // render() then picks up the new upID.
                    switch (upID) {
                        case 1:
                            upID = 2;
                            rate=4200;
                            bg1Texture = new Sprite(game.assMan.manager.get("upt.jpg",Texture.class));
                            break;
                        case 2:
                            upID = 3;
                            rate=2700;
                            bg1Texture =  new Sprite(game.assMan.manager.get("upa.jpg",Texture.class));
                            break;
                        case 3:
                            upID = 4;
                            rate=3500;
                            bg1Texture = new Sprite(game.assMan.manager.get("upf.jpg",Texture.class));
                            break;
                        case 4:
                            upID = 1;
                            rate=5000;
                            bg1Texture =  new Sprite(game.assMan.manager.get("upe.jpg",Texture.class));
                            break;
                    }

                    // A new Sprite loses the earlier scale and position, so both must be applied
                    // again here or the new background draws unscaled.
                    bg1Texture.setScale(0.0025f, 0.00445f);
                    bg1Texture.setPosition(-(bg1Texture.getWidth() / 2), -(bg1Texture.getHeight() / 2));
                }
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });
        stage.addActor(nextButton);

        Button prevButton = new Button(style3);
        prevButton.setSize(0.2f * x, y);
        prevButton.setPosition(0, 0);
        prevButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                if(Connect.profile.size() > RAZE.All_Data)
                {
                    // Same cycle as the next arrow, run backwards: 1, 4, 3, 2, 1.
                    switch (upID) {
                        case 1:
                            upID = 4;
                            rate=3500;
                            bg1Texture = new Sprite(game.assMan.manager.get("upf.jpg",Texture.class));
                            break;
                        case 2:
                            upID = 1;
                            rate=5000;
                            bg1Texture =  new Sprite(game.assMan.manager.get("upe.jpg",Texture.class));
                            break;
                        case 3:
                            upID = 2;
                            rate=4200;
                            bg1Texture = new Sprite(game.assMan.manager.get("upt.jpg",Texture.class));
                            break;
                        case 4:
                            upID = 3;
                            rate=2700;
                            bg1Texture =  new Sprite(game.assMan.manager.get("upa.jpg",Texture.class));
                            break;
                    }

                    bg1Texture.setScale(0.0025f, 0.00445f);
                    bg1Texture.setPosition(-(bg1Texture.getWidth() / 2), -(bg1Texture.getHeight() / 2));
                }
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });
        stage.addActor(prevButton);

        Button closeButton = new Button(style3);
        closeButton.setSize(0.1f * x, 0.1f*y);
        closeButton.setPosition(0.9f * x, 0.9f*y);
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The close sound plays even when the profile is not ready and no screen change
                // happens.
                closeSnd.play(Connect.Set[1] * 0.333f);
                if(Connect.profile.size() > RAZE.All_Data) {
                    game.setScreen(new Customs(game, gm));
                }
            }
        });
        stage.addActor(closeButton);

        TextButton.TextButtonStyle style4 = new TextButton.TextButtonStyle();
        style4.font = font;
        style4.up = new TextureRegionDrawable(new TextureRegion(buttonUp));
        style4.down = new TextureRegionDrawable(new TextureRegion(buttonDn));

        buy = new TextButton("", style4);
        buy.getLabel().setFontScale(0.0008f * y);
        buy.setSize(0.3512f * x, 0.125f * y);
        buy.setPosition(0.562f * x, 0.1353f * y);
        buy.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(Connect.profile.size() > RAZE.All_Data)
                {
                    // lvl is the value render() computed for the part now selected, so a purchase
                    // always applies to the part shown on screen.
                    if(lvl>10) {
                        dialog.setText("Your part is fully upgraded.\nCannot buy further upgrades.");
                        dialog.setVisible(true);
                    }else {
                        // Price is lvl × rate × Connect.stock, rounded. Example: lvl 3, rate 5000,
                        // stock 1.0 gives 15000. A balance exactly equal to the price is allowed.
                        if ((Connect.wealth[0] - Math.round(lvl * rate * Connect.stock))<0){
                            dialog.setText("You don't have sufficient cash\nto buy this upgrade.");
                            dialog.setVisible(true);
                        }
                        else
                        {
                            // Connect.carSkin is set to the profile key of the part being bought,
                            // and the price is stored under "dp" before Connect.transact(9) is
                            // called to complete the purchase.
                            if(upID == 1)
                                Connect.carSkin = carID +"t";
                            if(upID == 2)
                                Connect.carSkin = carID +"p";
                            if(upID == 3)
                                Connect.carSkin = carID +"s";
                            if(upID == 4)
                                Connect.carSkin = carID +"e";
                            Connect.profile.put("dp",(float)Math.round(lvl * rate * Connect.stock));
                            Connect.transact(9);
                            dialog.setText("Your part is upgraded.");
                            dialog.setVisible(true);
                        }

                    }
                }
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });
        stage.addActor(buy);


        // Sprite(Texture) puts its origin at the texture centre. Placing it at minus half its size
        // centres it on (0, 0), so scaling about the origin keeps it centred.
        bg1Texture.setScale(0.0025f, 0.00445f);
        bg1Texture.setPosition(-(bg1Texture.getWidth() / 2), -(bg1Texture.getHeight() / 2));

        TextButton.TextButtonStyle style5 = new TextButton.TextButtonStyle();
        style5.font = font;
        style5.up = new TextureRegionDrawable(new TextureRegion(dialogT));
        style5.down = new TextureRegionDrawable(new TextureRegion(dialogT));

        // The dialog is added last, so it sits above every other actor. While it is visible, it
        // fills the screen and takes every tap until it is hidden. It is created after the buy
        // listener, but that listener only reads it when clicked, after show() has finished.
        dialog = new TextButton("Dialog", style5);
        dialog.getLabel().setFontScale(0.0008f * y);
        dialog.setSize(x, y);
        dialog.setPosition(0, 0);
        dialog.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                dialog.setVisible(false);
            }
        });
        stage.addActor(dialog);
        dialog.setVisible(false);
    }
    @Override
    public void render(float delta)
    {
        try{

        // Each frame reads the four stored levels. If any read throws, the catch prints the trace
        // and skips the rest of this block, so lvl keeps its last value.
        engine.setText(""+Math.round(Connect.profile.get(carID + "t")));
        trans.setText(""+Math.round(Connect.profile.get(carID + "p")));
        sheild.setText(""+Math.round(Connect.profile.get(carID + "s")));
        eco.setText(""+Math.round(Connect.profile.get(carID + "e")));

        // Recomputes lvl for the selected part every frame, so the price and text follow a level
        // change made by a purchase without any extra refresh call.
        switch (upID)
        {
            case 1:
                lvl = Math.round(1+Connect.profile.get(carID+"t"));
                descAct.setText("  " + (lvl>10?"FULLY UPGRADED":"UPGRADE TO LEVEL "+lvl) + ":" +"\n\n"+
                        "  Upgrade engine to\n" + "  increase car's torque.");
                break;
            case 2:
                lvl = Math.round(1+Connect.profile.get(carID+"p"));
                descAct.setText("  " + (lvl>10?"FULLY UPGRADED":"UPGRADE TO LEVEL "+lvl) + ":" +"\n\n"+
                        "  Upgrade transmission to\n" + "  increase car's speed.");
                break;
            case 3:
                lvl = Math.round(1+Connect.profile.get(carID+"s"));
                descAct.setText("  " + (lvl>10?"FULLY UPGRADED":"UPGRADE TO LEVEL "+lvl) + ":" +"\n\n"+
                        "  Upgrade body armour to\n" + "  decrease car's damage.");
                break;
            case 4:
                lvl = Math.round(1+Connect.profile.get(carID+"e"));
                descAct.setText("  " +(lvl>10?"FULLY UPGRADED":"UPGRADE TO LEVEL "+lvl) + ":" +"\n\n"+
                        "  Upgrade fuel economy  to\n" + "  reduce fuel usage.");
                break;
        }
        }catch (Exception e){e.printStackTrace();}

        // Runs outside the try, so the buy text and coin count still update when reading a level
        // fails.
        buy.setText(lvl>10?"FULLY UPGRADED":"BUY AT " + Math.round(lvl * rate * Connect.stock));
        coinAct.setText(""+Connect.wealth[0]);
        // The background is drawn with the game's shared batch before stage.draw(), so the widgets
        // appear on top of it.
        game.batch.begin();
        bg1Texture.draw(game.batch);
        game.batch.end();
        stage.draw();
    }

    @Override
    public void resize(int width, int height)
    {
        // gamePort is updated without centring its camera, while the stage's own viewport is
        // centred.
        gamePort.update(width, height,false);
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {

    }

    @Override
    public void hide()
    {
        // Hiding disposes the stage and font, so this instance cannot be shown again. Closing
        // creates a new Customs screen instead of reusing one.
        dispose();
    }

    @Override
    public void dispose()
    {
        // The font is the instance held by the asset manager, so it is disposed here while the
        // manager still holds it.
        stage.dispose();
        font.dispose();

    }
}
