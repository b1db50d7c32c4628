/*
 * Stand-in for the support library's FragmentActivity (served only as AARs that Maven leaves off
 * the class path): an Activity whose getSupportFragmentManager() gives the fragment manager of its pages.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    /**
     * Never runs fragment lifecycles, unlike the library's FragmentActivity.
     */
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }
}
