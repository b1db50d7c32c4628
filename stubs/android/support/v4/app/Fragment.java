/*
 * Stand-in for the support library's Fragment (served only as AARs that Maven leaves off the
 * class path): a page's arguments, its activity, and the view it builds.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private Bundle arguments;
    FragmentActivity activity;

    /**
     * No state check here; the library throws IllegalStateException when the fragment is already
     * active.
     */
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
