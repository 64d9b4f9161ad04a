/*
 * Builds fixed sample game data in memory, with no network or input. createDemoInfo returns a
 * LudoInfo whose playerMap holds four users in camps 1 to 4, each with four pieces whose first
 * constructor arguments run from 0 to 15. createDemoMoveNotify returns a move notification listing
 * all sixteen pieces as one flat list. Each call builds fresh objects, so callers may change the
 * result freely.
 */
package com.melnotia.maimai.ludo.demo;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ludo.bean.LudoInfo;
import com.melnotia.maimai.ludo.bean.LudoPiece;
import com.melnotia.maimai.ludo.bean.LudoUser;
import com.melnotia.maimai.ludo.notify.LudoMoveNotify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LudoDemoFactory {

    /**
     * Reads AppState.userInfo.get() eight times, so a value must already be present there. All
     * four seats get the current user's avatar and nickname.
     */
    public static LudoInfo createDemoInfo() {
        List<LudoUser> usersList = new ArrayList<>();
        // Pieces are created with LudoPiece(a, b, c) and each user receives its own list; the
        // first arguments run 0–3 here, then 4–7, 8–11 and 12–15 for the other camps.
        List<LudoPiece> chessPieceLs1 = new ArrayList<>();
        chessPieceLs1.add(new LudoPiece(0, 1, 1));
        chessPieceLs1.add(new LudoPiece(1, 1, 3));
        chessPieceLs1.add(new LudoPiece(2, 3, 1));
        chessPieceLs1.add(new LudoPiece(3, 1, 6));
        LudoUser user1 = new LudoUser();
        user1.camp = 1;
        user1.chessList = chessPieceLs1;
        user1.avatar = AppState.userInfo.get().sAvatar;
        user1.nick = AppState.userInfo.get().sNick;
        usersList.add(user1);

        List<LudoPiece> chessPieceLs2 = new ArrayList<>();
        chessPieceLs2.add(new LudoPiece(4, 1, 10));
        chessPieceLs2.add(new LudoPiece(5, 1, 12));
        chessPieceLs2.add(new LudoPiece(6, 3, 10));
        chessPieceLs2.add(new LudoPiece(7, 5, 6));
        LudoUser user2 = new LudoUser();
        user2.camp = 2;
        user2.chessList = chessPieceLs2;
        user2.avatar = AppState.userInfo.get().sAvatar;
        user2.nick = AppState.userInfo.get().sNick;
        usersList.add(user2);

        List<LudoPiece> chessPieceLs3 = new ArrayList<>();
        chessPieceLs3.add(new LudoPiece(8, 10, 10));
        chessPieceLs3.add(new LudoPiece(9, 10, 12));
        chessPieceLs3.add(new LudoPiece(10, 12, 10));
        chessPieceLs3.add(new LudoPiece(11, 12, 12));
        LudoUser user3 = new LudoUser();
        user3.camp = 3;
        user3.chessList = chessPieceLs3;
        user3.avatar = AppState.userInfo.get().sAvatar;
        user3.nick = AppState.userInfo.get().sNick;
        usersList.add(user3);

        List<LudoPiece> chessPieceLs4 = new ArrayList<>();
        chessPieceLs4.add(new LudoPiece(12, 10, 1));
        chessPieceLs4.add(new LudoPiece(13, 10, 3));
        chessPieceLs4.add(new LudoPiece(14, 12, 1));
        chessPieceLs4.add(new LudoPiece(15, 12, 3));
        LudoUser user4 = new LudoUser();
        user4.camp = 4;
        user4.chessList = chessPieceLs4;
        user4.avatar = AppState.userInfo.get().sAvatar;
        user4.nick = AppState.userInfo.get().sNick;
        usersList.add(user4);

        // Keys the map by camp, so a repeated camp would overwrite the earlier user. Camps 1, 2, 3
        // and 4 are distinct, which yields four entries.
        LudoInfo info = new LudoInfo();
        Map<Integer, LudoUser> map = new HashMap<>();
        for (LudoUser user : usersList) {
            map.put(user.camp, user);
        }
        // Sets the state field to 2, as given.
        info.state = 2;

        info.playerMap = map;
        return info;
    }

    /**
     * Lists the same sixteen first arguments, but not in ascending order, since 9 is added after
     * 14. Some positions differ from createDemoInfo: piece 3 is (3, 3) here but (1, 6) there, and
     * piece 7 is (1, 6) here but (5, 6) there.
     */
    public static LudoMoveNotify createDemoMoveNotify() {
        LudoMoveNotify notify = new LudoMoveNotify();
        List<LudoPiece> chessList = new ArrayList<>();
        chessList.add(new LudoPiece(0, 1, 1));
        chessList.add(new LudoPiece(1, 1, 3));
        chessList.add(new LudoPiece(2, 3, 1));
        chessList.add(new LudoPiece(3, 3, 3));
        chessList.add(new LudoPiece(4, 1, 10));
        chessList.add(new LudoPiece(5, 1, 12));
        chessList.add(new LudoPiece(6, 3, 10));
        chessList.add(new LudoPiece(7, 1, 6));
        chessList.add(new LudoPiece(8, 10, 10));
        chessList.add(new LudoPiece(10, 12, 10));
        chessList.add(new LudoPiece(11, 12, 12));
        chessList.add(new LudoPiece(12, 10, 1));
        chessList.add(new LudoPiece(13, 10, 3));
        chessList.add(new LudoPiece(14, 12, 1));
        chessList.add(new LudoPiece(9, 10, 12));
        chessList.add(new LudoPiece(15, 12, 3));
        notify.chessList = chessList;
        notify.gameStep = 1;
        // Uses the wall clock, so two calls give different timestamps even though the pieces
        // match.
        notify.timestamp = System.currentTimeMillis();
        return notify;
    }

}
