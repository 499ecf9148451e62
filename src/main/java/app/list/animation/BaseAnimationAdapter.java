package app.list.animation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.list.animation.util.ViewAnimationHelper;

/**
 * A wrapping {@link RecyclerView.Adapter} that decorates underlying views with animations.
 * <p>
 * The constructor expects a Adapter than will be setup for Animations later on animation.
 * </p>
 * <p>
 * <p>To use this AnimationAdapter, construct it with a {@link RecyclerView.Adapter}
 * and then simply add it as usual.
 * <code>
 * BaseAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
 * listView.setAdapter(animationAdapter);
 * </code>
 * </p>
 */

public abstract class BaseAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /*
     * Reference to the wrapped adapter.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped;
    /**
     * Each animator runs for 300 ms at constant speed.
     */
    private int duration = 300;
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * Starts at -1 so the row at position 0 counts as new on the first bind.
     */
    private int lastPosition = -1;
    private boolean firstOnly = true;


    /**
     * @param wrapped wrapped adapter instance
     */
    public BaseAnimationAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Count, ids, view types and holder creation all come from the wrapped adapter, so this
     * wrapper adds no rows of its own.
     */
    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The wrapped adapter binds first, so the animation starts on a fully bound view.
        wrapped.onBindViewHolder(holder, position);
        int viewPosition = holder.getAdapterPosition();
        // With firstOnly, a row animates only if its position is beyond the highest one already
        // animated. For example, after rows 0 to 7 have animated, row 3 scrolled back into view is
        // reset instead. Without firstOnly every bind animates, and lastPosition records the
        // latest position, which may go down.
        if (!firstOnly || viewPosition > lastPosition) {
            for (Animator anim : getAnimators(holder.itemView)) {
                anim.setDuration(duration).start();
                anim.setInterpolator(interpolator);
            }
            lastPosition = viewPosition;
        } else {
            ViewAnimationHelper.reset(holder.itemView);
        }
    }


    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // The same observer is passed to this adapter and to the wrapped one.
        super.registerAdapterDataObserver(observer);
        wrapped.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        wrapped.unregisterAdapterDataObserver(observer);

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The wrapped adapter handles the holder before this one does.
        wrapped.onViewRecycled(holder);
        super.onViewRecycled(holder);
    }

    /**
     * Get animators for currentView position.
     * This method is called on each bindView
     *
     * @param view currently to animators
     * @return animator array
     */
    abstract protected Animator[] getAnimators(View view);

    /**
     * Turn on or off first only animation.
     * <p>
     * You can control here. animation applied first only.
     * turned off view element on recycled view.
     * </p>
     *
     * @param firstOnly Set to true if animation will be applied only to the first time the view is visible.
     */
    public void setFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }
}
