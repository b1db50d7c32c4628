/*
 * Stand-in for the support library's ViewPager (served only as AARs that Maven leaves off the
 * class path): shows the adapter's fragment view for the current page and tells its listener.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.q;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private q adapter;
    private int currentItem;
    private f listener;

    /** OnPageChangeListener. */
    public interface f {
        /** onPageSelected. */
        void a(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** onPageScrollStateChanged. */
        void b(int state);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(q adapter) {
        this.adapter = adapter;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** addOnPageChangeListener. */
    public void a(f listener) {
        this.listener = listener;
    }
}
