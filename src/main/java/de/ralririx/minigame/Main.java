/*
 * Holds one process-wide Async executor and username; setUsername also pushes the name to the
 * StartActivity instance, which must therefore already exist.
 */
package de.ralririx.minigame;

import de.ralririx.minigame.util.Async;

/**
 * Class to broadcast APIs and variables statically.
 */
public class Main {
    private static final Main instance = new Main();

    private Async async = new Async();

    private String username;

    public static Main getInstance() {
        return instance;
    }

    public Async getAsync() {
        return async;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        StartActivity.getInstance().setUsername(username);
    }
}
