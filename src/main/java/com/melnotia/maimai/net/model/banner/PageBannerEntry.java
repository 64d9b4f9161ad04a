/*
 * Wraps the list of PageBannerItem banners of one page.
 */
package com.melnotia.maimai.net.model.banner;

import java.io.Serializable;
import java.util.List;

public class PageBannerEntry implements Serializable {
    public List<PageBannerItem> bannerList;
}
