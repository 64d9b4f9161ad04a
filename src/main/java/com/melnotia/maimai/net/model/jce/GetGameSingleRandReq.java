/*
 * Serializable random-number request. Its only constructor sets all four fields (user id, room id,
 * type and emoji id), so no no-argument instance can be made.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GetGameSingleRandReq implements Serializable {
    public int eType;
    public int iEmojiId;
    public long lRoomId;
    public long lUid;

    public GetGameSingleRandReq(long lUid, long lRoomId, int eType, int iEmojiId) {
        this.lUid = lUid;
        this.lRoomId = lRoomId;
        this.eType = eType;
        this.iEmojiId = iEmojiId;
    }
}
