/*
 * Start menu and shared holder for the screen size, a common Random and the current username.
 * onCreate loads the stored name, measures the display once, and either sends a user without a
 * stored name to LoginActivity or enables the play button; the settings and high score buttons are
 * wired in both cases. The static instance lets other screens reach this activity, and onReload
 * repaints the background from Startup.
 */
package de.ralririx.minigame;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import de.ralririx.minigame.api.ReloadListener;
import de.ralririx.minigame.startup.Startup;

import java.util.Random;

/**
 * The start menu of this application.
 */
public class StartActivity extends Activity implements ReloadListener {
    private static final int SELECT_PHOTO = 100;

    private static StartActivity instance;

    /**
     * -1 marks a size not yet measured; volatile so threads other than the UI thread see the
     * latest values.
     */
    public static volatile int deviceWidth = -1;
    public static volatile int deviceHeight = -1;

    public static final Random random = new Random();

    private String username;

    public static StartActivity getInstance() {
        return instance;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Startup.getInstance().registerReloadListener(this);

        // Startup gets the stored name, or "unspecified" when none is saved, before the login
        // check below.
        Startup.getInstance().setUsername(getPreferences(MODE_PRIVATE).getString("username", "unspecified"));

        // Main.setUsername and GameActivity read the name through this instance, so it must be set
        // before they run.
        instance = this;

        setContentView(R.layout.activity_start);

        requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 200);

        // Being static, the size survives recreation of this activity and is measured only on the
        // first creation; later changes come through recalculateBounds.
        if (deviceHeight == -1) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            deviceHeight = size.y;
            deviceWidth = size.x;
        }

        SharedPreferences values = getPreferences(MODE_PRIVATE);

        // Without a stored name the play button gets no listener, so it does nothing on this
        // screen.
        if (!values.contains("username")) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            username = values.getString("username", "N/A");

            Button buttonPlay = (Button) findViewById(R.id.button_play);
            buttonPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StartActivity.this, GameActivity.class));
                }
            });
        }

        Button buttonSettings = (Button) findViewById(R.id.button_settings);
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, SettingsActivity.class));
            }
        });

        Button buttonHighscore = (Button) findViewById(R.id.button_highscore);
        buttonHighscore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, HighScoreActivity.class));
            }
        });

        reloadResources();
    }

    /**
     * Refreshes the shared size from the default display; GameActivity calls it when its window
     * attributes change.
     */
    public void recalculateBounds() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        deviceHeight = size.y;
        deviceWidth = size.x;
    }

    @Override
    public void onReload() {
        reloadResources();
    }

    /**
     * Called at the end of onCreate and on each reload so the background follows Startup's current
     * image.
     */
    public void reloadResources() {
        RelativeLayout background = (RelativeLayout) findViewById(R.id.start_background);
        background.setBackground(Startup.getInstance().getGeneralBackground());
    }
}
