/*
 * Callback that Startup runs after it has reloaded its image assets.
 */
package de.ralririx.minigame.api;

public interface ReloadListener {
	public void onReload();
}
