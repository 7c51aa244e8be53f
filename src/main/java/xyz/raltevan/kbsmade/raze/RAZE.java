/*
 * Runs the libGDX game: create makes the shared SpriteBatch and opens the Splash screen, and
 * render draws the current screen and then sleeps to cap the frame rate. dispose frees the batch
 * and every asset, then exits. playMusic swaps the single current track among the asset manager's
 * music, reading the level from Connect.Set[0].
 */
package xyz.raltevan.kbsmade.raze;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.Random;

import xyz.raltevan.kbsmade.raze.Screen.Splash;

public class RAZE extends Game {

	public static final int V_Width = 400;
	public static final int V_Height = 240;

	public static final int All_Data = 35;
	public SpriteBatch batch;
	public MyAssetManager assMan;
	private Music music;
	private long diff, start;

	public RAZE() {
		assMan = new MyAssetManager();
		start = System.currentTimeMillis();
	}

	@Override
	public void create () {

		batch = new SpriteBatch();
		this.setScreen(new Splash(this,this));

	}

	public void playMusic(int which) {

		switch (which) {

			case 1:

				// On the first call music is still null; the catch absorbs that
				// NullPointerException and prints it, and on later calls this pauses the previous
				// track.
				try {
					music.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}

				music = assMan.manager.get("men.ogg", Music.class);
				music.setLooping(true);
				// falls through: start the menu music with the current volume setting

			case 2:

				if (Connect.Set[0] == 0)
					music.pause();
				else {

					// A Set[0] of 2 gives 2 * 0.333 = 0.666; setPosition after play restarts the
					// track from its beginning.
					music.setVolume(Connect.Set[0] * 0.333f);
					music.play();
					music.setPosition(0);

				}

				break;

			case 3:

				try {
					music.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Unlike the other two tracks, this one is not set to loop, so it stops at its
				// end.
				music = assMan.manager.get("cre.mp3", Music.class);

				if (Connect.Set[0] == 0)
					music.pause();
				else {

					music.setVolume(Connect.Set[0] * 0.333f);
					music.play();
					music.setPosition(0);

				}

				break;


			case 4:

				try {
					music.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}

				music = assMan.manager.get("ply.mp3", Music.class);
				music.setLooping(true);
				music.play();

				// start the play track at one of five random offsets (seconds)
				switch (new Random().nextInt(5)) {

					case 0:
						music.setPosition(0);
						break;

					case 1:
						music.setPosition(166);
						break;

					case 2:
						music.setPosition(304);
						break;

					case 3:
						music.setPosition(463);
						break;

					case 4:
						music.setPosition(667);
						break;
				}

				if (Connect.Set[0] == 0)
					music.pause();
				else
					music.setVolume(Connect.Set[0] * 0.333f);

				break;

		}
	}

	@Override
	public void render () {

		super.render();
		sleep(45);	// target frames per second

	}


	private void sleep(int fps) {
		diff = System.currentTimeMillis() - start;
		// Integer division gives 1000 / 45 = 22 ms, so a frame that took 10 ms since start sleeps
		// 12 ms, for about 45 frames per second.
		long targetDelay = 1000 / fps;
		if (diff < targetDelay) {
			try {
				Thread.sleep(targetDelay - diff);
			} catch (Exception e) {
			}
		}
		// Reset after sleeping, so the next diff covers only the next frame's own work.
		start = System.currentTimeMillis();
	}

	@Override
	public void dispose() {

		batch.dispose();
		// The asset manager owns the music and releases it with every other asset.
		assMan.manager.dispose();

		Gdx.app.exit();
	}
}
