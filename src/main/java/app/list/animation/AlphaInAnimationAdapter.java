/*
 * Fades in each row of the wrapped adapter as it is bound, by animating its alpha from alphaFrom
 * up to 1 (fully opaque).
 */
package app.list.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Simple alpha in animation
 *
 */
public class AlphaInAnimationAdapter extends BaseAnimationAdapter {

    /**
     * Starting opacity of each row; the one-argument constructor uses 0, so rows start fully
     * transparent.
     */
    private final float alphaFrom;

    public AlphaInAnimationAdapter(RecyclerView.Adapter wrapped) {
        this(wrapped, 0);
    }

    public AlphaInAnimationAdapter(RecyclerView.Adapter wrapped, float alphaFrom) {
        super(wrapped);
        this.alphaFrom = alphaFrom;
    }

    @Override
    protected Animator[] getAnimators(View view) {
        return new Animator[]{
                (ObjectAnimator.ofFloat(view, "alpha", alphaFrom, 1)),
        };
    }

}
