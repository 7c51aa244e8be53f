/*
 * Builds the garage screen for the car chosen in Connect.profile. It shows a layered car picture,
 * fuel and damage bars, and the counts of spare fuel and repair stock, plus four buttons for
 * upgrade, color, refuel and repair. The constructor pulls every asset from game.assMan and routes
 * input to the stage. show() then builds all widgets, and render() refreshes the bars and counts
 * from Connect each frame before drawing the sprites and the stage. Refuel and repair check
 * Connect.profile and Connect.wealth, commit through Connect.transact, and report the outcome in a
 * full-screen dialog.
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

public class Customs implements Screen {
    private BitmapFont font;
    private Texture buttonUp, buttonDn;
    private Sprite bg1Texture, bg2Texture, wheel, susp, car;
    private Texture dialogT;
    private TextButton dialog;
    private Image damageAct, fuelAct;
    private Label fuel, repair;
    /**
     * Bar widths as fractions of screen width, recomputed every frame in render() from the car's
     * profile entries.
     */
    private float fuel_val, damage_val;
    private Sound clickSnd, closeSnd;
    private Game gm;
    private RAZE game;
    private Viewport gamePort;
    private Stage stage;
    /**
     * x and y are the screen size in pixels, taken once in the constructor. Every widget size and
     * position is a fraction of them, and resize() does not refresh them. carID selects which
     * per-car profile keys are read.
     */
    private int x,y, carID;

    public Customs(RAZE game, Game gm){
        this.game = game;
        this.gm=gm;
        font = this.game.assMan.manager.get("bf.fnt", BitmapFont.class);
        buttonUp = this.game.assMan.manager.get("buttonUp.png", Texture.class);
        buttonDn = this.game.assMan.manager.get("buttonDn.png", Texture.class);
        bg1Texture = new Sprite(this.game.assMan.manager.get("cus.png",Texture.class));
        bg2Texture = new Sprite(this.game.assMan.manager.get("set.jpg",Texture.class));
        wheel = new Sprite(this.game.assMan.manager.get("wheel.png",Texture.class));
        // The suspension texture name is the first three characters of the skin name plus "s.png",
        // so a skin "abc2" loads "abcs.png". A skin shorter than three characters makes substring
        // throw.
        susp = new Sprite(this.game.assMan.manager.get(Connect.carSkin.substring(0,3) + "s.png",Texture.class));
        car = new Sprite(this.game.assMan.manager.get(Connect.carSkin + ".png",Texture.class));
        dialogT = game.assMan.manager.get("dia.png",Texture.class);
        damageAct = new Image(game.assMan.manager.get("damage.png",Texture.class));
        fuelAct = new Image(game.assMan.manager.get("fuel.png",Texture.class));
        clickSnd = this.game.assMan.manager.get("cli.wav",Sound.class);
        closeSnd = this.game.assMan.manager.get("clo.wav",Sound.class);
        OrthographicCamera camera = new OrthographicCamera();
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, camera);
        stage = new Stage();
        // Input goes to this stage from construction on, so whichever screen was constructed last
        // receives touches.
        Gdx.input.setInputProcessor(stage);
        x = Gdx.graphics.getWidth();
        y = Gdx.graphics.getHeight();
        // The rounded "c" entry is the car id used to build keys such as "3f" (fuel) and "3d"
        // (damage) for car 3.
        carID = Math.round(Connect.profile.get("c"));
    }

    @Override
    public void show() {
        car.setScale(0.004f,0.007f);
        susp.setScale(0.004f,0.007f);
        wheel.setScale(0.0025f,0.0042f);
        // Suspension and car body get the same offset so the two sprites overlap exactly; the
        // wheel has its own smaller scale and offset.
        susp.setPosition(-(car.getWidth()/2)-0.5978f, -(car.getHeight()/2)-0.2304f);
        car.setPosition(-(car.getWidth()/2)-0.5978f, -(car.getHeight()/2)-0.2304f);
        wheel.setPosition(-(wheel.getWidth()/2)-0.17934f, -(wheel.getHeight()/2)-0.624f);
        //Back
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        // With no drawables the back button is an invisible touch area covering the top-right
        // tenth of the screen.
        buttonStyle.up = null;
        buttonStyle.down = null;
        Button back = new Button(buttonStyle);
        back.setSize(x * 0.1f,y * 0.1f);
        back.setPosition(x * 0.9f, y * 0.9f);
        back.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor){
                // Volume is the setting in Connect.Set[1] scaled by a third; the same formula is
                // used for every click sound here.
                closeSnd.play(Connect.Set[1] * 0.333f);
                // Navigation and the stock actions only run when Connect.profile holds more than
                // 35 entries. Otherwise a click just plays the sound.
                if(Connect.profile.size() > RAZE.All_Data){
                    game.setScreen(new Vehicle(game, gm));
                }
            }
        });
        stage.addActor(back);
        //Upgrade
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = font;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(buttonUp));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(buttonDn));
        TextButton upgrade = new TextButton("UPGRADE", textButtonStyle);
        // Font scale follows screen height, so a 1080-pixel-high screen gives 0.864.
        upgrade.getLabel().setFontScale(y * 0.0008f);
        upgrade.setSize(x * 0.3512f,y * 0.125f);
        // The four buttons share size and x and are stacked downward about 0.16 of the height
        // apart: upgrade, color, refuel, repair.
        upgrade.setPosition(x * 0.5292f,y * 0.6562f);
        upgrade.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor){
                clickSnd.play(Connect.Set[1] * 0.333f);
                if(Connect.profile.size() > RAZE.All_Data){
                    game.setScreen(new Upgrade(game, gm));
                }
            }
        });
        stage.addActor(upgrade);
        //Color
        TextButton color = new TextButton("COLOR", textButtonStyle);
        color.getLabel().setFontScale(y * 0.0008f);
        color.setSize(x * 0.3512f,y * 0.125f);
        color.setPosition(x * 0.5292f,y * 0.4965f);
        color.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor){
                clickSnd.play(Connect.Set[1] * 0.333f);
                if(Connect.profile.size() > RAZE.All_Data){
                    game.setScreen(new Color(game, gm));
                }
            }
        });
        stage.addActor(color);
        //Refuel
        TextButton refuel = new TextButton("REFUEL", textButtonStyle);
        refuel.getLabel().setFontScale(y * 0.0008f);
        refuel.setSize(x * 0.3512f,y * 0.125f);
        refuel.setPosition(x * 0.5292f,y * 0.3368f);
        refuel.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor){
                clickSnd.play(Connect.Set[1] * 0.333f);
                if(Connect.profile.size() > RAZE.All_Data){
                    // The 40 limit matches the fuel bar's cap in render(), where a fuel value of
                    // 40 fills the bar completely.
                    if(Connect.profile.get(carID + "f") > 40){
                        dialog.setText("Your car's fuel tank is full.\nCannot refuel your car.");
                        dialog.setVisible(true);
                    }else{
                        if(Connect.wealth[1] < 1){
                            dialog.setText("You are out of stock.\nCannot refuel your car.");
                            dialog.setVisible(true);
                        }else {
                            dialog.setText("Your car's fuel tank is filled.");
                            dialog.setVisible(true);
                            // The dialog is set before the transaction; the fuel bar and stock
                            // count pick up any change on the next render().
                            Connect.transact(6);
                        }
                    }
                }
            }
        });
        stage.addActor(refuel);
        //Repair
        TextButton repairButton = new TextButton("REPAIR", textButtonStyle);
        repairButton.getLabel().setFontScale(y * 0.0008f);
        repairButton.setSize(x * 0.3512f,y * 0.125f);
        repairButton.setPosition(x * 0.5292f,y * 0.1770f);
        repairButton.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor){
                clickSnd.play(Connect.Set[1] * 0.333f);
                if(Connect.profile.size() > RAZE.All_Data){
                    // Damage below 0.1 counts as none, so tiny leftover values do not use up
                    // repair stock.
                    if(Connect.profile.get(carID + "d") < 0.1){
                        dialog.setText("Your car don't have\ndamage to repair.");
                        dialog.setVisible(true);
                    }else{
                        if(Connect.wealth[2] < 1){
                            dialog.setText("You are out of stock.\nCannot repair your car.");
                            dialog.setVisible(true);
                        }else {
                            dialog.setText("Your damaged car is repaired.");
                            dialog.setVisible(true);
                            Connect.transact(5);
                        }
                    }
                }
            }
        });
        stage.addActor(repairButton);
        // Both bars are at most 0.2927 of the screen width and 1% of its height; render() sets the
        // real width each frame.
        fuelAct.setSize(x * 0.2927f,y * 0.01f);
        fuelAct.setPosition(x * 0.0761f,y * 0.7395f);
        stage.addActor(fuelAct);
        damageAct.setSize(x * 0.2927f,y * 0.01f);
        damageAct.setPosition(x * 0.0761f,y * 0.5875f);
        stage.addActor(damageAct);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        labelStyle.background = null;
        // wealth[1] is shown beside the fuel bar and wealth[2] beside the damage bar, matching the
        // stock that refuel and repair check.
        fuel = new Label("" + Connect.wealth[1], labelStyle);
        fuel.setFontScale(y * 0.0008f);
        fuel.setAlignment(Align.center);
        fuel.setSize(x * 0.0600f,y * 0.1250f);
        fuel.setPosition(x * 0.1440f,y * 0.7604f);
        stage.addActor(fuel);
        repair = new Label("" + Connect.wealth[2], labelStyle);
        repair.setFontScale(y * 0.0008f);
        repair.setAlignment(Align.center);
        repair.setSize(x * 0.0600f,y * 0.1250f);
        repair.setPosition(x * 0.1440f,y * 0.6000f);
        stage.addActor(repair);
        //Background
        bg1Texture.setScale(0.0025f,0.00445f);
        // A Sprite scales around its centre by default, so offsetting by half its unscaled size
        // centres the background on the world origin.
        bg1Texture.setPosition(-(bg1Texture.getWidth()/2),-(bg1Texture.getHeight()/2));
        bg2Texture.setScale(0.0025f,0.00445f);
        bg2Texture.setPosition(-(bg2Texture.getWidth()/2),-(bg2Texture.getHeight()/2));
        //Dialog
        TextButton.TextButtonStyle dialogStyle = new TextButton.TextButtonStyle();
        dialogStyle.font = font;
        dialogStyle.up = new TextureRegionDrawable(new TextureRegion(dialogT));
        dialogStyle.down = new TextureRegionDrawable(new TextureRegion(dialogT));
        dialog = new TextButton("Dialog", dialogStyle);
        dialog.getLabel().setFontScale(y * 0.0008f);
        // The dialog covers the whole screen and is added last, so while visible it sits on top
        // and takes every click. Any click hides it again.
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
        // Hidden until a refuel or repair click fills in its text. The button listeners read the
        // dialog field only when clicked, after show() has assigned it.
        dialog.setVisible(false);
    }

    @Override
    public void render(float delta) {
        try {
            // The factor maps a profile value of 40 onto the 0.2927 cap, so fuel 20 gives 0.14635,
            // half the bar. Any exception is printed, and the bars keep their previous widths.
            fuel_val = Connect.profile.get(carID + "f")*0.0073175f;
            damage_val = Connect.profile.get(carID + "d")*0.0073175f;
            fuelAct.setWidth((fuel_val > 0.2927f ? 0.2927f : fuel_val) * x);
            damageAct.setWidth((damage_val > 0.2927f ? 0.2927f : damage_val) * x);
        }catch (Exception e){
            e.printStackTrace();
        }
        fuel.setText("" + Connect.wealth[1]);
        repair.setText("" + Connect.wealth[2]);
        // Sprites are drawn back to front: set.jpg, suspension, wheel, car body, then cus.png
        // last, on top of the car.
        game.batch.begin();
        bg2Texture.draw(game.batch);
        susp.draw(game.batch);
        wheel.draw(game.batch);
        car.draw(game.batch);
        bg1Texture.draw(game.batch);
        game.batch.end();
        // The stage is drawn after the batch ends so the widgets and dialog appear over the
        // sprites.
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        gamePort.update(width, height, false);
        // Only the stage's viewport is re-centred; the stored x and y, and thus the widget layout,
        // stay as first measured.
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
        // Hiding disposes the stage and font, so this instance is not meant to be shown again.
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        font.dispose();
    }
}
