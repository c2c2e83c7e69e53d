/*
 * Lets the player search for a user and shows that user's custom game images, downloading them
 * into a per-user folder under the app's files directory. onCreate puts a placeholder on the four
 * image views, registers with Startup as a reload listener and wires two clicks: the search button
 * stores the term in user and starts FindTask, and tapping the background preview copies that
 * user's background image into the files directory root. FindTask checks the server for each image
 * name in the background, downloads the ones it finds and then calls onReload on the UI thread.
 * onReload redraws each preview from the user's folder. The user field is the state the clicks and
 * onReload share; only the clicks set it.
 */
package de.ralririx.minigame.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.ralririx.minigame.R;
import de.ralririx.minigame.api.ReloadListener;
import de.ralririx.minigame.startup.Startup;
import de.ralririx.minigame.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FindImagesActivity extends Activity implements ReloadListener {
	/**
	 * The order sets the order of checks, downloads and redraws; onReload maps each name to its
	 * preview view, and any name it does not know falls through to the game background view.
	 */
	private static final String[] imageNames = {"background.png", "explosion.png", "spacecraft.png", "gameBackground.png"};
	/**
	 * Stays null until the first non-empty search, which is what isUserSet tests.
	 */
	private String user = null;

	@SuppressWarnings({"deprecation", "ConstantConditions"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_images);

		LinearLayout layout = (LinearLayout) findViewById(R.id.find_layout);
		layout.setBackground(Startup.getInstance().getGeneralBackground());

		Startup.getInstance().registerReloadListener(this);

		/* Background */
		ImageView screenBackgound = (ImageView) findViewById(R.id.imageBackground);
		screenBackgound.setBackground(Startup.getInstance().getUnloaded());

		screenBackgound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isUserSet()) {
					// The copy only happens if the user's folder holds the image; reload is
					// requested either way.
					if(exists(path(user, imageNames[0]))) FileUtil.copy(new File(Startup.getInstance().getFilesDir(), user + "/" + imageNames[0]), new File(Startup.getInstance().getFilesDir(), imageNames[0]));
					Startup.getInstance().reload();
				}
			}
		});

		/* Game background */
		ImageView screenGameBackground = (ImageView) findViewById(R.id.imageGameBackground);
		screenGameBackground.setBackground(Startup.getInstance().getUnloaded());

		/* Explosion */
		ImageView screenExplosion = (ImageView) findViewById(R.id.imageExplosion);
		screenExplosion.setBackground(Startup.getInstance().getUnloaded());

		/* Spacecraft */
		ImageView screenSpacecraft = (ImageView) findViewById(R.id.imageSpacecraft);
		screenSpacecraft.setBackground(Startup.getInstance().getUnloaded());

		/* Button */
		Button button = (Button) findViewById(R.id.button_find_data);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchTerm = ((EditText) findViewById(R.id.edit_search_query)).getText().toString();
				System.out.println("Searching after " + searchTerm);
				// Empty queries are ignored. user is set before the task runs, so it stays set
				// even if the task later rejects the folder.
				if(!searchTerm.isEmpty()) {
					user = searchTerm;
					new FindTask().execute(searchTerm);
				}
			}
		});

		Startup.log(Integer.toHexString(this.hashCode()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 triggers a refresh; other results are ignored.
		if(requestCode == 100) {
			onReload();
		}
	}

	@SuppressWarnings({"deprecation", "ConstantConditions"})
	@Override
	public void onReload() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.find_layout);
		layout.setBackground(Startup.getInstance().getGeneralBackground());

		// With no user chosen, all four previews show the unloaded placeholder.
		if(!isUserSet()) {
			ImageView screenBackgound = (ImageView) findViewById(R.id.imageBackground);
			screenBackgound.setBackground(Startup.getInstance().getUnloaded());

			ImageView screenGameBackground = (ImageView) findViewById(R.id.imageGameBackground);
			screenGameBackground.setBackground(Startup.getInstance().getUnloaded());

			ImageView screenExplosion = (ImageView) findViewById(R.id.imageExplosion);
			screenExplosion.setBackground(Startup.getInstance().getUnloaded());

			ImageView screenSpacecraft = (ImageView) findViewById(R.id.imageSpacecraft);
			screenSpacecraft.setBackground(Startup.getInstance().getUnloaded());
		}
		else {
			for(String imageName : imageNames) {
				ImageView imageView;

				switch(imageName) {
					case "background.png":    imageView = (ImageView) findViewById(R.id.imageBackground);     break;
					case "explosion.png":     imageView = (ImageView) findViewById(R.id.imageExplosion);      break;
					case "spacecraft.png":    imageView = (ImageView) findViewById(R.id.imageSpacecraft);     break;
					case "gameBackground.png":
					default:                  imageView = (ImageView) findViewById(R.id.imageGameBackground);
				}

				// Images that are missing locally get the placeholder back, so stale images from
				// an earlier user are cleared.
				if(exists(user, imageName)) {
					imageView.setBackground(Startup.getInstance().getDrawable(path(user, imageName)));
					Startup.log(imageName + " has been set ");
				}
				else {
					Startup.log(imageName + " does not exist");
					imageView.setBackground(Startup.getInstance().getUnloaded());
				}
			}
		}

		Startup.log(Integer.toHexString(this.hashCode()));
	}

	private String path(String user, String file) {
		return user + "/" + file;
	}

	/**
	 * Check, if user folder exists and contains image
	 */
	public boolean exists(String user, String image) {
		return exists(path(user, image));
	}

	public boolean exists(String path) {
		return new File(Startup.getInstance().getFilesDir(), path).exists();
	}

	public boolean isUserSet() {
		return user != null;
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The base gets a trailing separator so that
	 * "/files/ab" does not count as a parent of "/files/abc". An IOException counts as outside.
	 * Example: base /data/files with term "../x" resolves to /data/x and is rejected.
	 */
	private boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		}
		catch(IOException e) {
			return false;
		}
	}

	public class FindTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String searchTerm = params[0];

			File userFolder = new File(Startup.getInstance().getFilesDir(), searchTerm);
			if(!isInside(Startup.getInstance().getFilesDir(), userFolder)) {
				Startup.log("Invalid folder " + searchTerm);
				return false;
			}
			// A failed mkdir is only logged; the downloads are still attempted.
			if(!userFolder.exists() && !userFolder.mkdir()) Startup.log("Could not create folder " + searchTerm);

			// Query parameter must be encoded so the search term cannot add parameters
			String encodedTerm;
			try {
				encodedTerm = URLEncoder.encode(searchTerm, "UTF-8");
			}
			catch(UnsupportedEncodingException e) {
				// If encoding fails, the raw term is used.
				encodedTerm = searchTerm;
			}

			// Check for images and download them
			for(String imageName : imageNames) {
				String feedback = FileUtil.getResult("http://minigame-uploads.example/upload/exists.php?user=" + encodedTerm + "&type=" + imageName);

				// Any response that contains "OK" counts as the image existing.
				if(feedback.contains("OK")) {
					File target = new File(userFolder, imageName);
					if(!isInside(userFolder, target)) {
						Startup.log("Invalid target " + target.getPath());
						continue;
					}
					FileUtil.download("http://minigame-uploads.example/upload/uploads/" + encodedTerm.replace("+", "%20") + "/" + imageName, target);
					Startup.log("Downloaded " + imageName + " to " + target.getPath());
				}
				else {
					Startup.log(imageName + " does not exist for user " + searchTerm);
				}
			}

			// Returns true even when nothing was downloaded, so every valid folder leads to a
			// redraw.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, which is where onReload touches the views.
			if(result) {
				onReload();
			}
		}
	}

}
