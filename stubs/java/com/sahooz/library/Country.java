// Stand-in for the country picker library: only the members this app calls.
package com.sahooz.library;

import java.io.Serializable;

/**
 * A country: calling code, name in the device language, English name and ISO region code.
 * Two countries are equal when their English names are.
 */
public class Country implements Serializable {
    private int code;
    private String name;
    private String en;
    private String locale;

    /** A country known only by its English name. */
    public Country(String en) {
        this.en = en;
        this.name = en;
    }

    Country(int code, String name, String en, String locale) {
        this.code = code;
        this.name = name;
        this.en = en;
        this.locale = locale;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getEn() {
        return en;
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Country)) {
            return false;
        }
        String otherEn = ((Country) other).en;
        return en == null ? otherEn == null : en.equalsIgnoreCase(otherEn);
    }

    @Override
    public int hashCode() {
        return en == null ? 0 : en.toLowerCase(java.util.Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return name != null ? name : en;
    }
}
