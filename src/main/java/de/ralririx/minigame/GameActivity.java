package de.ralririx.minigame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import de.ralririx.minigame.view.GameView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The game activity of this application.
 */
public class GameActivity extends Activity {
    private static GameActivity instance;
    public static long timeThisFrame;

    private ScheduledExecutorService executor;
    private GameView gameView;

    private volatile boolean gameRunning = false;
    private int round = 0;
    private int points = 0;
    private long fps = 0; // frames per second
    private AtomicBoolean paused = new AtomicBoolean(false);

    private List<MotionEvent> motionEventList = new ArrayList<>();
    private ReentrantLock lock = new ReentrantLock(true);

    private String username;

    /**
     * To access the instance of this activity.
     * @return instance
     */
    public static GameActivity getInstance() {
        return instance;
    }

    /**
     * Creates this activity.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        username = StartActivity.getInstance().getUsername();
        executor = Executors.newScheduledThreadPool(16);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(gameView = new GameView(this));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        startGame();
    }

    /**
     * Triggered when Window changes.
     * @param params
     */
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        StartActivity.getInstance().recalculateBounds();
        // Android calls this during attach too, before onCreate has made the view.
        if (gameView != null) gameView.getNoise();
    }

    /**
     * To change the user.
     * @param username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the current username.
     * @return
     */
    public String getUsername() {
        return this.username;
    }

    /**
     * Starts the game.
     */
    private void startGame() {
        gameRunning = true;
        round = 0;
        points = 0;
        startRound();
    }

    /**
     * Pauses the game.
     */
    public void pause() {
        if (paused.getAndSet(true)) return;
        startActivity(new Intent(StartActivity.getInstance(), StartActivity.class));
    }

    /**
     * Resumes the game.
     */
    public void resume() {
        paused.set(false);
    }

    /**
     * Resumes the game when activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    /**
     * Pauses the game when activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Starts a round.
     */
    private void startRound() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (gameRunning) {
                    if(paused.get()) {
                        try {
                            Thread.sleep(10);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    render();
                }

                setContentView(R.layout.activity_start);
            }
        });
    }

    /**
     * Ends a round.
     */
    public void endRound() {
        if(gameView.getStopUntil() <= System.currentTimeMillis()) {
            final long collides = gameView.reset();

            if(collides > 0) {
                Main.getInstance().getAsync().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            System.out.println(collides);
                            HttpURLConnection con = (HttpURLConnection) new URL("http://game-scores.example/score.php?name=" + URLEncoder.encode(String.valueOf(GameActivity.this.getUsername()), "UTF-8") + "&score=" + collides).openConnection();
                            con.getResponseCode(); // perform the request
                            con.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            gameView.setStopUntil(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5));
        }
    }

    /**
     * One Iteration of the game loop.
     */
    private void render() {
        long startFrameTime = System.currentTimeMillis();

        update();
        gameView.draw();

        timeThisFrame = System.currentTimeMillis() - startFrameTime;

        if (timeThisFrame > 0) {
            fps = 1000 / timeThisFrame;
        }
    }

    /**
     * Receives latest motion events and returns them.
     * @return
     */
    public List<MotionEvent> getMotionEventList() {
        return motionEventList;
    }

    /**
     * Returns the game loop lock.
     * @return
     */
    public ReentrantLock getLock() {
        return lock;
    }

    /**
     * Call canvas update method.
     */
    private void update() {
        gameView.update();
    }

    /**
     * Returns the current frames per second.
     * @return current fps
     */
    public long getFps() {
        return fps;
    }

    /**
     * Adds captured touch events to motion event list.
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lock.lock();

        try {
            // AKTION ABFRAGEN
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                motionEventList.add(MotionEvent.obtain(event));
            }
        } finally {
            lock.unlock();
        }

        return true;
    }

    /**
     * Returns the game view.
     * @return game view
     */
    public GameView getGameView() {
        return gameView;
    }

    @Override
    protected void onStop() {
        super.onStop();
        endRound();
        pause();
    }

    /**
     * Ends the game loop and its threads when activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        gameRunning = false;
        executor.shutdown();
    }
}
