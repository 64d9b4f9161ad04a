package com.melnotia.maimai.net.model.video;

import java.io.Serializable;

public class YoutubeSearchData implements Serializable {
}
