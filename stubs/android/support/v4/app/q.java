/*
 * Stand-in for the support library's fragment pager adapter (served only as AARs that Maven
 * leaves off the class path): a fragment for each page.
 */
package android.support.v4.app;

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
}
