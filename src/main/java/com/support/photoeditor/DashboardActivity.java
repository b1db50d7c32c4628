/*
 * Serves as the home screen: six tappable views share one click listener that opens an
 * image-source dialog, the saved-works screen, a more-apps dialog, rating, sharing or a
 * disclaimer. An image reaches the editor along one of three paths through onActivityResult. A
 * camera capture (request 36552) reads back the output file and URI that were stored on
 * BaseActivity before launch. A gallery pick (36551) resolves its content URI to a file path, and
 * a result carrying a "profile_image" extra (36553) supplies a path directly. Camera and gallery
 * results pass through useImageFile, which checks that the file exists, and all three paths end in
 * openEditor, which starts EditorActivity with the path under "Imagepath". Starting work and
 * opening saved works both need WRITE_EXTERNAL_STORAGE, requested through EasyPermissions.
 */
package com.support.photoeditor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.applife.funny.photo.editor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.support.photoeditor.base.BaseActivity;
import com.support.photoeditor.util.AdHelper;
import com.support.photoeditor.util.AppUtils;
import com.support.photoeditor.util.DialogHelper;
import com.support.photoeditor.util.ImageFileUtils;
import com.support.photoeditor.util.Logger;
import com.support.photoeditor.util.MoreAppsDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so EasyPermissions can report the answer to
 * requestStoragePermission back to this activity.
 */
public class DashboardActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private LinearLayout rateLayout;
    private LinearLayout shareLayout;
    private LinearLayout startLayout;
    private LinearLayout albumLayout;
    private ImageView disclaimerView;
    private ImageView moreAppView;
    private AdView adView;
    private ProgressDialog progressDialog;
    /**
     * Log tag used by the gallery-pick branch of onActivityResult.
     */
    private final String selectionTag = "ImageSelection";
    /**
     * File picked by the camera or gallery path; useImageFile reads it to set imagePath.
     */
    private File imageFile;
    /**
     * Path handed to EditorActivity; it is reset to an empty string when a result branch throws,
     * so openEditor refuses it instead of reusing a stale value.
     */
    private String imagePath;
    /**
     * Absolute path of the temp file the camera writes into; it is also copied onto BaseActivity
     * so setImageFromIntent can find it once the result returns.
     */
    private String capturePath;
    Uri imageUri;
    /**
     * One listener for all six views wired in initViews; it tells them apart by comparing the
     * clicked view with the stored fields.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
        if (v == startLayout) {
            // Without the permission a tap only triggers the request, and onPermissionsGranted
            // just logs, so the user must tap again after granting.
            if (EasyPermissions.hasPermissions(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showImageSourceDialog();
            } else {
                requestStoragePermission();
            }
        } else if (v == albumLayout) {
            if (EasyPermissions.hasPermissions(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Intent intent = new Intent(getActivity(), MyWorkActivity.class);
                startActivity(intent);
            } else {
                requestStoragePermission();
            }
        } else if (v == moreAppView) {
            logEvent("Funny Photo Editor:MoreApp");
            new MoreAppsDialog().show(getActivity());
        } else if (v == rateLayout) {
            logEvent("Funny Photo Editor:Rate");
            AppUtils.rateApp(getActivity(), getPackageName());
        } else if (v == shareLayout) {
            logEvent("Funny Photo Editor:Share");
            AppUtils.shareApp(getActivity(), getPackageName());
        } else if (v == disclaimerView) {
            dialogHelper.showMessageDialog(getActivity(),
                    getString(R.string.Disclaimer),
                    getString(R.string.Disclaimer_msg));
            }
        }
    };

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Logger.info("EasyPermissions", "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.log("requestCode=" + requestCode, "resultCode=" + resultCode);

        // Each code matches a launch: 36552 comes from openCamera, 36551 from
        // pickImageFromGallery, and 36553 expects a result carrying a "profile_image" extra.
        switch (requestCode) {
            case 36552:
                try {
                    if (resultCode == RESULT_OK) {
                        setImageFromIntent(intent);
                    } else if (resultCode != RESULT_CANCELED) {
                        AppUtils.showToast(getApplicationContext(), getString(R.string.failed_capture_image));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    imagePath = "";
                }
                break;

            case 36551:
                try {
                    if (resultCode == RESULT_OK) {
                        // A missing intent or data URI leaves the screen unchanged and shows no
                        // message.
                        if (intent != null && intent.getData() != null) {
                            Uri tmp_fileUri = intent.getData();
                            Logger.log(selectionTag, "tmp_fileUri : " + tmp_fileUri.getPath());

                            // If getPath returns null, new File(null) throws NullPointerException,
                            // which the catch below turns into an empty imagePath and no editor
                            // launch.
                            String path = ImageFileUtils.getPath(getActivity(), tmp_fileUri);
                            imageFile = new File(path);

                            Logger.log(selectionTag, "fileUri : " + imageFile.getAbsolutePath());

                            useImageFile();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    imagePath = "";
                }
                break;


            case 36553:
                if (resultCode == RESULT_OK) {
                    try {
                        // A missing extras bundle throws and is caught; a missing "profile_image"
                        // key yields null, which openEditor rejects with a toast.
                        cropPath = (String) intent.getExtras().get("profile_image");
                        Logger.log("PIC_CROP SavePath::", cropPath + "");
                        imagePath = cropPath;
                        openEditor();
                    } catch (Exception e) {
                        e.printStackTrace();
                        imagePath = "";
                    }
                }
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Logger.info("EasyPermissions", "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions turns the raw permission arrays into a call to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, getActivity());
    }

    /**
     * Must run after setContentView, since every findViewById here reads the dashboard layout; the
     * progress dialog is configured here but not shown.
     */
    private void initViews() {
//      Progress Dialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Loading Ad");
        progressDialog.setMessage("Please wait while loading advt.");

        startLayout = (LinearLayout) findViewById(R.id.txt_start);
        rateLayout = (LinearLayout) findViewById(R.id.txt_rate);
        albumLayout = (LinearLayout) findViewById(R.id.txt_album);
        shareLayout = (LinearLayout) findViewById(R.id.txt_share);
        disclaimerView = (ImageView) findViewById(R.id.txt_Disclaimer);
        moreAppView = (ImageView) findViewById(R.id.txt_more_app);
        startLayout.setOnClickListener(clickListener);
        rateLayout.setOnClickListener(clickListener);
        albumLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        disclaimerView.setOnClickListener(clickListener);
        moreAppView.setOnClickListener(clickListener);
    }

    /**
     * Shows a title-less dialog with camera, gallery and cancel choices; each choice dismisses the
     * dialog first and rechecks the storage permission before launching anything.
     */
    private void showImageSourceDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_image_selation);

            LinearLayout txt_camera = (LinearLayout) dialog.findViewById(R.id.txt_camera);
            LinearLayout txt_gallery = (LinearLayout) dialog.findViewById(R.id.txt_gallery);
            ImageView imgCancel = (ImageView) dialog.findViewById(R.id.txt_cancel);

            imgCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            txt_camera.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                    if (EasyPermissions.hasPermissions(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        openCamera();
                    } else {
                        requestStoragePermission();
                    }
                }
            });

            txt_gallery.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                    if (EasyPermissions.hasPermissions(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        pickImageFromGallery();
                    } else {
                        requestStoragePermission();
                    }


                }
            });

            dialog.show();

        } catch (Exception er) {
            // A failure while building the dialog is only logged, so the tap then has no visible
            // effect.
            er.printStackTrace();
        }

    }

    /**
     * Asks only when the permission is missing, using request code 1010 and the permission_write
     * rationale; the answer arrives through onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        try {
            String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!EasyPermissions.hasPermissions(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                EasyPermissions.requestPermissions(getActivity(), getString(R.string.permission_write), 1010, perms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The name is IMG_ plus a yyyyMMdd_HHmmss timestamp and an underscore, and createTempFile
     * appends random digits and .jpg, so two captures in the same second still get distinct files
     * in the app's external Pictures directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        capturePath = image.getAbsolutePath();
        return image;
    }

    private void openCamera() {
        BaseActivity baseActivity = (BaseActivity) getActivity();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stops with a toast when no installed activity handles ACTION_IMAGE_CAPTURE.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            AppUtils.showToast(getActivity(), "This Application do not have Camera Application");
            return;
        }

        File photoFile = null;
        try {
            photoFile = createImageFile();
            capturePath = photoFile.getAbsolutePath();
        } catch (IOException ex) {
            // If the file cannot be created, the error is only logged and photoFile stays null, so
            // the camera is not launched and no message appears.
            ex.printStackTrace();
        }

        if (photoFile != null) {
            // The authority is the package name plus .provider and must match the app's
            // FileProvider declaration, otherwise getUriForFile throws IllegalArgumentException.
            imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", photoFile);
            // Every activity that can answer the capture intent gets read and write access to the
            // content URI, because the camera app writes into a file it does not own.
            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Storing the URI and path on BaseActivity lets setImageFromIntent read them back when
            // result 36552 arrives.
            baseActivity.setCaptureUri(imageUri);
            baseActivity.setCapturePath(capturePath);
            // With EXTRA_OUTPUT the camera writes the full image into the file behind imageUri
            // rather than returning it in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, baseActivity.getCaptureUri());
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(intent, 36552);
        }
    }

    /**
     * Ignores the result intent and rebuilds imageFile from the path saved before launch; a null
     * path leaves everything unchanged and shows nothing.
     */
    public void setImageFromIntent(Intent intent) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        String filePath = baseActivity.getCapturePath();
        if (filePath != null) {
            imageFile = new File(filePath);
            useImageFile();
        }
    }

    public void pickImageFromGallery() {


        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 36551);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Common gate for camera and gallery results: a null or missing file gives a not-found toast
     * instead of opening the editor.
     */
    private void useImageFile() {
        if (imageFile != null && imageFile.exists()) {
            imagePath = imageFile.getAbsolutePath();
            openEditor();
        } else {
            AppUtils.showToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Rejects null, empty or whitespace-only paths; for example "  " trims to length 0 and gets
     * the select-image toast instead of starting EditorActivity.
     */
    private void openEditor() {
        if (imagePath != null && imagePath.trim().length() > 0) {
            Intent editorIntent = new Intent(getActivity(), EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("Imagepath", imagePath.toString());
            editorIntent.putExtras(bundle);
            startActivity(editorIntent);
        } else {
            AppUtils.showToast(getActivity(),"Select the image from camera or gallery");
        }
    }

    /**
     * Builds the banner in code: width -1 is AdSize.FULL_WIDTH, so the ad spans the container at
     * 250 dp high. When offline no request is made and the container shows the promo_banner
     * drawable instead.
     */
    private void loadBannerAd() {
        try {
            AdHelper.init(getActivity());
            final FrameLayout adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            adView.setAdSize(new AdSize(-1, 250));
            if (AppUtils.isNetworkAvailable(getActivity())) {
                adView.loadAd(AdHelper.adRequest);
            } else {
                adContainer.setBackgroundResource(R.drawable.promo_banner);
            }
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad view is added to the container only from this callback, not at
                    // creation, and only once: a refresh fires this callback again.
                    if (adView.getParent() == null)
                        adContainer.addView(adView);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here; other exceptions propagate to onCreate.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // The layout must be set before initViews and loadBannerAd look up their views; the
        // storage permission is then requested each time this screen is created.
        initViews();
        loadBannerAd();
        requestStoragePermission();
        logEvent("Funny Photo Editor:ImageSelection");
    }


    @Override
    public void onDestroy() {
        try {
            // adView is still null if loadBannerAd threw before creating it, so each lifecycle
            // hook checks first.
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            if (adView != null) {
                // Pausing the banner before super.onPause and resuming it after super.onResume
                // keeps ad refresh stopped while the screen is not in the foreground.
                adView.pause();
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
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never closes the activity on its own; leaving depends on
        // the exit dialog.
        dialogHelper.showExitDialog(getActivity(),
                "Rate",
                "Would you like to give rate this app before exit?",
                true);
    }

    /**
     * Set only by the 36553 branch of onActivityResult.
     */
    private String cropPath = null;

    /**
     * Shared by the disclaimer click and the back-press exit dialog.
     */
    private DialogHelper dialogHelper = new DialogHelper();
}
