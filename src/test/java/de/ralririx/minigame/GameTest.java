package de.ralririx.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import de.ralririx.minigame.stubs.ServerStandIn;
import de.ralririx.minigame.view.GameView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private ServerStandIn server;
    private GameActivity game;

    @Before
    public void play() throws Exception {
        server = ServerStandIn.start();
        game = (GameActivity) Host.click(Host.startMenu("ann"), R.id.button_play);
    }

    @After
    public void leave() {
        game.onPause();
        server.stop();
    }

    @Test
    public void touchesScoreAndAPassingObstacleSendsTheScore() throws Exception {
        int height = StartActivity.deviceHeight;
        assertTrue("a touch shoots an obstacle", Host.until(() -> {
            float y = height / 4f + StartActivity.random.nextInt(height / 2);
            long now = SystemClock.uptimeMillis();
            game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, StartActivity.deviceWidth, y, 0));
            return GameView.collideCounter.get() > 0;
        }));
        assertTrue("an obstacle gets past the left edge", Host.until(() -> !server.getScores().isEmpty()));
        Map.Entry<String, Long> score = server.getScores().get(0);
        assertEquals("ann", score.getKey());
        assertTrue(score.getValue() > 0);

        game.onPause();
        assertEquals(StartActivity.class, Host.next().getClass());
    }
}
