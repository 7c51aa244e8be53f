/*
 * Builds the in-race overlay as a scene2d Stage that shares the caller's SpriteBatch and is laid
 * out in RAZE.V_Width by RAZE.V_Height units through a StretchViewport. The overlay holds a rank
 * label, a speedometer dial with a rotating needle, and a panel stack. The panel stack is a
 * background, then gear, damage and fuel images, then a front panel at the same spot as the
 * background. update() pulls PlayScreen.speed and Connect.rank on each call, and dispose()
 * releases the stage.
 */
package xyz.raltevan.kbsmade.raze.Scenes;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import xyz.raltevan.kbsmade.raze.Connect;
import xyz.raltevan.kbsmade.raze.RAZE;
import xyz.raltevan.kbsmade.raze.Screen.PlayScreen;

/**
 * Hud for car
 */
public class Hud implements Disposable {

    /**
     * Public so the owning screen can draw the stage after calling update().
     */
    public Stage stage;
    private Image needleAct;
    private Label rankAct;
    /**
     * Static, so every new Hud overwrites these three images, and they can be reached without a
     * Hud reference.
     */
    public static Image gearAct, damageAct, fuelAct;

    public Hud(SpriteBatch sb, RAZE game) {

        // Every texture and the font must already be loaded in the asset manager, because
        // AssetManager.get throws for an asset that isn't loaded.
        BitmapFont font = game.assMan.manager.get("bf.fnt", BitmapFont.class);
        Texture labelBg = game.assMan.manager.get("hudui_r.png", Texture.class);
        gearAct = new Image(game.assMan.manager.get("gear.png", Texture.class));
        damageAct = new Image(game.assMan.manager.get("damage.png", Texture.class));
        fuelAct = new Image(game.assMan.manager.get("fuel.png", Texture.class));
        Image spMeterAct =new Image(game.assMan.manager.get("spMeter.png", Texture.class));
        needleAct =new Image(game.assMan.manager.get("needle.png", Texture.class));
        Image panelAct =new Image(game.assMan.manager.get("panel.png", Texture.class));
        Image panelbgAct =new Image(game.assMan.manager.get("panelbg.png", Texture.class));

        StretchViewport viewport = new StretchViewport(RAZE.V_Width, RAZE.V_Height, new OrthographicCamera());
        // The batch is passed in rather than created, so disposing the stage leaves the batch to
        // its owner.
        stage = new Stage(viewport, sb);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;
        style.background = new TextureRegionDrawable(new TextureRegion(labelBg));

        rankAct = new Label("#" + Connect.rank, style);
        rankAct.setFontScale(0.14400001f);
        rankAct.setAlignment(Align.center);
        rankAct.setSize(120.00001f, 19.992f);
        rankAct.setPosition(140f, 219.984f);
        stage.addActor(rankAct);

        // The width is fixed and the height keeps the texture's aspect ratio. For example, a
        // 200x100 texture becomes 48x24 units.
        spMeterAct.setSize(48f, spMeterAct.getHeight()*48f/spMeterAct.getWidth());
        spMeterAct.setPosition(4f, 184.79999f);
        stage.addActor(spMeterAct);

        needleAct.setSize(8f, needleAct.getHeight()*8f/needleAct.getWidth());
        // The origin is centred so that setRotation in update() spins the needle about its middle
        // rather than its corner.
        needleAct.setOrigin(needleAct.getWidth()/2f, needleAct.getHeight()/2f);
        needleAct.setPosition(24f, 184.79999f);
        stage.addActor(needleAct);

        // Actors draw in the order they were added, so this background goes under the gear, damage
        // and fuel images, and the panel added last covers them at the same position.
        panelbgAct.setSize(52f, panelbgAct.getHeight()*48f/panelbgAct.getWidth());
        panelbgAct.setPosition(44f, 218.40001f);
        stage.addActor(panelbgAct);

        damageAct.setSize(0.4f, damageAct.getHeight()*0.8f/damageAct.getWidth());
        damageAct.setPosition(52f, 224.87999f);
        stage.addActor(damageAct);
        gearAct.setSize(0.4f, gearAct.getHeight()*0.71999997f/gearAct.getWidth());
        gearAct.setPosition(52f, 221.76001f);
        stage.addActor(gearAct);
        fuelAct.setSize(0.4f, fuelAct.getHeight()*0.71999997f/fuelAct.getWidth());
        fuelAct.setPosition(54.000004f, 218.64f);
        stage.addActor(fuelAct);

        panelAct.setSize(52f, panelAct.getHeight()*48f/panelAct.getWidth());
        panelAct.setPosition(44f, 218.40001f);
        stage.addActor(panelAct);
    }

    public void update() {
        // The angle is 135 minus 1.2 times the speed: speed 0 gives 135°, 100 gives 15°, and 219
        // gives -127.8°. At 220 or more the needle keeps its last angle.
        if (PlayScreen.speed < 220) {
            needleAct.setRotation(-(PlayScreen.speed * 1.2f) + 135f);
        }
        // The rank text is rebuilt on every call, so it follows Connect.rank without any
        // notification.
        rankAct.setText("#" + Connect.rank);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
