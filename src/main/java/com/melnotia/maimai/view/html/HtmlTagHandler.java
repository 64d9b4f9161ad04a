/*
 * Gives Html.TagHandler a local type with no added methods.
 */
package com.melnotia.maimai.view.html;

import android.text.Html;

public interface HtmlTagHandler extends Html.TagHandler {

}
