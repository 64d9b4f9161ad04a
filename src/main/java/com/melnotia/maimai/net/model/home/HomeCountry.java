/*
 * Country entry whose equality and hashing depend only on its country code.
 */
package com.melnotia.maimai.net.model.home;

import android.text.TextUtils;

import java.io.Serializable;

public class HomeCountry implements Serializable {
    public String countryCode;// "MY"
    public String name;//国家文案，
    public String icon;//国家icon，

    public HomeCountry(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof HomeCountry) {
            // TextUtils.equals also treats two null codes as equal; anything else falls back to
            // identity.
            if (TextUtils.equals(((HomeCountry) o).countryCode, countryCode)) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0, matching the null case in equals.
        return countryCode == null ? 0 : countryCode.hashCode();
    }
}
