package com.melnotia.kito.share;

/**
 * What to share and where: type 1 Facebook, 3 WhatsApp, anything else the system's share sheet.
 */
public class ShareInfo {
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_WHATSAPP = 3;

    public final int type;
    public String url;
    public String cover;
    public String title;
    public String content;

    public ShareInfo(int type) {
        this.type = type;
    }
}
