/*
 * An AdapterView that turns every adapter item into a child at once and places the children end to
 * end, using the view's scroll offset for sideways movement. The same child set serves measuring,
 * layout, scroll limits and tap hit-testing. A DataSetObserver rebuilds the children whenever the
 * data changes. Touch handling runs through one tracker that both intercept and touch paths call,
 * so a gesture stays with the children until it moves past the touch slop and then belongs to the
 * row.
 */
package views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views laid out left to right at the row's height. A drag scrolls the row
 * sideways; a tap on an item calls the item click listener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Distance in pixels a finger must move from its down point before the touch counts as a drag.
     */
    private final int touchSlop;
    /**
     * downX anchors the slop test; lastX is the previous event's x, used for incremental
     * scrolling.
     */
    private float downX, lastX;
    private boolean dragging;

    /**
     * Any change or invalidation rebuilds every child and resets the scroll to the start.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so it can no longer trigger a rebuild after being
        // replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Runs even for a null adapter, which empties the row.
        fillViews();
    }

    /** Makes one child per adapter item. */
    private void fillViews() {
        // The in-layout variants avoid a layout request for each removed or added child; one
        // request is made at the end.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView means each item view is built fresh, with no reuse of old
                // children.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Default: width from the child's content, height filling the row.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Children are indexed in adapter order, so child index i is always adapter
                // position i.
                addViewInLayout(child, i, params, true);
            }
        }
        // Old offsets could exceed the new content, so scrolling starts over at zero.
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child gets exactly the row's inner height: a 100 px row with 8 px top and bottom
        // padding gives 84 px children.
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            // Only an explicit pixel width is enforced. WRAP_CONTENT and MATCH_PARENT are negative
            // constants, so both measure unbounded, at the child's natural width.
            child.measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are laid out at the top padding with no gaps, each at its measured width,
            // continuing past the right edge when the content is wider than the row.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    /** How far the row can scroll: its content beyond its width. */
    private int maxScroll() {
        // Uses laid-out widths, so it reads 0 before the first layout. Three 200 px children in a
        // 400 px row with no padding give 600 − 400 = 200.
        int content = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            content += getChildAt(i).getWidth();
        }
        return Math.max(0, content - getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns true once the slop is passed, which takes the rest of the gesture away from the
        // children. Before that, taps still reach them.
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below keeps MOVE and UP events coming to this view after a DOWN that no
        // child took.
        track(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragging) {
            // Adds the scroll offset to get content coordinates. With scrollX 150, a tap at x 60
            // hits 210, which falls in a child spanning 200–400, so index 1 is clicked.
            int x = (int) event.getX() + getScrollX();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight()) {
                    performItemClick(child, i, adapter.getItemId(i));
                    break;
                }
            }
        }
        // Claims every event, even a tap on empty space or with a null adapter; with no children
        // the hit loop just does nothing.
        return true;
    }

    /**
     * Follows a drag and scrolls the row with it. Returns whether the touch has become a drag.
     */
    private boolean track(MotionEvent event) {
        // Only DOWN and MOVE change state. UP and CANCEL leave dragging as it was, so onTouchEvent
        // can still tell a tap from the end of a drag.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, dragging stays true until the next DOWN, even if the finger comes back
                // inside the slop.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger left (x falling) increases the scroll. Because lastX
                    // follows every MOVE, including those before the drag started, the first drag
                    // step scrolls only since the previous event, not the whole distance from the
                    // down point.
                    int scroll = getScrollX() + (int) (lastX - event.getX());
                    // Clamped to [0, maxScroll()], so the row never shows space before its first
                    // child or after its last.
                    scrollTo(Math.max(0, Math.min(maxScroll(), scroll)), 0);
                }
                lastX = event.getX();
                break;
        }
        return dragging;
    }
}
