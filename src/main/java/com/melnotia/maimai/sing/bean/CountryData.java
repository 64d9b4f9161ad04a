/*
 * A song category whose identity is countryCode alone; name is only its display text.
 */
package com.melnotia.maimai.sing.bean;

import java.io.Serializable;

/**
 * A song category (country) an uploaded song can be filed under.
 */
public class CountryData implements Serializable {
    public String countryCode;
    public String name;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CountryData) {
            String other = ((CountryData) obj).countryCode;
            // Two null codes are equal; name never takes part.
            return countryCode == null ? other == null : countryCode.equals(other);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return countryCode == null ? 0 : countryCode.hashCode();
    }

    @Override
    public String toString() {
        // toString supplies the text shown for the object; a null name shows as empty.
        return name == null ? "" : name;
    }
}
