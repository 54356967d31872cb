/*
 * Maps a game ID to the drawable resource for its game box picture: a colored image when the game
 * is enabled, and a _gray variant otherwise. Both switch statements list the same IDs in the same
 * order, so adding or changing a game means editing both. IDs 1094 and 1177 share the baccarat
 * images, and any ID not listed also falls back to the baccarat picture.
 */
package com.cydetro.prime.util;

import com.cydetro.prime.R;

public class GameBoxIcons {
    public GameBoxIcons() {
    }

    /**
     * Always returns a resource ID, because every path ends in a return and baccarat is the
     * default.
     */
    public static int getGameBoxIcon(int gameID, boolean isEnabled) {
        if (isEnabled) {
            switch (gameID) {
                case 1048:
                    return R.drawable.game_box_screen_super8ways_bonus_spin;
                case 1068:
                    return R.drawable.game_box_screen_luckydolphin;
                case 1069:
                    return R.drawable.game_box_screen_godofwealth;
                case 1071:
                    return R.drawable.game_box_screen_party88;
                // 1094 and 1177 both show baccarat; GameListManager also places them in one
                // display group.
                case 1094:
                case 1177:
                    return R.drawable.game_box_screen_baccarat;
                case 1113:
                    return R.drawable.game_box_screen_sango;
                case 1117:
                    return R.drawable.game_box_screen_fruit_planet;
                case 1119:
                    return R.drawable.game_box_screen_animalmafia;
                case 1122:
                    return R.drawable.game_box_screen_cowboy;
                case 1136:
                    return R.drawable.game_box_screen_egyptian_dynasty;
                // This case and 1171 use drawables without the game_box_screen_ prefix, and the
                // gray switch uses the same names with _gray added.
                case 1168:
                    return R.drawable.game_box_destiny_gragon;
                case 1171:
                    return R.drawable.game_third_prince;
                case 1183:
                    return R.drawable.game_box_screen_fighting_master;
                case 1192:
                    return R.drawable.game_box_screen_little_witch;
                case 1205:
                    return R.drawable.game_box_screen_icequeen;
                case 1218:
                    return R.drawable.game_box_screen_fongshen;
                case 1229:
                    return R.drawable.game_box_screen_fortune_lucky;
                // Unknown IDs, including 0 or negative ones, show baccarat instead of failing; for
                // example, 9999 gives game_box_screen_baccarat.
                default:
                    return R.drawable.game_box_screen_baccarat;
            }
        }
        // Disabled games reach this switch, and each entry must mirror its enabled counterpart
        // above with the gray resource.
        switch (gameID) {
            case 1048:
                return R.drawable.game_box_screen_super8ways_bonus_spin_gray;
            case 1068:
                return R.drawable.game_box_screen_luckydolphin_gray;
            case 1069:
                return R.drawable.game_box_screen_godofwealth_gray;
            case 1071:
                return R.drawable.game_box_screen_party88_gray;
            case 1094:
            case 1177:
                return R.drawable.game_box_screen_baccarat_gray;
            case 1113:
                return R.drawable.game_box_screen_sango_gray;
            case 1117:
                return R.drawable.game_box_screen_fruit_planet_gray;
            case 1119:
                return R.drawable.game_box_screen_animalmafia_gray;
            case 1122:
                return R.drawable.game_box_screen_cowboy_gray;
            case 1136:
                return R.drawable.game_box_screen_egyptian_dynasty_gray;
            case 1168:
                return R.drawable.game_box_destiny_gragon_gray;
            case 1171:
                return R.drawable.game_third_prince_gray;
            case 1183:
                return R.drawable.game_box_screen_fighting_master_gray;
            case 1192:
                return R.drawable.game_box_screen_little_witch_gray;
            case 1205:
                return R.drawable.game_box_screen_icequeen_gray;
            case 1218:
                return R.drawable.game_box_screen_fongshen_gray;
            case 1229:
                return R.drawable.game_box_screen_fortune_lucky_gray;
            default:
                return R.drawable.game_box_screen_baccarat_gray;
        }
    }
}
