/*
 * Shows a four-page coin shop: a background sprite drawn with the shared game batch, and a scene2d
 * stage on top holding a description label, a coin counter, a buy button, invisible page-turning
 * and close hotspots, and a full-screen status dialog. shopSw holds the current page, 1 to 4. The
 * next and previous listeners cycle it with wrap-around and change the description, the buy text
 * and the background together. The buy listener passes a page-specific code to Connect.transact.
 * render polls Connect.adStatus each frame to drive the dialog and refreshes the coin count from
 * Connect.wealth[0], while show lays everything out from the screen size captured in the
 * constructor.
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

public class Shop implements Screen {

    //classes
    private RAZE game;
    /**
     * Passed on unchanged to the Menu screen built when the shop is closed.
     */
    private Game gm;
    

    //Assets
    private BitmapFont font ;
    private Texture buttonUp , buttonDn , dialogT;
    private Sprite bg1Texture;
    private Texture textLn;
    /**
     * Built once here and only sized and placed in show.
     */
    private Image coinI;
    private Sound clickSnd , closeSnd;

    //game
    private Viewport gamePort;
    private Stage stage;
    /**
     * Screen width and height in pixels at construction; show sizes and places every widget as
     * fractions of these, and they are not read again on resize.
     */
    private int x, y;

    //inits
    private int shopSw = 1; //1=250 2=20000 3=50000 4=125000
    private Label descAct , coinAct ;
    private TextButton buy , dialog;

    /**
     * Every asset is fetched from the asset manager by file name, so loading must have finished
     * before a Shop is built; Splash moves on only once manager.update() reports done. The stage
     * also becomes the input processor here, at construction, not in show.
     */
    public Shop(RAZE game, Game gm){

        this.game = game;
        this.gm = gm;
        font = this.game.assMan.manager.get("bf.fnt" , BitmapFont.class);
        buttonUp = this.game.assMan.manager.get("buttonUp.png" , Texture.class);
        buttonDn = this.game.assMan.manager.get("buttonDn.png" , Texture.class);
        bg1Texture = new Sprite(this.game.assMan.manager.get("sh1.jpg" , Texture.class));
        textLn = this.game.assMan.manager.get("textLn.png" , Texture.class);
        coinI = new Image( this.game.assMan.manager.get("coin.jpg" , Texture.class));
        dialogT = this.game.assMan.manager.get("dia.png" , Texture.class);
        clickSnd = this.game.assMan.manager.get("cli.wav" , Sound.class);
        closeSnd = this.game.assMan.manager.get("clo.wav" , Sound.class);
        
        OrthographicCamera camera = new OrthographicCamera();
        // Only updated in resize; the stage keeps its own default viewport.
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, camera);
        stage = new Stage();
        Gdx.input.setInputProcessor(stage);

        x = Gdx.graphics.getWidth();
        y = Gdx.graphics.getHeight();

    }

    @Override
    public void show() {

        //description
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;
        descAct = new Label("Get free 250 coins by watching ads." , style);
        // Font scale grows with screen height: at y = 1080 it is 1080 * 0.0007 = 0.756.
        descAct.setFontScale(y*0.0007f);
        descAct.setAlignment(Align.center);
        // The box starts at 9.01% of the width and spans 81.96%, leaving 9.01% on the right
        // (0.0901 + 0.8196 + 0.0901 ≈ 1), so it sits centred horizontally.
        descAct.setSize( x*0.8196f , y*0.125f);
        descAct.setPosition( x*0.0901f , y*0.2616f);
        stage.addActor(descAct);

        // With no drawables, the next, previous and close buttons draw nothing but still take
        // clicks and fire their ChangeListeners.
        Button.ButtonStyle style1 = new Button.ButtonStyle();
        style1.up = null;
        style1.down = null;

        //next
        Button nextButton = new Button(style1);
        // The next hotspot covers the right fifth of the screen at full height.
        nextButton.setSize(x*0.2f , y);
        nextButton.setPosition(x*0.8f , 0);
        nextButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Moves forward with wrap-around, 4 back to 1; each case sets the description, the
                // buy text and the background together so they stay in step with shopSw.
                switch (shopSw) {
                    case 1: shopSw = 2;
                        descAct.setText("Buy 20000 coins.");
                        buy.setText("BUY");
                        bg1Texture = new Sprite(game.assMan.manager.get("sh2.jpg" , Texture.class));
                        break;
                    case 2: shopSw = 3;
                        descAct.setText("Buy 50000 coins.");
                        buy.setText("BUY");
                        bg1Texture = new Sprite(game.assMan.manager.get("sh3.jpg" , Texture.class));
                        break;
                    case 3: shopSw = 4;
                        descAct.setText("Buy 125000 coins.");
                        buy.setText("BUY");
                        bg1Texture = new Sprite(game.assMan.manager.get("sh4.jpg" , Texture.class));
                        break;
                    case 4: shopSw = 1;
                        descAct.setText("Get free 250 coins by watching ad.");
                        buy.setText("GET FREE 250");
                        bg1Texture = new Sprite(game.assMan.manager.get("sh1.jpg" , Texture.class));
                        break;
                    default: break;
                }
                // Click volume is Connect.Set[1] scaled by a third.
                clickSnd.play(Connect.Set[1]*0.333f);
                // A new Sprite starts unscaled at the origin, so after every swap the scale and
                // centring must be applied again, or the new background would draw at full texture
                // size. The Sprite's origin is its centre, so scaling about it keeps the image
                // centred on (0, 0).
                bg1Texture.setScale(0.0025f , 0.00445f);
                bg1Texture.setPosition( -(bg1Texture.getWidth() / 2) ,-(bg1Texture.getHeight() / 2));
            }
        } );
        stage.addActor(nextButton);

        //previous
        Button prevButton = new Button(style1);
        // The previous hotspot is the left fifth of the screen at full height.
        prevButton.setSize(x*0.2f , y);
        prevButton.setPosition(0 , 0);
        prevButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Mirror of the next listener, stepping back with wrap-around, 1 to 4.
                switch (shopSw) {
                    case 1: shopSw = 4;
                        descAct.setText("Buy 125000 coins.");
                        buy.setText("BUY");
                        bg1Texture = new Sprite(game.assMan.manager.get("sh4.jpg" , Texture.class));
                        break;
                    case 2: shopSw = 1;
                        descAct.setText("Get free 250 coins by watching ad.");
                        buy.setText("GET FREE 250");
                        bg1Texture = new Sprite(game.assMan.manager.get("sh1.jpg" , Texture.class));
                        break;
                    case 3: shopSw = 2;
                        descAct.setText("Buy 20000 coins.");
                        buy.setText("BUY");
                        bg1Texture = new Sprite(game.assMan.manager.get("sh2.jpg" , Texture.class));
                        break;
                    case 4: shopSw = 3;
                        descAct.setText("Buy 50000 coins.");
                        buy.setText("BUY");
                        bg1Texture = new Sprite(game.assMan.manager.get("sh3.jpg" , Texture.class));
                        break;
                    default: break;
                }
                clickSnd.play(Connect.Set[1]*0.333f);
                bg1Texture.setScale(0.0025f , 0.00445f);
                bg1Texture.setPosition( -(bg1Texture.getWidth() / 2) ,-(bg1Texture.getHeight() / 2));
            }
        } );
        stage.addActor(prevButton);

        Button close = new Button(style1);
        // A 10% by 10% hotspot in the top-right corner, inside the next hotspot's area; it is
        // added later, so it lies above next and takes the touches there.
        close.setSize(x*0.1f , y*0.1f);
        close.setPosition(x*0.9f , y*0.9f);
        close.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                closeSnd.play(Connect.Set[1]*0.333f);
                game.setScreen(new Menu(game , gm));
            }
        } );
        stage.addActor(close);

        //coin label
        Label.LabelStyle style2 = new Label.LabelStyle();
        style2.font = font;
        // Draws the textLn texture behind the coin count.
        style2.background = new TextureRegionDrawable(new TextureRegion(textLn));

        // The width uses stage.getWidth(), the world width of the default Stage, which equals the
        // screen width at creation, the same value as x.
        coinI.setSize(stage.getWidth()*0.0702f , y*0.125f);
        coinI.setPosition( x*0.1042f , y*0.1353f);
        stage.addActor(coinI);

        // Starts empty; render writes the coin count into it every frame.
        coinAct = new Label("" , style2);
        coinAct.setFontScale(y*0.0008f);
        coinAct.setAlignment(Align.center);
        coinAct.setSize(x*0.3512f , y*0.125f);
        coinAct.setPosition( x*0.1744f , y*0.1353f);
        stage.addActor(coinAct);

        TextButton.TextButtonStyle style3 = new TextButton.TextButtonStyle();
        style3.font = font;
        style3.up = new TextureRegionDrawable(new TextureRegion(buttonUp));
        style3.down = new TextureRegionDrawable(new TextureRegion(buttonDn));
        // The starting text matches page 1.
        buy = new TextButton("GET FREE 250" , style3);
        buy.getLabel().setFontScale(y*0.0008f);
        buy.setSize(x*0.3512f , y*0.125f);
        buy.setPosition( x*0.5444f , y*0.1353f);
        buy.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Each page sends its own code to Connect.transact; only page 1 also shows the
                // dialog, and render then keeps its text in step with Connect.adStatus.
                switch (shopSw) {
                    case 1:
                        Connect.transact(28);
                        // dialog is assigned further down in show, after this listener is added;
                        // it is set by the time a click can run this code, because clicks are
                        // handled only after show returns.
                        dialog.setVisible(true);
                        break;
                    case 2:
                        Connect.transact(27);
                        break;
                    case 3:
                        Connect.transact(26);
                        break;
                    case 4:
                        Connect.transact(25);
                        break;
                    default: break;
                }
                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(buy);

        // Same scale and centring as after a page swap, applied here to the sprite created in the
        // constructor.
        bg1Texture.setScale(0.0025f , 0.00445f);
        bg1Texture.setPosition( -(bg1Texture.getWidth() / 2) ,-(bg1Texture.getHeight() / 2));

        TextButton.TextButtonStyle style4 = new TextButton.TextButtonStyle();
        style4.font = font;
        style4.up = new TextureRegionDrawable(new TextureRegion(dialogT));
        style4.down = new TextureRegionDrawable(new TextureRegion(dialogT));
        // Added last, so the full-screen dialog draws over every other actor and, while visible,
        // is also hit first by touches; it starts hidden.
        dialog = new TextButton("Dialog" , style4);
        dialog.getLabel().setFontScale(y*0.0008f);
        dialog.setSize(x , y);
        dialog.setPosition(0 , 0);
        stage.addActor(dialog);
        dialog.setVisible(false);
    }

    @Override
    public void render(float delta) {

        // Polled every frame: 0 hides the dialog, while 1 to 4 change only its text, so once shown
        // it stays up until the status returns to 0. Other values leave it unchanged.
        switch (Connect.adStatus()) {
            case 0: dialog.setVisible(false); break;
            case 1: dialog.setText("Loading your Ad, Please wait..."); break;
            case 2: dialog.setText("Almost ready..."); break;
            case 3: dialog.setText("Something went wrong,\nTry again later..."); break;
            case 4: dialog.setText("You are rewarded with 250 coins"); break;
            default: break;
        }
        coinAct.setText("" + Connect.wealth[0]);

        // The background is drawn first with the shared batch and the stage on top of it; the
        // batch keeps whatever projection was last set on it, such as gameCam.combined from
        // Splash.show.
        game.batch.begin();
        bg1Texture.draw(game.batch);
        game.batch.end();
        stage.draw();
    }

    //resize things
    @Override
    public void resize(int width, int height) {
        gamePort.update(width, height, false);
        // Only the stage's camera is re-centred; gamePort's camera is left in place.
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
        // Hiding tears the screen down and disposes the stage and font, so this instance must not
        // be shown again.
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        font.dispose();
    }

}
