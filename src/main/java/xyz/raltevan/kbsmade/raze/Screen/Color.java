/*
 * Shows a paint shop where the player steps through five colors of the current car body and buys
 * one. The constructor fetches textures, font and sounds from the shared asset manager and creates
 * the stage. show lays out the car sprites in world units and adds invisible tap zones, a coin
 * counter, a buy button and a full-screen message layer. Tapping the side zones only swaps the
 * previewed car sprite, and Connect.carSkin changes only in the buy handler. render refreshes the
 * price and coin text each frame, draws the car with the game's batch, then draws the stage on
 * top.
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

public class Color implements Screen{

    private RAZE game;
    private Game gm;
    private Stage stage;
    private BitmapFont font;
    private Viewport gamePort;
    private Sprite bg1Texture, wheel1, wheel2, car, susp;
    private Sound clickSnd, closeSnd;
    private Texture buttonUp, buttonDn, textLn, dialogT;
    private TextButton dialog, buy;
    /**
     * colorSw is the previewed color digit, 1 to 5, and its initial 5 is replaced in show; x and y
     * hold the screen size in pixels at construction and size every widget below.
     */
    private int colorSw = 5, x, y;
    private Label coinAct;
    private Image coinI;

    public Color(RAZE game, Game gm){
        this.game = game;
        this.gm = gm;
        font = this.game.assMan.manager.get("bf.fnt", BitmapFont.class);
        buttonUp = this.game.assMan.manager.get("buttonUp.png", Texture.class);
        buttonDn = this.game.assMan.manager.get("buttonDn.png", Texture.class);
        bg1Texture = new Sprite(this.game.assMan.manager.get("col.jpg", Texture.class));
        textLn = this.game.assMan.manager.get("textLn.png", Texture.class);
        dialogT = this.game.assMan.manager.get("dia.png", Texture.class);
        coinI = new Image(this.game.assMan.manager.get("coin.jpg", Texture.class));
        wheel1 = new Sprite(this.game.assMan.manager.get("wheel.png", Texture.class));
        wheel2 = new Sprite(this.game.assMan.manager.get("wheel.png", Texture.class));
        // The suspension texture is named from the first three characters of the skin and the body
        // from the whole skin, so a skin such as abc3 loads abcs.png and abc3.png.
        susp = new Sprite(this.game.assMan.manager.get(Connect.carSkin.substring(0,3)+"s.png", Texture.class));
        car = new Sprite(this.game.assMan.manager.get(Connect.carSkin+".png", Texture.class));
        clickSnd = this.game.assMan.manager.get("cli.wav", Sound.class);
        closeSnd = this.game.assMan.manager.get("clo.wav", Sound.class);
        OrthographicCamera camera = new OrthographicCamera();
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, camera);
        stage = new Stage();
        // Input goes to this stage, so the tap zones and buttons added in show receive touches.
        Gdx.input.setInputProcessor(stage);
        x = Gdx.graphics.getWidth();
        y = Gdx.graphics.getHeight();
    }

    @Override
    public void show() {
        // the fourth character of the skin name is the current color index (1-5)
        colorSw = Integer.parseInt(Connect.carSkin.charAt(3)+"");
        car.setScale(0.004f,0.007f);
        susp.setScale(0.004f,0.007f);
        wheel1.setScale(0.0025f, 0.0042f);
        wheel2.setScale(0.0025f, 0.0042f);
        // A Sprite keeps its origin at its centre, so subtracting half the size centres it on the
        // world origin and the scale shrinks it about that point; body and suspension share one
        // placement, raised 0.2304 units, so they overlap exactly.
        susp.setPosition(-(car.getWidth()/2),-(car.getHeight()/2)+0.2304f);
        car.setPosition(-(car.getWidth()/2),-(car.getHeight()/2)+0.2304f);
        // The two wheels mirror each other at plus and minus 0.424 units sideways and sit 0.168
        // units below the centre.
        wheel1.setPosition(-(wheel1.getWidth()/2)+0.42400002f,-(wheel1.getHeight()/2)-0.168f);
        wheel2.setPosition(-(wheel2.getWidth()/2)-0.42400002f,-(wheel2.getHeight()/2)-0.168f);
        Button.ButtonStyle style = new Button.ButtonStyle();
        // Null drawables make the three tap zones invisible, but they still catch touches inside
        // their bounds.
        style.up=null;
        style.down = null;
        Button nextButton = new Button(style);
        // The next zone is the right-hand fifth of the screen at full height; the previous zone
        // below is the left-hand fifth.
        nextButton.setSize(x*0.2f,y);
        nextButton.setPosition(x*0.8f,0);
        nextButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Steps forward 1, 2, 3, 4, 5 and back to 1; a value outside 1 to 5 matches no
                // case and is kept as it is.
                switch (colorSw){
                    case 1:
                        colorSw=2;
                        break;
                    case 2:
                        colorSw=3;
                        break;
                    case 3:
                        colorSw=4;
                        break;
                    case 4:
                        colorSw=5;
                        break;
                    case 5:
                        colorSw=1;
                        break;
                }
                // Only the preview sprite is replaced, built from the skin's three-letter prefix
                // plus the new digit, so it needs the same scale and position as the layout in
                // show.
                car = new Sprite(game.assMan.manager.get(Connect.carSkin.substring(0,3) +colorSw+ ".png", Texture.class));
                car.setScale(0.004f,0.007f);
                car.setPosition(-(car.getWidth()/2),-(car.getHeight()/2)+0.2304f);
                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(nextButton);
        Button prevButton = new Button(style);
        prevButton.setSize(x*0.2f,y);
        prevButton.setPosition(0,0);
        prevButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Mirror of the next zone: steps 5, 4, 3, 2, 1 and back to 5.
                switch (colorSw){
                    case 1:
                        colorSw=5;
                        break;
                    case 2:
                        colorSw=1;
                        break;
                    case 3:
                        colorSw=2;
                        break;
                    case 4:
                        colorSw=3;
                        break;
                    case 5:
                        colorSw=4;
                        break;
                }
                car = new Sprite(game.assMan.manager.get(Connect.carSkin.substring(0,3) +colorSw+ ".png", Texture.class));
                car.setScale(0.004f,0.007f);
                car.setPosition(-(car.getWidth()/2),-(car.getHeight()/2)+0.2304f);
                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(prevButton);
        Button close = new Button(style);
        close.setSize(x*0.1f,y*0.1f);
        // The close zone covers the top-right tenth of the screen in each direction.
        close.setPosition(x*0.9f,y*0.9f);
        close.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                closeSnd.play(Connect.Set[1]*0.333f);
                // Leaving happens only when Connect.profile holds more than 35 entries.
                // Otherwise just the sound plays.
                if(Connect.profile.size() > RAZE.All_Data)
                    game.setScreen(new Customs(game, gm));
            }
        });
        stage.addActor(close);
        Label.LabelStyle style1 = new Label.LabelStyle();
        style1.font = font;
        style1.background = new TextureRegionDrawable(new TextureRegion(textLn));
        // The icon width is taken from the stage width while the other sizes use the screen size.
        coinI.setSize(stage.getWidth()*0.0702f,y*0.125f);
        coinI.setPosition(x*0.1042f,y*0.1353f);
        stage.addActor(coinI);
        coinAct = new Label("", style1);
        // Font scale follows screen height, so a 1080-pixel-high screen gives 0.864.
        coinAct.setFontScale(y*0.0008f);
        coinAct.setAlignment(Align.center);
        coinAct.setSize(x*0.3512f, y*0.125f);
        coinAct.setPosition(x*0.1744f,y*0.1353f);
        stage.addActor(coinAct);
        TextButton.TextButtonStyle styles2 = new TextButton.TextButtonStyle();
        styles2.font = font;
        styles2.up = new TextureRegionDrawable(new TextureRegion(buttonUp));
        styles2.down = new TextureRegionDrawable(new TextureRegion(buttonDn));
        buy = new TextButton("BUY", styles2);
        buy.getLabel().setFontScale(y*0.0008f);
        buy.setSize(x*0.3512f, y*0.125f);
        buy.setPosition(x*0.5444f,y*0.1353f);
        buy.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Behind the same profile-size guard as the close zone; without it only the click
                // sound plays. The price is (int)(Connect.stock*220), so stock 1.5 costs 330, and
                // the buy is refused only when wealth[0] would drop below zero, so an equal
                // balance is accepted. The new skin is stored before Connect.transact(7) runs.
                if(Connect.profile.size() > RAZE.All_Data)
                    if (Connect.carSkin.equals(Connect.carSkin.substring(0,3) +colorSw))
                    {
                        dialog.setText("Color is already painted to your car.\nCannot repaint same color.");
                        dialog.setVisible(true);
                    }
                    else if(Connect.wealth[0]-(int)(Connect.stock*220f)<0){
                        dialog.setText("You don't have sufficient cash\nto buy color for your car.");
                        dialog.setVisible(true);
                    }else{
                        Connect.carSkin = Connect.carSkin.substring(0,3) +colorSw;
                        Connect.transact(7);
                        dialog.setText("Color has been painted to your car.");
                        dialog.setVisible(true);
                    }
                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(buy);
        bg1Texture.setScale(0.0025f, 0.00445f);
        bg1Texture.setPosition(-(bg1Texture.getWidth()/2),-(bg1Texture.getHeight()/2));
        TextButton.TextButtonStyle styles3 = new TextButton.TextButtonStyle();
        styles3.font = font;
        styles3.up = new TextureRegionDrawable(new TextureRegion(dialogT));
        styles3.down = new TextureRegionDrawable(new TextureRegion(dialogT));
        // The buy handler refers to dialog, which is created only here; that works because no tap
        // can reach the handler before show finishes.
        dialog = new TextButton("Dialog", styles3);
        dialog.getLabel().setFontScale(y*0.0008f);
        dialog.setSize(x, y);
        dialog.setPosition(0,0);
        dialog.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                clickSnd.play(Connect.Set[1]*0.333f);
                dialog.setVisible(false);
            }
        });
        // Added last, the dialog sits above every other actor, and while visible it covers the
        // whole screen and takes every tap until one hides it.
        stage.addActor(dialog);
        dialog.setVisible(false);
    }

    @Override
    public void render(float delta) {
        // Price and balance are rebuilt every frame, so changes to Connect.stock or Connect.wealth
        // appear at once.
        buy.setText("BUY AT "+(int)(Connect.stock*220f));
        coinAct.setText(""+Connect.wealth[0]);
        game.batch.begin();
        bg1Texture.draw(game.batch);
        susp.draw(game.batch);
        wheel1.draw(game.batch);
        wheel2.draw(game.batch);
        car.draw(game.batch);
        game.batch.end();
        // The stage is drawn after the batch so the widgets overlay the car.
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        gamePort.update(width, height, false);
        // The stage viewport is recentred on resize while the world viewport keeps its camera
        // position.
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
