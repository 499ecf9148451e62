/*
 * A static helper that sets a row view's alpha and both scale factors back to 1, undoing what an
 * animation left on it; the class cannot be instantiated.
 */
package app.list.animation.util;

import android.view.View;

/**
 * Puts a row back to its resting state: fully opaque and at full size on both axes, which are the
 * values the animation adapters start from alphaFrom / scaleFrom and end at.
 */
public final class ViewAnimationHelper {

    private ViewAnimationHelper() {
    }

    /**
     * Resets what the animation adapters change on a row.
     *
     * @param view row view to reset
     */
    public static void reset(View view) {
        view.setAlpha(1);
        view.setScaleY(1);
        view.setScaleX(1);
    }
}
