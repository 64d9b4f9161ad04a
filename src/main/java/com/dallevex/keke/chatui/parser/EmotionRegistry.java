/*
 * Keeps a static table from emotion names to DrawableRef entries and serves it three ways: get for
 * a lookup by name, toDrawable to load an entry's drawable at its natural size, and getAll for an
 * ordered list. getAll takes the table's values, inserts non-emoji marker entries after each group
 * of 23 emojis and after the last one, then sorts everything by order. As a result, the layout
 * comes from the order numbers and not from the map's iteration order. ChatTextFormatter calls get
 * and toDrawable for each code it finds.
 */
package com.dallevex.keke.chatui.parser;

import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import tv.master.module.im.R;

public class EmotionRegistry {
    /**
     * Public and mutable, so anything added or replaced here is seen at once by get, getAll and
     * the formatter. Keys are bare names without colons, which is the form the formatter's pattern
     * captures.
     */
    public static HashMap<String, DrawableRef> emotions;

    static {
        // Fills 105 entries. Each is keyed by its bare name, stores the colon-wrapped code inside
        // and is flagged emoji, and the orders run from 1 to 105 with no gaps. getAll's marker
        // placement depends on these orders being consecutive from 1.
        emotions = new HashMap<>();
        emotions.put("bowtie", DrawableRef.create(":bowtie:", R.drawable.emoji_bowtie, true, 1));
        emotions.put("smile", DrawableRef.create(":smile:", R.drawable.emoji_smile, true, 2));
        emotions.put("laughing", DrawableRef.create(":laughing:", R.drawable.emoji_laughing, true, 3));
        emotions.put("blush", DrawableRef.create(":blush:", R.drawable.emoji_blush, true, 4));
        emotions.put("smiley", DrawableRef.create(":smiley:", R.drawable.emoji_smiley, true, 5));
        emotions.put("relaxed", DrawableRef.create(":relaxed:", R.drawable.emoji_relaxed, true, 6));
        emotions.put("smirk", DrawableRef.create(":smirk:", R.drawable.emoji_smirk, true, 7));
        emotions.put("heart_eyes", DrawableRef.create(":heart_eyes:", R.drawable.emoji_heart_eyes, true, 8));
        emotions.put("kissing_heart", DrawableRef.create(":kissing_heart:", R.drawable.emoji_kissing_heart, true, 9));
        emotions.put("kissing_closed_eyes", DrawableRef.create(":kissing_closed_eyes:", R.drawable.emoji_kissing_closed_eyes, true, 10));
        emotions.put("flushed", DrawableRef.create(":flushed:", R.drawable.emoji_flushed, true, 11));
        emotions.put("relieved", DrawableRef.create(":relieved:", R.drawable.emoji_relieved, true, 12));
        emotions.put("grin", DrawableRef.create(":grin:", R.drawable.emoji_grin, true, 13));
        emotions.put("wink", DrawableRef.create(":wink:", R.drawable.emoji_wink, true, 14));
        emotions.put("wink2", DrawableRef.create(":wink2:", R.drawable.emoji_wink2, true, 15));
        emotions.put("stuck_out_tongue_closed_eyes", DrawableRef.create(":stuck_out_tongue_closed_eyes:", R.drawable.emoji_stuck_out_tongue_closed_eyes, true, 16));
        emotions.put("grinning", DrawableRef.create(":grinning:", R.drawable.emoji_grinning, true, 17));
        emotions.put("kissing", DrawableRef.create(":kissing:", R.drawable.emoji_kissing, true, 18));
        emotions.put("kissing_smiling_eyes", DrawableRef.create(":kissing_smiling_eyes:", R.drawable.emoji_kissing_smiling_eyes, true, 19));
        emotions.put("stuck_out_tongue", DrawableRef.create(":stuck_out_tongue:", R.drawable.emoji_stuck_out_tongue, true, 20));
        emotions.put("sleeping", DrawableRef.create(":sleeping:", R.drawable.emoji_sleeping, true, 21));
        emotions.put("worried", DrawableRef.create(":worried:", R.drawable.emoji_worried, true, 22));
        emotions.put("frowning", DrawableRef.create(":frowning:", R.drawable.emoji_frowning, true, 23));
        emotions.put("anguished", DrawableRef.create(":anguished:", R.drawable.emoji_anguished, true, 24));
        emotions.put("open_mouth", DrawableRef.create(":open_mouth:", R.drawable.emoji_open_mouth, true, 25));
        emotions.put("grimacing", DrawableRef.create(":grimacing:", R.drawable.emoji_grimacing, true, 26));
        emotions.put("confused", DrawableRef.create(":confused:", R.drawable.emoji_confused, true, 27));
        emotions.put("hushed", DrawableRef.create(":hushed:", R.drawable.emoji_hushed, true, 28));
        emotions.put("expressionless", DrawableRef.create(":expressionless:", R.drawable.emoji_expressionless, true, 29));
        emotions.put("unamused", DrawableRef.create(":unamused:", R.drawable.emoji_unamused, true, 30));
        emotions.put("sweat_smile", DrawableRef.create(":sweat_smile:", R.drawable.emoji_sweat_smile, true, 31));
        emotions.put("sweat", DrawableRef.create(":sweat:", R.drawable.emoji_sweat, true, 32));
        emotions.put("weary", DrawableRef.create(":weary:", R.drawable.emoji_weary, true, 33));
        emotions.put("pensive", DrawableRef.create(":pensive:", R.drawable.emoji_pensive, true, 34));
        emotions.put("disappointed", DrawableRef.create(":disappointed:", R.drawable.emoji_disappointed, true, 35));
        emotions.put("confounded", DrawableRef.create(":confounded:", R.drawable.emoji_confounded, true, 36));
        emotions.put("fearful", DrawableRef.create(":fearful:", R.drawable.emoji_fearful, true, 37));
        emotions.put("cold_sweat", DrawableRef.create(":cold_sweat:", R.drawable.emoji_cold_sweat, true, 38));
        emotions.put("persevere", DrawableRef.create(":persevere:", R.drawable.emoji_persevere, true, 39));
        emotions.put("cry", DrawableRef.create(":cry:", R.drawable.emoji_cry, true, 40));
        emotions.put("sob", DrawableRef.create(":sob:", R.drawable.emoji_sob, true, 41));
        emotions.put("joy", DrawableRef.create(":joy:", R.drawable.emoji_joy, true, 42));
        emotions.put("astonished", DrawableRef.create(":astonished:", R.drawable.emoji_astonished, true, 43));
        emotions.put("scream", DrawableRef.create(":scream:", R.drawable.emoji_scream, true, 44));
        emotions.put("neckbeard", DrawableRef.create(":neckbeard:", R.drawable.emoji_neckbeard, true, 45));
        emotions.put("tired_face", DrawableRef.create(":tired_face:", R.drawable.emoji_tired_face, true, 46));
        emotions.put("angry", DrawableRef.create(":angry:", R.drawable.emoji_angry, true, 47));
        emotions.put("rage", DrawableRef.create(":rage:", R.drawable.emoji_rage, true, 48));
        emotions.put("triumph", DrawableRef.create(":triumph:", R.drawable.emoji_triumph, true, 49));
        emotions.put("sleepy", DrawableRef.create(":sleepy:", R.drawable.emoji_sleepy, true, 50));
        emotions.put("yum", DrawableRef.create(":yum:", R.drawable.emoji_yum, true, 51));
        emotions.put("mask", DrawableRef.create(":mask:", R.drawable.emoji_mask, true, 52));
        emotions.put("sunglasses", DrawableRef.create(":sunglasses:", R.drawable.emoji_sunglasses, true, 53));
        emotions.put("dizzy_face", DrawableRef.create(":dizzy_face:", R.drawable.emoji_dizzy_face, true, 54));
        emotions.put("imp", DrawableRef.create(":imp:", R.drawable.emoji_imp, true, 55));
        emotions.put("smiling_imp", DrawableRef.create(":smiling_imp:", R.drawable.emoji_smiling_imp, true, 56));
        emotions.put("neutral_face", DrawableRef.create(":neutral_face:", R.drawable.emoji_neutral_face, true, 57));
        emotions.put("no_mouth", DrawableRef.create(":no_mouth:", R.drawable.emoji_no_mouth, true, 58));
        emotions.put("innocent", DrawableRef.create(":innocent:", R.drawable.emoji_innocent, true, 59));
        emotions.put("alien", DrawableRef.create(":alien:", R.drawable.emoji_alien, true, 60));
        emotions.put("yellow_heart", DrawableRef.create(":yellow_heart:", R.drawable.emoji_yellow_heart, true, 61));
        emotions.put("blue_heart", DrawableRef.create(":blue_heart:", R.drawable.emoji_blue_heart, true, 62));
        emotions.put("purple_heart", DrawableRef.create(":purple_heart:", R.drawable.emoji_purple_heart, true, 63));
        emotions.put("heart", DrawableRef.create(":heart:", R.drawable.emoji_heart, true, 64));
        emotions.put("green_heart", DrawableRef.create(":green_heart:", R.drawable.emoji_green_heart, true, 65));
        emotions.put("broken_heart", DrawableRef.create(":broken_heart:", R.drawable.emoji_broken_heart, true, 66));
        emotions.put("heartbeat", DrawableRef.create(":heartbeat:", R.drawable.emoji_heartbeat, true, 67));
        emotions.put("heartpulse", DrawableRef.create(":heartpulse:", R.drawable.emoji_heartpulse, true, 68));
        emotions.put("two_hearts", DrawableRef.create(":two_hearts:", R.drawable.emoji_two_hearts, true, 69));
        emotions.put("revolving_hearts", DrawableRef.create(":revolving_hearts:", R.drawable.emoji_revolving_hearts, true, 70));
        emotions.put("cupid", DrawableRef.create(":cupid:", R.drawable.emoji_cupid, true, 71));
        emotions.put("sparkling_heart", DrawableRef.create(":sparkling_heart:", R.drawable.emoji_sparkling_heart, true, 72));
        emotions.put("boom", DrawableRef.create(":boom:", R.drawable.emoji_boom, true, 73));
        emotions.put("exclamation", DrawableRef.create(":exclamation:", R.drawable.emoji_exclamation, true, 74));
        emotions.put("question", DrawableRef.create(":question:", R.drawable.emoji_question, true, 75));
        emotions.put("zzz", DrawableRef.create(":zzz:", R.drawable.emoji_zzz, true, 76));
        emotions.put("notes", DrawableRef.create(":notes:", R.drawable.emoji_notes, true, 77));
        emotions.put("musical_note", DrawableRef.create(":musical_note:", R.drawable.emoji_musical_note, true, 78));
        emotions.put("fire", DrawableRef.create(":fire:", R.drawable.emoji_fire, true, 79));
        emotions.put("shit", DrawableRef.create(":shit:", R.drawable.emoji_shit, true, 80));
        emotions.put("thumbsup", DrawableRef.create(":thumbsup:", R.drawable.emoji_thumbsup, true, 81));
        emotions.put("thumbsdown", DrawableRef.create(":thumbsdown:", R.drawable.emoji_thumbsdown, true, 82));
        emotions.put("ok_hand", DrawableRef.create(":ok_hand:", R.drawable.emoji_ok_hand, true, 83));
        emotions.put("punch", DrawableRef.create(":punch:", R.drawable.emoji_punch, true, 84));
        emotions.put("fist", DrawableRef.create(":fist:", R.drawable.emoji_fist, true, 85));
        emotions.put("v", DrawableRef.create(":v:", R.drawable.emoji_v, true, 86));
        emotions.put("wave", DrawableRef.create(":wave:", R.drawable.emoji_wave, true, 87));
        emotions.put("hand", DrawableRef.create(":hand:", R.drawable.emoji_hand, true, 88));
        emotions.put("open_hands", DrawableRef.create(":open_hands:", R.drawable.emoji_open_hands, true, 89));
        emotions.put("point_up", DrawableRef.create(":point_up:", R.drawable.emoji_point_up, true, 90));
        emotions.put("point_down", DrawableRef.create(":point_down:", R.drawable.emoji_point_down, true, 91));
        emotions.put("point_left", DrawableRef.create(":point_left:", R.drawable.emoji_point_left, true, 92));
        emotions.put("point_right", DrawableRef.create(":point_right:", R.drawable.emoji_point_right, true, 93));
        emotions.put("raised_hands", DrawableRef.create(":raised_hands:", R.drawable.emoji_raised_hands, true, 94));
        emotions.put("pray", DrawableRef.create(":pray:", R.drawable.emoji_pray, true, 95));
        emotions.put("point_up_2", DrawableRef.create(":point_up_2:", R.drawable.emoji_point_up_2, true, 96));
        emotions.put("clap", DrawableRef.create(":clap:", R.drawable.emoji_clap, true, 97));
        emotions.put("muscle", DrawableRef.create(":muscle:", R.drawable.emoji_muscle, true, 98));
        emotions.put("metal", DrawableRef.create(":metal:", R.drawable.emoji_metal, true, 99));
        emotions.put("walking", DrawableRef.create(":walking:", R.drawable.emoji_walking, true, 100));
        emotions.put("running", DrawableRef.create(":running:", R.drawable.emoji_running, true, 101));
        emotions.put("couple", DrawableRef.create(":couple:", R.drawable.emoji_couple, true, 102));
        emotions.put("family", DrawableRef.create(":family:", R.drawable.emoji_family, true, 103));
        emotions.put("lips", DrawableRef.create(":lips:", R.drawable.emoji_lips, true, 104));
        emotions.put("kiss", DrawableRef.create(":kiss:", R.drawable.emoji_kiss, true, 105));
    }

    /**
     * Fetches the drawable from the application's Resources on each call and sets its bounds to
     * the intrinsic size, so a caller that draws it without resizing gets its natural size.
     * ChatTextFormatter overwrites these bounds with a fixed square.
     */
    public static Drawable toDrawable(DrawableRef ref) {
        // Throws Resources.NotFoundException for an id that has no resource.
        Drawable dra = Utils.getApp().getResources().getDrawable(ref.resId);
        dra.setBounds(0, 0, dra.getIntrinsicWidth(), dra.getIntrinsicHeight());
        return dra;
    }

    /**
     * An exact, case-sensitive map lookup by bare name. 'smile' finds the entry, while ':smile:'
     * and 'Smile' return null, which callers treat as not an emotion.
     */
    public static DrawableRef get(String name) {
        return emotions.get(name);
    }

    /**
     * Builds a new list on each call. The emoji entries in it are the map's own objects, not
     * copies, so changing a field on one changes the registry; the marker entries are created
     * anew. With the current 105 emojis the result holds 110 entries.
     */
    public static ArrayList<DrawableRef> getAll() {
        ArrayList<DrawableRef> list = new ArrayList<DrawableRef>();
        // HashMap iteration order is unspecified, so index says nothing about which emoji is being
        // visited. It only counts positions, and the later sort by order decides the final layout.
        Iterator<DrawableRef> itFlag = emotions.values().iterator();
        int index = 0;
        // gi counts the markers added by the every-23 branch; the final marker uses it to place
        // itself past them.
        int gi = 0;
        int gSize = emotions.size();
        while (itFlag.hasNext()) {
            list.add(itFlag.next());
            // a non-emoji entry is added at every 23rd index and after the last emoji
            if (index != 0 && index % 23 == 0) {
                // The marker takes order index+1, which equals the order of the 24th, 47th, 70th
                // or 93rd emoji. After sorting it therefore sits just before that emoji, right
                // after the 23rd, 46th, 69th or 92nd.
                int order = index + 1;
                gi++;
                // The code is built from the order, for example '[(-24)]' for order 24, and every
                // marker shares the goi drawable.
                list.add(DrawableRef.create("[(-" + order + ")]", R.drawable.goi, false, order));
            } else if (index == gSize - 1) {
                // With 105 entries, index is 104 and gi is 4, so the order is 108. That is above
                // every emoji order, which puts this marker last in the list.
                int order = index + gi;
                list.add(DrawableRef.create("[(-" + order + ")]", R.drawable.goi, false, order));
            }
            index++;
        }

        // Sorts ascending by order. Because markers took orders equal to or above real emoji
        // orders, the list reads 23 emojis then a marker, repeated, ending with the last 13 emojis
        // (orders 93 to 105) and then the marker with order 108.
        Collections.sort(list, new Comparator<DrawableRef>() {

            @Override
            public int compare(DrawableRef lhs, DrawableRef rhs) {
                if (lhs.order > rhs.order) {
                    return 1;
                } else if (lhs.order < rhs.order) {
                    return -1;
                } else {
                    // When orders are equal, the emoji entry sorts after the other one. So the
                    // marker with order 24 comes before anguished, the emoji with order 24, and
                    // right after frowning, which has order 23.
                    if (lhs.emoji) {
                        return 1;
                    } else if (rhs.emoji) {
                        return -1;
                    } else {
                        // Two non-emoji entries with the same order compare as equal; each marker
                        // here gets a distinct order (24, 47, 70, 93 and 108).
                        return 0;
                    }
                }
            }
        });

        return list;
    }
}
