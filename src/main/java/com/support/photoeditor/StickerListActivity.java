/*
 * Shows stickers in a grid grouped by category tabs and returns the chosen one to the calling
 * activity as the path of a PNG file. A tab click marks one tab selected, stores its category
 * string in selectedCategory and rebuilds the grid through loadStickers. returnSticker later reads
 * the same selectedCategory and stickerNames by grid position, so that shared state must match
 * what the adapter shows. A grid tap writes the sticker bitmap to temp.png in external storage,
 * then finishes with RESULT_OK and the path under "image", or with RESULT_CANCELED on failure or
 * back. A banner ad is added to a layout, and an interstitial is kept loaded and shown on every
 * fifth counted tab click.
 */
package com.support.photoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.applife.funny.photo.editor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.support.image.BitmapLoader;
import com.support.photoeditor.adapter.StickerAdapter;
import com.support.photoeditor.adapter.StickerItem;
import com.support.photoeditor.util.AdHelper;
import com.support.photoeditor.util.AppUtils;
import com.support.photoeditor.util.Config;
import com.support.photoeditor.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * getActivity() and trackScreen(...) come from the MainActivity base; getActivity() is passed
 * wherever a Context is needed.
 */
public class StickerListActivity extends MainActivity {

    private StickerAdapter stickerAdapter;
    /**
     * The "mouth" default is never read, because onCreate sets "ear" before the first loadStickers
     * call; after that it always holds the category currently shown in the grid.
     */
    private String selectedCategory = "mouth";
    /**
     * Reused list that loadStickers clears and refills on every category change before handing it
     * to the adapter.
     */
    private ArrayList<StickerItem> stickers = new ArrayList<StickerItem>();
    /**
     * Sticker names in grid order; returnSticker uses a tapped position as an index into it, so it
     * must be rebuilt together with the adapter items.
     */
    private ArrayList<String> stickerNames = new ArrayList<String>();

    private GridView gridView;

    /**
     * Category tabs; each handled click sets exactly one of them selected and clears the other
     * ten, and initViews starts with earTab selected.
     */
    private LinearLayout earTab, eyeTab, glassTab, hairTab, headTab,
            lipsTab, maskTab, tieTab, mouthTab, noseTab, animalTab;

    // Ads
    private AdView adBanner;
    /**
     * Created once in setupAds and reused; loadInterstitialAd requests a new ad into it after each
     * close.
     */
    private InterstitialAd interstitialAd;

    /**
     * Shown for 500 ms before an interstitial appears; dismissed on resume, on ad open and on ad
     * load failure so it is not left on screen.
     */
    private ProgressDialog progressDialog;

    /**
     * Must run after initViews, since it uses stickerAdapter and gridView. Each name becomes one
     * item whose id is its index as a string: a category with three names gives ids "0", "1", "2",
     * each with a null last argument.
     */
    private void loadStickers(String category) {
        stickers.clear();
        stickerNames.clear();
        // An empty list from AppUtils leaves the grid empty rather than failing.
        stickerNames.addAll(AppUtils.getStickerNames(getActivity(), category));
        for (int i = 0; i < stickerNames.size(); i++) {
            StickerItem item = new StickerItem("" + i, category, stickerNames.get(i), null);
            stickers.add(item);
        }
        stickerAdapter.setItems(stickers);
        try {
            // Scrolls back to the first item so a new category never opens part-way down; any
            // exception here is printed and ignored.
            gridView.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all eleven tabs; it switches on the clicked view id, and after a handled tab it
     * tries to show an interstitial even if loading the stickers threw.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.txt_ear: {

                        tieTab.setSelected(false);
                        hairTab.setSelected(false);
                        earTab.setSelected(true);
                        glassTab.setSelected(false);
                        lipsTab.setSelected(false);
                        eyeTab.setSelected(false);
                        headTab.setSelected(false);
                        maskTab.setSelected(false);
                        mouthTab.setSelected(false);
                        noseTab.setSelected(false);
                        animalTab.setSelected(false);

                        selectedCategory = "ear";
                        loadStickers(selectedCategory);
                    }
                    break;

                    case R.id.txt_eye: {
                        tieTab.setSelected(false);
                        hairTab.setSelected(false);
                        earTab.setSelected(false);
                        glassTab.setSelected(false);
                        lipsTab.setSelected(false);
                        eyeTab.setSelected(true);
                        headTab.setSelected(false);
                        maskTab.setSelected(false);
                        mouthTab.setSelected(false);
                        noseTab.setSelected(false);
                        animalTab.setSelected(false);

                        // The category string is "eyes", not the tab's "eye"; it is passed
                        // unchanged to AppUtils.getStickerNames and later to
                        // BitmapLoader.getBitmap.
                        selectedCategory = "eyes";
                        loadStickers(selectedCategory);
                    }
                    break;

                    case R.id.txt_glass: {
                        tieTab.setSelected(false);
                        hairTab.setSelected(false);
                        earTab.setSelected(false);
                        glassTab.setSelected(true);
                        lipsTab.setSelected(false);
                        eyeTab.setSelected(false);
                        headTab.setSelected(false);
                        maskTab.setSelected(false);
                        mouthTab.setSelected(false);
                        noseTab.setSelected(false);
                        animalTab.setSelected(false);

                        selectedCategory = "glass";
                        loadStickers(selectedCategory);
                    }
                    break;

                    case R.id.txt_hair: {
                        tieTab.setSelected(false);
                        hairTab.setSelected(true);
                        earTab.setSelected(false);
                        glassTab.setSelected(false);
                        lipsTab.setSelected(false);
                        eyeTab.setSelected(false);
                        headTab.setSelected(false);
                        maskTab.setSelected(false);
                        mouthTab.setSelected(false);
                        noseTab.setSelected(false);
                        animalTab.setSelected(false);

                        selectedCategory = "hair";
                        loadStickers(selectedCategory);
                    }
                    break;

                    case R.id.txt_head: {
                        tieTab.setSelected(false);
                        hairTab.setSelected(false);
                        earTab.setSelected(false);
                        glassTab.setSelected(false);
                        lipsTab.setSelected(false);
                        eyeTab.setSelected(false);
                        headTab.setSelected(true);
                        maskTab.setSelected(false);
                        mouthTab.setSelected(false);
                        noseTab.setSelected(false);
                        animalTab.setSelected(false);

                        selectedCategory = "head";
                        loadStickers(selectedCategory);
                    }
                    break;

                    case R.id.txt_lips: {
                        tieTab.setSelected(false);
                        hairTab.setSelected(false);
                        earTab.setSelected(false);
                        glassTab.setSelected(false);
                        lipsTab.setSelected(true);
                        eyeTab.setSelected(false);
                        headTab.setSelected(false);
                        maskTab.setSelected(false);
                        mouthTab.setSelected(false);
                        noseTab.setSelected(false);
                        animalTab.setSelected(false);

                        // The lips tab loads the category string "lip", not "lips".
                        selectedCategory = "lip";
                        loadStickers(selectedCategory);
                    }
                    break;

                    case R.id.txt_mask: {
                        tieTab.setSelected(false);
                        hairTab.setSelected(false);
                        earTab.setSelected(false);
                        glassTab.setSelected(false);
                        lipsTab.setSelected(false);
                        eyeTab.setSelected(false);
                        headTab.setSelected(false);
                        maskTab.setSelected(true);
                        mouthTab.setSelected(false);
                        noseTab.setSelected(false);
                        animalTab.setSelected(false);

                        selectedCategory = "mask";
                        loadStickers(selectedCategory);
                    }
                    break;

                    case R.id.txt_tie: {
                        tieTab.setSelected(true);
                        hairTab.setSelected(false);
                        earTab.setSelected(false);
                        glassTab.setSelected(false);
                        lipsTab.setSelected(false);
                        eyeTab.setSelected(false);
                        headTab.setSelected(false);
                        maskTab.setSelected(false);
                        mouthTab.setSelected(false);
                        noseTab.setSelected(false);
                        animalTab.setSelected(false);

                        selectedCategory = "tie";
                        loadStickers(selectedCategory);
                    }
                    break;

                    case R.id.txt_mouth: {
                        tieTab.setSelected(false);
                        hairTab.setSelected(false);
                        earTab.setSelected(false);
                        glassTab.setSelected(false);
                        lipsTab.setSelected(false);
                        eyeTab.setSelected(false);
                        headTab.setSelected(false);
                        maskTab.setSelected(false);
                        mouthTab.setSelected(true);
                        noseTab.setSelected(false);
                        animalTab.setSelected(false);

                        selectedCategory = "mouth";
                        loadStickers(selectedCategory);
                    }
                    break;

                    case R.id.txt_nose: {
                        tieTab.setSelected(false);
                        hairTab.setSelected(false);
                        earTab.setSelected(false);
                        glassTab.setSelected(false);
                        lipsTab.setSelected(false);
                        eyeTab.setSelected(false);
                        headTab.setSelected(false);
                        maskTab.setSelected(false);
                        mouthTab.setSelected(false);
                        noseTab.setSelected(true);
                        animalTab.setSelected(false);

                        selectedCategory = "nose";
                        loadStickers(selectedCategory);
                    }
                    break;

                    case R.id.txt_animal: {
                        tieTab.setSelected(false);
                        hairTab.setSelected(false);
                        earTab.setSelected(false);
                        glassTab.setSelected(false);
                        lipsTab.setSelected(false);
                        eyeTab.setSelected(false);
                        headTab.setSelected(false);
                        maskTab.setSelected(false);
                        mouthTab.setSelected(false);
                        noseTab.setSelected(false);
                        animalTab.setSelected(true);

                        selectedCategory = "animal";
                        loadStickers(selectedCategory);
                    }
                    break;

                    // An unknown view id returns before showInterstitialAd, so such clicks are
                    // never counted toward the ad.
                    default:
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            showInterstitialAd();
        }
    };


    /**
     * Uses position with stickerNames and selectedCategory, so it assumes the grid still shows the
     * category last loaded. It always writes to the same temp.png in the external storage root,
     * replacing any earlier sticker, and the activity finishes on every path.
     */
    private void returnSticker(int position) {
        FileOutputStream fOut = null;
        try {
            Bitmap bitmap = BitmapLoader.getBitmap(getActivity(), stickerNames.get(position), selectedCategory);
            File sd = Environment.getExternalStorageDirectory();
            File file = new File(sd, "temp.png");
            fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            Logger.log("filename", "==>" + file.getAbsolutePath());
            // OK is only returned when the file is found on disk; otherwise the caller gets
            // RESULT_CANCELED with an empty intent.
            if (AppUtils.fileExists(file.getAbsolutePath()) && bitmap != null) {
                Intent intent = new Intent();
                intent.putExtra("image", file.getAbsolutePath());
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED, new Intent());
            }
            // The result set above is only delivered once finish() runs; the stream is flushed and
            // closed first, and the bitmap is recycled because nothing reads it after compress.
            fOut.flush();
            fOut.close();
            bitmap.recycle();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        } finally {
            // Closing again after a normal close has no effect on a FileOutputStream, so this only
            // matters when an exception skipped the earlier close.
            try {
                if (fOut != null)
                    fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets an explicit canceled result before the default back handling finishes the activity, so
     * the caller never reads a stale result.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    /**
     * Must run after setContentView, since every view is looked up in that layout. The adapter is
     * attached here, before onCreate's first loadStickers call gives it items.
     */
    private void initViews() {
        this.earTab = (LinearLayout) findViewById(R.id.txt_ear);
        this.eyeTab = (LinearLayout) findViewById(R.id.txt_eye);
        this.glassTab = (LinearLayout) findViewById(R.id.txt_glass);
        this.hairTab = (LinearLayout) findViewById(R.id.txt_hair);
        this.headTab = (LinearLayout) findViewById(R.id.txt_head);
        this.lipsTab = (LinearLayout) findViewById(R.id.txt_lips);
        this.maskTab = (LinearLayout) findViewById(R.id.txt_mask);
        this.tieTab = (LinearLayout) findViewById(R.id.txt_tie);
        this.mouthTab = (LinearLayout) findViewById(R.id.txt_mouth);
        this.noseTab = (LinearLayout) findViewById(R.id.txt_nose);
        this.animalTab = (LinearLayout) findViewById(R.id.txt_animal);

        this.gridView = (GridView) findViewById(R.id.listView);
        this.stickerAdapter = new StickerAdapter(getActivity());

        this.gridView.setAdapter(stickerAdapter);

        this.tieTab.setOnClickListener(tabClickListener);
        this.hairTab.setOnClickListener(tabClickListener);
        this.earTab.setOnClickListener(tabClickListener);
        this.glassTab.setOnClickListener(tabClickListener);
        this.lipsTab.setOnClickListener(tabClickListener);
        this.eyeTab.setOnClickListener(tabClickListener);
        this.maskTab.setOnClickListener(tabClickListener);
        this.headTab.setOnClickListener(tabClickListener);
        this.mouthTab.setOnClickListener(tabClickListener);
        this.noseTab.setOnClickListener(tabClickListener);
        this.animalTab.setOnClickListener(tabClickListener);
        // Matches the "ear" category that onCreate loads first, so the highlighted tab and the
        // grid agree on launch.
        earTab.setSelected(true);
    }

    /**
     * The order matters: the layout and views come first, the progress dialog is built before
     * setupAds because the ad listeners use it, and the first category loads before taps are
     * handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        initViews();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading Ad");
        progressDialog.setMessage("Please wait while loading advt.");

        setupAds();
        // Overrides the field default so the first grid matches the ear tab selected in initViews.
        selectedCategory = "ear";
        loadStickers(selectedCategory);
        // A tap returns the sticker at that position and closes the screen.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                returnSticker(position);
            }
        });

        trackScreen("Funny Photo Editor:StickerListActivity");
    }

    /**
     * Releases the banner before the activity is torn down; errors are printed so
     * super.onDestroy() still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (adBanner != null) {
                adBanner.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        try {
            if (adBanner != null) {
                adBanner.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Dismisses any progress dialog still showing on return to this screen, then resumes the
     * banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (adBanner != null) {
                adBanner.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ad section
    private void initAds() {
        // Called by setupAds and before every interstitial load request; the AdHelper.adRequest
        // used for loading is read after this call.
        AdHelper.init(getActivity());
    }

    /**
     * Builds the banner and the interstitial. Only Resources.NotFoundException is caught around
     * the whole setup; other errors creating the interstitial are caught in the inner block.
     */
    private void setupAds() {
        try {
            initAds();
            final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
            adBanner = new AdView(this);
            adBanner.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            adBanner.setAdSize(AdSize.BANNER);
            adBanner.loadAd(AdHelper.adRequest);
            layout.addView(adBanner);
            // Without a network the banner area is hidden at once; onAdLoaded below makes it
            // visible again if an ad still arrives.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                layout.setVisibility(View.GONE);
            }
            adBanner.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    layout.setVisibility(View.VISIBLE);
                }

                // A failed banner load leaves the layout's visibility as it was.
                @Override
                public void onAdFailedToLoad(int error) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {

                }
            });

            try {
                // The null check keeps a single interstitial instance if setup runs again.
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAd(getActivity());
                    interstitialAd.setAdUnitId(getActivity().getResources().getString(R.string.int_ad_unit_id));
                }
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener logs each ad event and manages the progress dialog; closing an ad
            // starts loading the next one.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.log("StickerActivity", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    // Dismisses the progress dialog in case it is on screen when loading fails.
                    Logger.log("StickerActivity", "onAdFailedToLoad=");
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Logger.log("StickerActivity", "onAdOpened");
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClosed() {
                    Logger.log("StickerActivity", "onAdClosed");
                    // Starts loading the next ad at once so one can be ready by the next fifth
                    // counted click.
                    loadInterstitialAd();
                }

                @Override
                public void onAdLeftApplication() {
                    Logger.log("StickerActivity", "onAdLeftApplication");
                    super.onAdLeftApplication();
                }
            });

            loadInterstitialAd();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    // Shows the interstitial on every fifth tab click once it is loaded
    private void showInterstitialAd() {
        // Config.clickCount is read through the class, so the count is shared with any other code
        // that uses it. It only rises while an ad is loaded: counts 1 to 4 do nothing, and at 5
        // the dialog shows and the ad appears 500 ms later, then again at 10.
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                Config.clickCount++;
                if (Config.clickCount % 5 == 0) {
                    progressDialog.show();
                    // The Handler is built on the calling thread, the UI thread for a click, so
                    // the runnable runs there too.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            interstitialAd.show();
                        }
                    }, 500);
                }
            } else {
                // With no ad ready, the click is not counted; the dialog is cleared and a load is
                // requested for later clicks.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                loadInterstitialAd();
            }
        } catch (Exception e) {
            // Any error still clears the progress dialog so it cannot block the screen.
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Requests only when neither loading nor loaded, so repeated calls from tab clicks and
     * onAdClosed do not stack requests. AdHelper.init runs before every check.
     */
    private void loadInterstitialAd() {
        try {
            initAds();
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                // Uses the same shared AdHelper.adRequest that the banner loads with.
                interstitialAd.loadAd(AdHelper.adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
