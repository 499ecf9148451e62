/*
 * Grows each row of the wrapped adapter from scaleFrom to full size as it is bound, scaling X and
 * Y by the same factor.
 */
package app.list.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Simple scale in animation
 *
 */
public class ScaleInAnimationAdapter extends BaseAnimationAdapter {

    /**
     * Starting scale factor; the one-argument constructor uses 0.5, so a row starts at half its
     * width and height.
     */
    private final float scaleFrom;

    public ScaleInAnimationAdapter(RecyclerView.Adapter wrapped) {
        this(wrapped, 0.5f);
    }

    public ScaleInAnimationAdapter(RecyclerView.Adapter wrapped, float scaleFrom) {
        super(wrapped);
        this.scaleFrom = scaleFrom;
    }

    @Override
    protected Animator[] getAnimators(View view) {
        // The base class starts each animator in turn on the same view, so both axes scale
        // together.
        return new ObjectAnimator[]{
                ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, 1),
                ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, 1)
        };
    }

}
