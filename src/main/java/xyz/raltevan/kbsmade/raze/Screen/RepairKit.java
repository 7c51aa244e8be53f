/*
 * Lets the player buy and sell repair kits. The constructor takes already-loaded assets from the
 * game's asset manager and points input at a new stage. show() fills that stage with a hidden
 * close hotspot back to Market, coin and stock readouts, BUY and SELL buttons, and a full-window
 * message box. The buttons check the shared Connect values and pass accepted trades to
 * Connect.transact. render() rewrites prices and balances from Connect every frame, so the result
 * of a trade shows on the next frame, and hide() tears the screen down through dispose().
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

public class RepairKit implements Screen {

    private RAZE game;
    private Game gm;
    private BitmapFont font;
    private Texture buttonUp,buttonDn,textLn,dialogT;
    private Sprite  bg1Texture;
    private Image coinI,stockI;
    private Sound clickSnd,closeSnd;
    private Viewport gamePort;
    private Stage stage;
    private TextButton dialog,buy,sell;
    private Label coinAct,stockAct;
    private int x,y;

    public RepairKit(RAZE game, Game gm) {

        this.game = game;
        this.gm = gm;

        font=  this.game.assMan.manager.get("bf.fnt", BitmapFont.class);
        buttonUp =  this.game.assMan.manager.get("buttonUp.png",Texture.class);
        buttonDn =  this.game.assMan.manager.get("buttonDn.png",Texture.class);
        bg1Texture=new Sprite(this.game.assMan.manager.get("rep.jpg",Texture.class));
        textLn=this.game.assMan.manager.get("textLn.png",Texture.class);
        dialogT=this.game.assMan.manager.get("dia.png",Texture.class);
        coinI=new Image(this.game.assMan.manager.get("coin.jpg",Texture.class));
        stockI=new Image(this.game.assMan.manager.get("stock.jpg",Texture.class));
        clickSnd = this.game.assMan.manager.get("cli.wav", Sound.class);
        closeSnd = this.game.assMan.manager.get("clo.wav", Sound.class);

        OrthographicCamera camera = new OrthographicCamera();
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, camera);

        stage=new Stage();
        // Input is routed to this stage as soon as the screen is constructed, before show() has
        // added any widgets.
        Gdx.input.setInputProcessor(stage);

        // The window size in pixels is sampled once here, and every size and position in show() is
        // a fraction of these two values, so the widgets are not re-laid out when the window is
        // resized later.
        x= Gdx.graphics.getWidth();
        y=Gdx.graphics.getHeight();
    }

    @Override
    public void show() {


        // Null up and down drawables make the close button invisible; it is only a touch area over
        // the top-right tenth of the window, e.g. on 1280x720 a 128x72 box at (1152, 648).
        Button.ButtonStyle back = new Button.ButtonStyle();
        back.up=null;
        back.down=null;

        Button close = new Button(back);
        close.setSize(x*0.1f,y*0.1f);
        close.setPosition(x*0.9f,y*0.9f);
        close.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Effect volume follows Connect.Set[1] times 0.333, so level 3 plays at about 1.0
                // and level 0 is silent.
                closeSnd.play(Connect.Set[1]*0.333f);
                game.setScreen(new Market(game,gm));
            }
        });
        stage.addActor(close);

        Label.LabelStyle labelStyle=new Label.LabelStyle();
        labelStyle.font=font;
        labelStyle.background=new TextureRegionDrawable(new TextureRegion(textLn));

        coinI.setSize(stage.getWidth()*0.0702f, y*0.125f);
        coinI.setPosition(x*0.494f,y*0.6562f);
        stage.addActor(coinI);

        stockI.setSize(stage.getWidth()*0.0702f, y*0.125f);
        stockI.setPosition(x*0.494f,y*0.4965f);
        stage.addActor(stockI);

        // Both readouts start empty and get their text from render() on every frame.
        coinAct = new Label("",labelStyle);
        coinAct.setFontScale(y*.0008f);
        coinAct.setAlignment(Align.center);
        coinAct.setSize(x*0.3512f,y*0.125f);
        coinAct.setPosition(x*0.5643f,y*0.6562f);
        stage.addActor(coinAct);

        stockAct = new Label("",labelStyle);
        stockAct.setFontScale(y*.0008f);
        stockAct.setAlignment(Align.center);
        stockAct.setSize(x*0.3512f,y*0.125f);
        stockAct.setPosition(x*0.5643f,y*0.4965f);
        stage.addActor(stockAct);

        TextButton.TextButtonStyle textButtonStyle=new TextButton.TextButtonStyle();
        textButtonStyle.font=font;
        textButtonStyle.up=new TextureRegionDrawable(new TextureRegion(buttonUp));
        textButtonStyle.down=new TextureRegionDrawable(new TextureRegion(buttonDn));

        buy=new TextButton("BUY",textButtonStyle);
        buy.getLabel().setFontScale(y*.0008f);
        buy.setSize(x*0.3512f,y*.125f);
        buy.setPosition(x*0.5292f,y*0.3368f);
        buy.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A purchase is refused while Connect.wealth[2], the count shown in the stock
                // readout, is 5 or more.
                if ( Connect.wealth[2] > 4 ) {
                    dialog.setText("Your stock is full.\nCannot buy extra repair kit.");
                    dialog.setVisible(true);
                } else if ( ( Connect.wealth[0]-(int)(Connect.stock*420f) ) < 0) {
                    dialog.setText("You don't have sufficient cash\nto buy repair kit.");
                    dialog.setVisible(true);
                } else {
                    Connect.transact(3);
                }
                // The click sound plays whether the trade went through or the message box was
                // shown.
                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(buy);

        sell=new TextButton("SELL",textButtonStyle);
        sell.getLabel().setFontScale(y*.0008f);
        sell.setSize(x*0.3512f,y*.125f);
        sell.setPosition(x*0.5292f,y*.177f);
        sell.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Selling needs at least one kit in wealth[2] and has no cash check; its displayed
                // price uses the lower factor of 260.
                if ( Connect.wealth[2] < 1 ) {
                    dialog.setText("You are out of stock.\nCannot sell repair kit.");
                    dialog.setVisible(true);
                } else {
                    Connect.transact(4);
                }
                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(sell);


        // The scale is applied about the sprite's centre, and the position centres its unscaled
        // bounds on the origin, so the shrunken background ends up centred on (0, 0).
        bg1Texture.setScale(0.0025f,0.00445f);
        bg1Texture.setPosition(-(bg1Texture.getWidth()/2), -(bg1Texture.getHeight()/2));

        TextButton.TextButtonStyle textButtonStyle1=new TextButton.TextButtonStyle();
        textButtonStyle1.font=font;
        textButtonStyle1.up=new TextureRegionDrawable(new TextureRegion(dialogT));
        textButtonStyle1.down=new TextureRegionDrawable(new TextureRegion(dialogT));

        // The BUY and SELL listeners are created before this widget but read the field only when
        // clicked, so it exists by then. It is added last, so it draws above everything and, while
        // visible, its full-window size takes every tap; any tap hides it again.
        dialog=new TextButton("Dialog",textButtonStyle1);
        dialog.getLabel().setFontScale(y*.0008f);
        dialog.setSize(x,y);
        dialog.setPosition(0,0);
        dialog.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1]*0.333f);
                dialog.setVisible(false);
            }
        });
        stage.addActor(dialog);
        dialog.setVisible(false);

    }

    @Override
    public void render(float delta) {

        // Prices are recomputed from Connect.stock each frame, so the labels track any change to
        // that value without the screen being rebuilt.
        buy.setText("BUY AT "+(int)(Connect.stock*420f));
        sell.setText("SELL AT "+(int)(Connect.stock*260f));

        coinAct.setText(""+Connect.wealth[0]);
        stockAct.setText(""+Connect.wealth[2]);

        // The background goes through the game's batch before the stage draws, so the widgets
        // appear on top of it.
        game.batch.begin();
        bg1Texture.draw(game.batch);
        game.batch.end();

        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Only the stage's viewport re-centres its camera; the widget coordinates keep the sizes
        // computed in show().
        gamePort.update(width,height,false);
        stage.getViewport().update(width,height,true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Leaving this screen disposes it, so a fresh RepairKit has to be constructed to come
        // back.
        dispose();
    }

    @Override
    public void dispose() {

        stage.dispose();
        font.dispose();
    }
}
