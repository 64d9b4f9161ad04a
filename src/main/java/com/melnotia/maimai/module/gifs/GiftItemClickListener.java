/*
 * Callback with the same signature as AdapterView's item-click handler: parent, view, position,
 * id.
 */
package com.melnotia.maimai.module.gifs;

import android.view.View;
import android.widget.AdapterView;

public interface GiftItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
