/*
 * Wraps a pool of four scheduler threads so callers can run tasks at once, after a delay, or
 * repeatedly at a fixed rate. The pool belongs to each instance, and this class never shuts it
 * down.
 */
package de.ralririx.minigame.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Async {

    private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(4);

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }

    public void executeDelayed(Runnable command, long delay, TimeUnit timeUnit) {
        executorService.schedule(command, delay, timeUnit);
    }

    /**
     * The period is also used as the initial delay, so the first run waits one full period.
     */
    public void repeat(Runnable command, long delay, TimeUnit timeUnit) {
        repeat(command, delay, delay, timeUnit);
    }

    public void repeat(Runnable command, long initialDelay, long delay, TimeUnit timeUnit) {
        executorService.scheduleAtFixedRate(command, initialDelay, delay, timeUnit);
    }
}
