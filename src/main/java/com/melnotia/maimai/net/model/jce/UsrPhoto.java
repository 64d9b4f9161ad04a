/*
 * One user photo, given by its id, its full url and its thumbnail.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class UsrPhoto implements Serializable {
    public long photoId;
    public String sUrl;
    public String thumbnail;
}
