/*
 * Runs the game screen on a SurfaceView. update turns queued touch events into laser shots, ramps
 * up obstacle spawning and advances every live object. draw paints the background, the scrolling
 * noise stripes, the ship, explosions, shots, obstacles, the score and a start countdown.
 * stopUntil marks the end of the countdown; until then no obstacles spawn, existing ones are
 * cleared and the stripes scroll slowly. Objects leave their lists when render returns true, and
 * noiseIndex must be filled by getNoise, cleanNoise or noise before the first draw.
 */
package de.ralririx.minigame.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.ralririx.minigame.GameActivity;
import de.ralririx.minigame.R;
import de.ralririx.minigame.StartActivity;
import de.ralririx.minigame.animation.Collide;
import de.ralririx.minigame.animation.Explosion;
import de.ralririx.minigame.animation.LaserShot;
import de.ralririx.minigame.api.Collideable;
import de.ralririx.minigame.api.ModelBox;
import de.ralririx.minigame.api.ReloadListener;
import de.ralririx.minigame.api.UpdateRenderable;
import de.ralririx.minigame.startup.Startup;
import de.ralririx.minigame.util.BitmapDrawableConverter;
import de.ralririx.minigame.util.BitmapResizer;
import de.ralririx.minigame.util.MathUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class GameView extends SurfaceView implements ReloadListener {

    /**
     * Pixels per frame that noise stripes move left once the countdown is over. It is static, so
     * every instance shares it.
     */
    public static int gamePixelSpeed = 12;

    /**
     * Score shared statically; reset reads it and zeroes it in one atomic step.
     */
    public static final AtomicLong collideCounter = new AtomicLong(0);
    private Paint paint = new Paint();
    private Bitmap noise;
    /**
     * One entry per screen row, holding the x of that row's stripe, or -1337 when the row draws
     * none.
     */
    private int[] noiseIndex = null;
    private final List<Explosion> explosionList;
    private final List<UpdateRenderable> updateRenderableList;
    private final List<Collideable> collideableList;
    /**
     * Holds renderables queued during update. They join updateRenderableList only after its update
     * loop has finished.
     */
    private final List<UpdateRenderable> addAfterUpdate = new ArrayList<>();
    private Bitmap spaceCraft;
    private GameActivity gameActivity;
    private SurfaceHolder surfaceHolder;
    private int counter = 0;
    /**
     * Upper bound for the spawn roll. A spawn needs a roll of 0 or 1, so a lower value spawns
     * obstacles more often.
     */
    private int collideRandom = 20;
    private int secondCounter = 0;
    /**
     * Passed to MathUtil.random, which succeeds with probability 1 - chance, so raising it moves
     * spawns toward the plain Collide.
     */
    private double speedChance = 0.05;
    private ModelBox pauseButton = new ModelBox(100, 100, 50, 50, 50, 50);
    private long stopUntil = 0;
    private int spaceCraftDimension;


    public GameView(Context ctx) {
        super(ctx);
        explosionList = new ArrayList<>();
        updateRenderableList = new ArrayList<>();
        collideableList = new ArrayList<>();
        Startup.getInstance().registerReloadListener(this);
        // The context must be a GameActivity, or this cast throws.
        this.gameActivity = (GameActivity) ctx;
        surfaceHolder = getHolder();

        // Builds the explosion frames and the ship bitmap from the current Startup assets.
        onReload();

        Collide.load(BitmapFactory.decodeResource(getResources(), R.drawable.collide));
        noise = BitmapFactory.decodeResource(getResources(), R.drawable.stripe);

        spaceCraftDimension = StartActivity.deviceHeight / 3;

        // Starts a five-second countdown before any obstacle may spawn.
        stopUntil = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);

        this.spaceCraft = Bitmap.createScaledBitmap(BitmapDrawableConverter.toBitmap(Startup.getInstance().getGeneralSpaceCraft()), StartActivity.deviceHeight / 3, StartActivity.deviceHeight / 3, false);

    }

    public void getNoise() {
        if(noiseIndex == null) {
            try {
                // Runs only while noiseIndex is null and blocks until the startup noise task
                // finishes. On failure the stack trace is printed and noiseIndex stays null.
                this.noiseIndex = Startup.getInstance().getNoiseGenerationTask().get();
                Startup.log(noiseIndex.length + " length");
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void cleanNoise() {
        // Sized to the device height so each row has a slot, and every slot is marked empty.
        this.noiseIndex = new int[StartActivity.deviceHeight];
        for (int i = 0; i < noiseIndex.length; i++) {
            noiseIndex[i] = -1337;
        }
    }

    @Override
    public void onReload() {
        Bitmap[] bitmapList = new Bitmap[20];
        Bitmap b = BitmapResizer.resize(BitmapDrawableConverter.toBitmap(Startup.getInstance().getGeneralExplosion()), 150, 150);
        for (int i = 0; i < bitmapList.length; i++) {
            // Frame sizes grow from height/24 to height/5. With a height of 1080, frame 0 is 45
            // pixels square and frame 19 is 216.
            bitmapList[i] = Bitmap.createScaledBitmap(b, StartActivity.deviceHeight / (24 - i), StartActivity.deviceHeight / (24 - i), false);
        }
        Explosion.setExplosionMap(bitmapList);

        this.spaceCraft = Bitmap.createScaledBitmap(BitmapDrawableConverter.toBitmap(Startup.getInstance().getGeneralSpaceCraft()), StartActivity.deviceHeight / 3, StartActivity.deviceHeight / 3, false);
    }

    public void noise() {
        for (int i = 0; i < noiseIndex.length; i++) {
            if(StartActivity.random.nextDouble() >= .8) {
                // About one row in five gets a stripe at a random x below the larger screen
                // dimension.
                noiseIndex[i] = StartActivity.random.nextInt(StartActivity.deviceWidth > StartActivity.deviceHeight ? StartActivity.deviceWidth : StartActivity.deviceHeight);
            } else {
                noiseIndex[i] = -1337;
            }
        }
        onReload();

    }

    /**
     * Renderables added here during update are merged into the live list at the end of update.
     */
    public List<UpdateRenderable> getAddAfterUpdate() {
        return this.addAfterUpdate;
    }

    public void draw() {
        if(surfaceHolder.getSurface().isValid()) {
            Canvas canvas = surfaceHolder.lockCanvas();
            canvas.drawColor(Color.BLACK);
            if(Startup.getInstance().getGeneralGameBackground() != null) {
                canvas.drawBitmap(Startup.getInstance().getGeneralGameBackground(), 0, 0, paint);
            }

            // The drawing order sets the layers: background, stripes, ship, explosions,
            // renderables, obstacles, then text on top.
            drawNoise(canvas, paint);
            // Centres the ship vertically at the left edge, using its height/3 size.
            canvas.drawBitmap(spaceCraft, 0, StartActivity.deviceHeight / 2 - spaceCraftDimension / 2, paint);

            Iterator<Explosion> explosionIterator = explosionList.iterator();
            while (explosionIterator.hasNext()) {
                Explosion next = explosionIterator.next();
                // render returning true means the object is finished. Removing it through the
                // iterator avoids a concurrent modification error.
                if(next.render(canvas, paint)) {
                    explosionIterator.remove();
                }
            }
            Iterator<UpdateRenderable> updateRenderableIterator = updateRenderableList.iterator();
            while (updateRenderableIterator.hasNext()) {
                UpdateRenderable next = updateRenderableIterator.next();
                if(next.render(canvas, paint)) {
                    updateRenderableIterator.remove();
                }
            }
            Iterator<Collideable> collideableIterator = collideableList.iterator();
            while (collideableIterator.hasNext()) {
                Collideable next = collideableIterator.next();
                if(next.render(canvas, paint)) {
                    collideableIterator.remove();
                }
            }

            paint.setColor(Color.WHITE);
            paint.setTextSize(85);
            paint.setFakeBoldText(true);
            canvas.drawText("SCORE: " + collideCounter.get(), StartActivity.deviceWidth / 2 - 120, 80, paint);
            if(stopUntil > System.currentTimeMillis()) {
                paint.setTextSize(120);
                // Integer division rounds down, so the +1 shows 5 when 4200 ms are left and 1
                // during the last second.
                int timeLeft = (int) ((stopUntil - System.currentTimeMillis()) / 1000) + 1;
                canvas.drawText(timeLeft + "s", StartActivity.deviceWidth / 2 - 30, StartActivity.deviceHeight / 2 - 60, paint);
            }

            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    public long reset() {
        return collideCounter.getAndSet(0);
    }

    public void update() {
        GameActivity gameActivity = GameActivity.getInstance();
        // The motion event list is drained under the activity's lock so it cannot change while it
        // is being iterated.
        gameActivity.getLock().lock();
        try {
            Iterator<MotionEvent> motionEventIterator = gameActivity.getMotionEventList().iterator();
            while (motionEventIterator.hasNext()) {
                MotionEvent event = motionEventIterator.next();
                int x = 30 + 90;
                int y = StartActivity.deviceHeight / 2;
                int dx = (int)(event.getX() - x);
                int dy = (int)(event.getY() - y);
                // Shots aim from a fixed origin at x 120 and mid-height. Because screen y grows
                // downward, a touch 100 pixels right of and 100 below that origin gives 45
                // degrees.
                double value = Math.toDegrees(Math.atan2(dy, dx));
                addUpdateRenderable(new LaserShot(value));
                motionEventIterator.remove();
            }
        } finally {
            gameActivity.getLock().unlock();
        }

        counter++;
        // secondCounter rises by 10 every 1000 updates, so it reaches 20 after 2000 updates.
        if(counter == 1000) {
            counter = 0;
            secondCounter += 10;
        }

        // Each step makes spawns more likely and shifts the speed mix. Once collideRandom reaches
        // 2, secondCounter is no longer reset, so it passes 20 and the ramp stops.
        if(secondCounter == 20 && collideRandom > 2) {
            collideRandom--;
            speedChance += 0.05;
            secondCounter = 0;
        }

        if(collideRandom < 2) {
            collideRandom = 2;
        }

        if(stopUntil < System.currentTimeMillis()) {
            // The roll succeeds with a chance of 2/collideRandom, which is 10% at the starting
            // value of 20 and certain at 2. It is checked only on every fifth update.
            if(StartActivity.random.nextInt(collideRandom) <= 1 && counter % 5 == 0) {
                // At the start this is true about 95% of the time, so most early spawns take a
                // speed argument, and about 80% of those get 2.5f.
                if(MathUtil.random(speedChance)) {
                    if(MathUtil.random(.2)) {
                        // Spawns just past the right edge, at a y between a quarter and three
                        // quarters of the height; for a height of 1080 that is 270 to 809.
                        collideableList.add(new Collide(StartActivity.deviceWidth + 80, StartActivity.random.nextInt(StartActivity.deviceHeight / 2) + StartActivity.deviceHeight / 4, 2.5f));
                    } else {
                        collideableList.add(new Collide(StartActivity.deviceWidth + 80, StartActivity.random.nextInt(StartActivity.deviceHeight / 2) + StartActivity.deviceHeight / 4, 1.25f));
                    }
                } else {
                    collideableList.add(new Collide(StartActivity.deviceWidth + 80, StartActivity.random.nextInt(StartActivity.deviceHeight / 2) + StartActivity.deviceHeight / 4));
                }
            }
        } else {
            // During the countdown, all obstacles are removed on every update.
            collideableList.clear();
        }
        for (Collideable collide : collideableList) {
            collide.update();
        }
        for (UpdateRenderable updateRenderable : updateRenderableList) {
            updateRenderable.update();
        }
        // The merge waits until after the loop above, because adding to a list while a for-each
        // loop iterates it would throw.
        updateRenderableList.addAll(addAfterUpdate);
        addAfterUpdate.clear();
    }

    /**
     * Moves each stripe left and draws it on its row. A stripe that has passed x -50 wraps to
     * width + 50.
     */
    private void drawNoise(Canvas canvas, Paint paint) {
        if(stopUntil > System.currentTimeMillis()) {
            // During the countdown, stripes move 3 pixels per frame instead of gamePixelSpeed.
            for (int i = 0; i < noiseIndex.length; i++) {
                int xDiff = noiseIndex[i];
                if(xDiff != -1337) {
                    if(xDiff >= -50) {
                        xDiff -= 3;
                    } else {
                        xDiff = StartActivity.deviceWidth + 50;
                    }
                    noiseIndex[i] = xDiff;
                    canvas.drawBitmap(noise, xDiff, i, paint);
                }
            }
        } else {
            for (int i = 0; i < noiseIndex.length; i++) {
                int xDiff = noiseIndex[i];
                if(xDiff != -1337) {
                    // Example with a speed of 12: a stripe at x -48 is drawn at -60, and on the
                    // next frame -60 is below -50, so it jumps back to the right edge.
                    if(xDiff >= -50) {
                        xDiff -= gamePixelSpeed;
                    } else {
                        xDiff = StartActivity.deviceWidth + 50;
                    }
                    noiseIndex[i] = xDiff;
                    canvas.drawBitmap(noise, xDiff, i, paint);
                }
            }
        }

    }

    /**
     * Adds directly to the live list. Code running inside update's renderable loop must use
     * getAddAfterUpdate instead.
     */
    public void addUpdateRenderable(UpdateRenderable renderable) {
        this.updateRenderableList.add(renderable);
    }

    public List<Collideable> getCollideableList() {
        return collideableList;
    }

    /**
     * Setting a future time restarts the countdown, which pauses spawning and clears obstacles
     * until then.
     */
    public void setStopUntil(long stopUntil) {
        this.stopUntil = stopUntil;
    }

    public long getStopUntil() {
        return stopUntil;
    }
}
