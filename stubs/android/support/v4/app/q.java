/*
 * Stand-in for the support library's fragment pager adapter (served only as AARs that Maven
 * leaves off the class path): a fragment for each page; instantiateItem builds a page's view
 * from its fragment for the ViewPager stand-in.
 */
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class q {
    final FragmentManager fragmentManager;

    public q(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** getItem. */
    public abstract Fragment a(int position);

    /** getCount. */
    public abstract int b();

    /** getItemPosition: -1 unchanged, -2 gone. */
    public int a(Object object) {
        return -1;
    }

    /**
     * Creates the fragment of the page, attaches it to the activity, runs its a(Bundle) (onCreate)
     * and returns the view its onCreateView builds in the container (null if it builds none).
     */
    public View instantiateItem(ViewGroup container, int position) {
        Fragment fragment = a(position);
        fragmentManager.attach(fragment);
        fragment.a(null);
        return fragment.onCreateView(LayoutInflater.from(container.getContext()), container, null);
    }
}
