package de.ralririx.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;

import de.ralririx.minigame.activities.FindImagesActivity;
import de.ralririx.minigame.animation.Explosion;
import de.ralririx.minigame.startup.Startup;
import de.ralririx.minigame.stubs.DisplayShadow;
import de.ralririx.minigame.stubs.ServerStandIn;
import de.ralririx.minigame.util.BitmapDrawableConverter;
import de.ralririx.minigame.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ServerStandIn server;
    private StartActivity start;
    private SettingsActivity settings;

    @Before
    public void openSettings() throws Exception {
        server = ServerStandIn.start();
        start = Host.startMenu("ann");
        settings = (SettingsActivity) Host.click(start, R.id.button_settings);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A picture of two halves, left and right, in the given colours. */
    private static Bitmap halves(int width, int height, int left, int right) {
        Bitmap bitmap = solid(width, height, right);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, left);
            }
        }
        return bitmap;
    }

    private static File save(Bitmap picture, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Clicks the button, hands the picture back as the host's picker would, and waits for the file it is saved as. */
    private File pick(int button, Bitmap picture, String saved) throws Exception {
        File file = save(picture, File.createTempFile("picked", ".png"));
        settings.findViewById(button).performClick();
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) request.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Drawable before = Startup.getInstance().getGeneralBackground();
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        File out = new File(settings.getFilesDir(), saved);
        assertTrue("saved and reloaded", Host.until(() -> out.exists() && Startup.getInstance().getGeneralBackground() != before));
        return out;
    }

    private boolean uploaded(String user, String image) {
        return FileUtil.getResult("http://minigame-uploads.example/upload/exists.php?user=" + user + "&type=" + image).contains("OK");
    }

    @Test
    public void changeNickname() throws Exception {
        EditText field = (EditText) settings.findViewById(R.id.edit_nickname);
        settings.findViewById(R.id.button_change_nickname).performClick();
        assertEquals("an empty field is ignored", "ann", start.getUsername());

        field.setText("cid");
        settings.findViewById(R.id.button_change_nickname).performClick();
        assertEquals("geändert.", field.getText().toString());
        assertEquals("cid", start.getUsername());

        Host.launch();
        assertEquals("kept across launches", "cid", ((StartActivity) Host.next()).getUsername());
    }

    @Test
    public void changeMenuBackground() throws Exception {
        FindImagesActivity find = (FindImagesActivity) Host.click(settings, R.id.download);
        Bitmap saved = BitmapFactory.decodeFile(pick(R.id.change_background, halves(200, 100, Color.RED, Color.BLUE), "background.png").getPath());

        assertEquals("turned upright and halved", 50, saved.getWidth());
        assertEquals(100, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(25, 10));
        Drawable background = Startup.getInstance().getGeneralBackground();
        assertSame(background, start.findViewById(R.id.start_background).getBackground());
        assertSame(background, settings.findViewById(R.id.settings_layout).getBackground());
        assertSame(background, find.findViewById(R.id.find_layout).getBackground());
        assertTrue(Host.until(() -> uploaded("ann", "background.png")));
        Drawable unloaded = Startup.getInstance().getUnloaded();

        ((EditText) find.findViewById(R.id.edit_search_query)).setText("ann");
        find.findViewById(R.id.button_find_data).performClick();
        assertTrue("the search ends with a redraw", Host.until(() -> find.findViewById(R.id.imageBackground).getBackground() != unloaded));
        assertEquals("found and downloaded again", new File(find.getFilesDir(), "background.png").length(), new File(find.getFilesDir(), "ann/background.png").length());
    }

    @Test
    public void changeExplosion() throws Exception {
        Bitmap saved = BitmapFactory.decodeFile(pick(R.id.change_explosion, halves(40, 20, Color.WHITE, Color.RED), "explosion.png").getPath());

        assertEquals("near-white made transparent", Color.TRANSPARENT, saved.getPixel(5, 2));
        assertEquals(Color.RED, saved.getPixel(5, 17));
        GameActivity game = (GameActivity) Host.click(start, R.id.button_play);
        game.onPause();
        // The game's explosion frames now show the picked image: transparent above, red below.
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new Explosion(50, 50).render(new Canvas(frame), new Paint());
        assertEquals(Color.TRANSPARENT, frame.getPixel(50, 45));
        assertEquals(Color.RED, frame.getPixel(50, 55));
        assertTrue(Host.until(() -> uploaded("ann", "explosion.png")));
    }

    @Test
    public void changeSpacecraft() throws Exception {
        pick(R.id.change_spacecraft, halves(40, 20, Color.WHITE, Color.GREEN), "spacecraft.png");

        GameActivity game = (GameActivity) Host.click(start, R.id.button_play);
        int third = StartActivity.deviceHeight / 3;
        int top = StartActivity.deviceHeight / 2 - third / 2;
        assertTrue("the game draws the ship from it", Host.until(() -> DisplayShadow.getLastFrame() != null
                && DisplayShadow.getLastFrame().getPixel(third / 2, top + third * 3 / 4) == Color.GREEN));
        game.onPause();
        assertTrue(Host.until(() -> uploaded("ann", "spacecraft.png")));
    }

    @Test
    public void changeGameBackground() throws Exception {
        Bitmap saved = BitmapFactory.decodeFile(pick(R.id.change_game_background, solid(400, 300, Color.MAGENTA), "gameBackground.png").getPath());
        assertEquals("fitted into 1280x720", 960, saved.getWidth());
        assertEquals(720, saved.getHeight());

        GameActivity game = (GameActivity) Host.click(start, R.id.button_play);
        int width = StartActivity.deviceWidth;
        int height = StartActivity.deviceHeight;
        assertTrue("the game draws it behind everything, over the whole screen", Host.until(() -> {
            Bitmap frame = DisplayShadow.getLastFrame();
            int shown = 0;
            for (int y = 5; frame != null && y < height; y += height / 10) {
                if (frame.getPixel(width - 20, y) == Color.MAGENTA) shown++;
            }
            return shown >= 8;
        }));
        game.onPause();
        assertTrue(Host.until(() -> uploaded("ann", "gameBackground.png")));
    }

    @Test
    public void findAnotherPlayersImages() throws Exception {
        pick(R.id.change_game_background, solid(40, 30, Color.MAGENTA), "gameBackground.png");
        File folder = Files.createTempDirectory("ann").toFile();
        for (String image : new String[] {"background.png", "spacecraft.png"}) {
            File file = save(solid(30, 60, Color.YELLOW), new File(folder, image));
            Startup.getInstance().getUploadService().uploadFile("http://uploads.example/upload/upload.php", Collections.singletonMap("user", "ann"), file);
        }
        assertTrue(Host.until(() -> uploaded("ann", "gameBackground.png")));
        ((EditText) settings.findViewById(R.id.edit_nickname)).setText("zoe");
        settings.findViewById(R.id.button_change_nickname).performClick();
        FindImagesActivity find = (FindImagesActivity) Host.click(settings, R.id.download);
        EditText query = (EditText) find.findViewById(R.id.edit_search_query);
        Drawable unloaded = Startup.getInstance().getUnloaded();

        query.setText("../x");
        find.findViewById(R.id.button_find_data).performClick();
        query.setText("ann");
        find.findViewById(R.id.button_find_data).performClick();
        assertTrue(Host.until(() -> find.findViewById(R.id.imageBackground).getBackground() != unloaded));
        assertFalse("a name that climbs out is refused", new File(find.getFilesDir(), "../x").exists());
        assertTrue(new File(find.getFilesDir(), "ann/background.png").exists());
        assertNotSame(unloaded, find.findViewById(R.id.imageSpacecraft).getBackground());
        assertSame(unloaded, find.findViewById(R.id.imageExplosion).getBackground());
        Bitmap gameBackground = BitmapDrawableConverter.toBitmap(find.findViewById(R.id.imageGameBackground).getBackground());
        assertEquals("the game background that the app uploaded", Color.MAGENTA, gameBackground.getPixel(1, 1));

        find.findViewById(R.id.imageBackground).performClick();
        Bitmap adopted = BitmapDrawableConverter.toBitmap(start.findViewById(R.id.start_background).getBackground());
        assertEquals(Color.YELLOW, adopted.getPixel(1, 1));
    }
}
