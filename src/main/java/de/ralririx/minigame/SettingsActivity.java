/*
 * Settings screen that lets the user swap four images and the nickname. Each image button opens a
 * system picker with its own request code; onActivityResult decodes the picked image on the UI
 * thread and hands it to ImageTask or, for the game background, CopyTask, which process it and
 * write a PNG into app storage in the background. When a task succeeds, Startup is told to reload
 * its resources and the file is uploaded on Startup's async executor. The nickname button stores
 * the name in StartActivity's preferences and in Main.
 */
package de.ralririx.minigame;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ralririx.minigame.activities.FindImagesActivity;
import de.ralririx.minigame.api.ReloadListener;
import de.ralririx.minigame.startup.Startup;
import de.ralririx.minigame.util.BitmapResizer;
import de.ralririx.minigame.util.ImageReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The settings menu.
 */
public class SettingsActivity extends Activity implements ReloadListener {
    /**
     * Request codes that tell onActivityResult which image was picked; they must stay distinct,
     * and ImageTask also reads them to choose its processing.
     */
    private static final int SELECT_BACKGROUND = 100;
    private static final int SELECT_EXPLOSION = 101;
    private static final int SELECT_GAME_BACKGROUND = 103;
    private static final int SELECT_SPACECRAFT = 102;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        LinearLayout layout = (LinearLayout) findViewById(R.id.settings_layout);
        layout.setBackground(Startup.getInstance().getGeneralBackground());
        // Registering lets Startup call onReload, which repaints this layout after a new
        // background is saved.
        Startup.getInstance().registerReloadListener(this);

        Button button = findButton(R.id.change_background);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select a image"), SELECT_BACKGROUND);
            }
        });

        Button download = findButton(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, FindImagesActivity.class));
            }
        });

        Button changeExplosion = findButton(R.id.change_explosion);
        changeExplosion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select a image"), SELECT_EXPLOSION);
            }
        });

        Button changeSpaceCraft = findButton(R.id.change_spacecraft);
        changeSpaceCraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select a image"), SELECT_SPACECRAFT);
            }
        });

        Button changeGameBackground = findButton(R.id.change_game_background);
        changeGameBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select a image"), SELECT_GAME_BACKGROUND);
            }
        });

        Button changeName = findButton(R.id.button_change_nickname);
        changeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView editText = (TextView) findViewById(R.id.edit_nickname);

                // An empty field is ignored, so a blank nickname is never stored.
                if(editText.getText() == null || editText.getText().length() <= 0) {
                    return;
                }

                String nickname = editText.getText().toString();

                // getPreferences is per activity, so the name goes into StartActivity's
                // preferences file, the one StartActivity reads "username" from at creation; this
                // needs StartActivity to have been created.
                SharedPreferences prefs = StartActivity.getInstance().getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("username", nickname);
                edit.apply();

                editText.setText("geändert.");
                // Main forwards the name to StartActivity as well, so its in-memory copy matches
                // the stored one.
                Main.getInstance().setUsername(nickname);
            }
        });
    }

    /**
     * Each branch acts only on RESULT_OK; the image is decoded here on the UI thread, and only
     * scaling, writing and uploading run in the task.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_BACKGROUND) {
            if (resultCode == RESULT_OK) {
                final Uri selectedImage = data.getData();
                Bitmap bitmap;
                try {
                    InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                    bitmap = BitmapFactory.decodeStream(imageStream);

                    // The background keeps the decoded bitmap as is, while the other three
                    // branches take a mutable copy first.
                    ImageTask task = new ImageTask(bitmap, new File(getFilesDir(), "background.png"));
                    task.execute(SELECT_BACKGROUND);
                    // Closing after execute does not affect the task, as decodeStream has already
                    // consumed the stream.
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if(requestCode == SELECT_EXPLOSION) {
            if (resultCode == RESULT_OK) {
                final Uri selectedImage = data.getData();
                Bitmap bitmap;
                try {
                    InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                    bitmap = BitmapFactory.decodeStream(imageStream);
                    // copy with true returns a mutable bitmap in the same pixel config.
                    bitmap = bitmap.copy(bitmap.getConfig(), true);

                    ImageTask task = new ImageTask(bitmap, new File(getFilesDir(), "explosion.png"));
                    task.execute(SELECT_EXPLOSION);
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if(requestCode == SELECT_SPACECRAFT) {
            if (resultCode == RESULT_OK) {
                final Uri selectedImage = data.getData();
                Bitmap bitmap;
                try {
                    InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                    bitmap = BitmapFactory.decodeStream(imageStream);
                    bitmap = bitmap.copy(bitmap.getConfig(), true);

                    ImageTask task = new ImageTask(bitmap, new File(getFilesDir(), "spacecraft.png"));
                    task.execute(SELECT_SPACECRAFT);
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if(requestCode == SELECT_GAME_BACKGROUND) {
            if (resultCode == RESULT_OK) {
            final Uri selectedImage = data.getData();
            Bitmap bitmap;
            try {
                InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                bitmap = BitmapFactory.decodeStream(imageStream);
                bitmap = bitmap.copy(bitmap.getConfig(), true);

                // The game background goes through CopyTask, which fits it to 1280 by 720, instead
                // of the rotate-and-halve path of ImageTask.
                CopyTask task = new CopyTask(bitmap, new File(getFilesDir(), "gameBackground.png"));
                task.execute();
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        }
    }

    @Override
    public void onReload() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.settings_layout);
        layout.setBackground(Startup.getInstance().getGeneralBackground());
    }

    private Button findButton(int id) {
        return (Button) findViewById(id);
    }

    /**
     * Posts the file with a single "user" field taken from StartActivity's username; it runs on
     * Startup's async executor so the network call stays off the UI thread, and an IOException is
     * only printed.
     */
    private void upload(final File out) {
        Startup.getInstance().getAsync().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Startup.getInstance().getUploadService().uploadFile("http://uploads.example/upload/upload.php", new HashMap<String, String>() {{
                        put("user", StartActivity.getInstance().getUsername());
                    }}, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns a picked bitmap into a half-size PNG written to out; execute must receive one of the
     * request codes as its first argument.
     */
    public class ImageTask extends AsyncTask<Integer, Void, Boolean> {
        private Bitmap bitmap;
        private File out;

        public ImageTask(Bitmap bitmap, File out) {
            this.bitmap = bitmap;
            this.out = out;
        }

        protected Boolean doInBackground(Integer... requestCodes) {
            // Only explosion and spacecraft images are pre-halved when wider than 1000 pixels and
            // have light gray removed; for example a 1600 by 1200 picture becomes 800 by 600 here
            // before the common steps.
            if(requestCodes[0] == SELECT_EXPLOSION || requestCodes[0] == SELECT_SPACECRAFT) {
                if(bitmap.getWidth() > 1000) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                }

                bitmap = ImageReader.removeLightGrayColor(bitmap);
            }

            try {
                    // Images wider than tall are passed to BitmapResizer.rotate with 90 degrees;
                    // square and portrait images skip this.
                    if(bitmap.getWidth() > bitmap.getHeight()) {
                        bitmap = BitmapResizer.rotate(bitmap, 90);
                }

                // Every image is then halved with integer division and no filtering; an 800 by
                // 1200 background ends at 400 by 600, and an odd width such as 801 gives 400.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
                FileOutputStream stream = new FileOutputStream(out);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
                Startup.log("compressing to " + out.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while rotating, scaling or writing returns false, which skips the
                // reload and upload.
                return false;
            }

            return true;
        }

        /**
         * Runs on the UI thread; only a successful write triggers the reload and the upload.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                Startup.getInstance().reload();
                upload(out);
            }
        }
    }

    public class CopyTask extends AsyncTask<Void, Void, Boolean> {
        private Bitmap bitmap;
        private File out;

        public CopyTask(Bitmap bitmap, File out) {
            this.bitmap = bitmap;
            this.out = out;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Fits the bitmap to 1280 by 720 through BitmapResizer before writing.
            Bitmap resize = BitmapResizer.resize(bitmap, 1280, 720);

            try {
                FileOutputStream stream = new FileOutputStream(out);
                resize.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
                Startup.log("Copied to " + out.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The reload happens even when writing failed, but the upload needs success.
            Startup.getInstance().reload();
            if (result) upload(out);
        }
    }
}
