/*
 * Shows saved images full-screen in a swipeable pager, starting at the index passed in the launch
 * intent, and acts on the image on screen: delete, share, set as wallpaper or "set as". The path
 * list and start index are read from the intent first, then the pager and buttons are built over
 * them, then the ads are set up. currentPath follows the page on screen, and every action button
 * reads it. Each page change updates currentPath, refreshes the arrow buttons and may count toward
 * an interstitial ad. A banner ad sits in a layout container and follows the activity's pause,
 * resume and destroy. Each page fragment reads its path back from the activity's list by index.
 */
package com.support.photoeditor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applife.funny.photo.editor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;
import com.support.photoeditor.util.AdHelper;
import com.support.photoeditor.util.AppUtils;
import com.support.photoeditor.util.Config;
import com.support.photoeditor.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MyWorkViewActivity extends MainActivity {

    private String className = getClass().getSimpleName();
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Paths shown by the pager, in page order, replaced from the intent's img_path extra. Pages,
     * arrows and buttons all index into it, so it must be filled before the views are built.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private ViewPager viewPager;
    private ImageView deleteButton;
    private TextView shareButton, setWallpaperButton, setAsButton;
    private ImageView previousButton, nextButton;
    /**
     * Start page index from the intent's position extra; stays 0 when that extra is absent.
     */
    int position = 0;
    /**
     * Path of the page on screen. It is set from the start position, then again on each page
     * change.
     */
    private String currentPath = "";
    /**
     * Created in onCreate before any ad code runs, since both interstitial paths show it during
     * the wait before the ad.
     */
    private ProgressDialog progressDialog;


    /**
     * One listener for all six buttons, dispatched by view id. The four file actions first check
     * that the list is non-empty and that the file at currentPath exists, and show a toast
     * otherwise.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.img_delete:
                    Logger.log("Delete File Path", currentPath);
                    if (imagePaths.size() > 0 && AppUtils.fileExists(currentPath)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyWorkViewActivity.this.getActivity());
                        builder.setTitle("Delete");
                        builder.setMessage("Are you sure you want to remove this image?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                            // Captured when this listener is created, which is when the dialog is
                            // built, so YES deletes the path that was on screen when Delete was
                            // tapped.
                            File file = new File(currentPath);

                            public void onClick(DialogInterface dialog, int which) {
                                if (file.exists()) {
                                    file.delete();
                                    String[] paths = {file.toString()};
                                    // Rescans the removed path so the media store can update its
                                    // entry. The completion callback does nothing.
                                    MediaScannerConnection.scanFile(getApplicationContext(), paths, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });
                                    // Closes the viewer after a delete instead of removing the
                                    // path from imagePaths and refreshing the pager.
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "file not Deleted ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else
                        Toast.makeText(getApplicationContext(), "File not Found ", Toast.LENGTH_SHORT).show();
                    break;

                case R.id.txt_share:
                    Logger.log("Share File Path", currentPath);
                    if (imagePaths.size() > 0 && AppUtils.fileExists(currentPath)) {
                        AppUtils.shareImage(getActivity(), currentPath);
                    } else {
                        Toast.makeText(getApplicationContext(), "Image file not Found ", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.txt_setwall:
                    if (imagePaths.size() > 0 && AppUtils.fileExists(currentPath)) {
                        AppUtils.setAsWallpaper(getActivity(), currentPath);
                        // the next increment reaches 5, so an interstitial is shown
                        Config.adCounter = 4;
                        showInterstitialAd();
                    } else {
                        Toast.makeText(getApplicationContext(), "Image file not Found ", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.txt_setas:
                    if (imagePaths.size() > 0 && AppUtils.fileExists(currentPath)) {
                        AppUtils.setAsImage(getActivity(), currentPath);
                    } else {
                        Toast.makeText(getApplicationContext(), "Image file not Found ", Toast.LENGTH_SHORT).show();
                    }
                    break;


                case R.id.img_next:
                    try {
                        // Moves one page, and onPageSelected then updates currentPath and the
                        // arrows. The arrow for an end page is hidden, so taps normally stay in
                        // range.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.img_pre:
                    try {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * Fills imagePaths and position from the launch intent, and finishes the activity when there
     * are no extras at all. Any exception, such as a position outside the list, is only printed,
     * and fields already assigned keep their new values.
     */
    private void readIntentData() {
        try {
            if (getIntent().getExtras() == null) {
                finish();
                return;
            }
            if (getIntent().getExtras().containsKey("img_path")) {
                String[] pathArray = getIntent().getStringArrayExtra("img_path");
                // Copied into a new ArrayList because Arrays.asList returns a fixed-size list.
                imagePaths = new ArrayList<String>(Arrays.asList(pathArray));
            }
            if (getIntent().getExtras().containsKey("position")) {
                position = getIntent().getIntExtra("position", 0);
                // For example, position 2 with three paths selects the last path.
                currentPath = imagePaths.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds every button to clickListener and builds the pager. It must run after readIntentData,
     * because the adapter's count and the start page come from imagePaths and position.
     */
    private void initViews() {

        deleteButton = (ImageView) findViewById(R.id.img_delete);
        nextButton = (ImageView) findViewById(R.id.img_next);
        previousButton = (ImageView) findViewById(R.id.img_pre);
        nextButton.setOnClickListener(clickListener);
        previousButton.setOnClickListener(clickListener);
        shareButton = (TextView) findViewById(R.id.txt_share);
        setWallpaperButton = (TextView) findViewById(R.id.txt_setwall);
        setAsButton = (TextView) findViewById(R.id.txt_setas);

        deleteButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        setWallpaperButton.setOnClickListener(clickListener);
        setAsButton.setOnClickListener(clickListener);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // This runs before the page listener is added, so opening the viewer neither fires
        // onPageSelected nor counts toward an ad. The start page's currentPath comes from
        // readIntentData instead.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPath = imagePaths.get(position);
                updateNavigationArrows();
                showInterstitialAd();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Called once here for the start page, because no page-change event arrives for it.
        updateNavigationArrows();
    }


    /**
     * Hides the previous arrow on the first page and the next arrow on the last page. The first
     * test wins, so with one image, item 0 hides previous and shows next. With five images, item 4
     * hides next, and items 1 to 3 show both.
     */
    private void updateNavigationArrows() {

        try {
            if (viewPager.getCurrentItem() <= 0) {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() >= imagePaths.size() - 1) {
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            } else {
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void initAds() {
        AdHelper.init(getActivity());
    }

    /**
     * Creates the banner in the layout container, then creates the interstitial, sets its reload
     * listener and starts its first load. An exception is printed and stops the remaining setup,
     * so interstitialAd can stay null, which showInterstitialAd checks for.
     */
    private void setupAds() {
        try {
            initAds();
            final LinearLayout adContainer = (LinearLayout) findViewById(R.id.layout);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            bannerAd.setAdSize(AdSize.BANNER);
            bannerAd.loadAd(AdHelper.adRequest);
            adContainer.addView(bannerAd);

            // When offline the container starts hidden, and only the banner listener's onAdLoaded()
            // callback makes it visible again.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                adContainer.setVisibility(View.GONE);
            }

            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                }
            });

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.int_ad_unit_id));

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The listener's onAdClosed() callback triggers another load request on the same
                    // interstitialAd.
                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();

            try {
                // Shows the interstitial at once only if it already reports loaded here, after a
                // 200 ms wait behind the progress dialog.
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a fresh interstitial with AdHelper.adRequest after calling initAds. Errors are only
     * printed.
     */
    private void loadInterstitialAd() {
        try {
            initAds();
            interstitialAd.loadAd(AdHelper.adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on each page change and after setting a wallpaper. For example, a count going from 4
     * to 5 shows the ad after 500 ms behind the progress dialog, counts 6 to 9 show nothing, and
     * 10 shows it again.
     */
    private void showInterstitialAd() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // The counter advances only while interstitialAd.isLoaded() is true. Otherwise a new load
                // is requested and nothing is counted.
                Config.adCounter++;
                if (Config.adCounter % 5 == 0) {
                    progressDialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            interstitialAd.show();
                        }
                    }, 500);
                }
            } else {
                loadInterstitialAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work_view);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading Ad");
        progressDialog.setMessage("Please wait while loading advt.");

        // Runs in this order because initViews needs imagePaths and position, and the ad code uses
        // the progressDialog created above.
        readIntentData();
        initViews();
        setupAds();
        trackScreen("Funny Photo Editor:MyWorkViewActivity");
    }


    /**
     * Creates one PhotoPageFragment per index, and the page count follows imagePaths.size().
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getItemPosition(Object object) {
            int index = imagePaths.indexOf(object);
            if (index == -1)
                // item is no longer in the list
                return POSITION_NONE;
            else
                return index;
        }

        @Override
        public Fragment getItem(int position) {
            return new PhotoPageFragment().newInstance(position);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }
    }


    /**
     * Declared static, since fragments must be creatable without an enclosing instance. It holds
     * only its index argument and reads the path from the host activity.
     */
    public static class PhotoPageFragment extends Fragment {
        private String className = getClass().getSimpleName();

        public PhotoPageFragment newInstance(int position) {
            PhotoPageFragment fragment = new PhotoPageFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_full_mage_view, null);
            ImageView fullPhoto = (ImageView) view.findViewById(R.id.img_full_photo);

            // Requires the host to be a MyWorkViewActivity whose imagePaths already holds this
            // index. Otherwise the cast or the get throws.
            String path = ((MyWorkViewActivity) getActivity()).imagePaths.get(getArguments().getInt("position"));
            try {
                File file = new File(path);
                // A missing file leaves the ImageView empty. An existing file is decoded at full
                // size, with no sampling options.
                if (file.exists()) {
                    fullPhoto.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // bannerAd is null when setupAds failed before creating it. The banner is destroyed
            // before super.onDestroy().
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
            // The banner is paused before the activity pauses, and in onResume it is resumed after
            // super.onResume().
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
    }
}
