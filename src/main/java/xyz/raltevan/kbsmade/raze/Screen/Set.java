/*
 * Shows the settings menu, where buttons change the shared Connect.Set values in place. Set[0]
 * holds the music level and Set[1] the effects level, each cycling through 0–3. Set[2] and Set[3]
 * are on/off flags for vibration and effects. Each button keeps its own label in step with the
 * value it changes, and the effect and vibrate labels are read from Connect when show() builds
 * them. Close sends Connect.transact(29) and returns to Menu; Account opens the UID screen; How To
 * Play only sends Connect.transact(33). As with the other screens, sizes are fractions of the
 * window size read in the constructor, and hide() disposes the screen.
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

public class Set implements Screen {

    private RAZE game;
    private Game gm;
    private BitmapFont font;
    private Texture buttonUp,buttonDn;
    private Sprite splashTexture;
    private Sound clickSnd,closeSnd;
    private Viewport gamePort;
    private Stage stage;
    private TextButton effect,sfx,music,vibrate;
    private int x,y;

    public Set(RAZE game, Game gm) {

        this.game = game;
        this.gm = gm;

        font=  this.game.assMan.manager.get("bf.fnt", BitmapFont.class);
        splashTexture=new Sprite(this.game.assMan.manager.get("set.jpg",Texture.class));
        buttonUp =  this.game.assMan.manager.get("buttonUp.png",Texture.class);
        buttonDn =  this.game.assMan.manager.get("buttonDn.png",Texture.class);
        clickSnd = this.game.assMan.manager.get("cli.wav", Sound.class);
        closeSnd = this.game.assMan.manager.get("clo.wav", Sound.class);

        OrthographicCamera camera = new OrthographicCamera();
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, camera);

        stage=new Stage();
        // Input moves to this stage as soon as the screen is constructed, so the previous screen
        // stops getting touches from then on.
        Gdx.input.setInputProcessor(stage);

        // These pixel sizes are read once and reused by every widget in show(), so a later resize
        // does not move the buttons.
        x= Gdx.graphics.getWidth();
        y=Gdx.graphics.getHeight();
    }

    @Override
    public void show() {

        // Null drawables leave the close button invisible; it is just a touch area over the
        // top-right tenth of the window.
        Button.ButtonStyle back = new Button.ButtonStyle();
        back.up=null;
        back.down=null;

        Button close = new Button(back);
        close.setSize(x*0.1f,y*0.1f);
        close.setPosition(x*0.9f,y*0.9f);
        close.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Connect.transact(29) runs before the switch to Menu, so it still happens while
                // this screen is active.
                Connect.transact(29);
                closeSnd.play(Connect.Set[1]*0.333f);
                game.setScreen(new Menu(game,gm));
            }
        });
        stage.addActor(close);

        TextButton.TextButtonStyle textButtonStyle=new TextButton.TextButtonStyle();
        textButtonStyle.font=font;
        textButtonStyle.up=new TextureRegionDrawable(new TextureRegion(buttonUp));
        textButtonStyle.down=new TextureRegionDrawable(new TextureRegion(buttonDn));

        String state;
        // Any value other than 1, not just 0, is shown as OFF.
        if ( Connect.Set[3] == 1) { state = "ON"; } else { state = "OFF"; }
        effect=new TextButton("EFFECT "+state,textButtonStyle);
        effect.getLabel().setFontScale(y*.0008f);
        effect.setSize(x*0.3512f,y*.125f);
        effect.setPosition(x*0.1194f,y*0.4375f);
        effect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Toggles between 0 and 1. Any other stored value matches no case, so the setting
                // and the label stay as they are, while the click still plays.
                switch (Connect.Set[3]){
                    case 0:
                        Connect.Set[3] = 1;
                        effect.setText("EFFECT ON");
                        break;
                    case 1:
                        Connect.Set[3] = 0;
                        effect.setText("EFFECT OFF");
                        break;
                }
                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(effect);

        TextButton account=new TextButton("ACCOUNT",textButtonStyle);
        account.getLabel().setFontScale(y*.0008f);
        account.setSize(x*0.3512f,y*.125f);
        account.setPosition(x*0.1194f,y*.2777f);
        account.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The click sound plays after the screen has already been switched to UID.
                game.setScreen(new UID(game,gm));
                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(account);

        music=new TextButton("MUSIC",textButtonStyle);
        music.getLabel().setFontScale(y*.0008f);
        music.setSize(x*0.3512f,y*.125f);
        music.setPosition(x*0.1194f,y*0.5972f);
        music.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The level steps downward and wraps around: OFF(0) goes to HIGH(3), then MID(2),
                // then LOW(1), then back to OFF. For example, a stored 2 becomes 1 and the label
                // reads "MUSIC LOW".
                switch (Connect.Set[0]){
                    case 0:
                        Connect.Set[0] = 3;
                        music.setText("MUSIC HIGH");
                        break;
                    case 1:
                        Connect.Set[0] = 0;
                        music.setText("MUSIC OFF");
                        break;
                    case 2:
                        Connect.Set[0] = 1;
                        music.setText("MUSIC LOW");
                        break;
                    case 3:
                        Connect.Set[0] = 2;
                        music.setText("MUSIC MID");
                        break;
                }
                // game.playMusic(2) is called only after the new Set[0] value has been stored, so
                // it sees the level just chosen.
                game.playMusic(2);
                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(music);
        // The label starts as plain "MUSIC" and is corrected here from the stored level; a value
        // outside 0–3 leaves it as "MUSIC".
        switch (Connect.Set[0]){
            case 0:
                music.setText("MUSIC OFF");
                break;
            case 1:
                music.setText("MUSIC LOW");
                break;
            case 2:
                music.setText("MUSIC MID");
                break;
            case 3:
                music.setText("MUSIC HIGH");
                break;
        }

        TextButton howTo=new TextButton("HOW TO PLAY",textButtonStyle);
        howTo.getLabel().setFontScale(y*.0008f);
        howTo.setSize(x*0.3512f,y*.125f);
        howTo.setPosition(x*0.5292f,y*.2777f);
        howTo.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // This button only sends code 33 to Connect and plays a click; it does not change
                // the screen.
                Connect.transact(33);

                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(howTo);

        // The same local variable is reused for the vibrate label, following the same rule: only 1
        // reads as ON.
        if ( Connect.Set[2] == 1) { state = "ON"; } else { state = "OFF"; }
        vibrate=new TextButton("VIBRATE "+state,textButtonStyle);
        vibrate.getLabel().setFontScale(y*.0008f);
        vibrate.setSize(x*0.3512f,y*.125f);
        vibrate.setPosition(x*0.5292f,y*0.4375f);
        vibrate.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                switch (Connect.Set[2]){
                    case 0:
                        // A 100 ms buzz is given only when vibration is switched on, so the player
                        // can feel the new setting; switching it off is silent.
                        Gdx.input.vibrate(100);
                        Connect.Set[2] = 1;
                        vibrate.setText("VIBRATE ON");
                        break;
                    case 1:
                        Connect.Set[2] = 0;
                        vibrate.setText("VIBRATE OFF");
                        break;
                }
                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(vibrate);

        sfx=new TextButton("SFX",textButtonStyle);
        sfx.getLabel().setFontScale(y*.0008f);
        sfx.setSize(x*0.3512f,y*.125f);
        sfx.setPosition(x*.5292f,y*.5972f);
        sfx.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // This uses the same downward cycle as music. The click below reads the new
                // Set[1], so it previews the chosen level: it is silent after choosing OFF and
                // about full volume after choosing HIGH.
                switch (Connect.Set[1]){
                    case 0:
                        Connect.Set[1] = 3;
                        sfx.setText("SFX HIGH");
                        break;
                    case 1:
                        Connect.Set[1] = 0;
                        sfx.setText("SFX OFF");
                        break;
                    case 2:
                        Connect.Set[1] = 1;
                        sfx.setText("SFX LOW");
                        break;
                    case 3:
                        Connect.Set[1] = 2;
                        sfx.setText("SFX MID");
                        break;
                }
                clickSnd.play(Connect.Set[1]*0.333f);
            }
        });
        stage.addActor(sfx);
        // The effects label is set from the stored level the same way as the music label; a value
        // outside 0–3 leaves it as "SFX".
        switch (Connect.Set[1]){
            case 0:
                sfx.setText("SFX OFF");
                break;
            case 1:
                sfx.setText("SFX LOW");
                break;
            case 2:
                sfx.setText("SFX MID");
                break;
            case 3:
                sfx.setText("SFX HIGH");
                break;
        }
        // The sprite is scaled about its centre and its unscaled bounds are centred on (0, 0),
        // which keeps the background centred on the origin.
        splashTexture.setScale(0.0025f,0.00445f);
        splashTexture.setPosition(-(splashTexture.getWidth()/2), -(splashTexture.getHeight()/2));

    }

    @Override
    public void render(float delta) {

        // The background is drawn before the stage, so the buttons stay on top of it.
        game.batch.begin();
        splashTexture.draw(game.batch);
        game.batch.end();

        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        gamePort.update(width,height,false);
        // Only the stage's viewport is re-centred here; the button positions remain the pixel
        // values computed in show().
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
        // Hiding disposes the stage and the font, so reopening settings needs a new Set instance,
        // as the Menu and UID paths would have to create.
        dispose();
    }

    @Override
    public void dispose() {

        stage.dispose();
        font.dispose();
    }
}
