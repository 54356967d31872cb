package com.cydetro.prime.util;

import sgt.utils.gamemodel.CodeClassifier;

/**
 * Games closed to members below VIP level 1. Standalone games (group 0) and the slot machines
 * (group 1) are open to everyone; the games of the other groups are restricted.
 */
public class GameRestrictions {

    public static boolean isRestrictedGame(int gameId) {
        return CodeClassifier.classify(gameId) >= 2;
    }
}
