/*
 * Lets the user compose one text label and returns it to the calling activity as an image file.
 * Sliders, colour swatches, a font strip and four style radios write into shared fields (size,
 * colours, shadow offset, glow radius, font name, gradient flag) and then restyle the single
 * TextView, so any handler can rebuild the whole look after its paint is reset. The bottom bar's
 * tab views switch which of four option panels is visible. Done renders the TextView into temp.png
 * on external storage in an AsyncTask, sets the result with the file path under "image" and
 * finishes, while cancel finishes with RESULT_CANCELED. A banner and an interstitial ad run
 * alongside, and many controls call showInterstitialAd, which shows the interstitial only on every
 * fifth counted call.
 */
package com.support.photoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.material.dialog.DialogBuilder;

import com.applife.funny.photo.editor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.support.colorpicker.ColorPickerDialog;
import com.support.material.CheckBox;
import com.support.material.RadioButton;
import com.support.material.Slider;
import com.support.photoeditor.adapter.FontAdapter;
import com.support.photoeditor.adapter.FontItem;
import com.support.photoeditor.util.AdHelper;
import com.support.photoeditor.util.AppUtils;
import com.support.photoeditor.util.Config;
import com.support.photoeditor.util.FontLoader;
import com.support.photoeditor.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import views.HorizontalListView;

/**
 * getActivity(), trackScreen() and progressTask are not declared here, so they come from
 * MainActivity or its ancestors.
 */
public class TextActivity extends MainActivity {

    /**
     * One of the four option panels; after any tab click exactly one of them is VISIBLE and the
     * other three are GONE.
     */
    private LinearLayout textStylePanel;

    private LinearLayout textColorPanel;

    /**
     * Swatch that opens the shadow colour picker; its background is repainted with the chosen
     * shadow colour.
     */
    private FrameLayout shadowColorFrame;

    /**
     * Swatch for the first text colour, which is the only colour in single-colour mode and the top
     * stop of the gradient.
     */
    private FrameLayout color1Frame;

    private FrameLayout color2Frame;

    /**
     * Drives gradientEnabled; checking it switches the text shader between one and two colours.
     */
    private CheckBox multicolorCheckBox;

    /**
     * The four style radios are not grouped by a container here; each click listener checks itself
     * and unchecks the other three by hand.
     */
    private RadioButton normalRadio;

    private RadioButton italicRadio;

    private RadioButton boldRadio;

    private RadioButton boldItalicRadio;

    private HorizontalListView fontListView;

    private FontAdapter fontAdapter;

    /**
     * Shown for 500 ms before an interstitial and dismissed from several ad callbacks and from
     * onResume so it never stays on screen.
     */
    private ProgressDialog loadingDialog;

    //For Ad

    private AdView bannerAdView;

    /**
     * Created once in setupAds and reused; after each close a new ad is loaded into the same
     * instance.
     */
    private InterstitialAd interstitialAd;

    /**
     * Bottom bar tabs; all of them route to the shared clickListener, which switches on the view
     * id.
     */
    private LinearLayout editLayout;

    private LinearLayout textSizeLayout;

    private LinearLayout textStyleLayout;

    private LinearLayout textEffectLayout;

    private LinearLayout textColorLayout;

    private TextView textView;

    private ImageView doneImage;

    private ImageView cancelImage;

    private Slider textSizeSlider;

    private Slider shadowSlider;

    private Slider glowSlider;

    private Slider alphaSlider;

    private LinearLayout textSizePanel;

    private LinearLayout textEffectPanel;

    /**
     * Index-aligned with the adapter's rows, because loadFontList passes this same list to the
     * adapter, so a click position maps straight to a font here.
     */
    private ArrayList<FontItem> fonts =new ArrayList<FontItem>();

    /**
     * Used as the shadow layer's blur radius. Paint removes the shadow layer when the radius is 0,
     * so the shadow offset alone draws nothing until glow is above 0.
     */
    private float glowRadius=0;

    /**
     * The same value is used for both dx and dy, so a positive offset moves the shadow down and to
     * the right by equal amounts.
     */
    private float shadowOffset=0;

    private int shadowColor=Color.BLACK;

    /**
     * Applied through a shader rather than as a plain colour in most paths, since the shader
     * overrides the paint colour while it is set.
     */
    private int textColor=Color.BLACK;

    private int color2=Color.BLUE;

    /**
     * Read by every colour picker to decide which shader to rebuild; it changes only in the
     * checkbox listener.
     */
    private Boolean gradientEnabled=false;

    /**
     * Starts at 18 and changes only in the text size slider listener; pickShadowColor reapplies
     * this value after resetting the paint.
     */
    private int textSize=18;

    /**
     * Empty means no custom font, and every style change then falls back to setTypeface(null,
     * style).
     */
    private String fontName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        initViews();

        setupAds();

        trackScreen("Funny Photo Editor:TextActivity");

    }

    private void initViews() {

        // Created once and reused for every interstitial; it is only shown and dismissed, never
        // recreated.
        loadingDialog = new ProgressDialog(TextActivity.this.getActivity());
        loadingDialog.setTitle("Loading Ad");
        loadingDialog.setMessage("Please wait while loading advt.");

        textView = (TextView) findViewById(R.id.txt_main);
        // The drawing cache is what saveTextImage later turns into the PNG.
        textView.setDrawingCacheEnabled(true);
        doneImage = (ImageView) findViewById(R.id.img_done);
        cancelImage = (ImageView) findViewById(R.id.img_cancel);

        //LinearLayouts

        textSizePanel = (LinearLayout) findViewById(R.id.frame_size);
        textEffectPanel = (LinearLayout) findViewById(R.id.frame_effect);
        textColorPanel = (LinearLayout) findViewById(R.id.frame_textcolor);
        textStylePanel = (LinearLayout) findViewById(R.id.frame_text_style);

        shadowColorFrame = (FrameLayout) findViewById(R.id.frame_shadow_color);
        color1Frame = (FrameLayout) findViewById(R.id.frame_color_1);
        color2Frame = (FrameLayout) findViewById(R.id.frame_color_2);

        multicolorCheckBox = (CheckBox) findViewById(R.id.chk_multicolor);
        normalRadio = (RadioButton) findViewById(R.id.radio_normal);
        italicRadio = (RadioButton) findViewById(R.id.radio_italic);
        boldRadio = (RadioButton) findViewById(R.id.radio_bold);
        boldItalicRadio = (RadioButton) findViewById(R.id.radio_bold_italic);

        //Bottom Bar Icons

        editLayout = (LinearLayout) findViewById(R.id.lin_edit);
        textSizeLayout = (LinearLayout) findViewById(R.id.lin_textsize);
        textColorLayout = (LinearLayout) findViewById(R.id.lin_textcolor);
        textEffectLayout = (LinearLayout) findViewById(R.id.lin_textEffect);
        textStyleLayout = (LinearLayout) findViewById(R.id.lin_textStyle);

        //Sliders

        textSizeSlider = (Slider) findViewById(R.id.slider_text_size);
        shadowSlider = (Slider) findViewById(R.id.slider_text_shadow);
        glowSlider = (Slider) findViewById(R.id.slider_text_glow);
        alphaSlider = (Slider) findViewById(R.id.slider_text_alpha);

        //Setting on text size slider

        textSizeLayout.setSelected(true);
        textSizeSlider.setValue(textSizeSlider.getValue(), true);
        textView.setTextSize(textSizeSlider.getValue());

        textSizeSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, float oldPos, float newPos, int oldValue, int newValue) {
                // Stored so the size can be restored after pickShadowColor resets the paint.
                textSize=newValue;
                textView.setTextSize(newValue);
                textView.invalidate();
            }
        });

        //Setting on text shadow slider

        shadowSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, float oldPos, float newPos, int oldValue, int newValue) {
                shadowOffset=newValue;
                // Every shadow change rebuilds the whole layer from the three shared fields, so
                // the glow and shadow sliders never overwrite each other's value.
                textView.setShadowLayer(glowRadius , shadowOffset, shadowOffset, shadowColor);
                textView.invalidate();
            }
        });

        //Setting on text glow slider

        glowSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, float oldPos, float newPos, int oldValue, int newValue) {
                glowRadius=newValue;
                textView.setShadowLayer(glowRadius, shadowOffset, shadowOffset, shadowColor);
                textView.invalidate();
            }
        });

        //Setting on text alpha slider

        alphaSlider.setValue(alphaSlider.getValue(), false);
        textView.setAlpha(textView.getAlpha());
        alphaSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, float oldPos, float newPos, int oldValue, int newValue) {
                // Uses the float position newPos, not the integer newValue used by the other
                // sliders.
                textView.setAlpha(newPos);
                textView.invalidate();
            }
        });

        // All tab, done, cancel and swatch clicks go through one listener that dispatches on the
        // clicked view's id.
        editLayout.setOnClickListener(clickListener);
        textSizeLayout.setOnClickListener(clickListener);
        textColorLayout.setOnClickListener(clickListener);
        textEffectLayout.setOnClickListener(clickListener);
        textStyleLayout.setOnClickListener(clickListener);

        doneImage.setOnClickListener(clickListener);
        cancelImage.setOnClickListener(clickListener);

        textColorLayout.setOnClickListener(clickListener);
        shadowColorFrame.setOnClickListener(clickListener);
        color1Frame.setOnClickListener(clickListener);
        color2Frame.setOnClickListener(clickListener);

        fontListView = (HorizontalListView) findViewById(R.id.listView);
        // The adapter is attached empty here; loadFontList fills it a few lines later.
        fontAdapter =new FontAdapter(getActivity());
        fontListView.setAdapter(fontAdapter);


        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // Any exception from the list lookup or the typeface load is printed and
                    // swallowed, and the ad check below still runs.
                    fontName=fonts.get(position).name;
                    // The one-argument setTypeface applies the font without any of the radio
                    // styles; choosing a style radio again reapplies the style on this font.
                    textView.setTypeface(FontLoader.loadTypeface(getActivity(), fonts.get(position).name));
                    textView.invalidate();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                showInterstitialAd();
            }
        });

        // Must run after the adapter exists, since it hands the built list to fontAdapter.
        loadFontList();

        multicolorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved before restyling so later colour picks rebuild the matching shader.
                gradientEnabled=isChecked;
                if(isChecked){
                    // Two stops blend from textColor at the top of the view to color2 at its
                    // bottom.
                    applyTwoColorGradient();
                }else{
                    applySingleColorGradient();
                }
            }
        });

        // Each of the four style handlers has the same shape: check its own radio, uncheck the
        // rest, then reload the chosen font (or the default) with its style constant.
        normalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    normalRadio.setChecked(true);
                    boldRadio.setChecked(false);
                    italicRadio.setChecked(false);
                    boldItalicRadio.setChecked(false);
                    // With no font chosen, setTypeface(null, style) lets TextView pick the default
                    // typeface in that style.
                    if(AppUtils.isNotEmpty(fontName)) {
                        textView.setTypeface(FontLoader.loadTypeface(getActivity(), fontName), Typeface.NORMAL);
                    }else{
                        textView.setTypeface(null,Typeface.NORMAL);
                    }
                    textView.invalidate();
                    showInterstitialAd();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        boldRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    normalRadio.setChecked(false);
                    boldRadio.setChecked(true);
                    italicRadio.setChecked(false);
                    boldItalicRadio.setChecked(false);
                    if(AppUtils.isNotEmpty(fontName)) {
                        textView.setTypeface(FontLoader.loadTypeface(getActivity(), fontName), Typeface.BOLD);
                    }else{
                        textView.setTypeface(null,Typeface.BOLD);
                    }
                    textView.invalidate();
                    showInterstitialAd();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        italicRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    normalRadio.setChecked(false);
                    boldRadio.setChecked(false);
                    italicRadio.setChecked(true);
                    boldItalicRadio.setChecked(false);
                    if(AppUtils.isNotEmpty(fontName)) {
                        textView.setTypeface(FontLoader.loadTypeface(getActivity(), fontName), Typeface.ITALIC);
                    }else{
                        textView.setTypeface(null,Typeface.ITALIC);
                    }
                    textView.invalidate();
                    showInterstitialAd();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        boldItalicRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    normalRadio.setChecked(false);
                    boldRadio.setChecked(false);
                    italicRadio.setChecked(false);
                    boldItalicRadio.setChecked(true);
                    if(AppUtils.isNotEmpty(fontName)){
                        textView.setTypeface(FontLoader.loadTypeface(getActivity(), fontName), Typeface.BOLD_ITALIC);
                    }else{
                        textView.setTypeface(null,Typeface.BOLD_ITALIC);
                    }
                    textView.invalidate();
                    showInterstitialAd();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds a vertical gradient whose two stops are the same colour, so the text draws in flat
     * textColor while a shader stays on the paint. For a view 60 px high the gradient runs from
     * y=0 to y=60 and every row gets textColor.
     */
    private void applySingleColorGradient(){
        try{
            int[] colors = new int[]{
                    textColor, textColor
            };

            float[] positions = new float[]{
                    0, 1
            };

            // Uses the view's current height; the shader is fixed to that height and is not
            // rebuilt when the view is later resized.
            LinearGradient gradient = new LinearGradient(0.f, 0.f, 0.f, textView.getHeight(),
                    colors, positions, TileMode.REPEAT);

            // The shader is set on the TextView's own paint, so it stays until something replaces
            // it or the paint is reset, as pickShadowColor does.
            textView.getPaint().setShader(gradient);
            textView.invalidate();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Vertical blend from textColor at y=0 to color2 at y=getHeight(). In a 100 px tall view, a
     * row at y=50 is drawn with an even mix of the two colours.
     */
    private void applyTwoColorGradient(){
        try{
            int[] colors = new int[]{
                    textColor, color2
            };

            float[] positions = new float[]{
                    0, 1
            };

            LinearGradient gradient = new LinearGradient(0.f, 0.f, 0.f, textView.getHeight(),
                    colors, positions, TileMode.REPEAT);

            textView.getPaint().setShader(gradient);
            textView.invalidate();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Appends to fonts without clearing it, so the list depends on this running once, from
     * initViews. Each name becomes a FontItem with the same fixed second argument, and the whole
     * list is handed to the adapter.
     */
    private void loadFontList(){
        try{
            ArrayList<String> fontNames=new ArrayList<String>();
            fontNames.addAll(AppUtils.getFontNames(getActivity()));
            for(int i=0;i<fontNames.size();i++){
                FontItem font=new FontItem(fontNames.get(i).toString(), "W");
                fonts.add(font);
            }
            fontAdapter.setFonts(fonts);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Saves the rendered text off the UI thread with a progress indicator, then finishes the
     * activity. The result is set by saveTextImage before onPostExecute calls finish, which is the
     * order the caller needs to receive it.
     */
    private class ProcessImageTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so the progress display appears
            // before any saving begins.
            progressTask.run();
            Logger.log("ProcessImageTask", "onPreExecute");
        }

        /**
         * AsyncTask's default onCancelled(result) calls onCancelled(), and the overload below
         * calls super, so a cancelled task runs hide() twice.
         */
        protected void onCancelled() {
            super.onCancelled();
            Logger.log("ProcessImageTask", "onCancelled");
            progressTask.hide();
        };

        @Override
        protected Boolean doInBackground(Integer... params) {
            Logger.log("ProcessImageTask", "doInBackground=false");
            // Runs on AsyncTask's worker thread.
            saveTextImage();
            return false;
        }

        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            Logger.log("ProcessImageTask", "onCancelled arg");
            progressTask.hide();
        };

        protected void onPostExecute(Boolean result) {
            Logger.log("ProcessImageTask", "onPostExecute");
            progressTask.hide();
            // Closes the screen whatever saveTextImage did; the result it set (OK with a path, or
            // CANCELED) is what the caller receives.
            finish();
        }
    }

    /**
     * Turns the TextView's drawing cache into a PNG at the external storage root and records the
     * outcome with setResult. Any exception on the way, such as a null cache bitmap when the view
     * has no size, ends in RESULT_CANCELED.
     */
    private void saveTextImage() {
        textView.setDrawingCacheEnabled(true);
        FileOutputStream fos = null;
        try {
            textView.buildDrawingCache();
            Bitmap bitmap = textView.getDrawingCache();

            File root = Environment.getExternalStorageDirectory();

            // A fixed file name, so each save overwrites the previous image.
            File file = new File(root, "temp.png");
            fos = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            Logger.log("filename", "==>"+file.getAbsolutePath());

            if (AppUtils.isNotEmpty(file.getAbsolutePath()) && bitmap != null) {
                Intent intent = new Intent();
                // The caller reads the saved file's absolute path from the "image" extra.
                intent.putExtra("image", file.getAbsolutePath());
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED, new Intent());
            }

            // The stream is also closed in finally; closing an already-closed FileOutputStream has
            // no effect, so the second close is harmless.
            fos.flush();
            fos.close();
            bitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
            // Overrides any RESULT_OK set before the failure, so a partial write is reported as
            // cancelled.
            setResult(Activity.RESULT_CANCELED, new Intent());
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resetting the paint clears everything on it, so size, colour, font and style are reapplied
     * before the new shadow is set, and the two-colour gradient when multicolour is on. Plain text
     * keeps no shader: a shader would colour the shadow too.
     */
    private void pickShadowColor(){
        // The picker opens at the current shadow colour.
        int currentColor=shadowColor;
        ColorPickerDialog dialog=new ColorPickerDialog(this, currentColor,
                new ColorPickerDialog.OnColorSelectedListener(){
                    @Override
                    public void onColorSelected(int color) {
                        try {
                            // Read before reset(), because TextView.getTypeface() reads the paint,
                            // which loses its typeface on reset.
                            int style = textView.getTypeface() == null ? Typeface.NORMAL : textView.getTypeface().getStyle();
                            textView.getPaint().reset();
                            textView.setTextSize(textSize);
                            textView.setTextColor(textColor);
                            if(AppUtils.isNotEmpty(fontName)) {
                                textView.setTypeface(FontLoader.loadTypeface(getActivity(), fontName), style);
                            }else{
                                textView.setTypeface(null, style);
                            }
                            if(gradientEnabled){
                                applyTwoColorGradient();
                            }
                            // The shadow colour is assigned only after the other attributes are
                            // restored, then the whole shadow layer is rebuilt from the shared
                            // fields.
                            shadowColor=color;
                            shadowColorFrame.setBackgroundColor(shadowColor);
                            textView.setShadowLayer(glowRadius, shadowOffset, shadowOffset, shadowColor);
                            textView.invalidate();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * The picker opens at the current text colour. A pick stores it, repaints the swatch and
     * rebuilds whichever shader is active, since text colour is drawn through the shader.
     */
    private void pickColor1(){
        int currentColor=textColor;
        ColorPickerDialog dialog=new ColorPickerDialog(this, currentColor,
                new ColorPickerDialog.OnColorSelectedListener(){
                    @Override
                    public void onColorSelected(int color) {
                        try {
                            textColor=color;
                            color1Frame.setBackgroundColor(textColor);
                            if(gradientEnabled){
                                applyTwoColorGradient();
                            }else{
                                applySingleColorGradient();
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * color2 is stored and shown on its swatch even when the gradient is off, and is used the next
     * time the checkbox is ticked. With the gradient off, the rebuild draws only textColor.
     */
    private void pickColor2(){
        int currentColor=color2;
        ColorPickerDialog dialog=new ColorPickerDialog(this, currentColor,
                new ColorPickerDialog.OnColorSelectedListener(){
                    @Override
                    public void onColorSelected(int color) {
                        try {
                            color2=color;
                            color2Frame.setBackgroundColor(color2);
                            if(gradientEnabled){
                                applyTwoColorGradient();
                            }else{
                                applySingleColorGradient();
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Shared by the tab views, done, cancel and the three colour swatches; ids not listed fall
     * through to default and do nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.lin_edit:
                    try {
                        final EditText editText = new EditText(getActivity());
                        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        // Pre-fills the dialog with the current text, or the publish_comment
                        // string when the label is empty.
                        editText.setText((AppUtils.isNotEmpty(textView.getText().toString()))?textView.getText():getString(R.string.publish_comment));
                        final DialogBuilder builder = new DialogBuilder(getActivity());
                        builder.setTitle(getString(R.string.AddText));
                        builder.setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only OK copies the edited text into the label; CANCEL just
                                // closes the dialog.
                                textView.setText(editText.getText());
                                builder.dismiss();
                            }
                        });
                        builder.setNegativeButton("CANCEL", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                            }
                        });
                        builder.setView(editText);
                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Each tab case shows its own panel, hides the other three, marks only its tab as
                // selected, and counts one call toward the interstitial.
                case R.id.lin_textsize:
                    textSizePanel.setVisibility(View.VISIBLE);
                    textEffectPanel.setVisibility(View.GONE);
                    textColorPanel.setVisibility(View.GONE);
                    textStylePanel.setVisibility(View.GONE);

                    textSizeLayout.setSelected(true);
                    textStyleLayout.setSelected(false);
                    textEffectLayout.setSelected(false);
                    textColorLayout.setSelected(false);
                    showInterstitialAd();
                    break;
                case R.id.lin_textcolor:
                    textSizePanel.setVisibility(View.GONE);
                    textEffectPanel.setVisibility(View.GONE);
                    textColorPanel.setVisibility(View.VISIBLE);
                    textStylePanel.setVisibility(View.GONE);

                    textSizeLayout.setSelected(false);
                    textStyleLayout.setSelected(false);
                    textEffectLayout.setSelected(false);
                    textColorLayout.setSelected(true);
                    showInterstitialAd();
                    break;
                case R.id.lin_textEffect:
                    textSizePanel.setVisibility(View.GONE);
                    textEffectPanel.setVisibility(View.VISIBLE);
                    textColorPanel.setVisibility(View.GONE);
                    textStylePanel.setVisibility(View.GONE);

                    textSizeLayout.setSelected(false);
                    textStyleLayout.setSelected(false);
                    textEffectLayout.setSelected(true);
                    textColorLayout.setSelected(false);
                    showInterstitialAd();
                    break;
                case R.id.lin_textStyle:
                    textSizePanel.setVisibility(View.GONE);
                    textEffectPanel.setVisibility(View.GONE);
                    textColorPanel.setVisibility(View.GONE);
                    textStylePanel.setVisibility(View.VISIBLE);

                    textSizeLayout.setSelected(false);
                    textStyleLayout.setSelected(true);
                    textEffectLayout.setSelected(false);
                    textColorLayout.setSelected(false);
                    showInterstitialAd();
                    break;
                case R.id.img_done:
                    // Trimmed first, so text of only spaces counts as empty; for example "  "
                    // trims to "" and shows the toast instead of saving.
                    String comment = textView.getText().toString().trim();
                    if (AppUtils.isNotEmpty(comment)) {
                        // A fresh task on every click, since one AsyncTask instance can execute
                        // only once.
                        new ProcessImageTask().execute();
                    } else {
                        AppUtils.showToast(getActivity(), "Please enter your text");
                    }
                    break;
                case R.id.img_cancel:
                    // Cancel returns an empty intent with RESULT_CANCELED and saves nothing.
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                    break;
                case R.id.frame_shadow_color:
                    pickShadowColor();
                    break;
                case R.id.frame_color_1:
                    pickColor1();
                    break;
                case R.id.frame_color_2:
                    pickColor2();
                    break;
                default:
                    break;
            }
        }
    };

    private void initAdSdk() {
        AdHelper.init(getActivity());
    }

    /**
     * Builds the banner in code and adds it to R.id.layout, creates the interstitial once,
     * attaches listeners to both, and ends with showInterstitialAd. On that first call the
     * interstitial is not loaded yet, so the call dismisses the dialog and requests a load.
     */
    private void setupAds() {
        try {
            initAdSdk();

            final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

            // The banner is created here rather than taken from the layout, so its unit id and
            // size come from this code.
            bannerAdView = new AdView(this);
            bannerAdView.setAdUnitId(getResources().getString(
                    R.string.banner_ad_unit_id));
            bannerAdView.setAdSize(AdSize.BANNER);
            bannerAdView.loadAd(
                    AdHelper.adRequest);

            layout.addView(bannerAdView);

            boolean connected = AppUtils
                    .isNetworkAvailable(getActivity());
            // The banner container is hidden when there is no network. The listener override onAdLoaded()
            // makes it visible again.
            if (!connected) {
                layout.setVisibility(View.GONE);
            }

            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    layout.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                }
                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }
                @Override
                public void onAdClosed() {
                    // Code to be executed when the ad is closed.
                }
            });

            try {
                // Guards against building a second interstitial if setupAds runs again on the same
                // instance.
                if (interstitialAd == null) {
                    this.interstitialAd = new InterstitialAd(
                            getActivity());
                    this.interstitialAd.setAdUnitId(getActivity()
                            .getResources().getString(R.string.int_ad_unit_id));
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.interstitialAd
                    .setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes
                            // loading.
                            super.onAdLoaded();
                            Logger.log(getLocalClassName(), "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            super.onAdFailedToLoad(errorCode);
                            Logger.log(getLocalClassName(),
                                    "onAdFailedToLoad=");
                            try {
                                // Dismissed on failure so the loading dialog does not stay up with
                                // no ad to follow.
                                loadingDialog.dismiss();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            Logger.log(
                                    getLocalClassName(),
                                    "onAdOpened");
                            try {
                                // By the time the ad covers the screen the loading dialog has done
                                // its job, so it is removed.
                                loadingDialog.dismiss();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            Logger.log(
                                    getLocalClassName(),
                                    "onAdClosed");
                            // Requests the next ad right after one closes, so it can already be
                            // loaded when the counter next reaches a multiple of five.
                            loadInterstitialAd();
                        }

                        @Override
                        public void onAdLeftApplication() {
                            Logger.log(
                                    "PreviewActivity",
                                    "onAdLeftApplication");
                            super.onAdLeftApplication();
                        }

                    });

            showInterstitialAd();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an interstitial only on every fifth call, and only while interstitialAd.isLoaded() returns
     * true. Config.adCounter is static, so the count is shared with every other screen that uses
     * Config. For example, a counter at 3 moves to 4 and shows nothing; the next call moves it to
     * 5 and shows the ad. When isLoaded() returns false the counter does not move; instead the dialog is
     * dismissed and a load is requested.
     */
    private void showInterstitialAd() {
        try {
            if (this.interstitialAd != null
                    && this.interstitialAd.isLoaded()) {

                Config.adCounter++;

                if ((Config.adCounter % 5) == 0) {
                    loadingDialog.show();
                    // Handler() binds to the calling thread's looper, the main thread here, so the
                    // dialog shows for 500 ms before it is dismissed and the ad is shown on that
                    // same thread.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    loadingDialog.dismiss();
                                    interstitialAd.show();
                                }
                            }, 500);
                }
            } else {
                try {
                    loadingDialog.dismiss();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                loadInterstitialAd();
            }
        } catch (Exception ex) {
            // Any failure in the ad path also takes the loading dialog down.
            loadingDialog.dismiss();
            ex.printStackTrace();
        }
    }

    /**
     * Calls initAdSdk again before every load. A request is made only when both isLoading() and isLoaded() on
     * interstitialAd return false.
     */
    private void loadInterstitialAd() {

        try {
            initAdSdk();

            // Skips the request while one is in progress or an ad is already waiting, so repeated
            // calls do not stack requests.
            if ((!this.interstitialAd.isLoading())
                    && (!this.interstitialAd
                    .isLoaded())) {
                this.interstitialAd.loadAd(
                        AdHelper.adRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (this.bannerAdView != null)
                this.bannerAdView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            if (this.bannerAdView != null)
                this.bannerAdView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            loadingDialog.dismiss();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            if (this.bannerAdView != null)
                this.bannerAdView.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
