package de.ralririx.minigame;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks for a nickname on the first start.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Button buttonLogin = (Button) findViewById(R.id.button_login);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView editText = (TextView) findViewById(R.id.edit_login_nickname);

                if(editText.getText() == null || editText.getText().length() <= 0) {
                    return;
                }

                String nickname = editText.getText().toString();

                SharedPreferences.Editor edit = StartActivity.getInstance().getPreferences(MODE_PRIVATE).edit();
                edit.putString("username", nickname);
                edit.apply();

                Main.getInstance().setUsername(nickname);
                startActivity(new Intent(LoginActivity.this, StartActivity.class));
                finish();
            }
        });
    }
}
