package de.ralririx.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.ralririx.minigame.animation.Collide;
import de.ralririx.minigame.animation.Explosion;
import de.ralririx.minigame.api.ModelBox;
import de.ralririx.minigame.api.ReloadListener;
import de.ralririx.minigame.startup.Startup;
import de.ralririx.minigame.util.BitmapDrawableConverter;
import de.ralririx.minigame.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

    @Test
    public void modelBoxBorderIsOutsideButTouchingBoxesHit() {
        ModelBox box = new ModelBox(10, 10, 2, 3, 2, 3);
        assertTrue(box.collides(12.9f, 12.9f));
        assertFalse(box.collides(8, 10));
        assertFalse(box.collides(13, 10));
        assertFalse(box.collides(10, 13));

        assertTrue(box.collides(new ModelBox(14, 10, 1, 1, 1, 1)));
        assertFalse(box.collides(new ModelBox(14.1f, 10, 1, 1, 1, 1)));
        assertTrue(box.collides(new ModelBox(10, 7, 1, 1, 1, 1)));
        assertFalse(box.collides(new ModelBox(10, 6.9f, 1, 1, 1, 1)));
    }

    @Test
    public void obstacleTierFollowsSpeedAndALargeOneTakesTwoHits() {
        Collide.load(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            assertTrue("fast: tier 2 or 3", new Collide(0, 0, 2.5f).collides(35, 0));
            assertFalse("slow: tier 1 or 2, no wider than drawn", new Collide(0, 0, 1.25f).collides(40, 0));
        }
        Collide large = new Collide(100, 100, 2.5f);
        large.remove();
        assertFalse(large.render(canvas, new Paint()));
        large.remove();
        assertTrue(large.render(canvas, new Paint()));
    }

    @Test
    public void explosionFinishesOnItsLastFrame() {
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Explosion.setExplosionMap(new Bitmap[] {frame, frame, frame});
        Explosion explosion = new Explosion(5, 5);
        assertFalse(explosion.render(canvas, new Paint()));
        assertFalse(explosion.render(canvas, new Paint()));
        assertTrue(explosion.render(canvas, new Paint()));
    }

    @Test
    public void startupPrefersFilesAndKeepsOneListenerOfAClass() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        Startup startup = new Startup(dir, RuntimeEnvironment.getApplication().getResources());
        startup.initialize();
        Bitmap own = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        own.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "spacecraft.png"))) {
            own.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<String> calls = new ArrayList<>();
        for (String name : new String[] {"replaced", "kept"}) {
            startup.registerReloadListener(() -> calls.add(name));
        }
        startup.registerReloadListener(() -> {
            throw new IllegalStateException("broken listener");
        });
        startup.registerReloadListener(new ReloadListener() {
            @Override
            public void onReload() {
                calls.add("after the broken one");
            }
        });
        startup.reload();

        assertEquals(Color.BLUE, BitmapDrawableConverter.toBitmap(startup.getGeneralSpaceCraft()).getPixel(1, 1));
        assertEquals(List.of("kept", "after the broken one"), calls);
    }

    @Test
    public void failedAnswersGiveNoHighscoreAndNoResult() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));

        HighScoreActivity highScore = (HighScoreActivity) Host.click(Host.startMenu("ann"), R.id.button_highscore);
        TextView text = (TextView) highScore.findViewById(R.id.high_score);
        assertTrue(Host.until(() -> text.getCurrentTextColor() == Color.BLACK));
        assertEquals("", text.getText().toString());

        assertEquals("", FileUtil.getResult("http://minigame-uploads.example/upload/exists.php"));
        empty.stop(0);
    }
}
