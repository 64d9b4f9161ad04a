// Stand-in for the banner 1.x library: only the members this app calls.
package com.youth.banner.listener;

/**
 * Told which page of the banner was tapped.
 */
public interface OnBannerListener {

    void OnBannerClick(int position);
}
