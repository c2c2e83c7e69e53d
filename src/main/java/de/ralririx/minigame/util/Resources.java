/*
 * Empty class with no members or behaviour of its own.
 */
package de.ralririx.minigame.util;

public class Resources {
}
