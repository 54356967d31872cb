/*
 * Holds one static list of game name entries, set by create and emptied by destroy, and answers
 * lookups over it: filtering by type, finding an ID by name, finding a position by type ID and
 * listing the names in order. Each lookup builds a fresh result, and getNames returns a read-only
 * view.
 */
package com.cydetro.prime.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.api.GameTypeParser.GameInfo;

public class GameNameListManager {
    private static GameNameListManager instance;
    private static List<GameInfo> names = new ArrayList();

    private GameNameListManager(List<GameInfo> names) {
        // Stores the caller's list itself, so destroy clears that list too.
        this.names = names;
    }

    public static void create(List<GameInfo> names) {
        if(instance == null) {
            instance = new GameNameListManager(names);
        } else {
            RemoteLogger.warn("GameNameListManager has already been created.");
        }

    }

    public static void destroy() {
        names.clear();
        instance = null;
    }

    public static List<GameInfo> getNames() {
        return Collections.unmodifiableList(names);
    }

    public static List<GameInfo> filterNamesByType(int typeId) {
        ArrayList filtered = new ArrayList();
        Iterator it = names.iterator();

        while(it.hasNext()) {
            GameInfo game = (GameInfo)it.next();
            // Entries with gameId 0 are kept for every type, so a filtered list always includes
            // them alongside the entries of the requested type.
            if(typeId == game.gameTypeId) {
                filtered.add(game);
            } else if(game.gameId == 0) {
                filtered.add(game);
            }
        }

        return filtered;
    }

    public static int findIdByName(String name) {
        Iterator it = names.iterator();

        GameInfo game;
        do {
            // Returns -1 when no entry matches; name must be non-null because equals is called on
            // it.
            if(!it.hasNext()) {
                return -1;
            }

            game = (GameInfo)it.next();
        } while(!name.equals(game.gameName));

        return game.gameId;
    }

    public static int findIndexById(int id) {
        int index = 0;
        Iterator it = names.iterator();

        while(it.hasNext()) {
            GameInfo game = (GameInfo)it.next();
            // Compares id against gameTypeId, and the index counts every entry before the match,
            // so a match in the third entry gives 2.
            if(id == game.gameTypeId) {
                return index;
            }
            ++index;
        }

        return -1;
    }

    public static List<String> getNameStrings() {
        ArrayList nameStrings = new ArrayList();
        Iterator it = names.iterator();

        while(it.hasNext()) {
            GameInfo game = (GameInfo)it.next();
            nameStrings.add(game.gameName);
        }

        return nameStrings;
    }
}
