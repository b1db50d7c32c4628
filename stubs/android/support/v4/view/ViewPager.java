/*
 * Stand-in for the support library's ViewPager (served only as AARs that Maven leaves off the
 * class path): shows the adapter's fragment view for the current page, one page at a time, moves
 * on setCurrentItem or a horizontal swipe, and tells its listener of each page change.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private FragmentStatePagerAdapter adapter;
    private int currentItem;
    private OnPageChangeListener listener;
    private float downX;

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        /**
         * Never called here, nor onPageScrollStateChanged; the library calls both as pages scroll.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        showPage();
    }

    /** Moves to the page, kept within the adapter's pages; a change is told to the listener. */
    public void setCurrentItem(int item) {
        int count = adapter == null ? 0 : adapter.getCount();
        item = Math.max(0, Math.min(item, count - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        showPage();
        if (listener != null) {
            listener.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Replaces any earlier listener; the library keeps a list and calls each one.
        this.listener = listener;
    }

    /** Shows the view the adapter's fragment builds for the current page. */
    private void showPage() {
        removeAllViews();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Only the current page is built; the library also keeps neighbouring pages built.
        View page = adapter.instantiateItem(this, currentItem);
        if (page != null) {
            addView(page);
        }
    }

    /** A horizontal swipe of more than a quarter of the width goes to the next or previous page. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 4f) {
                setCurrentItem(currentItem + (dx < 0 ? 1 : -1));
            }
        }
        return true;
    }
}
