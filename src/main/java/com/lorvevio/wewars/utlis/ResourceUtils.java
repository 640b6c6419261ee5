/*
 * Translates small game codes into Android resource ids through fixed if-chains: rank and level
 * badges, training-game borders, sign-in day view ids, decoration icons, emoji caption strings and
 * quick-chat colours. Each method is a static lookup with no shared state, so they can be called
 * in any order. Every method returns 0 for a code outside its table, so callers must check for 0
 * before handing the result to a resource or view lookup.
 */
package com.lorvevio.wewars.utlis;

import com.lorvevio.wewars.R;

public class ResourceUtils {

    /**
     * Only ranks 1 to 3 have an icon; any other rank, including 0 or 4, returns 0.
     */
    public static int getRankIcon(int rank) {
        if (rank == 1) {
            return R.drawable.rank_1;
        } else if (rank == 2) {
            return R.drawable.rank_2;
        } else if (rank == 3) {
            return R.drawable.rank_3;
        }
        return 0;
    }

    /**
     * isActive chooses between the plain set and the set with the _u suffix, and levels 1 to 5 map
     * one to one, so level 3 inactive gives lv3_u. A level outside 1 to 5 returns 0 in either
     * branch.
     */
    public static int getLevelIcon(boolean isActive, int level) {
        if (isActive) {
            if (level == 1) {
                return R.drawable.lv1;
            } else if (level == 2) {
                return R.drawable.lv2;
            } else if (level == 3) {
                return R.drawable.lv3;
            } else if (level == 4) {
                return R.drawable.lv4;
            } else if (level == 5) {
                return R.drawable.lv5;
            }
        } else {
            if (level == 1) {
                return R.drawable.lv1_u;
            } else if (level == 2) {
                return R.drawable.lv2_u;
            } else if (level == 3) {
                return R.drawable.lv3_u;
            } else if (level == 4) {
                return R.drawable.lv4_u;
            } else if (level == 5) {
                return R.drawable.lv5_u;
            }
        }
        return 0;
    }

    /**
     * Levels 1 to 5 pick borders 1 to 5; other levels give 0.
     */
    public static int getTrainGameBorder(int level) {
        if (level == 1) {
            return R.drawable.train_game_border_1;
        } else if (level == 2) {
            return R.drawable.train_game_border_2;
        } else if (level == 3) {
            return R.drawable.train_game_border_3;
        } else if (level == 4) {
            return R.drawable.train_game_border_4;
        } else if (level == 5) {
            return R.drawable.train_game_border_5;
        }
        return 0;
    }

    /**
     * Returns a view id from R.id, not a drawable, so the result is for finding one of seven day
     * cells in a layout; day must be 1 to 7.
     */
    public static int getSignDayId(int day) {
        if (day == 1) {
            return R.id.item_sign_day_1;
        } else if (day == 2) {
            return R.id.item_sign_day_2;
        } else if (day == 3) {
            return R.id.item_sign_day_3;
        } else if (day == 4) {
            return R.id.item_sign_day_4;
        } else if (day == 5) {
            return R.id.item_sign_day_5;
        } else if (day == 6) {
            return R.id.item_sign_day_6;
        } else if (day == 7) {
            return R.id.item_sign_day_7;
        }
        return 0;
    }

    /**
     * Decoration ids run from 100 to 108 and map to icon number id minus 99, e.g. 104 gives
     * icon_decorate_5.
     */
    public static int getDecorateIcon(int decorateId) {
        if (decorateId == 100) {
            return R.drawable.icon_decorate_1;
        } else if (decorateId == 101) {
            return R.drawable.icon_decorate_2;
        } else if (decorateId == 102) {
            return R.drawable.icon_decorate_3;
        } else if (decorateId == 103) {
            return R.drawable.icon_decorate_4;
        } else if (decorateId == 104) {
            return R.drawable.icon_decorate_5;
        } else if (decorateId == 105) {
            return R.drawable.icon_decorate_6;
        } else if (decorateId == 106) {
            return R.drawable.icon_decorate_7;
        } else if (decorateId == 107) {
            return R.drawable.icon_decorate_8;
        } else if (decorateId == 108) {
            return R.drawable.icon_decorate_9;
        }
        return 0;
    }

    /**
     * Covers codes 100 to 105 with captions 1 to 6 (code minus 99); codes 106 to 108 fall through
     * to 0 here.
     */
    public static int getChatEmojiContent(int result) {
        if (result == 100) {
            return R.string.chat_emoji_show_layer_content_1;
        } else if (result == 101) {
            return R.string.chat_emoji_show_layer_content_2;
        } else if (result == 102) {
            return R.string.chat_emoji_show_layer_content_3;
        } else if (result == 103) {
            return R.string.chat_emoji_show_layer_content_4;
        } else if (result == 104) {
            return R.string.chat_emoji_show_layer_content_5;
        } else if (result == 105) {
            return R.string.chat_emoji_show_layer_content_6;
        }
        return 0;
    }

    /**
     * Accepts a different code set from getChatEmojiContent: 101 and 105 give the same strings as
     * there, 103 gives the content_4_2 variant, 106, 107 and 108 give captions 7, 8 and 9, and
     * 100, 102 and 104 return 0.
     */
    public static int getChatEmojiContentAlt(int result) {
        if (result == 106) {
            return R.string.chat_emoji_show_layer_content_7;
        } else if (result == 101) {
            return R.string.chat_emoji_show_layer_content_2;
        } else if (result == 107) {
            return R.string.chat_emoji_show_layer_content_8;
        } else if (result == 103) {
            return R.string.chat_emoji_show_layer_content_4_2;
        } else if (result == 108) {
            return R.string.chat_emoji_show_layer_content_9;
        } else if (result == 105) {
            return R.string.chat_emoji_show_layer_content_6;
        }
        return 0;
    }

    /**
     * Codes 100 to 108 map to colour numbers in a fixed, non-sequential order (100 to 7, 103 to 1,
     * 106 to 2 and so on). The result is a colour resource id, not a colour value.
     */
    public static int getQuickChatBgColor(int id) {
        if (id == 100) {
            return R.color.quick_chat_bg_7;
        } else if (id == 101) {
            return R.color.quick_chat_bg_6;
        } else if (id == 102) {
            return R.color.quick_chat_bg_8;
        } else if (id == 103) {
            return R.color.quick_chat_bg_1;
        } else if (id == 104) {
            return R.color.quick_chat_bg_9;
        } else if (id == 105) {
            return R.color.quick_chat_bg_3;
        } else if (id == 106) {
            return R.color.quick_chat_bg_2;
        } else if (id == 107) {
            return R.color.quick_chat_bg_4;
        } else if (id == 108) {
            return R.color.quick_chat_bg_5;
        }
        return 0;
    }
    /**
     * Uses the same code-to-number order as getQuickChatBgColor, so one code gets a matching
     * background and text pair, e.g. 105 gives bg_3 and text_3; the two tables must change
     * together.
     */
    public static int getQuickChatTextColor(int id) {
        if (id == 100) {
            return R.color.quick_chat_text_7;
        } else if (id == 101) {
            return R.color.quick_chat_text_6;
        } else if (id == 102) {
            return R.color.quick_chat_text_8;
        } else if (id == 103) {
            return R.color.quick_chat_text_1;
        } else if (id == 104) {
            return R.color.quick_chat_text_9;
        } else if (id == 105) {
            return R.color.quick_chat_text_3;
        } else if (id == 106) {
            return R.color.quick_chat_text_2;
        } else if (id == 107) {
            return R.color.quick_chat_text_4;
        } else if (id == 108) {
            return R.color.quick_chat_text_5;
        }
        return 0;
    }
}
