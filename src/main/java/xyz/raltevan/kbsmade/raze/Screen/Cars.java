/*
 * Runs the car showroom, where the player steps through nine cars and buys or sells the one shown.
 * Each car has a three-letter code and a base rate. checkGarage() loads the shown car's
 * background, suspension and body sprites, using the owned skin when one of the three
 * Connect.carSkinGarage slots holds that code. render() recomputes the price every frame from rate
 * and Connect.stock and chooses buy or sell mode. The button handlers then act on that price and
 * mode, updating the shared Connect state and calling Connect.transact. Every handler, except for
 * its sound, does nothing until Connect.profile holds more than RAZE.All_Data entries.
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

public class Cars implements Screen {
    private Stage stage;
    private RAZE game;
    private Game gm;
    private Viewport gamePort;
    private Texture buttonUp, buttonDn, textLn, dialogT;
    private BitmapFont font;
    private Sound clickSnd, closeSnd;
    private Image coinI;
    private Label coinAct;
    /**
     * car, susp and bg1Texture are replaced by checkGarage() on each car change. The wheel sprites
     * are set up once in show().
     */
    private Sprite car, susp, wheel1, wheel2, bg1Texture;
    private TextButton buy, dialog;
    private String carSkinLocal;
    /**
     * Written by render(): true means the button buys the shown car, false means it sells it.
     */
    private boolean buy_f=true;
    /**
     * carID runs from 1 to 9 and rate is that car's base price; the two always change together in
     * the arrow handlers. x and y are the screen size in pixels and drive all UI layout.
     */
    private int carID=1, rate=35000, price=0, x, y;

    public Cars(RAZE game, Game gm) {
        this.game = game;
        this.gm = gm;

        // Set resources
        font = this.game.assMan.manager.get("bf.fnt", BitmapFont.class);
        buttonUp = this.game.assMan.manager.get("buttonUp.png", Texture.class);
        buttonDn = this.game.assMan.manager.get("buttonDn.png", Texture.class);
        dialogT = this.game.assMan.manager.get("dia.png", Texture.class);
        // Two separate sprites share one texture so that each wheel keeps its own position.
        wheel1 = new Sprite(this.game.assMan.manager.get("wheel.png", Texture.class));
        wheel2 = new Sprite(this.game.assMan.manager.get("wheel.png", Texture.class));
        coinI = new Image(this.game.assMan.manager.get("coin.jpg", Texture.class));
        textLn = this.game.assMan.manager.get("textLn.png", Texture.class);

        clickSnd = this.game.assMan.manager.get("cli.wav", Sound.class);
        closeSnd = this.game.assMan.manager.get("clo.wav", Sound.class);

        OrthographicCamera gameCam = new OrthographicCamera();
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, gameCam);
        // Built without a viewport, the Stage fits itself to the screen, which is why the UI below
        // is sized in pixels from x and y.
        stage = new Stage();
        // The stage receives touches from construction onward, before show() has added any
        // buttons.
        Gdx.input.setInputProcessor(stage);

        // Captured only once, so a later resize does not re-lay out the buttons.
        x = Gdx.graphics.getWidth();
        y = Gdx.graphics.getHeight();
    }

    @Override
    public void show() {
        // Show next car
        Button.ButtonStyle style = new Button.ButtonStyle();
        // With no drawables, these buttons are invisible and act only as tap zones.
        style.up = null;
        style.down = null;
        Button nextButton = new Button(style);
        nextButton.setSize(x*0.2f, y);
        nextButton.setPosition(x*0.8f, 0f);
        nextButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Buttons change nothing until profile holds more than 35 entries. Only the
                // click sound plays before that.
                if(Connect.profile.size() > RAZE.All_Data) {
                    // Steps forward 1→2→…→9 and then wraps back to 1. Each case sets the next
                    // car's rate and loads its sprites by code; for example, from car 3 it moves
                    // to car 4 at rate 75000 with code "shr".
                    switch (carID) {
                        case 1:
                            carID = 2; rate = 52000; checkGarage("xot");
                            break;
                        case 2:
                            carID = 3; rate = 68000; checkGarage("sem");
                            break;
                        case 3:
                            carID = 4; rate = 75000; checkGarage("shr");
                            break;
                        case 4:
                            carID = 5; rate = 88000; checkGarage("lif");
                            break;
                        case 5:
                            carID = 6; rate = 100000; checkGarage("jkd");
                            break;
                        case 6:
                            carID = 7; rate = 133000; checkGarage("mal");
                            break;
                        case 7:
                            carID = 8; rate = 145000; checkGarage("pij");
                            break;
                        case 8:
                            carID = 9; rate = 155000; checkGarage("dor");
                            break;
                        case 9:
                            carID = 1; rate = 35000; checkGarage("ack");
                            break;
                    }
                }
                // Volume is Connect.Set[1] scaled to a third, and it plays even while the data
                // check blocks the change.
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });
        stage.addActor(nextButton);

        // Show previous car
        Button prevButton = new Button(style);
        prevButton.setSize(x*0.2f, y);
        // The left fifth of the screen steps backward through the same table, so car 1 wraps to
        // car 9 ("dor", 155000).
        prevButton.setPosition(0f, 0f);
        prevButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(Connect.profile.size() > RAZE.All_Data) {
                    switch (carID) {
                        case 1:
                            carID = 9; rate = 155000; checkGarage("dor");
                            break;
                        case 2:
                            carID = 1; rate = 35000; checkGarage("ack");
                            break;
                        case 3:
                            carID = 2; rate = 52000; checkGarage("xot");
                            break;
                        case 4:
                            carID = 3; rate = 68000; checkGarage("sem");
                            break;
                        case 5:
                            carID = 4; rate = 75000; checkGarage("shr");
                            break;
                        case 6:
                            carID = 5; rate = 88000; checkGarage("lif");
                            break;
                        case 7:
                            carID = 6; rate = 100000; checkGarage("jkd");
                            break;
                        case 8:
                            carID = 7; rate = 133000; checkGarage("mal");
                            break;
                        case 9:
                            carID = 8; rate = 145000; checkGarage("pij");
                            break;
                    }
                }
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });
        stage.addActor(prevButton);

        // Buy / sell car
        TextButton.TextButtonStyle buttonUI = new TextButton.TextButtonStyle();
        buttonUI.font = font;
        buttonUI.up = new TextureRegionDrawable(new TextureRegion(buttonUp));
        buttonUI.down = new TextureRegionDrawable(new TextureRegion(buttonDn));
        // "DRIVE" shows only until the first render(), which replaces it with a BUY or SELL price.
        buy = new TextButton("DRIVE", buttonUI);
        // Font scale grows with screen height: at 1080 px it is 0.864.
        buy.getLabel().setFontScale(y*0.0008f);
        buy.setSize(x*0.3512f, y*0.125f);
        buy.setPosition(x*0.5291f, y*0.1353f);
        buy.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                if(Connect.profile.size() > RAZE.All_Data) {
                    // Both buy_f and price come from the most recent render(), so the action
                    // matches the price text on the button.
                    if (buy_f) {
                        // Buy car
                        String GarageLocal = "full";

                        // 1st Vacant?
                        if (Connect.carSkinGarage[0].equals("nos0"))
                            GarageLocal = "1n";

                            // 2nd Vacant?
                        else if (Connect.carSkinGarage[1].equals("nos0"))
                            GarageLocal = "2n";

                            // 3rd Vacant?
                        else if (Connect.carSkinGarage[2].equals("nos0"))
                            GarageLocal = "3n";

                        // Garage's full?
                        if (GarageLocal.equals("full")) {
                            // The garage counts as full when none of the three slots equals
                            // "nos0".
                            dialog.setText("Your garage is full.\nCannot buy car.");
                            dialog.setVisible(true);
                        } else {
                            // Cash has low?
                            if ((Connect.wealth[0] - price) < 0) {
                                // A purchase is refused only if it would leave wealth negative.
                                // For example, 30000 cash against a price of 35000 gives -5000.
                                dialog.setText("You don't have sufficient cash\nto buy this car.");
                                dialog.setVisible(true);
                            } else {
                                // User has enough cash
                                Connect.carSkinGarage[0] = GarageLocal;
                                // The default variant of the shown code becomes the selected skin;
                                // for example, "ack" becomes "ack1".
                                Connect.carSkin = carSkinLocal + "1";
                                // The price is stored in profile under "buy" before transact(10)
                                // runs.
                                Connect.profile.put("buy", (float) price);
                                Connect.transact(10);
                                dialog.setText("Car has been purchased and\nselected to drive.");
                                dialog.setVisible(true);
                            }
                        }
                    } else {
                        // Sell car
                        Connect.profile.put("sell", (float) price);

                        // Slots are checked in order and only the first match is handled.
                        // substring(0, 3) requires every slot string to be at least three
                        // characters long.
                        if (Connect.carSkinGarage[0].substring(0, 3).equals(carSkinLocal))
                            Connect.carSkinGarage[0] = "1n";
                        else if (Connect.carSkinGarage[1].substring(0, 3).equals(carSkinLocal))
                            Connect.carSkinGarage[0] = "2n";
                        else if (Connect.carSkinGarage[2].substring(0, 3).equals(carSkinLocal))
                            Connect.carSkinGarage[0] = "3n";

                        // If the selected skin belongs to the car just sold, the selection is
                        // cleared to "nos0".
                        if (Connect.carSkin.substring(0, 3).equals(carSkinLocal))
                            Connect.carSkin = "nos0";

                        // As with buying, the amount is placed under "sell" in profile first and
                        // transact(11) follows.
                        Connect.transact(11);
                        dialog.setText("Car has been sold.");
                        dialog.setVisible(true);
                    }
                }
                clickSnd.play(Connect.Set[1] * 0.333f);
            }
        });
        stage.addActor(buy);
        // Loads "ack" first, which agrees with the field defaults carID 1 and rate 35000.
        checkGarage("ack");

        // Wheels actors
        wheel1.setScale(0.0019f, 0.0033f);
        wheel2.setScale(0.0019f, 0.0033f);
        // Both wheels are centred on the origin and then shifted by small offsets, the same space
        // the car sprites use in checkGarage().
        wheel1.setPosition(-(wheel1.getWidth() / 2f)+0.100f, -(wheel1.getHeight() / 2f)+0.0624f);
        wheel2.setPosition(-(wheel2.getWidth() / 2f)- 0.584f, -(wheel2.getHeight() / 2f)+0.0624f);

        // Coin pics
        coinI.setSize(stage.getWidth()*0.0702f, y*0.125f);
        coinI.setPosition(x*0.494f, y*0.295f);
        stage.addActor(coinI);

        // Texlabel
        Label.LabelStyle label2Font = new Label.LabelStyle();
        label2Font.font = font;
        label2Font.background = new TextureRegionDrawable(new TextureRegion(textLn));

        // Coin count
        coinAct = new Label("", label2Font);
        coinAct.setFontScale(y*0.0008f);
        coinAct.setAlignment(Align.center);
        coinAct.setSize(x*0.3512f, y*0.125f);
        coinAct.setPosition(x*0.5643f, y*0.295f);
        stage.addActor(coinAct);

        // Close Car menu
        Button closeButton = new Button(style);
        closeButton.setSize(x*0.1f, y*0.1f);
        closeButton.setPosition(x*0.9f, y*0.9f);
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                closeSnd.play(Connect.Set[1] * 0.333f);
                // The close sound always plays, but switching to the Market screen needs the same
                // profile-size check as the other buttons.
                if(Connect.profile.size() > RAZE.All_Data)
                    game.setScreen(new Market(game,gm));
            }
        });
        stage.addActor(closeButton);

        // Dialog
        TextButton.TextButtonStyle diaStyle = new TextButton.TextButtonStyle();
        diaStyle.font = font;
        diaStyle.up = new TextureRegionDrawable(new TextureRegion(dialogT));
        diaStyle.down = new TextureRegionDrawable(new TextureRegion(dialogT));
        // Covers the whole screen and is added last, so while visible it sits on top and takes
        // every tap, and any tap hides it.
        dialog = new TextButton("Dialog", diaStyle);
        dialog.getLabel().setFontScale(y*0.0008f);
        dialog.setSize(x, y);
        dialog.setPosition(0f, 0f);
        dialog.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                dialog.setVisible(false);
            }
        });
        stage.addActor(dialog);
        // Hidden from the start, and only shown after a buy or sell attempt.
        dialog.setVisible(false);
    }

    /**
     * If a garage slot's first three characters match code, that slot's full skin name selects the
     * body texture (slot "xot2" loads "xot2.png") along with "<code>s.png" for the suspension.
     * Otherwise the default "<code>1.png" is used. The background is always "<code>c.jpg".
     */
    private void checkGarage(String code) {
        // Applying garage's car
        carSkinLocal = code;

        if (Connect.carSkinGarage[0].substring(0, 3).equals(code)) {
            car = new Sprite(game.assMan.manager.get(Connect.carSkinGarage[0] + ".png", Texture.class));
            susp = new Sprite(game.assMan.manager.get(Connect.carSkinGarage[0].substring(0, 3) + "s.png", Texture.class));
        } else if (Connect.carSkinGarage[1].substring(0, 3).equals(code)) {
            car = new Sprite(game.assMan.manager.get(Connect.carSkinGarage[1] + ".png", Texture.class));
            susp = new Sprite(game.assMan.manager.get(Connect.carSkinGarage[1].substring(0, 3) + "s.png", Texture.class));
        } else if (Connect.carSkinGarage[2].substring(0, 3).equals(code)) {
            car = new Sprite(game.assMan.manager.get(Connect.carSkinGarage[2] + ".png", Texture.class));
            susp = new Sprite(game.assMan.manager.get(Connect.carSkinGarage[2].substring(0, 3) + "s.png", Texture.class));
        } else {
            car = new Sprite(game.assMan.manager.get(code + "1.png", Texture.class));
            susp = new Sprite(game.assMan.manager.get(code + "s.png", Texture.class));
        }

        bg1Texture = new Sprite(game.assMan.manager.get(code+"c.jpg", Texture.class));

        // Background image
        bg1Texture.setScale(0.0025f, 0.00445f);
        // Subtracting half the size centres the sprite on the origin.
        bg1Texture.setPosition(-(bg1Texture.getWidth()/2), -(bg1Texture.getHeight()/2));

        // Car image
        car.setScale(0.0032f, 0.0055f);
        susp.setScale(0.0032f, 0.0055f);
        car.setPosition(-(car.getWidth()/2)-.240f, -(car.getHeight()/2)+0.36f);
        // The suspension is placed using the car body's size, so both line up even if their
        // textures differ.
        susp.setPosition(-(car.getWidth()/2)-.240f, -(car.getHeight()/2)+0.36f);
    }

    @Override
    public void render(float dt) {
        // If anything in pricing throws, the error is printed and drawing goes on, with price and
        // buy_f left as they stood at that moment.
        try {
            // The base price is rate times the stock factor. For example, 35000 × 1.2 gives 42000.
            price = Math.round(rate * Connect.stock);

            //Checking for car's selection
            if (Connect.carSkinGarage[0].substring(0, 3).equals(carSkinLocal)) {
                // An owned car resells at 60% of the base, so 42000 becomes 25200. Each upgrade
                // level under "1p", "1s", "1e" and "1t" then adds its constant times stock; for
                // example, "1p" = 2 at stock 1.2 adds 6048.
                price = (int)(price*.60);

                //Checking for car's upgradation
                price += Math.round(Connect.profile.get("1p")*2520f*Connect.stock); // 42*60
                price += Math.round(Connect.profile.get("1s")*1620f*Connect.stock); // 27*60
                price += Math.round(Connect.profile.get("1e")*2100f*Connect.stock); // 35*60
                price += Math.round(Connect.profile.get("1t")*3000f*Connect.stock); // 100*30

                buy.setText("SELL AT " + price);
                buy_f = false;
            }
            else if (Connect.carSkinGarage[1].substring(0, 3).equals(carSkinLocal)) {
                // This is the same formula as slot 1, using the "2…" profile keys.
                price = (int)(price*.60);

                //Checking for car's upgradation
                price += Math.round(Connect.profile.get("2p")*2520f*Connect.stock);
                price += Math.round(Connect.profile.get("2s")*1620f*Connect.stock);
                price += Math.round(Connect.profile.get("2e")*2100f*Connect.stock);
                price += Math.round(Connect.profile.get("2t")*3000f*Connect.stock);

                buy.setText("SELL AT " + price);
                buy_f = false;
            }
            else if (Connect.carSkinGarage[2].substring(0, 3).equals(carSkinLocal)) {
                // This is the same formula again, using the "3…" profile keys.
                price = (int)(price*.60);

                //Checking for car's upgradation
                price += Math.round(Connect.profile.get("3p")*2520f*Connect.stock);
                price += Math.round(Connect.profile.get("3s")*1620f*Connect.stock);
                price += Math.round(Connect.profile.get("3e")*2100f*Connect.stock);
                price += Math.round(Connect.profile.get("3t")*3000f*Connect.stock);

                buy.setText("SELL AT " + price);
                buy_f = false;
            }
            else {
                // A car that is not owned is offered at the full base price.
                buy.setText("BUY AT " + price);
                buy_f = true;
            }
        } catch (Exception e) { e.printStackTrace(); }
        coinAct.setText("" + Connect.wealth[0]);

        // Drawing order sets the layering: background, then suspension, then wheels, then body,
        // with the stage drawn last so the UI covers the car.
        game.batch.begin();
        bg1Texture.draw(game.batch);
        susp.draw(game.batch);
        wheel1.draw(game.batch);
        wheel2.draw(game.batch);
        car.draw(game.batch);
        game.batch.end();

        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        gamePort.update(width, height, false);
        // Passing true recentres the stage camera on its new viewport size.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void hide() { dispose(); }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    @Override
    public void dispose() {
        stage.dispose();
        font.dispose();
    }
}
