// Stand-in for the MagicIndicator library: a working replacement with only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/** The mark drawn under the titles of CommonNavigator (a View laid over the titles). */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The laid-out title views, in order; positions are read from their bounds. */
    void onPositionDataProvide(List<View> titleViews);
}
