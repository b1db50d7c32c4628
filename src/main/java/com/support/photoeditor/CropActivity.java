/*
 * Activity that loads an image from a file path given in the starting intent, lets the user choose
 * one crop mode, and returns the cropped file's path to the caller. One shared click listener
 * handles the cancel and done buttons and seven mode toggles. Choosing a mode may show an
 * interstitial ad before the mode is applied. Done runs the crop into a cache file, and the save
 * callback sets the result and finishes the activity. A single progress dialog is shared by ad
 * loading and cropping, so every path that shows it needs a later dismiss, including onResume.
 */
package com.support.photoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.applife.funny.photo.editor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.support.photoeditor.util.AdHelper;
import com.support.photoeditor.util.AppUtils;
import com.support.photoeditor.util.Config;
import com.support.photoeditor.util.ImageFileUtils;
import com.support.photoeditor.util.Logger;

import java.io.File;

public class CropActivity extends MainActivity {
    private CropImageView cropImageView;
    /**
     * Shared by ad loading and cropping; its title and message are set again before each show so
     * one use does not carry the other's text.
     */
    private ProgressDialog progressDialog;
    private ImageView doneButton, cancelButton;
    /**
     * Seven mode toggles; the click handler keeps exactly one of them selected so the highlight
     * matches the active crop mode.
     */
    private LinearLayout freeCropLayout, fitCropLayout, ratio11Layout, ratio43Layout, ratio169Layout, ratio34Layout, ratio916Layout;
    /**
     * Read from the "Imagepath" extra in onCreate; the cropped result is returned under a
     * different key.
     */
    private String imagePath = null;

    /**
     * Created once in setupAds and reused; its listener requests a fresh load after each close so
     * the next show finds a loaded ad.
     */
    private InterstitialAd interstitialAd;

    /**
     * Banner kept so onPause, onResume and onDestroy can forward the lifecycle to it; it stays
     * null if setupAds fails before creating it.
     */
    private AdView adView;


    /**
     * Initialize views from xml
     */
    private void initViews() {

        // Built before any listener is attached, because the ad callbacks and crop callbacks all
        // dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading Ad");
        progressDialog.setMessage("Please wait while loading advt.");

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        doneButton = (ImageView) findViewById(R.id.img_done);
        cancelButton = (ImageView) findViewById(R.id.img_cancel);

        freeCropLayout = (LinearLayout) findViewById(R.id.txt_crop_free);
        fitCropLayout = (LinearLayout) findViewById(R.id.txt_crop_fit);
        ratio11Layout = (LinearLayout) findViewById(R.id.txt_crop_11);
        ratio43Layout = (LinearLayout) findViewById(R.id.txt_crop_43);
        ratio169Layout = (LinearLayout) findViewById(R.id.txt_crop_169);
        ratio34Layout = (LinearLayout) findViewById(R.id.txt_crop_34);
        ratio916Layout = (LinearLayout) findViewById(R.id.txt_crop_916);

        // Every button and toggle shares one listener, which tells them apart by view id.
        doneButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        freeCropLayout.setOnClickListener(clickListener);
        fitCropLayout.setOnClickListener(clickListener);
        ratio11Layout.setOnClickListener(clickListener);
        ratio43Layout.setOnClickListener(clickListener);
        ratio169Layout.setOnClickListener(clickListener);
        ratio34Layout.setOnClickListener(clickListener);
        ratio916Layout.setOnClickListener(clickListener);

        try {
            // Default crop mode is fit image
            fitCropLayout.setSelected(true);
            cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize Ads
     */
    private void initAds() {
        // setupAds and loadInterstitialAd call this before reading AdHelper.adRequest.
        AdHelper.init(getActivity());
    }

    /**
     * setup ads
     */
    private void setupAds() {
        try {
            initAds();

            // Create the banner AdView and load a request.
            final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
            // The banner is added to the "layout" container, so that view must exist in
            // activity_crop.
            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            adView.setAdSize(AdSize.BANNER);

            adView.loadAd(AdHelper.adRequest);

            layout.addView(adView);

            // With no network the banner container starts hidden, and it is shown again only from
            // onAdLoaded. A failed load leaves its visibility as it was.
            if (!AppUtils.isNetworkAvailable(getApplicationContext()))
                layout.setVisibility(View.GONE);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    layout.setVisibility(View.VISIBLE);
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

            try {
                // The null check keeps a single interstitial instance if setupAds runs again on
                // the same activity.
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAd(getActivity());
                    interstitialAd.setAdUnitId(getActivity().getResources().getString(R.string.int_ad_unit_id));
                }

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each callback that ends an ad attempt, by failing or opening, dismisses the "Loading
            // Ad" dialog that showInterstitialAd may have shown.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    Logger.log("StickerActivity", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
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
                    // Requesting the next ad right after a close means a later mode change can
                    // show one without waiting.
                    loadInterstitialAd();
                }

                @Override
                public void onAdLeftApplication() {

                    Logger.log("StickerActivity", "onAdLeftApplication");
                    super.onAdLeftApplication();
                }

            });

            // Starts the first interstitial load so an ad may be ready by the fifth mode
            // selection.
            loadInterstitialAd();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every crop-mode click. The counter advances only when an ad is already loaded. If
     * no ad is loaded, any open dialog is dismissed and a load is requested instead.
     */
    private void showInterstitialAd() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // Config.adCounter is a static field, so its count carries over between instances
                // of this activity. Example: at 4 it becomes 5, and 5 % 5 == 0 shows the ad.
                // Values 6 to 9 skip it, and the ad shows again at 10.
                Config.adCounter++;
                // Show the interstitial on every fifth selection
                if (Config.adCounter % 5 == 0) {
                    progressDialog.setTitle("Loading Ad");
                    progressDialog.setMessage("Please wait while loading advt.");
                    progressDialog.show();

                    // The dialog stays up for 400 ms before the ad is shown; the Handler binds to
                    // the calling thread, which is the UI thread for a click.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            interstitialAd.show();

                        }
                    }, 400);
                }
            } else {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Counter unchanged on this path, so a missed ad does not use up one of the five
                // selections.
                loadInterstitialAd();
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * The loading and loaded checks avoid starting a second request while one is pending or an ad
     * is already waiting.
     */
    private void loadInterstitialAd() {
        try {
            initAds();

            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                interstitialAd.loadAd(AdHelper.adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception inside a case is caught and only logged, so a failing click leaves the
     * activity open.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    // Cancel returns RESULT_CANCELED with an empty intent, so the caller gets no
                    // image path.
                    case R.id.img_cancel: {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                        break;
                    }

                    // The dialog is shown before startCrop because its dismissal happens only in
                    // the crop or save callbacks.
                    case R.id.img_done: {
                        try {
                            progressDialog.setTitle("Cropping");
                            progressDialog.setMessage("Please wait...");
                            progressDialog.show();
                            // getCroppedUri also shows the dialog, and it is evaluated here as an
                            // argument. The crop callback reports the cut and the save callback
                            // reports writing to that Uri.
                            cropImageView.startCrop(getCroppedUri(), cropCallback, saveCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    // Each mode case clears the six other toggles, tries an interstitial, then
                    // sets the mode. The mode is applied whether or not an ad appears.
                    case R.id.txt_crop_free: {
                        freeCropLayout.setSelected(true);
                        fitCropLayout.setSelected(false);
                        ratio11Layout.setSelected(false);
                        ratio43Layout.setSelected(false);
                        ratio169Layout.setSelected(false);
                        ratio34Layout.setSelected(false);
                        ratio916Layout.setSelected(false);

                        showInterstitialAd();

                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                        break;
                    }
                    case R.id.txt_crop_fit: {
                        freeCropLayout.setSelected(false);
                        fitCropLayout.setSelected(true);
                        ratio11Layout.setSelected(false);
                        ratio43Layout.setSelected(false);
                        ratio169Layout.setSelected(false);
                        ratio34Layout.setSelected(false);
                        ratio916Layout.setSelected(false);

                        showInterstitialAd();

                        cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                        break;
                    }
                    case R.id.txt_crop_11: {
                        freeCropLayout.setSelected(false);
                        fitCropLayout.setSelected(false);
                        ratio11Layout.setSelected(true);
                        ratio43Layout.setSelected(false);
                        ratio169Layout.setSelected(false);
                        ratio34Layout.setSelected(false);
                        ratio916Layout.setSelected(false);

                        showInterstitialAd();

                        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                        break;
                    }
                    case R.id.txt_crop_43: {
                        freeCropLayout.setSelected(false);
                        fitCropLayout.setSelected(false);
                        ratio11Layout.setSelected(false);
                        ratio43Layout.setSelected(true);
                        ratio169Layout.setSelected(false);
                        ratio34Layout.setSelected(false);
                        ratio916Layout.setSelected(false);

                        showInterstitialAd();

                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                        break;
                    }
                    case R.id.txt_crop_169: {
                        freeCropLayout.setSelected(false);
                        fitCropLayout.setSelected(false);
                        ratio11Layout.setSelected(false);
                        ratio43Layout.setSelected(false);
                        ratio169Layout.setSelected(true);
                        ratio34Layout.setSelected(false);
                        ratio916Layout.setSelected(false);

                        showInterstitialAd();

                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                        break;
                    }
                    case R.id.txt_crop_34: {
                        freeCropLayout.setSelected(false);
                        fitCropLayout.setSelected(false);
                        ratio11Layout.setSelected(false);
                        ratio43Layout.setSelected(false);
                        ratio169Layout.setSelected(false);
                        ratio34Layout.setSelected(true);
                        ratio916Layout.setSelected(false);

                        showInterstitialAd();

                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                        break;
                    }
                    case R.id.txt_crop_916: {
                        freeCropLayout.setSelected(false);
                        fitCropLayout.setSelected(false);
                        ratio11Layout.setSelected(false);
                        ratio43Layout.setSelected(false);
                        ratio169Layout.setSelected(false);
                        ratio34Layout.setSelected(false);
                        ratio916Layout.setSelected(true);

                        showInterstitialAd();

                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                        break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The cropped bitmap is not used here; the outcome reaches the caller only through the saved
     * file. A failed cut closes the dialog and says so.
     */
    private final CropCallback cropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {
            Logger.log("CropCallback", "onSuccess");
        }

        @Override
        public void onError(Throwable e) {
            Logger.log("CropCallback", "onError");
            progressDialog.dismiss();
            AppUtils.showToast(getActivity(), "Crop failed");
        }
    };

    /**
     * The result is set and the activity finished only when the saved file exists. Otherwise the
     * activity stays open; a failed save closes the dialog and says so.
     */
    private SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            // The saved Uri is converted to a filesystem path so the caller receives a plain
            // absolute path.
            String imagePath = ImageFileUtils.getPath(getActivity(), outputUri);
            File fileUri = new File(imagePath);

            Logger.log("SaveCallback", "fileUri : " + fileUri.getAbsolutePath());

            try {
                if (fileUri.exists()) {

                    Intent intent = new Intent();
                    // The value under "imageUri" is an absolute file path string, not a Uri
                    // string.
                    intent.putExtra("imageUri", fileUri.getAbsolutePath());
                    setResult(RESULT_OK, intent);

                    Logger.log("SaveCallback", "onSucces=" + outputUri.getPath());
                    progressDialog.dismiss();
                    // The dialog is dismissed before finish so it is not left attached to a
                    // closing window.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            progressDialog.dismiss();
            AppUtils.showToast(getActivity(), "Crop failed");
        }
    };

    /**
     * Showing the dialog here is a side effect of building the target Uri. Every crop targets the
     * same "cropped" file in the app cache directory.
     */
    public Uri getCroppedUri() {

        progressDialog.show();

        return Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // Views must be bound before the bitmap is set on cropImageView below.
        initViews();

        try {
            // If the intent has no extras, the containsKey call throws, and the catch below
            // finishes the activity.
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("Imagepath")) {
                imagePath = extras.getString("Imagepath");
                Logger.log("CroppedImagePath", "" + imagePath);

                if (imagePath != null) {
                    // A blank or missing-file path skips loading and leaves the activity open with
                    // no image. Only a null path or a missing key finishes it.
                    if (imagePath.trim().length() > 0) {
                        File file = new File(imagePath);
                        if (file.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            // decodeFile returns null for an unreadable image; that case shows a
                            // toast but keeps the activity open.
                            if (bitmap != null) {
                                cropImageView.setImageBitmap(bitmap);

                            } else
                                AppUtils.showToast(getActivity(), "Image not found");
                        }
                    }

                } else
                    finish();

            } else
                finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // Runs after the path checks even if finish() was already called, so ad setup still
        // happens for a finishing activity.
        setupAds();
    }

    /**
     * When this activity is destroyed
     */
    @Override
    public void onDestroy() {
        // The banner is released before super.onDestroy. The null check covers a setupAds that
        // failed before creating it.
        try {
            if (adView != null)
                adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * When this activity is paused
     */
    @Override
    public void onPause() {
        try {
            if (adView != null)
                adView.pause();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The banner is paused before the activity itself pauses.
        super.onPause();
    }

    /**
     * When this activity is resumed
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // Closes a dialog left open while away, for example after an interstitial opened from
            // showInterstitialAd.
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (adView != null)
                adView.resume();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
