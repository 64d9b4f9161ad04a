package com.melnotia.maimai.sing.bean;

import java.io.Serializable;

/**
 * A tab of the song catalogue: the songs of one country.
 */
public class SingCountry implements Serializable {
    public String countryCode;
    public String name;
}
