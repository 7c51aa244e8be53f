/*
 * Builds the shop hub screen. It shows a preview of the selected car, made from three sprites over
 * two backgrounds, along with three buttons to the car, fuel and repair screens, a close button
 * back to Vehicle, and three counters. The constructor fetches every asset from the game's asset
 * manager, so those assets must already be loaded before a Market is created. show() then lays out
 * the sprites and scene2d actors, render() redraws them each frame, and hide() disposes the stage
 * and font. Each button listener builds a new screen instance rather than reusing one.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import xyz.raltevan.kbsmade.raze.Connect;
import xyz.raltevan.kbsmade.raze.RAZE;

public class Market implements Screen {

    private RAZE game;
    private Game gm;
    private BitmapFont font;
    private Texture buttonUp;
    private Texture buttonDn;
    private Sprite bg1Texture;
    private Sprite bg2Texture;
    private Sprite wheel;
    private Sprite susp;
    private Sprite car;
    private Viewport gamePort;
    private Stage stage;
    private Label fuel;
    private Label garage;
    private Label repair;
    private Sound clickSnd;
    private Sound closeSnd;
    /**
     * Window size in pixels, captured at construction. Every actor size and position in show() is
     * a fraction of these two values, so the layout follows the window size at that moment;
     * resize() only updates the viewports and does not redo it.
     */
    private int x;
    private int y;

    public Market(RAZE game, Game gm) {
        this.game = game;
        this.gm = gm;
        font = this.game.assMan.manager.get("bf.fnt", BitmapFont.class);
        buttonUp = this.game.assMan.manager.get("buttonUp.png", Texture.class);
        buttonDn = this.game.assMan.manager.get("buttonDn.png", Texture.class);
        bg1Texture = new Sprite(this.game.assMan.manager.get("mar.png", Texture.class));
        bg2Texture = new Sprite(this.game.assMan.manager.get("set.jpg", Texture.class));
        wheel = new Sprite(this.game.assMan.manager.get("wheel.png", Texture.class));
        // The suspension texture name is the first three characters of the car skin plus "s.png".
        // For example, a skin "abc1" loads "abcs.png" next to "abc1.png". carSkin must be at least
        // three characters long or substring throws.
        susp = new Sprite(this.game.assMan.manager.get(Connect.carSkin.substring(0, 3) + "s.png", Texture.class));
        car = new Sprite(this.game.assMan.manager.get(Connect.carSkin + ".png", Texture.class));
        clickSnd = this.game.assMan.manager.get("cli.wav", Sound.class);
        closeSnd = this.game.assMan.manager.get("clo.wav", Sound.class);
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, new OrthographicCamera());
        stage = new Stage();
        // Routes input to this screen's stage. Whichever screen makes this call last receives the
        // touches, so the call belongs in the constructor, before show().
        Gdx.input.setInputProcessor(stage);
        x = Gdx.graphics.getWidth();
        y = Gdx.graphics.getHeight();
    }

    @Override
    public void show() {
        // A Sprite built from a texture has its origin at the texture centre, so these tiny
        // factors shrink each sprite around its centre. The position steps below subtract half the
        // unscaled size, which puts that centre at the given offsets from the origin.
        car.setScale(0.004f, 0.007f);
        susp.setScale(0.004f, 0.007f);
        wheel.setScale(0.0025f, 0.0042f);
        // Suspension and car share one position so that their two images line up. The wheel is
        // placed with its own offsets.
        susp.setPosition(-(car.getWidth() / 2) - 0.5978f, -(car.getHeight() / 2) - 0.2304f);
        car.setPosition(-(car.getWidth() / 2) - 0.5978f, -(car.getHeight() / 2) - 0.2304f);
        wheel.setPosition(-(wheel.getWidth() / 2) - 0.17934f, -(wheel.getHeight() / 2) - 0.624f);

        Button.ButtonStyle push = new Button.ButtonStyle();

        // Null drawables make the close button an invisible hit area. On a 1920x1080 window it is
        // 192x108 pixels with its corner at (1728, 972), which covers the top-right tenth of the
        // screen.
        push.up = null;
        push.down = null;

        Button closeButton = new Button(push);
        closeButton.setSize(x * 0.1f, y * 0.1f);
        closeButton.setPosition(x * 0.9f, y * 0.9f);
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Volume is Connect.Set[1] times 0.333. Every sound in this file uses this same
                // scaling.
                closeSnd.play(Connect.Set[1] * 0.333f);
                game.setScreen(new Vehicle(game, gm));
            }
        });

        stage.addActor(closeButton);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = font;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(buttonUp));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(buttonDn));

        TextButton carsButton = new TextButton("CARS", textButtonStyle);
        // Font scale follows window height: a 1080-pixel window gives 0.864.
        carsButton.getLabel().setFontScale(y * 0.0008f);
        carsButton.setSize(x * 0.3512f, y * 0.125f);
        carsButton.setPosition(x * 0.5292f, y * 0.5972f);
        carsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                game.setScreen(new Cars(game, gm));
            }
        });

        stage.addActor(carsButton);

        TextButton fuelButton = new TextButton("FUEL CAN", textButtonStyle);
        fuelButton.getLabel().setFontScale(y * 0.0008f);
        fuelButton.setSize(x * 0.3512f, y * 0.125f);
        fuelButton.setPosition(x * 0.5292f, y * 0.4375f);
        fuelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                game.setScreen(new FuelTank(game, gm));
            }
        });

        stage.addActor(fuelButton);

        TextButton repairButton = new TextButton("REPAIR KIT", textButtonStyle);
        repairButton.getLabel().setFontScale(y * 0.0008f);
        repairButton.setSize(x * 0.3512f, y * 0.125f);
        repairButton.setPosition(x * 0.5292f, y * 0.2777f);
        repairButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clickSnd.play(Connect.Set[1] * 0.333f);
                game.setScreen(new RepairKit(game, gm));
            }
        });

        stage.addActor(repairButton);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        labelStyle.background = null;

        // Counts the first three garage slots whose value is not "nos0". Three such markers give 0
        // and one filled slot gives 1. The count is set once here and is not refreshed in
        // render().
        int gr = 0;

        if (!Connect.carSkinGarage[0].equals("nos0")) {
            gr++;
        }
        if (!Connect.carSkinGarage[1].equals("nos0")) {
            gr++;
        }
        if (!Connect.carSkinGarage[2].equals("nos0")) {
            gr++;
        }

        garage = new Label(gr + "", labelStyle);
        garage.setFontScale(y * 0.0008f);
        garage.setAlignment(Align.center);
        garage.setSize(x * 0.06f, y * 0.125f);
        garage.setPosition(x * 0.2175f, y * 0.745f);
        stage.addActor(garage);

        // Fuel and repair counters read Connect.wealth[1] and [2]. render() rewrites both every
        // frame, so changes made elsewhere appear without rebuilding the screen.
        fuel = new Label(Connect.wealth[1] + "", labelStyle);
        fuel.setFontScale(y * 0.0008f);
        fuel.setAlignment(Align.center);
        fuel.setSize(x * 0.06f, y * 0.125f);
        fuel.setPosition(x * 0.291f, y * 0.607f);
        stage.addActor(fuel);

        repair = new Label(Connect.wealth[2] + "", labelStyle);
        repair.setFontScale(y * 0.0008f);
        repair.setAlignment(Align.center);
        repair.setSize(x * 0.06f, y * 0.125f);
        repair.setPosition(x * 0.144f, y * 0.607f);
        stage.addActor(repair);

        // Both backgrounds get the same scale and are centred on the origin, like the car sprites.
        bg1Texture.setScale(0.0025f, 0.00445f);
        bg1Texture.setPosition(-(bg1Texture.getWidth() / 2), -(bg1Texture.getHeight() / 2));

        bg2Texture.setScale(0.0025f, 0.00445f);
        bg2Texture.setPosition(-(bg2Texture.getWidth() / 2), -(bg2Texture.getHeight() / 2));
    }

    @Override
    public void render(float delta) {
        fuel.setText(Connect.wealth[1] + "");
        repair.setText(Connect.wealth[2] + "");

        // Draw order sets the layering. bg2 is at the back, then suspension, wheel and car. bg1 is
        // drawn last over all of them, and the stage's buttons and labels go on top after the
        // batch ends.
        game.batch.begin();
        bg2Texture.draw(game.batch);
        susp.draw(game.batch);
        wheel.draw(game.batch);
        car.draw(game.batch);
        bg1Texture.draw(game.batch);
        game.batch.end();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        gamePort.update(width, height, false);
        // Passing true centres the stage camera, so stage coordinates start at the bottom-left
        // corner of the window and match the pixel fractions used in show().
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
        // Hiding disposes the stage and font, so this instance is not meant to be shown again once
        // another screen replaces it.
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        font.dispose();
    }
}
