/*
 * Holds one ludo game's state as returned by every game endpoint, with players kept in playerMap
 * keyed by seat number. The helpers search that map by uid for membership or lookup, in seat order
 * 1 to 4 for the next occupied seat, or return it as a plain list. Each helper treats a null
 * playerMap as no players and returns false or null.
 */
package com.melnotia.maimai.ludo.bean;

import com.melnotia.maimai.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class LudoInfo {

    public long gameId;
    public long starterUid;
    public long roundUid;
    public int totalAmount;
    public int amount;
    public List<Integer> seats;
    public long balance;
    public long ticketBalance;
    public boolean open;
    public int state;
    public int countDown;
    public long todayIncome;
    public Map<Integer,LudoUser> playerMap;
    public LudoGameConfig config;
    public int dice;
    public boolean useTicket;


    // Seat after the given user's seat, wrapping around to seat 1
    @Nullable
    public LudoUser getNextUser(long uid){
        LudoUser next = null;
        if(playerMap != null) {
            int pos = 0;
            next:
            for (int index = 0; next == null && index < 2; index++) {
                for (int i = 1; i <= 4; i++) {
                    // Only keys 1 to 4 are looked up, so entries under any other key are never
                    // returned here.
                    LudoUser u = playerMap.get(i);
                    if (pos > 0) {
                        if (u != null) {
                            next = u;
                            break next;
                        }
                    } else if (u != null && u.uid == uid) {
                        pos = i;
                    }
                }
            }
        }
        return next;
    }

    public boolean isInGameWithMe(){
        return isInGameWithUid(UserSession.getUid());
    }

    public boolean isInGameWithUid(long uid){
        if(playerMap != null){
            for(Map.Entry<Integer,LudoUser> entry : playerMap.entrySet()){
                // Compares uid only; the first match in the map's iteration order ends the search.
                if(entry.getValue().uid == uid){
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public LudoUser getUserFromUid(long uid){
        if(playerMap != null){
            for(Map.Entry<Integer,LudoUser> entry : playerMap.entrySet()){
                if(entry.getValue().uid == uid){
                    return entry.getValue();
                }
            }
        }
        return null;
    }


    @Nullable
    public List<LudoUser> userList(){
        if(playerMap != null){
            // A fresh list in the map's iteration order, and empty when the map is empty.
            List<LudoUser> users = new ArrayList<>();
            for(Map.Entry<Integer,LudoUser> entry : playerMap.entrySet()){
                users.add(entry.getValue());
            }
            return users;
        }
        return null;
    }
}
