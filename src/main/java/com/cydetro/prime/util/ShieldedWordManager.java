/*
 * Holds one process-wide shielded-word list under the class lock. init sets it once,
 * setWordsFromString may replace it at any time, and release empties it and allows init again.
 */
package com.cydetro.prime.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sgt.utils.device.RemoteLogger;

public class ShieldedWordManager {

    private static ShieldedWordManager instance;
    private static ArrayList<String> shieldedWords = new ArrayList<>();

    private ShieldedWordManager(ArrayList<String> shieldedWords) {
        synchronized (ShieldedWordManager.class) {
            // The caller's list is stored rather than copied, so release's clear also empties that
            // list.
            ShieldedWordManager.shieldedWords = shieldedWords;
        }
    }

    public static void setWordsFromString(String words) {
        synchronized (ShieldedWordManager.class) {
            // Entries are not trimmed: "a, b" gives "a" and " b", and an empty string gives one
            // empty entry.
            shieldedWords = new ArrayList<>(Arrays.asList(words.split(",")));
        }
    }

    public static void init(ArrayList<String> shieldedWords) {
        if (instance == null) {
            instance = new ShieldedWordManager(shieldedWords);
        } else {
            RemoteLogger.warn("ShieldedWordManager has already been created.");
        }
    }

    public static void release() {
        synchronized (ShieldedWordManager.class) {
            shieldedWords.clear();
            instance = null;
        }
    }

    public static List<String> getShieldedWords() {
        synchronized (ShieldedWordManager.class) {
            // The view wraps the current list, so it shows release's clear but not a later
            // replacement.
            return Collections.unmodifiableList(shieldedWords);
        }
    }
}
