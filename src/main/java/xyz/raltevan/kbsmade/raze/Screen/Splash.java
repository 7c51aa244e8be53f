/*
 * Shows a splash image with a progress bar while the shared asset manager loads, then moves to the
 * first real screen. The constructor loads its three textures directly from files, apart from the
 * manager. show lays out the sprites, points the shared batch at gameCam and queues all assets.
 * Each render draws the sprites and steps loading; once loading is complete it starts music and
 * opens UID when Connect.checkUser() gives "not", or Menu otherwise.
 */
package xyz.raltevan.kbsmade.raze.Screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import xyz.raltevan.kbsmade.raze.Connect;
import xyz.raltevan.kbsmade.raze.RAZE;

public class Splash implements Screen {

    //classes
    private RAZE game;
    private Game gm;
    

    //Textures
    private Texture splashT , loadbg , load;
    private Sprite splashTexture ,loadTexture , loadbgTexture;

    //game
    private OrthographicCamera gameCam;
    private Viewport gamePort;
    private Stage stage;
    /**
     * percent is the loaded fraction that sets the bar width; loadWidth is the bar's full texture
     * width.
     */
    private float percent = 0 , loadWidth;


    public Splash(RAZE game, Game gm) {

        this.game = game;
        this.gm = gm;


        splashT = new Texture("splash.jpg");
        loadbg = new Texture("loadbg.png");
        load = new Texture("fuel.png");
        splashTexture = new Sprite(splashT);
        loadTexture = new Sprite(load);
        loadbgTexture = new Sprite(loadbg);


        this.gameCam = new OrthographicCamera();
        this.gamePort = new StretchViewport(RAZE.V_Width, RAZE.V_Height, gameCam);
        stage = new Stage();
        Gdx.input.setInputProcessor(stage);


    }

    @Override
    public void show() {

        splashTexture.setScale(0.0025f , 0.00445f);
        splashTexture.setPosition( -(splashTexture.getWidth() / 2) ,-(splashTexture.getHeight() / 2));

        // Read before render starts resizing the sprite, so it keeps the width of a full bar.
        loadWidth = loadTexture.getWidth();
        loadTexture.setScale(0.3f,0.0006f);
        loadTexture.setPosition(-((loadTexture.getWidth()) / 2) - 0.22204f, -((loadTexture.getHeight()) / 2)-0.8928f);

        loadbgTexture.setScale(0.3f,0.0009f);
        // Placed using loadTexture's size, so both bars share one anchor point.
        loadbgTexture.setPosition(-((loadTexture.getWidth()) / 2) - 0.22204f, -((loadTexture.getHeight()) / 2)-0.8928f);

        // Later screens that draw with game.batch, such as the Shop background, keep this
        // projection.
        game.batch.setProjectionMatrix(gameCam.combined);//Dont miss this

        game.assMan.loadAll();
    }

    @Override
    public void render(float delta) {

        // Bar width follows progress: at percent 0.5 it is half the texture width, before the 0.3
        // x-scale.
        loadTexture.setSize((loadWidth)*percent ,loadTexture.getHeight());

        game.batch.begin();

            splashTexture.draw(game.batch);
            loadbgTexture.draw(game.batch);
            loadTexture.draw(game.batch);

        game.batch.end();

        // Each call advances loading a step and returns true only once every queued asset is
        // ready; only then does the screen switch.
        if(game.assMan.manager.update()) {
            game.playMusic(1);

            //check data
            if(Connect.checkUser()[0].equals("not"))
                game.setScreen(new UID(game,gm));
            else
                game.setScreen(new Menu(game,gm));

        } else {
            // Keeps percent below 1 until update reports done.
            if(game.assMan.manager.getProgress() < 1)
                percent = game.assMan.manager.getProgress();
        }


    }

    //resize things
    @Override
    public void resize(int width, int height) {
        gamePort.update(width, height, false);
    }

    @Override
    public void pause() {
        
    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Hiding frees the splash textures and the stage, so this instance cannot be shown again.
        dispose();
    }

    @Override
    public void dispose() {
        splashT.dispose();
        load.dispose();
        loadbg.dispose();
        stage.dispose();
    }
    
}
