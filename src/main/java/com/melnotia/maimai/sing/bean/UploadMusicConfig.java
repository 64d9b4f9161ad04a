package com.melnotia.maimai.sing.bean;

import java.util.List;

/**
 * Whether this user may upload a song (and if not, the message why), and the categories to file it
 * under.
 */
public class UploadMusicConfig {
    public boolean canUpload;
    public String message;
    public List<CountryData> countryList;
}
