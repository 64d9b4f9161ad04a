/*
 * A named FAQ category holding its list of FaqItem entries.
 */
package com.melnotia.maimai.net.model.faq;

import com.melnotia.maimai.net.model.faq.FaqItem;
import java.io.Serializable;
import java.util.List;

public class FaqCategory implements Serializable {
    public List<FaqItem> items;
    public String name;
}
