/*
 * Shows one photo on a canvas and lets the user add sticker and text images on top, apply
 * lookup-table colour filters, crop or replace the photo, and save the combined picture. The field
 * imagePath holds the photo being edited: onCreate reads it from the launching intent,
 * displayImage and loadCurrentBitmap decode it, and crop and pick results replace it. Stickers are
 * StickerView children of saveFrame, kept in the stickers list, with one currentSticker in edit
 * mode whose alpha the slider sets. Child screens are started with numeric request codes and
 * answer through the switch in onActivityResult. Saving draws saveFrame into a file off the UI
 * thread and then opens a share/set-as dialog. Interstitial ads follow saves and filters and are
 * counted through Config.adCounter, so initViews must run before setupAds to create loadingDialog.
 */
package com.support.photoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import canvas.view.ImageCanvasView;

import com.applife.funny.photo.editor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.support.material.Slider;
import com.support.photoeditor.adapter.EffectAdapter;
import com.support.photoeditor.adapter.EffectItem;
import com.support.photoeditor.base.BaseActivity;
import com.support.photoeditor.sticker.StickerView;
import com.support.photoeditor.util.AdHelper;
import com.support.photoeditor.util.AppUtils;
import com.support.photoeditor.util.Config;
import com.support.photoeditor.util.DialogHelper;
import com.support.photoeditor.util.ImageFileUtils;
import com.support.photoeditor.util.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import pub.devrel.easypermissions.EasyPermissions;

import views.HorizontalListView;

public class EditorActivity extends BaseActivity implements ViewCallback, EasyPermissions.PermissionCallbacks {
	/**
	 * Replaced by a new instance each time displayImage loads a file; showBitmap only swaps the
	 * bitmap inside the current instance.
	 */
	private ImageCanvasView canvasView;
	/**
	 * Gallery or camera file; loadPickedFile copies its path into imagePath only when the file
	 * exists.
	 */
	private File pickedFile;
	/**
	 * Absolute path of the temp file made for the camera; openCamera also hands it to BaseActivity
	 * through setCapturePath, and loadCapturedImage reads it back from there.
	 */
	private String cameraImagePath;
	/**
	 * Each reload reads this file again, so a filter is always applied to the file's image and
	 * never on top of an earlier filter.
	 */
	private String imagePath = null;
	private final String tag = "Editor";
	/**
	 * pictureFrame holds canvasView; saveFrame holds the stickers and is the view drawn into the
	 * saved file.
	 */
	private FrameLayout pictureFrame, saveFrame;
	private LinearLayout stickerButton, addTextButton, filterButton, picButton, cropButton;
	private FrameLayout effectFrame, saveButton;
	private HorizontalListView effectList;
	private AdView bannerAd;
	private ImageView lockButton;
	/**
	 * Set by SaveImageTask after a successful save; read by the saved dialog and its share, set-as
	 * and wallpaper actions.
	 */
	private String savedImagePath = "";
	private Slider alphaSlider;
	private EffectAdapter effectAdapter;
	/**
	 * One EffectItem per entry of array_effect_imgs, filled by loadEffects, so a list position
	 * equals the array index.
	 */
	private ArrayList<EffectItem> effects = new ArrayList<>();
	/**
	 * Pushed into canvasView on each toggle and again in displayImage, so a newly built canvas
	 * keeps the current lock state.
	 */
	private boolean locked = false;
	private ProgressDialog loadingDialog;

	// Shows the interstitial on every fifth call once it has loaded.
	private void maybeShowInterstitialAd() {
		// Example: with a loaded ad and the counter at 4, the counter becomes 5 and 5 % 5 == 0, so
		// the dialog shows and the ad follows after 400 ms; the next call makes it 6 and shows
		// nothing. Without a loaded ad the counter is left alone and a load is requested.
		try {
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				Config.adCounter++;
				if (Config.adCounter % 5 == 0) {
					loadingDialog.show();
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							interstitialAd.show();
						}
					}, 400);
				}
			} else {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				requestInterstitialAd();
			}
		} catch (Exception e) {
			loadingDialog.dismiss();
			e.printStackTrace();
		}

	}

	/**
	 * Created in setupAds; the null checks in both show methods cover calls made before then.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Shows the ad whenever one is loaded, with no every-fifth check, but still adds one to
	 * Config.adCounter, which moves the count that maybeShowInterstitialAd tests.
	 */
	private void showInterstitialAd() {
		try {
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				Config.adCounter++;
				loadingDialog.show();
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						interstitialAd.show();
					}
				}, 300);
			} else {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				requestInterstitialAd();
			}
		} catch (Exception e) {
			loadingDialog.dismiss();
			e.printStackTrace();
		}

	}

	/**
	 * Runs initAds before each load request; any exception, including one from a null
	 * interstitialAd, is printed and the load is skipped.
	 */
	private void requestInterstitialAd() {
		try {
			initAds();
			// Load only when no ad is loading or already loaded.
			if (!interstitialAd.isLoading()  && !interstitialAd.isLoaded()
					) {
				interstitialAd.loadAd(AdHelper.adRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Swaps only the bitmap of the existing canvasView, so stickers in saveFrame and the lock
	 * state stay as they are; a null bitmap shows a toast and leaves the picture unchanged.
	 */
	private void showBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			canvasView.setBitmap(getActivity(), bitmap);

			try {
				canvasView.invalidate();
				pictureFrame.invalidate();
			} catch (Exception e) {
			}
		} else {
			AppUtils.showToast(getActivity(), "Image not found");
		}

	}

	/**
	 * Sticker stacking order with the front-most last; every add, delete and bring-to-front
	 * updates this list and saveFrame together.
	 */
	private ArrayList<View> stickers;
	/**
	 * The sticker in edit mode; the alpha slider acts on it only while its inEdit flag is true.
	 */
	private StickerView currentSticker;

	/**
	 * Builds a StickerView, wires its callbacks, adds it over the whole of saveFrame, appends it
	 * to stickers and makes it current. shouldMirror goes to setFlipView: picked stickers and
	 * duplicates pass true, and text images pass false. A null bitmap still adds a sticker, just
	 * without a bitmap set.
	 */
	private void addSticker(final Bitmap bitmap, Boolean shouldMirror) {
		final StickerView sticker = new StickerView(this);
		sticker.setFlipView(shouldMirror);
		if (bitmap != null) {
			sticker.setBitmap(bitmap);

		}
		sticker.setOperationListener(new StickerView.OperationListener() {
			@Override
			public void onDeleted() {
				// currentSticker is not reset here, so it can still point at the deleted sticker.
				stickers.remove(sticker);
				saveFrame.removeView(sticker);
				try {
					alphaSlider.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSelected(StickerView sticker) {
				// Edit mode moves from the previous sticker to the tapped one, so only the latest
				// selection is in edit mode.
				currentSticker.setInEdit(false);
				currentSticker = sticker;
				currentSticker.setInEdit(true);
				try {
					alphaSlider.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onBringToFront(StickerView sticker) {
				// Example: stickers [A, B, C] and B brought forward: index 1 is not 2, so B is
				// removed, giving [A, C], then appended, giving [A, C, B], matching saveFrame's
				// child order.
				int currentIndex = stickers.indexOf(sticker);
				if (currentIndex == stickers.size() - 1) {
					return;
				}
				StickerView frontSticker = (StickerView) stickers.remove(currentIndex);

				// Adding at size() appends, so the sticker goes to the end of the list, and
				// saveFrame draws it last. A sticker that is already last returns early.
				stickers.add(stickers.size(), frontSticker);
				saveFrame.bringChildToFront(frontSticker);
			}

			@Override
			public void onDuplicated(StickerView sticker) {
				try {
					alphaSlider.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The copy uses the bitmap captured when this sticker was created and always
				// passes true for mirroring, whatever flag the original had.
				addSticker(bitmap, true);
			}
		});

		// Each sticker view is sized to the whole frame; where its image sits inside is left to
		// StickerView.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		saveFrame.addView(sticker, params);
		stickers.add(sticker);
		setCurrentSticker(sticker);
	}

	/**
	 * Turns off edit mode on the previous sticker, if any, before marking the new one, then shows
	 * the alpha slider for it.
	 */
	private void setCurrentSticker(StickerView sticker) {
		if (currentSticker != null) {
			currentSticker.setInEdit(false);
		}
		currentSticker = sticker;
		currentSticker.setInEdit(true);
		try {
			alphaSlider.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the loading dialog, the tool buttons, the effect strip and the slider. pictureFrame
	 * and saveFrame are assigned later in onCreate, so nothing here may touch them.
	 */
	private void initViews() {
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setTitle("Loading Ad");
		loadingDialog.setMessage("Please wait while loading advt.");
	

		alphaSlider = (Slider) findViewById(R.id.slider_sticker_alpha);
		stickerButton = (LinearLayout) findViewById(R.id.txt_tattoos);
		addTextButton = (LinearLayout) findViewById(R.id.txt_addText);
		filterButton = (LinearLayout) findViewById(R.id.txt_filter);
		picButton = (LinearLayout) findViewById(R.id.txt_pic);
		cropButton = (LinearLayout) findViewById(R.id.txt_crop);
		lockButton = (ImageView) findViewById(R.id.img_lock_bg);
		saveButton = (FrameLayout) findViewById(R.id.img_save);

		effectFrame = (FrameLayout) findViewById(R.id.frame_effect);

		stickerButton.setOnClickListener(clickListener);
		addTextButton.setOnClickListener(clickListener);
		filterButton.setOnClickListener(clickListener);
		picButton.setOnClickListener(clickListener);
		cropButton.setOnClickListener(clickListener);
		lockButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		// Sets the first icon from locked, which starts false.
		updateLockIcon();

		/***************** list ******************/
		effectList = (HorizontalListView) findViewById(R.id.listView_effect);
		effectAdapter = new EffectAdapter(getActivity());
		effectList.setAdapter(effectAdapter);

		// Fills the adapter before the click listener is set, so position N in the strip is index
		// N of the effect array.
		loadEffects();
		effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				try {
					// A new filter cancels the running one; a cancelled AsyncTask gets onCancelled
					// instead of onPostExecute, so only the newest result reaches the canvas.
					if (position != 0) {
						clearStickerSelection();
						if (filterTask != null) {
							filterTask.cancel(true);
							filterTask = null;
						}
						filterTask = new ApplyEffectTask();
						filterTask.execute(position);
					} else {
						// The first item restores the unfiltered image.
						showBitmap(loadCurrentBitmap());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/************** Sticker slider **************/
		stickers = new ArrayList<>();
		alphaSlider.setValue(alphaSlider.getValue(), false);
		// Passes newPos, not newValue, to setAlpha; when no sticker is current or it is not in
		// edit mode, the change is only logged.
		alphaSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
			@Override
			public void onPositionChanged(Slider slider, float oldPos, float newPos, int oldValue,
					int newValue) {
				String status = "";
				if (currentSticker != null) {
					status = "mCurrentView= NOT  NULL";
					Logger.log("slider_sticker_alpha", status);
					if (currentSticker.inEdit) {
						status = "mCurrentView(isInEdit)= True";
						Logger.log("slider_sticker_alpha", status);
						try {
							currentSticker.setAlpha(newPos);
							currentSticker.invalidate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						status = "mCurrentView(isInEdit)= False";
						Logger.log("slider_sticker_alpha", status);
					}

				} else {
					status = "mCurrentView=NULL";
					Logger.log("slider_sticker_alpha", status);
				}
			}
		});

	}

	/**
	 * Shared by all bottom buttons; each tool except filter and lock first deselects the filter
	 * button and hides the effect strip.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {

				case R.id.txt_crop: {
					filterButton.setSelected(false);
					effectFrame.setVisibility(View.GONE);
					Intent intent = new Intent(getActivity(), CropActivity.class);
					Bundle bundle = new Bundle();
					// Sends the current imagePath under "Imagepath"; CropActivity's answer comes
					// back through case 36556 in onActivityResult.
					bundle.putString("Imagepath", imagePath.toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, 36556);
					break;
				}
				case R.id.txt_pic: {
					filterButton.setSelected(false);
					effectFrame.setVisibility(View.GONE);
					try {
						final Dialog dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_image_selation);
						LinearLayout img_cam = (LinearLayout) dialog.findViewById(R.id.txt_camera);
						LinearLayout img_gallery = (LinearLayout) dialog.findViewById(R.id.txt_gallery);
						ImageView img_cancel = (ImageView) dialog.findViewById(R.id.txt_cancel);
						img_cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						img_cam.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Camera and gallery both need write-storage permission; without
								// it only the request is made, and onPermissionsGranted only logs,
								// so the user has to tap again after granting.
								if (EasyPermissions.hasPermissions(getActivity(),
										Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									openCamera();
								} else {
									requestStoragePermission();
								}
							}
						});
						img_gallery.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if (EasyPermissions.hasPermissions(getActivity(),
										Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									openGallery();
								} else {
									requestStoragePermission();
								}
							}
						});
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case R.id.txt_filter: {
					filterButton.setSelected(true);
					effectFrame.setVisibility(View.VISIBLE);
					break;
				}
				case R.id.txt_addText: {
					filterButton.setSelected(false);
					effectFrame.setVisibility(View.GONE);
					openTextEditor();
					break;

				}
				case R.id.txt_tattoos: {
					filterButton.setSelected(false);
					effectFrame.setVisibility(View.GONE);
					openStickerList();
					break;
				}
				case R.id.img_lock_bg: {
					// Flips the flag and passes it to the canvas before redrawing the icon, so the
					// icon always shows the state the canvas has.
					locked = !locked;
					canvasView.setLocked(locked);
					updateLockIcon();
					break;
				}
				case R.id.img_save: {
					// Clears sticker selection first so that no sticker is in edit mode when
					// saveFrame is drawn into the file.
					clearStickerSelection();
					SaveImageTask task = new SaveImageTask();
					task.execute();
					break;
				}
			}
		}
	};

	private void updateLockIcon() {
		if (locked) {
			lockButton.setImageResource(R.drawable.ic_locked_white_96);
		} else {
			lockButton.setImageResource(R.drawable.ic_unlocked_white_96);
		}
	}

	private Bitmap loadCurrentBitmap() {
		if (imagePath != null && imagePath.trim().length() > 0) {

			File imgFile = new File(imagePath);
			if (imgFile.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				if (bmp != null) {
					Bitmap rotated = AppUtils.rotateImage(bmp, imagePath.replace("file://", ""));

					return rotated;
				} else {
					AppUtils.showToast(getActivity(), "Image not found");
				}
			}
		}

		return null;
	}

	@Override
	public void onStickerSelectionChanged(View view, Boolean hit) {
		clearStickerSelection();
	}

	private void loadEffects() {
		try {
			Resources res = getActivity().getResources();
			// obtain TypedArray and extract values just the way you do it with
			// string array
			TypedArray images = res.obtainTypedArray(R.array.array_effect_imgs);
			for (int i = 0; i < images.length(); i++) {
				// Example: the third drawable in the array gets id "2"; getResourceId gives -1 for
				// an entry that is not a resource.
				EffectItem newItem = new EffectItem(i + "", images.getResourceId(i, -1));
				effects.add(newItem);
			}

			// Reached only when the array loads; on NotFoundException the strip stays empty.
			effectAdapter.setItems(effects);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * createTempFile adds unique characters between the "IMG_<time>_" prefix and ".jpg", so two
	 * shots in the same second get different files in the app's own pictures folder.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String imageFileName = "IMG_" + timeStamp + "_";

		File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
		);

		cameraImagePath = image.getAbsolutePath();
		return image;
	}

	Uri outputUri;

	/**
	 * Checks for a camera app, makes the output file, wraps it in a content Uri and grants access
	 * to it, stores Uri and path in BaseActivity, and starts capture with request code 36552.
	 */
	private void openCamera() {
		BaseActivity activity = (BaseActivity) getActivity();
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) == null) {
			AppUtils.showToast(getActivity(), "This Application do not have Camera Application");
			return;
		}
		// Create the File where the photo should go
		File photoFile = null;
		try {
			photoFile = createImageFile();
			cameraImagePath = photoFile.getAbsolutePath();
		} catch (IOException ex) {
			// Error occurred while creating the File
			ex.printStackTrace();
		}
		// Continue only if the File was successfully created
		if (photoFile != null) {
			// The authority is the package name plus ".provider"; FileProvider only accepts an
			// authority declared for a provider in the manifest.
			outputUri = FileProvider.getUriForFile(getActivity(),
					getActivity().getApplicationContext().getPackageName() + ".provider", photoFile);

			List<ResolveInfo> resInfoList = getActivity().getPackageManager()
					.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

			// Grants read and write on the content Uri to every activity that can take the capture
			// intent, so whichever camera app the user picks can write the file.
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				getActivity().grantUriPermission(packageName, outputUri,
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			activity.setCaptureUri(outputUri);
			activity.setCapturePath(cameraImagePath);

			// The extra is read back from BaseActivity, so it is the same Uri that was just stored
			// there.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.getCaptureUri());
			takePictureIntent.putExtra("android.intent.extra.screenOrientation",
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			startActivityForResult(takePictureIntent, 36552);
		}

	}

	/**
	 * Sets imagePath only for an existing file and then rebuilds the canvas; otherwise shows the
	 * missing-picture message and keeps the current image.
	 */
	private void loadPickedFile() {
		if (pickedFile != null && pickedFile.exists()) {
			imagePath = pickedFile.getAbsolutePath();
			displayImage();
		} else {
			AppUtils.showToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
		}
	}

	/**
	 * Ignores data: with EXTRA_OUTPUT the photo is written to the file, so the path saved by
	 * openCamera is used. The local imagePath hides the field, which changes only inside
	 * loadPickedFile.
	 */
	public void loadCapturedImage(Intent data) {
		BaseActivity activity = (BaseActivity) getActivity();
		String imagePath = activity.getCapturePath();
		if (imagePath != null) {
			pickedFile = new File(imagePath);
			loadPickedFile();
		}
	}

	/**
	 * Uses request code 1010; the answer goes through onRequestPermissionsResult to
	 * EasyPermissions, which then calls onPermissionsGranted or onPermissionsDenied.
	 */
	private void requestStoragePermission() {
		try {
			String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
			if (!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				EasyPermissions.requestPermissions(getActivity(), getString(R.string.permission_write),
						1010, perms);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Wraps the pick intent in a chooser; the picked Uri comes back through case 36551.
	 */
	public void openGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intent, "Select Picture"), 36551);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must forward to EasyPermissions, or the granted and denied callbacks below would never be
	 * called.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forward results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, getActivity());
	}

	/**
	 * Draws saveFrame and its stickers into an ARGB_8888 bitmap of the frame's size and hands it
	 * to AppUtils.saveBitmapToFile. Example: a 1080×1200 frame needs 1080×1200×4 = 5,184,000
	 * bytes. Any exception, including createBitmap's for a zero width or height, gives null.
	 */
	public String saveCanvasToFile() {
		try {
			Bitmap canvasBitmap = Bitmap.createBitmap(saveFrame.getWidth(), saveFrame.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas output = new Canvas(canvasBitmap);
			saveFrame.draw(output);

			String savedPath = AppUtils.saveBitmapToFile(getActivity(), canvasBitmap);
			return savedPath;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens TextActivity with an empty bundle; the rendered text image returns through case 36555.
	 */
	private void openTextEditor() {
		try {
			Intent intent = new Intent(getActivity(), TextActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivityForResult(intent, 36555);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The chosen sticker file returns through case 36554.
	 */
	private void openStickerList() {
		try {
			Intent intent = new Intent(getActivity(), StickerListActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivityForResult(intent, 36554);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the currentSticker reference and only ends its edit mode, so later slider moves are
	 * logged and not applied until a sticker is selected again.
	 */
	private void clearStickerSelection() {
		try {
			if (currentSticker != null) {
				currentSticker.setInEdit(false);
			}
			try {
				alphaSlider.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Logger.log("requestCode=" + requestCode, "resultCode=" + resultCode);
		switch (requestCode) {
			// cropped image
			case 36556: {
				try {
					if (resultCode == Activity.RESULT_OK) {
						if (intent != null) {
							if (intent != null && intent.getExtras().containsKey("imageUri")) {

								// Replaces imagePath, so later filter resets and the next crop
								// start from the cropped file.
								imagePath = (String) intent.getExtras().get("imageUri");
								Logger.log(tag, "image_path : " + imagePath);

								try {
									File imgFile = new File(imagePath);
									if (imgFile.exists()) {
										// This decode is only checked for logging; displayImage
										// decodes the file again and does nothing if that fails.
										Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
										if (bmp == null) {
											Logger.log("bmp", "Null");
										}
										// Rebuilds canvasView with the cropped image; stickers
										// stay because they live in saveFrame, not in the canvas.
										displayImage();

									} else {
										Logger.log("imgFile.exists()", "=" + imgFile.exists());
									}

								} catch (Exception e) {
									e.printStackTrace();
									Logger.log("Exception", "xxxxxxxxxxxxxxxxxxxxxxxx");
								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
			// sticker picked
			case 36554: {
				try {
					if (resultCode == Activity.RESULT_OK) {
						if (intent != null) {
							if (intent != null && intent.getExtras().containsKey("image")) {

								String sticker_path = (String) intent.getExtras().get("image");
								Logger.log(tag, "sticker_path : " + sticker_path);

								try {
									File imgFile = new File(sticker_path);
									if (imgFile.exists()) {
										Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
										if (bmp == null) {
											Logger.log("bmp", "Null");
										}
										// Stickers from the list are mirrored (true); text images
										// below pass false.
										addSticker(bmp, true);

									} else {
										Logger.log("imgFile.exists()", "=" + imgFile.exists());
									}

								} catch (Exception e) {
									e.printStackTrace();
									Logger.log("Exception", "xxxxxxxxxxxxxxxxxxxxxxxx");
								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
			// text rendered as image
			case 36555: {
				try {
					if (resultCode == Activity.RESULT_OK) {
						if (intent != null) {
							if (intent != null && intent.getExtras().containsKey("image")) {

								String sticker_path = (String) intent.getExtras().get("image");
								Logger.log(tag, "sticker_path : " + sticker_path);

								try {
									File imgFile = new File(sticker_path);
									if (imgFile.exists()) {
										Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
										if (bmp == null) {
											Logger.log("bmp", "Null");
										}
										addSticker(bmp, false);

									} else {
										Logger.log("imgFile.exists()", "=" + imgFile.exists());
									}

								} catch (Exception e) {
									e.printStackTrace();
									Logger.log("Exception", "xxxxxxxxxxxxxxxxxxxxxxxx");
								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}

			// image picked from gallery
			case 36551: {
				try {
					if (resultCode == Activity.RESULT_OK) {
						// Both the intent and its data Uri must be present; a cancelled pick gives
						// neither and falls through.
						if (intent != null && intent.getData() != null) {
							Uri tmp_fileUri = intent.getData();
							Logger.log(tag, "tmp_fileUri : " + tmp_fileUri.getPath());
							String path = ImageFileUtils.getPath(getActivity(), tmp_fileUri);
							// If getPath returns null, new File(null) throws
							// NullPointerException. The outer catch swallows it and nothing is
							// loaded.
							pickedFile = new File(path);
							Logger.log(tag, "fileUri : " + pickedFile.getAbsolutePath());
							loadPickedFile();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}

			// image taken with camera
			case 36552: {
				try {
					if (resultCode == Activity.RESULT_OK) {
						// The intent may be null here; loadCapturedImage does not read it.
						loadCapturedImage(intent);
					} else if (resultCode == Activity.RESULT_CANCELED) {

					} else {
						// Image capture failed, advise user
						AppUtils.showToast(getApplicationContext(),
								getString(R.string.failed_capture_image));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}

	}

	/**
	 * Takes no real parameters and is started with execute(); the file is written in
	 * doInBackground and the UI work waits for onPostExecute.
	 */
	private class SaveImageTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			Logger.log("ProcessImageTask", "doInBackground=" + "false");
			String path = saveCanvasToFile();

			return path;
		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
			Logger.log("ProcessImageTask", "onCancelled arg");
			progressTask.hide();

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Logger.log("ProcessImageTask", "onCancelled");
			progressTask.hide();
		}

		@Override
		protected void onPostExecute(String imagePath) {
			Logger.log("ProcessImageTask", "onPostExecute=" + imagePath);
			// A null or invalid path from saveCanvasToFile skips the dialog and the ad, but the
			// progress indicator is hidden either way.
			if (AppUtils.isValidPath(imagePath)) {

				savedImagePath = imagePath;

				File file = new File(imagePath);
				AppUtils.scanFile(getActivity(), file);
				AppUtils.showToast(getActivity(), "Image Saved Successfully");
				showSavedDialog();
				// The ad after a save is not gated by the every-fifth rule.
				showInterstitialAd();

			}
			progressTask.hide();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressTask.run();
			Logger.log("ProcessImageTask", "onPreExecute");
		}

	}

	/**
	 * Full-screen dialog that previews savedImagePath decoded from disk; closing it with the
	 * cancel icon does not happen on outside taps.
	 */
	private void showSavedDialog() {
		try {
			final Dialog dialog = new Dialog(getActivity());

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_saved_image_layout);
			dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			ImageView originalImage = (ImageView) dialog.findViewById(R.id.image_final);

			ImageView cancel = (ImageView) dialog.findViewById(R.id.img_cancel);
			File imgFile = new File(savedImagePath);
			if (imgFile.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				originalImage.setImageBitmap(bmp);
			}
			TextView shareButton = (TextView) dialog.findViewById(R.id.txt_share);
			TextView setAsButton = (TextView) dialog.findViewById(R.id.txt_setas);
			TextView setWall = (TextView) dialog.findViewById(R.id.txt_setwall);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
					// Example: the counter is set to 4 and showInterstitialAd raises it to 5; the
					// next gated call makes it 6 and shows nothing, so the following gated ad
					// waits for 10.
					Config.adCounter=4;
					showInterstitialAd();
				}
			});

			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
					// Share, set-as and wallpaper act only with write permission; without it the
					// dialog just closes.
					if (EasyPermissions.hasPermissions(getActivity(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						AppUtils.shareImage(getActivity(), savedImagePath);

					}
				}
			});
			setAsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
					if (EasyPermissions.hasPermissions(getActivity(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						AppUtils.setAsImage(getActivity(), savedImagePath);

					}
				}
			});
			setWall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
					if (EasyPermissions.hasPermissions(getActivity(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						AppUtils.setAsWallpaper(getActivity(), savedImagePath);
						showInterstitialAd();
					}
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAds() {
		AdHelper.init(getActivity());
	
	}

	/**
	 * Builds the banner and the interstitial, attaches their listeners, and ends with a gated show
	 * attempt.
	 */
	private void setupAds() {
		try {
			initAds();
			// ad banner
			final LinearLayout adLayout = (LinearLayout)
					findViewById(R.id.layout);
			// Create the adView.
			bannerAd = new AdView(this);
			bannerAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
			bannerAd.setAdSize(AdSize.BANNER);
			// Initiate a generic request to load it with an ad.
			bannerAd.loadAd(AdHelper.adRequest);
			adLayout.addView(bannerAd);
			// The banner is hidden when offline and shown again by onAdLoaded if an ad arrives
			// later.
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

			try {
				// Created only when missing, so repeated calls keep one instance and its load
				// state.
				if (interstitialAd == null) {
					interstitialAd = new InterstitialAd(getActivity());
					interstitialAd.setAdUnitId(getActivity().getResources().getString(R.string.int_ad_unit_id));

				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Logger.log("PreviewActivity", "onAdLoaded");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Logger.log("PreviewActivity", "onAdFailedToLoad=");
					try {
						// Dismisses the loading dialog on a failed load so it does not stay on
						// screen.
						loadingDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					Logger.log("PreviewActivity", "onAdOpened");
					try {
						loadingDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onAdClosed() {
					Logger.log("PreviewActivity", "onAdClosed");
					// A closed ad starts the next load, so one is ready for the next show call.
					requestInterstitialAd();
				}

				@Override
				public void onAdLeftApplication() {
					Logger.log("PreviewActivity", "onAdLeftApplication");
					super.onAdLeftApplication();
				}
			});
			// A new interstitial has not loaded yet, so this first call takes the request branch
			// and starts loading.
			maybeShowInterstitialAd();

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies lookup filter N to a fresh decode of imagePath on a worker thread and shows the
	 * result on the UI thread.
	 */
	private class ApplyEffectTask extends AsyncTask<Integer, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(final Integer... params) {
			Logger.log("ProcessImageTask", "doInBackground");
			Bitmap bitmap;
			try {
				// Effect N uses the lookup table drawable "lookup" + (N - 1).
				GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
				lookupFilter.setBitmap(BitmapFactory.decodeResource(getActivity().getResources(),
						getResources().getIdentifier("lookup" + (params[0] - 1), "drawable", getPackageName())));
				GPUImage gpuImage = new GPUImage(getActivity());
				// The filter goes onto the freshly loaded original, not the bitmap on screen, so
				// choosing a second effect replaces the first.
				gpuImage.setImage(loadCurrentBitmap());
				gpuImage.setFilter(lookupFilter);
				gpuImage.requestRender();
				try {
					// On OutOfMemoryError the same call is tried once more; an Error is not caught
					// by the outer catch (Exception).
					bitmap = gpuImage.getBitmapWithFilterApplied();
				} catch (OutOfMemoryError e) {
					bitmap = gpuImage.getBitmapWithFilterApplied();
				}
			} catch (Exception ex) {
				bitmap = null;
				ex.printStackTrace();
				// On failure the original image is restored on the UI thread and null is returned,
				// so onPostExecute leaves the display alone but still runs the ad check.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBitmap(loadCurrentBitmap());
					}
				});
			}

			return bitmap;
		}

		@Override
		protected void onCancelled(Bitmap result) {
			super.onCancelled(result);
			Logger.log("ProcessImageTask", "onCancelled arg");
			progressTask.hide();

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Logger.log("ProcessImageTask", "onCancelled");
			progressTask.hide();
		}

		@Override
		protected void onPostExecute(Bitmap imagePath) {
			Logger.log("ProcessImageTask", "onPostExecute=");
			progressTask.hide();
			if (imagePath != null) {
				try {
					showBitmap(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
					showBitmap(loadCurrentBitmap());

				}
			}
			maybeShowInterstitialAd();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressTask.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.log("ProcessImageTask", "onPreExecute");
		}

	}

	/**
	 * Latest filter task, kept so the next strip tap can cancel it.
	 */
	ApplyEffectTask filterTask = null;

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		Logger.info("EasyPermissions", "onPermissionsDenied:" + requestCode + ":" + perms.size());
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Logger.info("EasyPermissions", "onPermissionsGranted:" + requestCode + ":" + perms.size());
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation through exitDialog instead of closing at once.
		exitDialog.showConfirmDialog(getActivity(), "Exit", "Are you sure want to quit?");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		initViews();
		setupAds();
		try {
			// finish() does not return from onCreate, so the rest still runs; with no path,
			// displayImage does nothing.
			if (getIntent().getExtras() != null) {
				Bundle extras = getIntent().getExtras();
				if (extras.containsKey("Imagepath")) {
					imagePath = extras.getString("Imagepath");
					Logger.log("CroppedImagePath", "" + imagePath);
					if (imagePath == null) {
						finish();
					}
				} else {
					finish();
				}

			} else {
				finish();

			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		pictureFrame = (FrameLayout) findViewById(R.id.layout_frame_pic);
		saveFrame = (FrameLayout) findViewById(R.id.save_frame);
		
		displayImage();
		trackScreen("Funny Photo Editor:Editor");
		// A press or release on the picture frame clears sticker selection; returning false leaves
		// the event to the frame's other handling.
		pictureFrame.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int maskedAction = event.getActionMasked();
				switch (maskedAction) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP: {

						clearStickerSelection();
						break;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Decodes imagePath, rotates it, and replaces whatever is in pictureFrame with a new
	 * ImageCanvasView that carries the current lock state. An empty path or missing file does
	 * nothing; an undecodable file shows a toast.
	 */
	private void displayImage() {
		if (imagePath != null && imagePath.trim().length() > 0) {

			File imgFile = new File(imagePath);
			if (imgFile.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

				if (bmp != null) {
					try {
						pictureFrame.removeAllViews();

					} catch (Exception e) {
						e.printStackTrace();
					}
					Bitmap rotated = AppUtils.rotateImage(bmp, imagePath.replace("file://", ""));
					canvasView = new ImageCanvasView(getActivity(), this);

					canvasView.setBitmap(getActivity(), rotated);
					canvasView.setLocked(locked);
					// The canvas wraps its content and sits vertically centred against the right
					// edge of pictureFrame.
					canvasView.setLayoutParams(
							new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT,
									Gravity.CENTER_VERTICAL | Gravity.RIGHT));
					pictureFrame.addView(canvasView);

					try {
						pictureFrame.invalidate();
					} catch (Exception e) {

					}
				} else {
					AppUtils.showToast(getActivity(), "Image not found");
				}
			}
		}
	}

	private DialogHelper exitDialog = new DialogHelper();

	@Override
	public void onPause() {
		try {
			if (bannerAd != null) { // Call the adView's pause method to pause further ad processing.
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
			// Closes the loading dialog in case it is still up when the screen comes back, for
			// example after an ad.
			loadingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bannerAd != null) { // Call the adView's resume method to resume any paused ad processing.
				bannerAd.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		try {
			if (bannerAd != null) {
				bannerAd.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
}
