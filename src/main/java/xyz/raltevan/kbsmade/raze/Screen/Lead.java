/*
 * Shows a leaderboard screen: a background sprite, an invisible close button that returns to Menu,
 * and a vertically scrolling list of text rows. The constructor stores the instance in the static
 * led field and routes input to the stage. show() creates an empty Table and calls
 * Connect.transact(39); rows are appended with add(), and finishAdd() places the table on the
 * stage inside a ScrollPane. add() needs the table from show(), and rows only appear once
 * finishAdd() has run.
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
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import xyz.raltevan.kbsmade.raze.Connect;
import xyz.raltevan.kbsmade.raze.RAZE;

public class Lead implements Screen {

    /**
     * Public static handle set in the constructor, overwritten by each new Lead.
     */
    public static Lead led;
    private RAZE game;
    private Game gm;
    private Sprite bg1Texture;
    private BitmapFont font;
    private Sound closeSnd;
    private Table container;
    private Viewport gamePort;
    private Stage stage;
    private int x, y;

    public Lead(RAZE game, Game gm) {
        this.game = game;
        this.gm = gm;
        led = this;

        font = this.game.assMan.manager.get("bf.fnt", BitmapFont.class);
        bg1Texture = new Sprite(this.game.assMan.manager.get("lead.jpg", Texture.class));
        closeSnd = this.game.assMan.manager.get("clo.wav", Sound.class);

        OrthographicCamera camera = new OrthographicCamera();
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, camera);
        this.stage = new Stage();

        Gdx.input.setInputProcessor(stage);

        x = Gdx.graphics.getWidth();
        y = Gdx.graphics.getHeight();

    }

    @Override
    public void show() {

        // A fresh table on each show(); calling add() before this point would hit a null
        // container.
        container = new Table();

        // Called only after container is assigned, so any add() from here on has a table to fill.
        Connect.transact(39);

        Button.ButtonStyle closeSt = new Button.ButtonStyle();
        closeSt.up = null;
        closeSt.down = null;
        Button close = new Button(closeSt);
        close.setSize(x * 0.1f, y * 0.1f);
        close.setPosition(x * 0.9f, y * 0.9f);
        close.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                closeSnd.play(Connect.Set[1] * 0.333f);
                game.setScreen(new Menu(game, gm));
            }
        });
        stage.addActor(close);


        bg1Texture.setScale(0.0025f, 0.00445f);
        bg1Texture.setPosition(-(bg1Texture.getWidth() / 2), -(bg1Texture.getHeight() / 2));
    }

    @Override
    public void render(float delta) {


        game.batch.begin();
        bg1Texture.draw(game.batch);
        game.batch.end();

        // Delta is capped at 1/30 s so a slow frame does not advance the scroll pane in one large
        // step: a 0.1 s frame acts as 0.0333 s.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();


    }

    public void add(boolean highlighted, String aboutLead) {

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;

        // Highlighted rows use the "he.png" background, all others "notHe.png"; a new style and
        // drawable are built for every row.
        if (highlighted) {
            style.background = new TextureRegionDrawable(new TextureRegion(game.assMan.manager.get("he.png", Texture.class)));
        } else {
            style.background = new TextureRegionDrawable(new TextureRegion(game.assMan.manager.get("notHe.png", Texture.class)));
        }

        Label label = new Label(aboutLead, style);
        label.setFontScale(y * 0.0008f);
        label.setAlignment(Align.center);
        // Each row is 85.94% of screen width and 12.5% of its height; row() closes the row, so
        // every label sits on its own line.
        container.add(label).width(x * 0.8594f).height(y * 0.125f);
        container.row();

    }

    public void finishAdd() {

        ScrollPane.ScrollPaneStyle paneStyle = new ScrollPane.ScrollPaneStyle();
        paneStyle.background = null;
        ScrollPane scrollPane = new ScrollPane(container, paneStyle);
        // The pane spans the full width and 67.7% of the height, starting 10.41% above the bottom;
        // horizontal scrolling is disabled and vertical kept.
        scrollPane.setSize(x, y * 0.677f);
        scrollPane.setPosition(0, y * 0.1041f);
        scrollPane.setScrollingDisabled(true, false);
        stage.addActor(scrollPane);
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
        // Hiding releases the stage and font, so the screen must be rebuilt to show again.
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        font.dispose();

    }
}
