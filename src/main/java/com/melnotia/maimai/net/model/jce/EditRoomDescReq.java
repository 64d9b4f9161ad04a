/*
 * Serializable request carrying a room id, a UserId and string fields for name, notice, content
 * and cover URL.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EditRoomDescReq implements Serializable {
    public String content;
    public long lRoomId;
    public String sCoverUrl;
    public String sName;
    public String sNotice;
    public UserId tId;
}
