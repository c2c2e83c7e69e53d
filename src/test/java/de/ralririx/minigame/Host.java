package de.ralririx.minigame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import de.ralririx.minigame.startup.Startup;
import de.ralririx.minigame.startup.StartupActivity;
import de.ralririx.minigame.view.GameView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the start and the tests: launches the app as Android would and starts
 * each activity that the running one asks for.
 */
public class Host {

    /** Clears the app's statics that an earlier run in this JVM left behind, then launches StartupActivity. */
    public static StartupActivity launch() throws Exception {
        Field instance = Startup.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        StartActivity.deviceWidth = -1;
        StartActivity.deviceHeight = -1;
        GameView.collideCounter.set(0);
        return build(StartupActivity.class, null);
    }

    /** Launches the app with a saved nickname and returns its start menu. */
    public static StartActivity startMenu(String nickname) throws Exception {
        launch().getSharedPreferences("StartActivity", 0).edit().putString("username", nickname).commit();
        return (StartActivity) next();
    }

    /** Clicks the view and returns the activity that the click starts. */
    public static Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return next();
    }

    /**
     * Starts an activity of the app that was asked for, or returns null when none was; what the
     * host itself would show (a permission request) is passed over.
     */
    public static Activity next() throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return build(type, intent);
    }

    /** Turns the display as a phone does for the activity's manifest entry, then starts the activity. */
    private static <T extends Activity> T build(Class<T> type, Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int orientation = app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).screenOrientation;
        RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for twenty seconds at most; returns whether it held. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }
}
