/*
 * Entry activity: in onCreate it sets up the Startup singleton with this activity's display, loads
 * the assets synchronously, then opens StartActivity.
 */
package de.ralririx.minigame.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.ralririx.minigame.StartActivity;

public class StartupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Startup.prepare(getFilesDir(), getResources(), this);
		Startup.getInstance().initialize();
		startActivity(new Intent(this, StartActivity.class));
	}

}
