// Stand-in for the BGABadgeView library: a working replacement with only the members this app calls.
package cn.bingoogolapple.badgeview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** Draws a view's badge: a red dot in the corner that BadgeGravity names. */
public class BGABadgeViewHelper {
    public enum BadgeGravity {
        RightTop,
        LeftTop
    }

    private final View badgeable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BadgeGravity badgeGravity = BadgeGravity.RightTop;
    private boolean showBadge;

    public BGABadgeViewHelper(View badgeable) {
        this.badgeable = badgeable;
        paint.setColor(0xFFFF0000);
    }

    public void setBadgeGravity(BadgeGravity badgeGravity) {
        this.badgeGravity = badgeGravity;
        badgeable.invalidate();
    }

    void showCirclePointBadge() {
        showBadge = true;
        badgeable.invalidate();
    }

    void hiddenBadge() {
        showBadge = false;
        badgeable.invalidate();
    }

    void drawBadge(Canvas canvas) {
        if (!showBadge) return;
        float radius = 4 * badgeable.getResources().getDisplayMetrics().density;
        float x = badgeGravity == BadgeGravity.LeftTop ? radius : badgeable.getWidth() - radius;
        canvas.drawCircle(x + badgeable.getScrollX(), radius + badgeable.getScrollY(), radius, paint);
    }
}
