/*
 * Plays a scrolling credits sequence from a two-layer tiled map and returns to the menu when it
 * ends or when the top-right corner is tapped. Each frame, render draws layer 0 and then layer 1
 * with the same camera moved to different heights, draws the close image with the game batch, and
 * then lowers the scroll position. Both exits call game.playMusic(1) before switching to a new
 * Menu, and the switch disposes this screen through hide.
 */
package xyz.raltevan.kbsmade.raze.Screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import xyz.raltevan.kbsmade.raze.Connect;
import xyz.raltevan.kbsmade.raze.RAZE;

public class Credits implements Screen{

    private RAZE game;
    private Game gm;
    private Stage stage;
    private OrthographicCamera gameCam;
    private Viewport gamePort;
    private TiledMap map;
    private OrthogonalTiledMapRenderer renderer_normal;
    /**
     * Camera height for the text layer in world units; it falls 0.55 per rendered frame from 5184,
     * so it drops below 210 after about (5184-210)/0.55 ≈ 9044 frames, roughly two and a half
     * minutes at 60 frames per second.
     */
    private float scroll = 5184f;
    private Sound closeSnd;
    private int x, y;
    /**
     * Static, so each new Credits replaces the sprite shared by all instances.
     */
    private static Sprite closebg;

    public Credits(RAZE game, Game gm) {
        this.game = game;
        this.gm = gm;
        map = this.game.assMan.manager.get("cred.tmx", TiledMap.class);
        closebg = new Sprite(this.game.assMan.manager.get("close.png", Texture.class));
        closeSnd = this.game.assMan.manager.get("clo.wav", Sound.class);
        gameCam = new OrthographicCamera();
        gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, gameCam);
        // With a unit scale of 1/4, each map pixel becomes a quarter of a world unit.
        renderer_normal = new OrthogonalTiledMapRenderer(map, 1/4f);
        // This starting position is overwritten on every frame by render.
        gameCam.position.set(gamePort.getWorldWidth(), gamePort.getWorldHeight(),0);
        stage = new Stage();
        Gdx.input.setInputProcessor(stage);
        gameCam.zoom = .795f;
        x = Gdx.graphics.getWidth();
        y = Gdx.graphics.getHeight();
    }

    @Override
    public void show() {
        Button.ButtonStyle styles1 = new Button.ButtonStyle();
        styles1.up=null;
        styles1.down = null;
        // An invisible tap zone over the top-right tenth of the screen.
        Button close = new Button(styles1);
        close.setSize(x*0.1f,y*0.1f);
        close.setPosition(x*0.9f,y*0.9f);
        close.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                game.playMusic(1);
                closeSnd.play(Connect.Set[1]*0.333f);
                game.setScreen(new Menu(game, gm));
            }
        });
        stage.addActor(close);
        closebg.setScale(0.0025f, 0.00445f);
        closebg.setPosition(-(closebg.getWidth()/2),-(closebg.getHeight()/2));
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.0039f, 0.0235f, 0.1725f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // background layer scrolls at half the speed of the text layer
        gameCam.position.x = 160;
        // At the start, scroll 5184 puts the camera for layer 0 at 2592 while layer 1 is drawn
        // from 5184.
        gameCam.position.y = scroll*0.5f;
        gameCam.update();
        // setView follows update so the renderer draws and culls with the moved camera; the same
        // order repeats for layer 1.
        renderer_normal.setView(gameCam);
        renderer_normal.render(new int[]{0});
        gameCam.position.x = 160;
        gameCam.position.y = scroll;
        gameCam.update();
        renderer_normal.setView(gameCam);
        renderer_normal.render(new int[]{1});
        game.batch.begin();
        closebg.draw(game.batch);
        game.batch.end();
        // The step is fixed per frame and does not use delta.
        scroll -= 0.55;
        if(scroll<210){
            game.playMusic(1);
            // setScreen hides and so disposes this screen, and nothing after it in render touches
            // the disposed map or renderer.
            game.setScreen(new Menu(game, gm));
        }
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
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        map.dispose();
        renderer_normal.dispose();
    }
}
