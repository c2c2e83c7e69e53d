package de.ralririx.minigame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.ralririx.minigame.stubs.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app the way its host does, under Robolectric (`mvn -q test -Dtest=Start`).
 * It starts the server stand-in, launches StartupActivity, then each activity that the running one
 * starts until none is; for each screen it prints the activity's name and saves a picture of it
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ServerStandIn.start();
        File screens = new File("target/screens");
        screens.mkdirs();
        int number = 0;
        for (Activity activity = Host.launch(); activity != null; activity = Host.next()) {
            String name = activity.getClass().getSimpleName();
            System.out.println(name);
            View root = activity.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream(new File(screens, ++number + "-" + name + ".png"))) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
