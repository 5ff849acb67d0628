// Stand-in for the GuideView library (com.binioter.guideview): a working replacement with only the members this app calls.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view shown next to the highlighted target. getAnchor: 1 left of, 2 above, 3 right of,
 * 4 below, 5 over the target. getFitPosition: 16 aligned to the target's start, 32 to its end,
 * 48 centred on it. The offsets are in dp.
 */
public interface Component {
    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
