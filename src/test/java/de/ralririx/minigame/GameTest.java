package de.ralririx.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import de.ralririx.minigame.animation.Collide;
import de.ralririx.minigame.animation.LaserShot;
import de.ralririx.minigame.stubs.ServerStandIn;
import de.ralririx.minigame.view.GameView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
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

    @Test
    public void highscoreShowsTheSentScore() throws Exception {
        GameView.collideCounter.set(7);
        game.getGameView().setStopUntil(0);
        game.endRound();
        assertTrue(Host.until(() -> !server.getScores().isEmpty()));
        game.onPause();

        HighScoreActivity highScore = (HighScoreActivity) Host.click(StartActivity.getInstance(), R.id.button_highscore);
        TextView text = (TextView) highScore.findViewById(R.id.high_score);
        assertTrue(Host.until(() -> text.getText().toString().equals("ANN 7\n\n")));
    }

    /** Stops the game loop, so that the test alone drives the game view. */
    private GameView stopLoop() throws InterruptedException {
        game.onPause();
        Thread.sleep(100);
        return game.getGameView();
    }

    @Test
    public void aTapKeepsItsPlaceWhenAndroidReusesTheEvent() throws Exception {
        stopLoop();
        long now = SystemClock.uptimeMillis();
        MotionEvent tap = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 100, 0);
        game.dispatchTouchEvent(tap);
        tap.recycle(); // as Android does once the event is dispatched
        MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 900, 0);
        assertEquals(100, game.getMotionEventList().get(0).getY(), 0);
    }

    /** Counts the threads that run a game's code. */
    private static long gameThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(GameActivity.class.getName() + "$"))).count();
    }

    @Test
    public void closingTheGameEndsItsLoop() throws Exception {
        stopLoop();
        long running = gameThreads();
        game.onStop();
        new Instrumentation().callActivityOnDestroy(game);
        assertTrue(Host.until(() -> gameThreads() == running - 1));
    }

    @Test
    public void countdownClearsObstaclesAndSpawnsNone() throws Exception {
        GameView view = stopLoop();
        view.getCollideableList().add(new Collide(100, 100));
        for (int i = 0; i < 1000; i++) view.update();
        assertTrue(view.getCollideableList().isEmpty());

        view.setStopUntil(0);
        for (int i = 0; i < 1000; i++) view.update();
        assertFalse("obstacles spawn after the countdown", view.getCollideableList().isEmpty());
    }

    @Test
    public void anObstaclePastTheLeftEdgeEndsTheRoundOnce() throws Exception {
        GameView view = stopLoop();
        view.setStopUntil(0);
        GameView.collideCounter.set(3);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        Collide obstacle = new Collide(-45, 100);
        assertFalse("still on screen", obstacle.render(canvas, new Paint()));
        assertEquals(3, GameView.collideCounter.get());

        obstacle.update();
        assertTrue(obstacle.render(canvas, new Paint()));
        assertEquals("the score resets", 0, GameView.collideCounter.get());
        assertTrue(Host.until(() -> !server.getScores().isEmpty()));
        assertEquals(3L, (long) server.getScores().get(0).getValue());

        GameView.collideCounter.set(5);
        obstacle.render(canvas, new Paint());
        assertEquals("no second end during the countdown", 5, GameView.collideCounter.get());
    }

    @Test
    public void aShotScoresOncePerHitAndExpiresAfter85Ticks() throws Exception {
        GameView view = stopLoop();
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        view.getCollideableList().add(new Collide(200, StartActivity.deviceHeight / 2));
        view.getCollideableList().add(new Collide(200, StartActivity.deviceHeight / 2));
        LaserShot shot = new LaserShot(0);
        shot.update();
        shot.update();
        assertEquals(1, GameView.collideCounter.get());
        assertEquals(1, view.getAddAfterUpdate().size());
        assertTrue("a hit ends the shot", shot.render(canvas, new Paint()));

        view.getCollideableList().clear();
        LaserShot miss = new LaserShot(0);
        for (int tick = 1; tick < 85; tick++) {
            miss.update();
            assertFalse(miss.render(canvas, new Paint()));
        }
        miss.update();
        assertTrue(miss.render(canvas, new Paint()));
    }
}
