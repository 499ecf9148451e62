/*
 * Linear layout manager whose smooth scrolling runs at a fixed rate per inch of screen, set by
 * millisecondsPerInch, through a LinearSmoothScroller built on each call.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Time to scroll one inch; both constructors set it to 100.
     */
    private float millisecondsPerInch;

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
        millisecondsPerInch = 100;
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        millisecondsPerInch = 100;
    }

    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 480 dpi, 100 / 480 ≈ 0.21, so 1000 pixels take about
                // 208 ms.
                return millisecondsPerInch / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the layout manager's own calculation, which tells the scroller
                // which way the target lies.
                return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
