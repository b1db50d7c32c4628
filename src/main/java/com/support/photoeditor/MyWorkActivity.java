/*
 * Shows saved works as a grid of file paths read from a "Funny Photo Editor" folder at the
 * external storage root. A tap opens MyWorkViewActivity with the whole path list and the tapped
 * index. onCreate builds the grid and adapter and then the ads. onResume reloads the folder on
 * each return, so the grid reflects files added or removed meanwhile, and then may show an
 * interstitial. Banner and interstitial both load with AdHelper.adRequest, and the interstitial
 * reloads after each close so one can be ready on a later resume.
 */
package com.support.photoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applife.funny.photo.editor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;
import com.support.photoeditor.adapter.ImageAdapter;
import com.support.photoeditor.util.AdHelper;
import com.support.photoeditor.util.AppUtils;
import com.support.photoeditor.util.Config;

import java.io.File;
import java.util.ArrayList;

public class MyWorkActivity extends MainActivity {
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;
    private ImageAdapter adapter;
    /**
     * Raw listing from the last loadWorkFiles call; the grid itself uses imagePaths.
     */
    private File[] workFiles;
    private GridView gridView;

    /**
     * Filled by loadWorkFiles and passed to both the adapter and the viewer, so a grid index is
     * also an index into this list.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private TextView emptyView;

    /**
     * The array is built from imagePaths at tap time, so position picks the file the grid showed,
     * as long as the adapter was last filled from this same list.
     */
    private void openViewer(int position) {
        try {
            Intent intent = new Intent(getActivity(), MyWorkViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            String[] files = imagePaths.toArray(new String[imagePaths.size()]);

            intent.putExtra("img_path", files);
            intent.putExtra("position", position);
            startActivity(intent);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Needs the adapter that initGrid creates; onCreate runs initGrid before onResume first calls
     * this.
     */
    private void refreshList() {
        loadWorkFiles();
        adapter.setItems(imagePaths);
    }

    private void initGrid() {
//      Progress Dialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading Ad");
        progressDialog.setMessage("Please wait while loading advt.");

        emptyView = (TextView) findViewById(R.id.txt_no_item);
        gridView = (GridView) findViewById(R.id.listView);
        adapter = new ImageAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openViewer(i);
            }
        });
    }

    private void initAdsSdk() {
        AdHelper.init(getActivity());
    }

    /**
     * Runs once from onCreate: the banner is added to the layout straight away, while the
     * interstitial is requested and shown here only if it already reports itself loaded.
     */
    private void loadAds() {
        try {
            initAdsSdk();
            final LinearLayout adLayout = (LinearLayout) findViewById(R.id.layout);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            bannerAd.setAdSize(AdSize.BANNER);
            bannerAd.loadAd(AdHelper.adRequest);
            adLayout.addView(bannerAd);

            // The banner is added and requested even when offline, but its layout stays hidden
            // until the listener's onAdLoaded() sets it visible.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                adLayout.setVisibility(View.GONE);
            }

            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                }
            });

            // Create Interstitial Ad.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.int_ad_unit_id));
            // After onAdClosed() fires, a new interstitial request is made so one is ready for the next
            // showInterstitialIfDue.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial();
                }
            });
            // The progress dialog stays up for 200 ms and is dismissed just before
            // interstitialAd.show().
            loadInterstitial();
            try {
                if (interstitialAd.isLoaded()) {
                    progressDialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            interstitialAd.show();
                        }
                    }, 200);
                }
            } catch (Exception er) {
                er.printStackTrace();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Called both at startup and from onAdClosed; load errors are only logged.
     */
    private void loadInterstitial() {
        try {
            initAdsSdk();
            interstitialAd.loadAd(AdHelper.adRequest);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Config.adCounter is static, so the count is shared across screens. It only advances when
     * interstitialAd.isLoaded() is true. Example: counts 5, 10, 15 trigger the 400 ms dialog and show(),
     * while 6 to 9 do not.
     */
    private void showInterstitialIfDue() {
        try {
            // interstitialAd stays null if loadAds threw before creating it, and then nothing is
            // counted.
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    Config.adCounter++;
                    if ((Config.adCounter % 5 == 0) || (Config.adCounter % 5 == 5)) {
                        progressDialog.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                interstitialAd.show();
                            }
                        }, 400);
                    }
                }
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    public void loadWorkFiles() {
        try {
            // Clearing first keeps entries from piling up across repeated onResume reloads.
            imagePaths.clear();
            File file = new File(Environment.getExternalStorageDirectory(), "Funny Photo Editor");
            // A missing folder leaves the list empty, so the empty view appears; listFiles returns
            // every entry, not only images, in no guaranteed order.
            if (file.isDirectory()) {
                workFiles = file.listFiles();
                for (int i = 0; i < workFiles.length; i++) {
                    imagePaths.add(workFiles[i].getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try so the views still update when listing fails, for example when
        // listFiles returns null and the loop throws NullPointerException.
        updateEmptyState();
    }

    /**
     * After this call exactly one of the grid and the no-items text is visible.
     */
    public void updateEmptyState() {
        if (imagePaths != null & imagePaths.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        initGrid();
        loadAds();
        logEvent("Funny Photo Editor:MyWorkActivity");
    }

    @Override
    public void onDestroy() {
        try {
            if (bannerAd != null) {
                bannerAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            if (bannerAd != null) {
                bannerAd.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (bannerAd != null) {
                bannerAd.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reloading here rather than only in onCreate picks up files saved while the screen was
        // away; the interstitial check follows every reload.
        refreshList();
        showInterstitialIfDue();
    }
}
