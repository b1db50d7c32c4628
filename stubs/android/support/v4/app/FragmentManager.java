/*
 * Stand-in for the support library's FragmentManager (served only as AARs that Maven leaves off
 * the class path): it ties the fragments of the pages to their activity.
 */
package android.support.v4.app;

public class FragmentManager {
    final FragmentActivity activity;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Attaches the fragment to this manager's activity, so its getActivity() gives that activity. */
    void attach(Fragment fragment) {
        // Only links the activity; the library also runs lifecycles.
        fragment.activity = activity;
    }
}
