package com.melnotia.maimai.net.model.faq;

import java.io.Serializable;

/**
 * One question of a FAQ category: its title and the page (url, absolute or relative to the h5
 * host) that answers it.
 */
public class FaqItem implements Serializable {
    public long id;
    public String name;
    public String url;
}
