/*
 * An FAQ entry that pairs a name with a url.
 */
package com.melnotia.maimai.net.model.faq;

import java.io.Serializable;

public class FaqItem implements Serializable {
    public String name;
    public String url;
}
