/*
 * Plain public-field data holders grouped in one class. Only GameInfo has behaviour: its
 * constructor copies fields from a GetGameList response.
 */
package sgt.utils.website.model;

import sgt.utils.website.api.GetGameList;

public class ModelRecords {
    public static class Record {
        public String name;
        public String label;
        public int id;
        public int code;
        public double rate;
    }

    public static final class Metrics {
        public double scale;
        public double total;
        public double average;
        public double maxValue;
        public double minValue;
    }

    public static class Pair {
        public int first;
        public int second;
    }

    public static class Stats {
        public int count;
        public long sum;
        public int total;
        public int max;
    }

    /**
     * MarqueeManager's voice observer keeps only items with priority 1 and shows them as title
     * followed by detail.
     */
    public static class Item {
        public int kind;
        public int level;
        public String title;
        public String detail;
        public int priority;
        public String link;
    }

    public static class Announcement {
        public String text;
    }

    public static class GameInfo {
        public String gameName; //游戏名称
        public int gameId; //游戏id
        public int groupId; //群id
        public int gameFlag; //游戏标识
        public int slotFlag; //老虎机标识
        public int version;

        /**
         * isSlotGame is stored as slotFlag, and version is always set to 1 whatever the response
         * holds.
         */
        public GameInfo(GetGameList.ResponseData gameData){
            this.gameId = gameData.gameID;
            this.groupId = gameData.groupID;
            this.gameFlag = gameData.gameFlag;
            this.slotFlag = gameData.isSlotGame;
            this.gameName = gameData.gameName;
            this.version = 1;
        }
    }

}
