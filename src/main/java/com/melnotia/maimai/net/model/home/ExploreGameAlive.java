/*
 * Carries a single flag telling whether a game is alive.
 */
package com.melnotia.maimai.net.model.home;

public class ExploreGameAlive {
    public boolean alive;
}
