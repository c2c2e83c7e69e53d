package de.ralririx.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import de.ralririx.minigame.startup.Startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchWithSavedNicknameShowsTheStartMenu() throws Exception {
        StartActivity start = Host.startMenu("ann");
        assertSame(Startup.getInstance().getGeneralBackground(), start.findViewById(R.id.start_background).getBackground());
        assertEquals("ann", start.getUsername());
        assertNull(Host.next());
    }

    @Test
    public void firstStartAsksForANicknameAndThenPlays() throws Exception {
        Host.launch();
        Host.next();
        LoginActivity login = (LoginActivity) Host.next();

        login.findViewById(R.id.button_login).performClick();
        assertNull("an empty nickname is ignored", Host.next());

        ((EditText) login.findViewById(R.id.edit_login_nickname)).setText("bob");
        login.findViewById(R.id.button_login).performClick();
        assertTrue(login.isFinishing());
        StartActivity start = (StartActivity) Host.next();
        assertEquals("bob", start.getUsername());

        GameActivity game = (GameActivity) Host.click(start, R.id.button_play);
        assertEquals("bob", game.getUsername());
        game.onPause();
    }
}
