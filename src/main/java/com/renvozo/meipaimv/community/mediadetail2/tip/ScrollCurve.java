/*
 * Maps progress from 0 to 1 to a triangular pixel offset that rises linearly from 0 to 30dp at
 * 0.85 and falls linearly back to 0 at 1.
 */
package com.renvozo.meipaimv.community.mediadetail2.tip;

import com.renvozo.library.util.display.DisplayUtils;

class ScrollCurve {
    private final float slopeBelow;
    private final float slopeAbove;
    private final float offsetAbove;
    private final float threshold;

    ScrollCurve() {
        this.threshold = 0.85f;

        int maxOffset = DisplayUtils.dpToPx(30f);
        slopeBelow = maxOffset / threshold;
        slopeAbove = maxOffset / (threshold - 1);
        offsetAbove = -slopeAbove;
    }

    int computeOffset(float value) {
        if (value < threshold) {
            return (int) (slopeBelow * value);
        } else {
            // With a 90 px peak, slopeAbove is 90 / -0.15 = -600: 0.85 gives about 90, 0.925 gives
            // 45, and 1 gives 0, truncated toward zero.
            float y = slopeAbove * value + offsetAbove;
            return ( int ) y;
        }
    }
}
