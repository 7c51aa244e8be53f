/*
 * Builds the market screen where the player buys or sells fuel tanks at prices that follow
 * Connect.stock. show() lays out cash and stock icons with their value labels, BUY and SELL
 * buttons, and a hidden full-screen dialog. render() rewrites the prices and counts from Connect
 * every frame. Purchases are checked against the cash in wealth[0] and the tank count in wealth[1]
 * before Connect.transact is called, and refusals appear in the dialog. The back button returns to
 * the Market screen.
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

public class FuelTank implements Screen {
    private BitmapFont font;
    private Texture buttonUp, buttonDn;
    private Sprite bg1Texture;
    private Label coinAct,stockAct;
    private Texture textLn, dialogT;
    /**
     * buy and sell are fields because render() relabels them every frame with the current price.
     */
    private TextButton dialog, buy, sell;
    private Image  coinI, stockI;
    private Sound clickSnd, closeSnd;
    private RAZE game;
    private Game gm;
    private Viewport gamePort;
    private Stage stage;
    /**
     * Screen size in pixels captured once in the constructor; all layout values are fractions of
     * it.
     */
    private int x,y;

    public FuelTank(RAZE game, Game gm){
        this.game = game;
        this.gm=gm;
        font = this.game.assMan.manager.get("bf.fnt", BitmapFont.class);
        buttonUp = this.game.assMan.manager.get("buttonUp.png", Texture.class);
        buttonDn = this.game.assMan.manager.get("buttonDn.png", Texture.class);
        bg1Texture = new Sprite(this.game.assMan.manager.get("fue.jpg",Texture.class));
        textLn = this.game.assMan.manager.get("textLn.png",Texture.class);
        dialogT = this.game.assMan.manager.get("dia.png",Texture.class);
        coinI = new Image(this.game.assMan.manager.get("coin.jpg",Texture.class));
        stockI = new Image(this.game.assMan.manager.get("stock.jpg",Texture.class));
        clickSnd = this.game.assMan.manager.get("cli.wav",Sound.class);
        closeSnd = this.game.assMan.manager.get("clo.wav",Sound.class);
        OrthographicCamera camera = new OrthographicCamera();
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, camera);
        stage = new Stage();
        Gdx.input.setInputProcessor(stage);
        x = Gdx.graphics.getWidth();
        y = Gdx.graphics.getHeight();
    }

    @Override
    public void show() {
        //Back
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = null;
        buttonStyle.down = null;
        // Without drawables this is an invisible touch area in the top-right tenth of the screen.
        Button back = new Button(buttonStyle);
        back.setSize(x * 0.1f,y * 0.1f);
        back.setPosition(x * 0.9f, y * 0.9f);
        back.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor){
                closeSnd.play(Connect.Set[1] * 0.333f);
                // Unlike the garage, the back button here does not check Connect.profile.
                game.setScreen(new Market(game, gm));
            }
        });
        stage.addActor(back);
        //label
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        // Both value labels draw the textLn texture behind their text.
        labelStyle.background = new TextureRegionDrawable(new TextureRegion(textLn));
        coinI.setSize(stage.getWidth() * 0.0702f,y * 0.1250f);
        coinI.setPosition(x * 0.494f,y * 0.6562f);
        stage.addActor(coinI);
        stockI.setSize(stage.getWidth() * 0.0702f,y * 0.1250f);
        stockI.setPosition(x * 0.494f,y * 0.4965f);
        stage.addActor(stockI);
        // Text starts empty; render() fills in the cash and stock counts each frame.
        coinAct = new Label("", labelStyle);
        coinAct.setFontScale(y * 0.0008f);
        coinAct.setAlignment(Align.center);
        coinAct.setSize(x * 0.3512f,y * 0.1250f);
        coinAct.setPosition(x * 0.5643f,y * 0.6562f);
        stage.addActor(coinAct);
        stockAct = new Label("", labelStyle);
        stockAct.setFontScale(y * 0.0008f);
        stockAct.setAlignment(Align.center);
        stockAct.setSize(x * 0.3512f,y * 0.1250f);
        stockAct.setPosition(x * 0.5643f,y * 0.4965f);
        stage.addActor(stockAct);
        //Fuel tank
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = font;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(buttonUp));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(buttonDn));
        buy = new TextButton("BUY", textButtonStyle);
        buy.getLabel().setFontScale(y * 0.0008f);
        buy.setSize(x * 0.3512f,y * 0.1250f);
        buy.setPosition(x * 0.5292f,y * 0.3368f);
        buy.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor){
                // Buying is refused once wealth[1] already exceeds 4, before cash is even checked.
                if(Connect.wealth[1] > 4){
                    dialog.setText("Your stock is full.\nCannot buy extra fuel tank.");
                    dialog.setVisible(true);
                }else if(Connect.wealth[0] - (int)(Connect.stock * 600f) < 0){
                    dialog.setText("You don't have sufficient cash\nto buy fuel tank.");
                    dialog.setVisible(true);
                }else{
                    // A successful buy shows no dialog; the new counts appear through render() on
                    // the next frame.
                    Connect.transact(1);
                }
                // Here the click sound plays after the action, unlike the Customs buttons.
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });
        stage.addActor(buy);
        sell = new TextButton("SELL", textButtonStyle);
        sell.getLabel().setFontScale(y * 0.0008f);
        sell.setSize(x * 0.3512f,y * 0.1250f);
        sell.setPosition(x * 0.5292f,y * 0.1770f);
        sell.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor){
                // Selling needs at least one tank in wealth[1]. The price checked nowhere here is
                // the one render() shows, stock times 370, so 1.25 gives 462.
                if(Connect.wealth[1] < 1){
                    dialog.setText("You are out of stock.\nCannot sell fuel tank.");
                    dialog.setVisible(true);
                }else{
                    Connect.transact(2);
                }
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });
        stage.addActor(sell);
        //Background
        bg1Texture.setScale(0.0025f,0.00445f);
        bg1Texture.setPosition(-(bg1Texture.getWidth()/2),-(bg1Texture.getHeight()/2));
        //Dialog box
        TextButton.TextButtonStyle dialogStyle = new TextButton.TextButtonStyle();
        dialogStyle.font = font;
        dialogStyle.up = new TextureRegionDrawable(new TextureRegion(dialogT));
        dialogStyle.down = new TextureRegionDrawable(new TextureRegion(dialogT));
        dialog = new TextButton("Dialog", dialogStyle);
        dialog.getLabel().setFontScale(y * 0.0008f);
        // Full-screen and added last, the dialog covers the buttons while visible; any click on it
        // hides it.
        dialog.setSize(x,y);
        dialog.setPosition(0,0);
        dialog.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor){
                clickSnd.play(Connect.Set[1] * 0.333f);
                dialog.setVisible(false);
            }
        });
        stage.addActor(dialog);
        dialog.setVisible(false);
    }

    @Override
    public void render(float delta) {
        // Prices are rebuilt every frame, so a change in Connect.stock shows at once. render()
        // relies on show() having created buy, sell and both labels.
        buy.setText("BUY AT " + (int)(Connect.stock * 600f));
        sell.setText("SELL AT " + (int)(Connect.stock * 370f));
        coinAct.setText("" + Connect.wealth[0]);
        stockAct.setText("" + Connect.wealth[1]);
        game.batch.begin();
        // The background is drawn through the shared batch first, then the stage goes on top.
        bg1Texture.draw(game.batch);
        game.batch.end();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        gamePort.update(width, height, false);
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
        // Hiding disposes the stage and font, so the instance is not reused after it is hidden.
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        font.dispose();
    }
}
