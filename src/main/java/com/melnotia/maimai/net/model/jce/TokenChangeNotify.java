/*
 * Carries a token, its provider and a message key for one room id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class TokenChangeNotify implements Serializable {
    public String messageKey;
    public String provider;
    public long roomId;
    public String token;
}
