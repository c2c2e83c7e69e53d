/*
 * Holds, for the whole process, the game's image assets, the display size, a shared Random, the
 * upload service and a background noise task. prepare records the display size and creates the
 * single instance, and the constructor at once queues the noise task on the shared Async, so the
 * size must be known before the instance is first built. initialize then loads each asset, taking
 * a PNG with a fixed name from the private files directory if there is one and the bundled
 * resource otherwise. reload runs that again and notifies the registered ReloadListeners so they
 * can pick up the new assets.
 */
package de.ralririx.minigame.startup;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Display;

import de.ralririx.minigame.R;
import de.ralririx.minigame.api.ReloadListener;
import de.ralririx.minigame.util.Async;
import de.ralririx.minigame.util.BitmapDrawableConverter;
import de.ralririx.minigame.util.BitmapResizer;
import de.ralririx.minigame.util.FileUploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class Startup {

    /**
     * Created once by prepare; getInstance returns null until then.
     */
    private static Startup instance = null;
    /**
     * These are static so that the noise task and initialize can read the display size that
     * prepare records.
     */
    private static int deviceWidth;
    private static int deviceHeight;
    /**
     * Shared by every instance and handed out through getAsync; the noise task is the first job
     * queued on it.
     */
    private static final Async async = new Async();

    private File generalBackgroundPath;
    private File generalButtonPath;
    private File generalExplosionFile;
    private File generalSpaceCraftFile;
    private File generalGameBackgroundFile;

    private Drawable generalBackground;
    private Drawable generalButton;
    private Drawable generalExplosion;
    private Drawable generalSpaceCraft;
    private Bitmap generalGameBackground;
    private Drawable unloaded;

    private File filesDir;
    private Resources r;
    private String username;

    private FileUploadService uploadService;
    private Random random = new Random(System.currentTimeMillis() * 12 / 123);

    /**
     * Listeners are kept in registration order, with at most one for each concrete class;
     * registration locks on this list.
     */
    private final List<ReloadListener> reloadListeners = new LinkedList<ReloadListener>();

    /**
     * Started in the constructor; callers read its result with get on the returned task, which
     * waits until the generation has finished.
     */
    private FutureTask<int[]> noiseGenerationTask;

    /**
     * This method should be called first, and also exactly one time,
     * because it prepares:
     * - the singleton instance of this class
     * - the correct reading of the width attributes of the devices display.
     */
    public static void prepare(File filesDir, Resources r, StartupActivity activity) {
        // With a null activity the static size is left as it was, which is zero if no earlier call
        // set it, and the noise array then comes out empty.
        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();

            display.getSize(size);
            deviceHeight = size.y;
            deviceWidth = size.x;

            log("width: " + deviceWidth + " height:" + deviceHeight);

        }

        // Later calls only refresh the display size; once the instance exists, the filesDir and
        // Resources they pass are ignored.
        if (instance == null)
            instance = new Startup(filesDir, r);
    }

    public static Startup getInstance() {
        return instance;
    }

    public static void log(String msg) {
        System.out.println("[Startup/TroubleInSpace] " + msg);
    }

    public Startup(File filesDir, Resources r) {
        // Initialize files & resources
        this.filesDir = filesDir;
        this.r = r;

        // Initialize files
        generalBackgroundPath = new File(filesDir, "background.png");
        generalButtonPath = new File(filesDir, "button.png");
        generalExplosionFile = new File(filesDir, "explosion.png");
        generalSpaceCraftFile = new File(filesDir, "spacecraft.png");
        generalGameBackgroundFile = new File(filesDir, "gameBackground.png");
        uploadService = new FileUploadService();

        noiseGenerationTask = new FutureTask<int[]>(new Callable<int[]>() {
            @Override
            public int[] call() throws Exception {
                // The array is as long as the shorter display side and its values stay below the
                // longer side: on 1080 x 1920 there are 1080 entries, each with about a
                // one-in-five chance (nextDouble >= 0.8) of holding a value in 0..1919, and the
                // rest hold -1337.
                int[] a = new int[Math.min(deviceHeight, deviceWidth)];
                for (int i = 0; i < a.length; i++) {
                    if (random.nextDouble() >= 0.8) {
                        a[i] = random.nextInt(Math.max(deviceHeight, deviceWidth));
                    } else {
                        a[i] = -1337;
                    }
                }
                log("Generated noise " + a.length);
                return a;
            }
        });

        async.execute(noiseGenerationTask);
    }

    public void registerReloadListener(ReloadListener l) {
        synchronized (reloadListeners) {
            for (Iterator<ReloadListener> i = reloadListeners.iterator(); i.hasNext(); ) {
                // Classes are compared exactly, so a new listener replaces an older one of the
                // same class, while an instance of a subclass is kept alongside it.
                if (i.next().getClass().equals(l.getClass())) {
                    i.remove();
                }
            }
            reloadListeners.add(l);
        }
    }

    @SuppressWarnings("deprecation")
    public void initialize() {
        log("Loading..");
        // Every asset follows the same rule: a file with the fixed name in filesDir wins, and
        // otherwise the bundled drawable is used.
        if (generalBackgroundPath.exists()) {
            generalBackground = Drawable.createFromPath(generalBackgroundPath.getPath());
            log("Using custom background");
        } else {
            generalBackground = r.getDrawable(R.drawable.background);
        }

        if (generalButtonPath.exists()) {
            generalButton = Drawable.createFromPath(generalButtonPath.getPath());
            log("Using custom button " + generalButton.getClass().getSimpleName());
        } else {
            generalButton = r.getDrawable(R.drawable.button);
        }

        if (generalExplosionFile.exists()) {
            generalExplosion = Drawable.createFromPath(generalExplosionFile.getPath());
            log("Using custom explosion");

            Bitmap explosionBitmap = BitmapFactory.decodeFile(generalExplosionFile.getPath());
            try {
                FileOutputStream stream = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/test.png");
                explosionBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            log(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/test.png");
        } else {
            generalExplosion = r.getDrawable(R.drawable.explosion);
        }

        if (generalSpaceCraftFile.exists()) {
            generalSpaceCraft = Drawable.createFromPath(generalSpaceCraftFile.getPath());
            log("Using custom spaceCraft");
        } else {
            generalSpaceCraft = r.getDrawable(R.drawable.spacecraft);
        }

        if (generalGameBackgroundFile.exists()) {
            generalGameBackground = BitmapDrawableConverter.toBitmap(Drawable.createFromPath(generalGameBackgroundFile.getPath()));
            // A portrait image is turned 90 degrees so the game background is always landscape
            // before its width is compared with the display width.
            if (generalGameBackground.getHeight() > generalGameBackground.getWidth()) {
                generalGameBackground = BitmapResizer.rotate(generalGameBackground, 90);
            }
            if (generalGameBackground.getWidth() != deviceWidth) {
                generalGameBackground = Bitmap.createScaledBitmap(generalGameBackground, deviceHeight, deviceWidth, false);
            }
            log("Using custom gameBackground");
        } else {
            // There is no bundled fallback for this asset, so getGeneralGameBackground returns
            // null and callers must be ready for that.
            generalGameBackground = null;
            log("Background not found");
        }

        // The placeholder always comes from resources and never from filesDir.
        unloaded = r.getDrawable(R.drawable.unloaded, null);

    }

    public void reload() {
        // The rebuilt File objects point to the same paths; it is the existence checks in
        // initialize that pick up files added or removed since the last load.
        generalBackgroundPath = new File(filesDir, "background.png");
        generalButtonPath = new File(filesDir, "button.png");
        generalExplosionFile = new File(filesDir, "explosion.png");
        generalSpaceCraftFile = new File(filesDir, "spacecraft.png");
        generalGameBackgroundFile = new File(filesDir, "gameBackground.png");
        initialize();
        // Listeners run only after all assets have been reloaded, in registration order; a null
        // entry is skipped, and an exception from one listener is logged without stopping the
        // rest.
        for (ReloadListener l : reloadListeners)
            if (l != null)
                try {
                    l.onReload();
                } catch (Exception e) {
                    e.printStackTrace();
                    log("Could not reload resources in " + l.getClass().getSimpleName());
                }
    }

    // Utility

    /**
     * Utility method for getting a drawable from private files storage
     * @param name The name of the png file
     * @return A drawable
     */
    public Drawable getDrawable(String name) {
        // The file's existence is not checked first; Drawable.createFromPath returns null when the
        // file cannot be read.
        return Drawable.createFromPath(new File(getFilesDir(), name).getPath());
    }

    // Getters
    public Drawable getGeneralBackground() {
        return generalBackground;
    }

    public Drawable getGeneralButton() {
        return generalButton;
    }

    public Drawable getGeneralExplosion() {
        return generalExplosion;
    }

    public Drawable getGeneralSpaceCraft() {
        return generalSpaceCraft;
    }

    public Drawable getUnloaded() {
        return unloaded;
    }

    public Async getAsync() {
        return async;
    }

    public FileUploadService getUploadService() {
        return uploadService;
    }

    public Bitmap getGeneralGameBackground() {
        return generalGameBackground;
    }

    public File getFilesDir() {
        return filesDir;
    }

    public FutureTask<int[]> getNoiseGenerationTask() {
        return noiseGenerationTask;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        log(getUsername() + " is now our username");
    }

    public Random getRandom() {
        return random;
    }
}
