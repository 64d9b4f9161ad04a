// Stand-in for the MagicIndicator library: only the members this app calls.
package net.lucode.hackware.magicindicator.u2bb;

/**
 * What a MagicIndicator shows, under the shrunk name the app uses: it follows the pager's scroll
 * and selection.
 */
public interface u2bb_2 {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
