/*
 * Shows the score list fetched from the score server. onCreate sets up the screen, paints the
 * shared general background from Startup and starts a ScoreTask, which fetches the list off the UI
 * thread and hands the cleaned text to onPostExecute for display. onReload repaints only the
 * background.
 */
package de.ralririx.minigame;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ralririx.minigame.api.ReloadListener;
import de.ralririx.minigame.startup.Startup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the highscore fetched from the score server.
 */
public class HighScoreActivity extends Activity implements ReloadListener {
    /**
     * View.setBackground needs API 16, which TargetApi declares for this method.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_score);

        LinearLayout layout = (LinearLayout) findViewById(R.id.highscore_linear);

        layout.setBackground(Startup.getInstance().getGeneralBackground());

        new ScoreTask().execute();
    }

    @Override
    public void onReload() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.highscore_linear);

        layout.setBackground(Startup.getInstance().getGeneralBackground());
    }

    public class ScoreTask extends AsyncTask<Void, Void, Boolean> {
        private String highScore;

        protected Boolean doInBackground(Void... params) {
            try {
                URL url = new URL("http://game-scores.example/highscore.php");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                int code =  con.getResponseCode();

                // Any status other than 200 ends the task before the body is read, so highScore
                // stays null.
                if(code != 200) {
                    return false;
                }

                StringBuilder builder = new StringBuilder();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;

                try {
                    // Each line loses its code tags, turns each br into a line break, is
                    // upper-cased and gets a trailing newline; for example "<code>ab 12<br>cd
                    // 9</code>" becomes "AB 12" and "CD 9" on two lines.
                    while ((inputLine = in.readLine()) != null)
                        builder.append(inputLine.replaceAll("<code>", "").replaceAll("<br>", "\n").replaceAll("</code>", "").toUpperCase()).append("\n");
                } finally {
                    // Closing in finally releases the reader and the connection even if reading
                    // throws.
                    in.close();
                    con.disconnect();
                }
                System.out.println(builder);
                this.highScore = builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Runs on the UI thread, so it may touch views; findViewById resolves against the
         * enclosing activity.
         */
        protected void onPostExecute(Boolean result) {
            TextView highScoreText = (TextView) findViewById(R.id.high_score);
            highScoreText.setTextColor(Color.BLACK);
            highScoreText.setText(highScore);
        }
    }
}
