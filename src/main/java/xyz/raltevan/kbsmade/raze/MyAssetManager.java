/*
 * Queues every texture, sound, music track, particle effect, tiled map and font the game uses into
 * one libGDX AssetManager. loadAll only enqueues requests; the files load when the manager's
 * update or finishLoading runs. Each asset is then fetched by the same path string, as RAZE does
 * with manager.get on the music files. The manager owns every loaded asset, so disposing it
 * releases all of them at once.
 */
package xyz.raltevan.kbsmade.raze;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;

public class MyAssetManager {

    /**
     * Public and final so every screen reads assets from one shared manager; the path given to
     * load is the key for get, so renaming a file means changing both.
     */
    public final AssetManager manager;

    public MyAssetManager() {
        // The default constructor resolves paths as internal files, against the packaged assets
        // folder.
        manager = new AssetManager();
    }

    public void loadAll() {
        /*
         * Fonts.
         */
        manager.load("bf.fnt", BitmapFont.class);
        /*
         * Particles.
         */
        ParticleEffectLoader.ParticleEffectParameter effectParameter = new ParticleEffectLoader.ParticleEffectParameter();
        // All four effects share one parameter object left at its defaults, so they load with
        // identical loader settings.
        manager.load("rain.prt", ParticleEffect.class, effectParameter);
        manager.load("slides.prt", ParticleEffect.class, effectParameter);
        manager.load("smoke.prt", ParticleEffect.class, effectParameter);
        manager.load("snow.prt", ParticleEffect.class, effectParameter);
        /*
         * Maps.
         */
        manager.setLoader(TiledMap.class, new TmxMapLoader(new InternalFileHandleResolver()));
        // These two map requests come after setLoader, so they are parsed by the TmxMapLoader with
        // an internal-file resolver.
        manager.load("raze_map.tmx", TiledMap.class);
        manager.load("cred.tmx", TiledMap.class);
        /*
         * Images.
         */
        manager.load("ack1.png", Texture.class);
        manager.load("ack2.png", Texture.class);
        manager.load("ack3.png", Texture.class);
        manager.load("ack4.png", Texture.class);
        manager.load("ack5.png", Texture.class);
        manager.load("acks.png", Texture.class);
        manager.load("ackl.png", Texture.class);

        // Each group below repeats the ack layout with its own three-letter prefix.
        manager.load("dor1.png", Texture.class);
        manager.load("dor2.png", Texture.class);
        manager.load("dor3.png", Texture.class);
        manager.load("dor4.png", Texture.class);
        manager.load("dor5.png", Texture.class);
        manager.load("dors.png", Texture.class);
        manager.load("dorl.png", Texture.class);

        manager.load("jkd1.png", Texture.class);
        manager.load("jkd2.png", Texture.class);
        manager.load("jkd3.png", Texture.class);
        manager.load("jkd4.png", Texture.class);
        manager.load("jkd5.png", Texture.class);
        manager.load("jkds.png", Texture.class);
        manager.load("jkdl.png", Texture.class);

        manager.load("lif1.png", Texture.class);
        manager.load("lif2.png", Texture.class);
        manager.load("lif3.png", Texture.class);
        manager.load("lif4.png", Texture.class);
        manager.load("lif5.png", Texture.class);
        manager.load("lifs.png", Texture.class);
        manager.load("lifl.png", Texture.class);

        manager.load("mal1.png", Texture.class);
        manager.load("mal2.png", Texture.class);
        manager.load("mal3.png", Texture.class);
        manager.load("mal4.png", Texture.class);
        manager.load("mal5.png", Texture.class);
        manager.load("mals.png", Texture.class);
        manager.load("mall.png", Texture.class);

        manager.load("pij1.png", Texture.class);
        manager.load("pij2.png", Texture.class);
        manager.load("pij3.png", Texture.class);
        manager.load("pij4.png", Texture.class);
        manager.load("pij5.png", Texture.class);
        manager.load("pijs.png", Texture.class);
        manager.load("pijl.png", Texture.class);

        manager.load("sem1.png", Texture.class);
        manager.load("sem2.png", Texture.class);
        manager.load("sem3.png", Texture.class);
        manager.load("sem4.png", Texture.class);
        manager.load("sem5.png", Texture.class);
        manager.load("sems.png", Texture.class);
        manager.load("seml.png", Texture.class);

        manager.load("shr1.png", Texture.class);
        manager.load("shr2.png", Texture.class);
        manager.load("shr3.png", Texture.class);
        manager.load("shr4.png", Texture.class);
        manager.load("shr5.png", Texture.class);
        manager.load("shrs.png", Texture.class);
        manager.load("shrl.png", Texture.class);

        manager.load("xot1.png", Texture.class);
        manager.load("xot2.png", Texture.class);
        manager.load("xot3.png", Texture.class);
        manager.load("xot4.png", Texture.class);
        manager.load("xot5.png", Texture.class);
        manager.load("xots.png", Texture.class);
        manager.load("xotl.png", Texture.class);

        // The nos group differs from the nine above: it has a 0 image plus the s and l variants,
        // with no numbers 1 to 5.
        manager.load("nos0.png", Texture.class);
        manager.load("noss.png", Texture.class);
        manager.load("nosl.png", Texture.class);
        // Pressed and released images come in pairs: buttonDn and buttonUp, then ctrl files ending
        // in _d and _u for three controls, with ctrl_e standing alone.
        manager.load("buttonDn.png", Texture.class);
        manager.load("buttonUp.png", Texture.class);
        manager.load("ctrl_a_d.png", Texture.class);
        manager.load("ctrl_a_u.png", Texture.class);
        manager.load("ctrl_p_d.png", Texture.class);
        manager.load("ctrl_p_u.png", Texture.class);
        manager.load("ctrl_g_d.png", Texture.class);
        manager.load("ctrl_g_u.png", Texture.class);
        manager.load("ctrl_e.png", Texture.class);
        // locku and lockd pair up by the same u/d ending.
        manager.load("locku.png",Texture.class);
        manager.load("lockd.png",Texture.class);
        manager.load("steal.png",Texture.class);
        // The Texture loader reads both .jpg and .png, so mixing formats here needs no extra
        // loader.
        manager.load("steal_c.jpg",Texture.class);
        manager.load("steal_f.jpg",Texture.class);
        manager.load("steal_r.jpg",Texture.class);
        manager.load("textLn.png",Texture.class);
        manager.load("notHe.png",Texture.class);
        manager.load("he.png",Texture.class);

        // Twelve images run from e1 to e12; any code building one of these names from an index
        // must keep it within 1 to 12.
        manager.load("e1.png", Texture.class);
        manager.load("e2.png", Texture.class);
        manager.load("e3.png", Texture.class);
        manager.load("e4.png", Texture.class);
        manager.load("e5.png", Texture.class);
        manager.load("e6.png", Texture.class);
        manager.load("e7.png", Texture.class);
        manager.load("e8.png", Texture.class);
        manager.load("e9.png", Texture.class);
        manager.load("e10.png", Texture.class);
        manager.load("e11.png", Texture.class);
        manager.load("e12.png", Texture.class);
        manager.load("damage.png", Texture.class);
        manager.load("fuel.png", Texture.class);
        manager.load("gear.png", Texture.class);
        manager.load("needle.png", Texture.class);
        manager.load("panel.png", Texture.class);
        manager.load("panelbg.png", Texture.class);
        manager.load("spMeter.png", Texture.class);

        manager.load("loadbg.png", Texture.class);
        manager.load("hudui_r.png", Texture.class);
        manager.load("menu.png", Texture.class);
        /*
         * Backgrounds.
         */
        manager.load("reg.jpg", Texture.class);
        manager.load("set.jpg", Texture.class);
        manager.load("splash.jpg", Texture.class);
        manager.load("veh.png", Texture.class);
        manager.load("fue.jpg", Texture.class);
        manager.load("mar.png", Texture.class);
        manager.load("rep.jpg", Texture.class);
        manager.load("cus.png", Texture.class);
        manager.load("dia.png", Texture.class);
        manager.load("stealbg.png", Texture.class);
        manager.load("col.jpg", Texture.class);
        manager.load("gar.jpg", Texture.class);
        manager.load("upe.jpg", Texture.class);
        manager.load("upt.jpg", Texture.class);
        manager.load("upf.jpg", Texture.class);
        manager.load("upa.jpg", Texture.class);
        // One c.jpg for each prefix of the nine seven-image groups above, listed in a different
        // order from those groups.
        manager.load("dorc.jpg", Texture.class);
        manager.load("pijc.jpg", Texture.class);
        manager.load("malc.jpg", Texture.class);
        manager.load("jkdc.jpg", Texture.class);
        manager.load("lifc.jpg", Texture.class);
        manager.load("shrc.jpg", Texture.class);
        manager.load("semc.jpg", Texture.class);
        manager.load("xotc.jpg", Texture.class);
        manager.load("ackc.jpg", Texture.class);

        manager.load("close.png", Texture.class);
        // Four sh images numbered 1 to 4, unlike the five-step groups above.
        manager.load("sh1.jpg", Texture.class);
        manager.load("sh2.jpg", Texture.class);
        manager.load("sh3.jpg", Texture.class);
        manager.load("sh4.jpg", Texture.class);
        manager.load("lead.jpg", Texture.class);
        // on and off are a pair of images loaded side by side.
        manager.load("on.png", Texture.class);
        manager.load("off.png", Texture.class);
        manager.load("online.jpg", Texture.class);
        manager.load("rank.jpg", Texture.class);
        manager.load("coin.jpg", Texture.class);
        manager.load("stock.jpg", Texture.class);
        manager.load("wheel.png", Texture.class);

        /*
         * Sounds.
         */
        manager.load("cli.wav", Sound.class);
        manager.load("clo.wav", Sound.class);
        manager.load("ecl.wav", Sound.class);
        manager.load("gup.wav", Sound.class);
        manager.load("gdn.wav", Sound.class);

        // Ten clips run from col0 to col9, numbered from zero, unlike the image groups that start
        // at 1.
        manager.load("col0.wav", Sound.class);
        manager.load("col1.wav", Sound.class);
        manager.load("col2.wav", Sound.class);
        manager.load("col3.wav", Sound.class);
        manager.load("col4.wav", Sound.class);
        manager.load("col5.wav", Sound.class);
        manager.load("col6.wav", Sound.class);
        manager.load("col7.wav", Sound.class);
        manager.load("col8.wav", Sound.class);
        manager.load("col9.wav", Sound.class);

        // One e.wav for each prefix of the nine image groups, again in its own order.
        manager.load("seme.wav", Sound.class);
        manager.load("shre.wav", Sound.class);
        manager.load("male.wav", Sound.class);
        manager.load("acke.wav", Sound.class);
        manager.load("life.wav", Sound.class);
        manager.load("pije.wav", Sound.class);
        manager.load("xote.wav", Sound.class);
        manager.load("dore.wav", Sound.class);
        manager.load("jkde.wav", Sound.class);

        manager.load("tyr.wav", Sound.class);
        manager.load("lbr.wav", Sound.class);
        /*
         * Music.
         */
        manager.load("men.ogg", Music.class);
        manager.load("ply.mp3", Music.class);
        manager.load("cre.mp3", Music.class);
    }


}
