/*
 * Keeps the full game list and a displayed list derived from it in static fields; each configured
 * group of related game IDs is reduced to one displayed game. create stores the list once and
 * builds the displayed list; destroy clears both so create can run again. Group heads are resolved
 * in two ways: against the fixed configuration, or against groups reordered so that the first
 * configured ID present in the game list leads. Lookups by ID, index searches and status updates
 * all run over the displayed list.
 */
package com.cydetro.prime.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.model.ModelRecords.GameInfo;

public class GameListManager {
    private static GameListManager instance = null;
    /**
     * Static, but assigned through the constructor; it holds the list passed to create itself, so
     * destroy empties the caller's list too.
     */
    private static List<GameInfo> games = new ArrayList();
    private static List<GameInfo> displayedGames = new ArrayList();
    // Game ids that are displayed as a single entry; only one game of each group stays in the displayed list.
    private static final Integer[][] groupedIds;

    private GameListManager(List<GameInfo> games) {
        // The list must be stored before removeDuplicates runs, because buildGroups reads it
        // through getGames.
        this.games = games;
        this.removeDuplicates();
    }

    public static void create(List<GameInfo> games) {
        if(instance == null) {
            instance = new GameListManager(games);
        } else {
            // A second create before destroy is ignored, and the first list is kept.
            RemoteLogger.warn("GameListManager has already been created.");
        }

    }

    public static void destroy() {
        games.clear();
        displayedGames.clear();
        instance = null;
    }

    public static List<GameInfo> getGames() {
        return Collections.unmodifiableList(games);
    }

    public static List<GameInfo> getDisplayedGames() {
        return Collections.unmodifiableList(displayedGames);
    }

    /**
     * Writes status into the version field of the first displayed entry that matches both IDs; if
     * none matches, nothing changes.
     */
    public static void setGameStatus(int gameId, int groupId, int status) {
        Iterator it = displayedGames.iterator();

        while(it.hasNext()) {
            GameInfo game = (GameInfo)it.next();
            if(game.gameId == gameId && game.groupId == groupId) {
                game.version = status;
                break;
            }
        }

    }

    public static int findGameIndex(int gameId, int groupId) {
        // Grouped IDs are first mapped to their display head, so a hidden game finds the entry
        // that stands for it; for example, with 1055 and 1094 listed but not 1177, 1094 maps to
        // 1055.
        gameId = resolveDisplayGroupHead(gameId);
        Iterator it = displayedGames.iterator();

        GameInfo game;
        do {
            if(!it.hasNext()) {
                return -1;
            }

            game = (GameInfo)it.next();
        } while(game.gameId != gameId || game.groupId != groupId);

        return displayedGames.indexOf(game);
    }

    /**
     * Unlike findGameIndex, this does not map the ID to a group head, and indexOf gives the
     * position of the first element equal to each match.
     */
    public static List<Integer> findIndicesByGameId(int gameId) {
        ArrayList indices = new ArrayList();
        Iterator it = displayedGames.iterator();

        while(it.hasNext()) {
            GameInfo game = (GameInfo)it.next();
            if(game.gameId == gameId) {
                indices.add(Integer.valueOf(displayedGames.indexOf(game)));
            }
        }

        return indices;
    }

    /**
     * Uses the fixed configuration, so any member maps to the first configured ID whatever the
     * game list holds; for example, 1094 maps to 1177 and 1095 to 1178.
     */
    public static int resolveGroupHead(int gameId) {
        return resolveGroup(gameId, groupedIds);
    }

    /**
     * Rebuilds the groups from the current game list on every call.
     */
    public static int resolveDisplayGroupHead(int gameId) {
        return resolveGroup(gameId, buildGroups(groupedIds));
    }

    // Returns the first id of the group that contains gameId, or gameId itself.
    private static int resolveGroup(int gameId, Integer[][] seeds) {
        boolean resolved = false;
        int newId = gameId;
        int groupCount = seeds.length;

        // Searches the groups in order, and the first group containing the ID wins; empty groups
        // are skipped because their inner loop never runs.
        for(int g = 0; g < groupCount; ++g) {
            Integer[] group = seeds[g];
            int idCount = group.length;

            for(int i = 0; i < idCount; ++i) {
                Integer id = group[i];
                if(gameId == id.intValue()) {
                    resolved = true;
                    newId = group[0].intValue();
                    break;
                }
            }

            if(resolved) {
                break;
            }
        }

        return newId;
    }

    private void removeDuplicates() {
        // Starts from a copy of all games and drops every group member except the first entry for
        // the head. Example: games 1055, 1094 and 1096 give the group [1055, 1177, 1094, 1096], so
        // 1055 is kept and 1094 and 1096 are removed.
        displayedGames.addAll(games);
        Integer[][] groups = buildGroups(groupedIds);
        int groupCount = groups.length;

        for(int g = 0; g < groupCount; ++g) {
            Integer[] group = groups[g];
            boolean firstOne = false;
            int idCount = group.length;

            for(int i = 0; i < idCount; ++i) {
                int id = group[i].intValue();
                Iterator it = displayedGames.iterator();

                while(it.hasNext()) {
                    GameInfo game = (GameInfo)it.next();
                    if(game.gameId == id) {
                        // firstOne spans the whole group, so after the head's first entry every
                        // later match is removed, even a second entry with the head's own ID.
                        if(firstOne) {
                            it.remove();
                        } else {
                            firstOne = true;
                        }
                    }
                }
            }
        }

    }

    // Moves the first id found in the game list to the front of each group; groups with no listed game become empty.
    private static Integer[][] buildGroups(Integer[][] seeds) {
        ArrayList extendedList = new ArrayList();
        int seedCount = seeds.length;

        for(int s = 0; s < seedCount; ++s) {
            Integer[] seed = seeds[s];
            List group = new ArrayList();
            boolean addAll = false;
            int idCount = seed.length;

            for(int i = 0; i < idCount; ++i) {
                Integer id = seed[i];
                Iterator gameIt = getGames().iterator();

                while(gameIt.hasNext()) {
                    GameInfo game = (GameInfo)gameIt.next();
                    if(game.gameId == id.intValue()) {
                        // The ID found here becomes the head, and the remaining seed IDs follow in
                        // their configured order.
                        group.add(id);
                        addAll = true;
                        break;
                    }
                }

                if(addAll) {
                    int allCount = seed.length;

                    for(int j = 0; j < allCount; ++j) {
                        Integer otherId = seed[j];
                        if(!group.contains(otherId)) {
                            group.add(otherId);
                        }
                    }
                    break;
                }
            }

            // Empty groups are still added, so the result keeps one slot for each seed group.
            extendedList.add(group);
        }

        Integer[][] arr = new Integer[extendedList.size()][];

        for(int i = 0; i < extendedList.size(); ++i) {
            Integer[] groupIds = new Integer[((List)extendedList.get(i)).size()];

            for(int j = 0; j < ((List)extendedList.get(i)).size(); ++j) {
                groupIds[j] = (Integer)((List)extendedList.get(i)).get(j);
            }

            arr[i] = groupIds;
        }

        return arr;
    }

    static {
        // Two groups are configured; the first ID of each is the head that resolveGroupHead
        // returns.
        groupedIds = new Integer[][]{{Integer.valueOf(1177), Integer.valueOf(1055), Integer.valueOf(1094), Integer.valueOf(1096)}, {Integer.valueOf(1178), Integer.valueOf(1040), Integer.valueOf(1095)}};
    }
}
