/*
 * Stand-in for the page-indicator library's view (served by no registry), written from this app's
 * callers: setViewPager plus what View gives. One dot per page of the pager, the current page
 * filled, following the pager as it pages or gets another adapter.
 */
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.rgb(0xB7, 0x1C, 0x1C));
        unselectedPaint.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        pager.addOnAdapterChangeListener((p, oldAdapter, newAdapter) -> {
            if (oldAdapter != null) {
                oldAdapter.unregisterDataSetObserver(observer);
            }
            watch(newAdapter);
            invalidate();
        });
        watch(pager.getAdapter());
        invalidate();
    }

    private void watch(PagerAdapter adapter) {
        if (adapter != null) {
            try {
                adapter.registerDataSetObserver(observer);
            } catch (IllegalStateException alreadyWatched) {
                // the same adapter set again keeps its observer
            }
        }
    }

    /** The number of dots: the pages of the pager's adapter. */
    public int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    /** The filled dot: the pager's current page. */
    public int getSelection() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float radius = 4 * getResources().getDisplayMetrics().density;
        float step = radius * 4;
        float start = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * step, getHeight() / 2f, radius, i == getSelection() ? selectedPaint : unselectedPaint);
        }
    }
}
