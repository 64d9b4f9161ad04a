package com.melnotia.maimai.sing.bean;

import java.util.List;

/**
 * One page of the song catalogue, with the list of countries (tabs).
 */
public class SingCountryData {
    public List<SingCountry> countryList;
    public List<SingSong> songList;
}
