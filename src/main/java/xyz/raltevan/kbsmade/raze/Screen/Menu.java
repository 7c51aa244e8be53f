/*
 * Runs the main menu. When shown, it requests the player profile and builds a column of text
 * buttons, three invisible hit areas, rank and online labels, an on/off indicator and a
 * full-screen message dialog, all drawn over a particle effect and a splash image. The static op
 * field turns render() into a small state machine: 0 draws the menu, 1 shows a loading image and
 * then switches to PlayScreen, and 2 clears to black and then disposes the game. The rank,
 * vehicle, shop and play buttons check the profile size first. When it is too small, they show the
 * dialog and request the profile again instead of moving on.
 */
package xyz.raltevan.kbsmade.raze.Screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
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
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import xyz.raltevan.kbsmade.raze.Connect;
import xyz.raltevan.kbsmade.raze.RAZE;

public class Menu implements Screen {

    private RAZE game;
    private Game gm;
    /**
     * Menu state read by render(): 0 is the normal menu, 1 is starting a game, 2 is exiting.
     * Because it is static, it keeps its value across Menu instances and any class can change it.
     */
    public static byte op = 0;
    private Texture buttonUp;
    private Texture buttonDn;
    private Texture dialogT;
    private Texture textLn;
    private Sprite splashTexture;
    private Sprite loadTexture;
    private Image on;
    private Image off;
    private Image rankI;
    private Image onlineI;
    private BitmapFont font;
    private ParticleEffect particleEffect;
    private Viewport gamePort;
    private Stage stage;
    private Label rank;
    private Label online;
    private TextButton dialog;
    private Sound clickSnd;
    private Sound closeSnd;
    private int x;
    private int y;
    /**
     * Time in milliseconds when play or exit was pressed. Cases 1 and 2 of render() wait until
     * more than 50 ms have passed since this time before acting.
     */
    private long timeStart;

    public Menu(RAZE game, Game gm) {
        this.game = game;
        this.gm = gm;
        font = this.game.assMan.manager.get("bf.fnt", BitmapFont.class);
        splashTexture = new Sprite(this.game.assMan.manager.get("menu.png", Texture.class));
        loadTexture = new Sprite(this.game.assMan.manager.get("splash.jpg", Texture.class));
        on = new Image(this.game.assMan.manager.get("on.png", Texture.class));
        off = new Image(this.game.assMan.manager.get("off.png", Texture.class));
        rankI = new Image(this.game.assMan.manager.get("rank.jpg", Texture.class));
        onlineI = new Image(this.game.assMan.manager.get("online.jpg", Texture.class));
        buttonUp = this.game.assMan.manager.get("buttonUp.png", Texture.class);
        buttonDn = this.game.assMan.manager.get("buttonDn.png", Texture.class);
        dialogT = this.game.assMan.manager.get("dia.png", Texture.class);
        textLn = this.game.assMan.manager.get("textLn.png", Texture.class);
        particleEffect = this.game.assMan.manager.get("slides.prt", ParticleEffect.class);
        clickSnd = this.game.assMan.manager.get("cli.wav", Sound.class);
        closeSnd = this.game.assMan.manager.get("clo.wav", Sound.class);
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, new OrthographicCamera());
        stage = new Stage();
        Gdx.input.setInputProcessor(stage);
        x = Gdx.graphics.getWidth();
        y = Gdx.graphics.getHeight();
    }

    @Override
    public void show() {
        // Requests the profile as soon as the menu appears. render() and the button checks read
        // Connect.profile on each frame or click, so they follow its size as it changes.
        Connect.getProfile();
        loadTexture.setScale(0.0025f, 0.00445f);
        loadTexture.setPosition(-(splashTexture.getWidth() / 2), -(splashTexture.getHeight() / 2));

        // on and off get the same size and no position, so both sit at the stage origin. off is
        // added after on, so it draws over on until render() hides it.
        on.setSize(stage.getWidth() * 0.035f, stage.getHeight() * 0.055f);
        off.setSize(stage.getWidth() * 0.035f, stage.getHeight() * 0.055f);
        stage.addActor(on);
        stage.addActor(off);

        // These icons sit just left of the rank and online labels, at the same heights, 0.4271 and
        // 0.2673 of the window.
        onlineI.setSize(stage.getWidth() * 0.0702f, y * 0.125f);
        rankI.setSize(stage.getWidth() * 0.0702f, y * 0.125f);
        onlineI.setPosition(x * 0.0784f, y * 0.2673f);
        rankI.setPosition(x * 0.0784f, y * 0.4271f);
        stage.addActor(onlineI);
        stage.addActor(rankI);

        Button.ButtonStyle push = new Button.ButtonStyle();

        push.up = null;
        push.down = null;

        // Uses the null-drawable style, which makes the three bottom buttons invisible hit areas
        // over the menu art. On a 1920x1080 window each one is about 245x135 pixels, and they sit
        // side by side.
        Button developerButton = new Button(push);
        developerButton.setSize(x * 0.1275f, y * 0.125f);
        developerButton.setPosition(x * 0.0784f, y * 0.0837f);
        developerButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                // Passes a fixed code to Connect.transact. The store button below passes a
                // different code.
                Connect.transact(37);
            }
        });

        stage.addActor(developerButton);

        Button storeButton = new Button(push);
        storeButton.setSize(x * 0.1275f, y * 0.125f);
        storeButton.setPosition(x * 0.2254f, y * 0.0837f);
        storeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                Connect.transact(38);
            }
        });

        stage.addActor(storeButton);

        Button rankButton = new Button(push);
        rankButton.setSize(x * 0.1275f, y * 0.125f);
        rankButton.setPosition(x * 0.3724f, y * 0.0837f);
        rankButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                // Rank, vehicle, shop and play all require more than 35 entries in
                // Connect.profile. Below that, the connecting dialog is shown and the profile is
                // requested again.
                if (Connect.profile.size() > RAZE.All_Data)
                    game.setScreen(new Lead(game, gm));
                else {
                    dialog.setText("Connecting server...\nPlease make sure your account is signed in\nand have good internet connection");
                    dialog.setVisible(true);
                    Connect.getProfile();
                }
            }
        });

        stage.addActor(rankButton);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        // The rank and online labels draw over the textLn image as their background.
        labelStyle.background = new TextureRegionDrawable(new TextureRegion(textLn));

        rank = new Label("", labelStyle);
        rank.setFontScale(y * 0.0008f);
        rank.setAlignment(Align.center);
        rank.setSize(x * 0.3512f, y * 0.125f);
        rank.setPosition(x * 0.1487f, y * 0.4271f);
        stage.addActor(rank);

        online = new Label("", labelStyle);
        online.setFontScale(y * 0.0008f);
        online.setAlignment(Align.center);
        online.setSize(x * 0.3512f, y * 0.125f);
        online.setPosition(x * 0.1487f, y * 0.2673f);
        stage.addActor(online);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = font;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(buttonUp));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(buttonDn));

        TextButton playButton = new TextButton("PLAY", textButtonStyle);
        playButton.getLabel().setFontScale(y * 0.0008f);
        playButton.setSize(x * 0.3512f, y * 0.125f);
        // The seven text buttons share one size and x position and step down the right side by
        // 0.1597 of the window height, from 0.8367 for PLAY to 0.0381 for EXIT.
        playButton.setPosition(x * 0.5854f, y * 0.8367f);
        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Play needs both a large enough profile and a selected car. A carSkin of "nos0"
                // makes the dialog ask for a car instead. When both checks pass, op becomes 1 and
                // the start time is stored; render() performs the screen switch, not this
                // listener.
                if (Connect.profile.size() > RAZE.All_Data) {
                    if (!Connect.carSkin.equals("nos0")) {
                        op = 1;
                        timeStart = TimeUtils.millis();
                    } else {
                        dialog.setText("Select car to play.");
                        dialog.setVisible(true);
                    }
                } else {
                    dialog.setText("Connecting server...\nPlease make sure your account is signed in\nand have good internet connection");
                    dialog.setVisible(true);
                    Connect.getProfile();
                }
                // Here the click sound plays after the branch, so it sounds on every outcome,
                // including the dialog cases.
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });

        stage.addActor(playButton);

        TextButton vehicleButton = new TextButton("VEHICLE", textButtonStyle);
        vehicleButton.getLabel().setFontScale(y * 0.0008f);
        vehicleButton.setSize(x * 0.3512f, y * 0.125f);
        vehicleButton.setPosition(x * 0.5854f, y * 0.677f);
        vehicleButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                if (Connect.profile.size() > RAZE.All_Data)
                    game.setScreen(new Vehicle(game, gm));
                else {
                    dialog.setText("Connecting server...\nPlease make sure your account is signed in\nand have good internet connection");
                    dialog.setVisible(true);
                    Connect.getProfile();
                }
            }
        });

        stage.addActor(vehicleButton);

        TextButton shopButton = new TextButton("SHOP", textButtonStyle);
        shopButton.getLabel().setFontScale(y * 0.0008f);
        shopButton.setSize(x * 0.3512f, y * 0.125f);
        shopButton.setPosition(x * 0.5854f, y * 0.5173f);
        shopButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                if (Connect.profile.size() > RAZE.All_Data)
                    game.setScreen(new Shop(game, gm));
                else {
                    dialog.setText("Connecting server...\nPlease make sure your account is signed in\nand have good internet connection");
                    dialog.setVisible(true);
                    Connect.getProfile();
                }
            }
        });

        stage.addActor(shopButton);

        TextButton settingButton = new TextButton("SETTING", textButtonStyle);
        settingButton.getLabel().setFontScale(y * 0.0008f);
        settingButton.setSize(x * 0.3512f, y * 0.125f);
        settingButton.setPosition(x * 0.5854f, y * 0.3576f);
        settingButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                // Settings and credits open without the profile check, so they work before the
                // profile arrives.
                game.setScreen(new Set(game, gm));
            }
        });

        stage.addActor(settingButton);

        TextButton creditButton = new TextButton("CREDITS", textButtonStyle);
        creditButton.getLabel().setFontScale(y * 0.0008f);
        creditButton.setSize(x * 0.3512f, y * 0.125f);
        creditButton.setPosition(x * 0.5854f, y * 0.1979f);
        creditButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Switches the music track before the credits screen is built.
                game.playMusic(3);
                clickSnd.play(Connect.Set[1] * 0.333f);
                game.setScreen(new Credits(game, gm));
            }
        });

        stage.addActor(creditButton);

        TextButton exitButton = new TextButton("EXIT", textButtonStyle);
        exitButton.getLabel().setFontScale(y * 0.0008f);
        exitButton.setSize(x * 0.3512f, y * 0.125f);
        exitButton.setPosition(x * 0.5854f, y * 0.0381f);
        exitButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Exit only sets op to 2 and records the time. render() does the clearing and the
                // disposal later.
                op = 2;
                closeSnd.play(Connect.Set[1] * 0.333f);
                timeStart = TimeUtils.millis();
            }
        });

        stage.addActor(exitButton);
        particleEffect.setPosition(0, 0);

        splashTexture.setScale(0.0025f, 0.00445f);
        splashTexture.setPosition(-(splashTexture.getWidth() / 2), -(splashTexture.getHeight() / 2));

        TextButton.TextButtonStyle text = new TextButton.TextButtonStyle();
        text.font = font;
        text.up = new TextureRegionDrawable(new TextureRegion(dialogT));
        text.down = new TextureRegionDrawable(new TextureRegion(dialogT));

        // A full-screen button used as a modal message. It is added after every other actor, so it
        // draws above them and is hit first, which blocks all other buttons while it is visible.
        // Any click on it hides it again. It starts hidden at the end of show().
        dialog = new TextButton("Dialog", text);
        dialog.getLabel().setFontScale(y * 0.0008f);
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
    public void render(float delta) {
        // The branches are exclusive. Only case 0 draws the stage, so buttons are neither drawn
        // nor visible while starting or exiting.
        switch (op) {
            case 0:
                Gdx.gl.glClearColor(1, 1, 1, 1);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

                game.batch.begin();
                // The particle effect advances by delta and is drawn before the splash image, so
                // the splash covers it wherever the two overlap.
                particleEffect.draw(game.batch, delta);
                splashTexture.draw(game.batch);
                game.batch.end();
                stage.draw();
                // Hides off once the profile holds more than 10 entries, which reveals on
                // underneath. Nothing in this class shows off again.
                if (Connect.profile.size() > 10)
                    off.setVisible(false);
                // A rank of 0 is shown as the word RANK instead of a number.
                rank.setText(Connect.rank == 0 ? "RANK" : (Connect.rank + ""));
                online.setText(Connect.online);
                break;

            case 1:
                // While a game is starting, only the load image is drawn, with no clear and no
                // stage. The image is drawn before the time check, so it appears for at least one
                // frame.
                game.batch.begin();
                loadTexture.draw(game.batch);
                game.batch.end();
                // menuBreak is reset before PlayScreen is built. The switch waits until more than
                // 50 ms have passed since the press.
                if (TimeUtils.millis() > timeStart + 50) {
                    Connect.menuBreak = false;
                    game.setScreen(new PlayScreen(game, gm));
                }
                break;

            case 2:
                // Each frame in this state clears to black, and the game is disposed once more
                // than 50 ms have passed since exit was pressed.
                Gdx.gl.glClearColor(0, 0, 0, 1);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                if (TimeUtils.millis() > timeStart + 50)
                    game.dispose();
                break;
        }
    }

    @Override
    public void resize(int width, int height) {
        gamePort.update(width, height, false);
        // Centring the stage camera puts stage coordinates at the bottom-left corner, matching the
        // pixel fractions used for layout in show().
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
        // Hiding disposes the stage and font, so returning to the menu needs a new Menu instance,
        // as the other screens' buttons would build.
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        font.dispose();
    }
}
