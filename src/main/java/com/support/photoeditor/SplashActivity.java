/*
 * Shows the app version on a splash screen, then opens DashboardActivity after 3000 ms through a
 * Handler and closes itself.
 */
package com.support.photoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.applife.funny.photo.editor.R;
import com.support.photoeditor.util.AppUtils;

public class SplashActivity extends MainActivity {

    private final Handler handler = new Handler();

    private void openDashboardDelayed() {
        // The Runnable is posted on the shared handler so onDestroy can remove it. finish() drops
        // the splash from the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), DashboardActivity.class);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        ((TextView) findViewById(R.id.txt_version)).setText(AppUtils.getVersionName(getActivity()));
        openDashboardDelayed();
    }

    /** A splash that is turned or left drops its pending open; a turned one posts its own. */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
