/*
 * Stand-in for the support library's fragment pager adapter (served only as AARs that Maven
 * leaves off the class path): a fragment for each page; instantiateItem builds a page's view
 * from its fragment for the ViewPager stand-in.
 */
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    final FragmentManager fragmentManager;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /**
     * Creates the fragment of the page, attaches it to the activity, runs its onCreate
     * and returns the view its onCreateView builds in the container (null if it builds none).
     */
    public View instantiateItem(ViewGroup container, int position) {
        // Returns the view, while the library's instantiateItem returns the fragment, which it
        // adds through a transaction.
        Fragment fragment = getItem(position);
        fragmentManager.attach(fragment);
        fragment.onCreate(null);
        return fragment.onCreateView(LayoutInflater.from(container.getContext()), container, null);
    }
}
