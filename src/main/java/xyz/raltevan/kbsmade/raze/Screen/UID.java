/*
 * Shows an account screen where the player enters an email and password and registers, signs in or
 * signs out through the static Connect helper. The constructor pulls shared assets from the game's
 * asset manager and routes input to a scene2d Stage. show() reads the stored login state and
 * builds every widget in screen-pixel fractions of the size captured at construction. render()
 * polls Connect.regStatus() each frame and turns the result into dialog text and the local status
 * string. Button presses start remote calls, and later frames report their outcome.
 */
package xyz.raltevan.kbsmade.raze.Screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

/**
 * Keeps a local copy of the login status ("not", "in" or "out") in sts, which both the button
 * handler and render() read and update.
 */
public class UID implements Screen {
    private Game gm;
    private RAZE game;
    private BitmapFont font;
    private Sprite splashTexture;
    private Texture buttonUp, buttonDn, textLn;
    private Sound clickSnd, closeSnd;
    private Texture dialogT;
    private Viewport gamePort;
    private Stage stage;

    private TextButton email;
    private TextButton pass;
    private TextButton dialog;
    private TextButton dialog2;

    private String emailS = "", passS = "";
    private TextButton reg;
    private String sts;
    private int x, y;

    UID(RAZE game, Game gm) {
        this.game = game;
        this.gm = gm;
        this.font = this.game.assMan.manager.get("bf.fnt", BitmapFont.class);
        this.splashTexture = new Sprite(this.game.assMan.manager.get("reg.jpg", Texture.class));
        this.buttonUp = this.game.assMan.manager.get("buttonUp.png", Texture.class);
        this.buttonDn = this.game.assMan.manager.get("buttonDn.png", Texture.class);
        this.textLn = this.game.assMan.manager.get("textLn.png", Texture.class);
        this.clickSnd = this.game.assMan.manager.get("cli.wav", Sound.class);
        this.closeSnd = this.game.assMan.manager.get("clo.wav", Sound.class);
        this.dialogT = this.game.assMan.manager.get("dia.png", Texture.class);

        OrthographicCamera camera = new OrthographicCamera();
        // gamePort is a separate viewport from the stage's default one, so resizing it does not
        // move the stage's widgets.
        this.gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, camera);
        this.stage = new Stage();
        // Input goes to the stage from construction onward, before show() has added any actors.
        Gdx.input.setInputProcessor(stage);

        // Width and height are read once here, so widget layout follows the window size at
        // construction, not later resizes.
        x = Gdx.graphics.getWidth();
        y = Gdx.graphics.getHeight();
    }

    @Override
    public void show() {
        // Index 0 is the status, 1 the stored email and 2 the password's placeholder (the password
        // itself is not stored), so the array must hold at least three entries.
        String[] ss = Connect.checkUser();
        sts = ss[0];
        emailS = ss[1];
        passS = ss[2];

        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = null;
        style.down = null;
        Button button = new Button(style);
        // An undrawn button, since up and down are null, covering the top-right tenth; at 1280x720
        // it is 128x72 at (1152,648).
        button.setSize(x * 0.1f, y * 0.1f);
        button.setPosition(x * 0.9f, y * 0.9f);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Every sound on this screen plays at a third of Connect.Set[1].
                closeSnd.play(Connect.Set[1] * 0.333f);
                game.setScreen(new Set(game, gm));
            }
        });
        stage.addActor(button);

        TextButton.TextButtonStyle style1 = new TextButton.TextButtonStyle();
        style1.font = font;
        style1.up = new TextureRegionDrawable(new TextureRegion(textLn));
        style1.down = new TextureRegionDrawable(new TextureRegion(textLn));

        email = new TextButton("", style1);
        // Font scale grows with screen height: 720 pixels gives 0.432 here and 0.576 for the
        // larger labels.
        email.getLabel().setFontScale(y * 0.0006f);
        email.setText(emailS);
        email.setSize(x * 0.7025f, y * 0.125f);
        email.setPosition(x * 0.1487f, y * 0.5971f);
        email.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The text prompt is asynchronous, so the click sound plays right away and emailS
                // only changes when input() runs; cancelling keeps the old value.
                Gdx.input.getTextInput(new Input.TextInputListener() {
                    @Override
                    public void input(String s) {
                        email.setText(s);
                        emailS = s;
                    }

                    @Override
                    public void canceled() {

                    }
                }, "Email ID", emailS.equals("Email ID") ? "" : emailS, "Email ID");
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });
        stage.addActor(email);

        pass = new TextButton("", style1);
        pass.getLabel().setFontScale(y * 0.0006f);
        // The regex replaces every character, newlines included, with X, so "abc123" shows as
        // "XXXXXX" while the real text stays in passS.
        pass.setText(passS.replaceAll("(?s).", "X"));
        pass.setSize(x * 0.7025f, y * 0.125f);
        pass.setPosition(x * 0.1487f, y * 0.4374f);
        pass.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.input.getTextInput(new Input.TextInputListener() {
                    @Override
                    public void input(String s) {
                        pass.setText(s.replaceAll("(?s).", "X"));
                        passS = s;
                    }

                    @Override
                    public void canceled() {

                    }
                }, "Password", passS.equals("Password") ? "" : passS, "Password (Min 6-digit)");
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });
        stage.addActor(pass);

        TextButton.TextButtonStyle style2 = new TextButton.TextButtonStyle();
        style2.font = font;
        style2.up = new TextureRegionDrawable(new TextureRegion(buttonUp));
        style2.down = new TextureRegionDrawable(new TextureRegion(buttonDn));

        reg = new TextButton("REGISTER", style2);
        // Any other status string keeps the default "REGISTER" label but matches no branch in the
        // click handler.
        if (sts.equals("not")) {
            reg.setText("REGISTER");
        } else if (sts.equals("in")) {
            reg.setText("SIGN OUT");
        } else if (sts.equals("out")) {
            reg.setText("SIGN IN");
        }
        reg.getLabel().setFontScale(y * 0.0008f);
        reg.setSize(x * 0.3512f, y * 0.125f);
        reg.setPosition(x * 0.3243f, y * 0.2777f);
        reg.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Validation runs before any status branch, so even signing out requires at least
                // 9 characters of email and 6 of password; failures show the dismissible dialog2
                // instead.
                if (emailS.length() < 9) {
                    dialog2.setText("Invalid Email ID.\nEnter valid Email ID.");
                    dialog2.setVisible(true);
                } else if (passS.length() < 6) {
                    dialog2.setText("Invalid Password.\nEnter valid 6-digit Password.");
                    dialog2.setVisible(true);
                } else {
                    // dialog covers the whole screen with no listener; it stays up until render()
                    // sees regStatus 0.
                    dialog.setVisible(true);
                    if (sts.equals("not")) {
                        dialog.setText("Signing Up, Please wait...");
                        Connect.createUser(emailS, passS);
                    } else if (sts.equals("in")) {
                        // Sign-out resets state locally and at once, showing placeholder texts
                        // while clearing the stored strings, and switches sts to "out" before
                        // calling Connect.
                        reg.setText("SIGN IN");
                        email.setText("Email ID");
                        pass.setText("XXXXXXXX");
                        emailS = "";
                        passS = "";
                        sts = "out";
                        dialog.setText("Signed out successfully");
                        Connect.sign(false, null, null);
                    } else if (sts.equals("out")) {
                        dialog.setText("Signing In, Please wait...");
                        Connect.sign(true, emailS, passS);
                    }
                }
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });
        stage.addActor(reg);

        TextButton.TextButtonStyle style3 = new TextButton.TextButtonStyle();
        style3.font = font;
        style3.up = new TextureRegionDrawable(new TextureRegion(dialogT));
        style3.down = new TextureRegionDrawable(new TextureRegion(dialogT));

        // Both dialogs are added after the other widgets and span the full screen, so when visible
        // they sit on top and take the touches meant for widgets below.
        dialog = new TextButton("Dialog", style3);
        dialog.getLabel().setFontScale(y * 0.0008f);
        dialog.setSize(x, y);
        dialog.setPosition(0, 0);
        stage.addActor(dialog);
        dialog.setVisible(false);

        dialog2 = new TextButton("Dialog", style3);
        dialog2.getLabel().setFontScale(y * 0.0008f);
        dialog2.setSize(x, y);
        dialog2.setPosition(0, 0);
        // Only dialog2 can be dismissed by tapping it.
        dialog2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                dialog2.setVisible(false);
            }
        });
        stage.addActor(dialog2);
        dialog2.setVisible(false);

        // Sprite scales about its centre origin, and this position puts that centre at (0,0) in
        // the batch's coordinates.
        splashTexture.setScale(0.0025f, 0.00445f);
        splashTexture.setPosition(-(splashTexture.getWidth() / 2), -(splashTexture.getHeight() / 2));
    }

    @Override
    public void render(float delta) {
        // The status is polled every frame; 2 and 3 both mark the user signed in, and values
        // outside 0 to 5 change nothing.
        switch (Connect.regStatus()) {
            case 0:
                dialog.setVisible(false);
                break;
            case 1:
                dialog.setText("Re-signing In, Please wait...");
                break;
            case 2:
                reg.setText("SIGN OUT");
                sts = "in";
                dialog.setText("Registered successfully");
                break;
            case 3:
                reg.setText("SIGN OUT");
                sts = "in";
                dialog.setText("Signed in successfully");
                break;
            case 4:
                dialog.setText("Something went wrong,\nTry again later...");
                break;
            case 5:
                dialog.setText("Please check your credentials");
                break;
        }
        // The background is drawn before the stage, so widgets and dialogs appear over it.
        game.batch.begin();
        splashTexture.draw(game.batch);
        game.batch.end();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        gamePort.update(width, height, false);
        // Only the stage centres its camera, keeping its origin at the bottom-left so the
        // pixel-fraction positions stay on screen.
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
        // Hiding the screen frees its stage and font straight away.
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        font.dispose();
    }
}
