/*
 * Shows three preview images of one launcher in a horizontally scrolling strip with a page
 * indicator. onCreate picks the image set from the "Type" extra and decodes the first image to
 * learn its size. It scales that size on extra-high-density screens using dpiCheck, then builds
 * one row of spacers and images inside a CustomHorizontalScrollView. The status bar is disabled
 * except for back, and the back key only finishes, returning to whatever started this screen.
 */
package com.melrolia.InfocusSetupWizard;

import android.app.StatusBarManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChooseLauncherPreview extends BaseActivity {

    private CustomHorizontalScrollView horizontalScrollView;
    private LinearLayout linearLayout;
    private LinearLayout indicatorLayout;
    private TextView mTitle;

    @Override
    protected void initSystemUiProperty()
    {
        // The status bar manager is fetched lazily and kept in the inherited field. Every status
        // bar feature except back is then disabled using the inherited mask.
        if (mStatusBarManager == null)
            mStatusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
        mStatusBarManager.disable(mMask_disable_all_but_back);
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            // Back is consumed and only closes the preview; every other key goes to the default
            // handling.
            case KeyEvent.KEYCODE_BACK: {
                Log.d("SetupWizard", "ChooseLaucherPreivew Back key pressed!! Finish!!");
                finish();
                handled = true;
                break;
            }
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.choose_launcher_preview);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getResources()
                .getString(R.string.launcher_preview_title));

        Bundle preview_type = getIntent().getExtras();
        // Default image set. For the other launcher the array is replaced whole, so both sets must
        // hold three entries for the index reads below.
        int[] previewImages = {R.drawable.feelux_preview_01, R.drawable.feelux_preview_02, R.drawable.feelux_preview_03};
        
        // Without extras, or with any type other than "sharp", the default preview title and the
        // FeelUX images stay.
        if (preview_type != null) {
            String ptype = preview_type.getString("Type");
            if (ptype.equals("sharp")) {
                mTitle.setText(getResources().getString(
                        R.string.launcher_sharp_preview_title));
                previewImages = new int[] {R.drawable.sharp_preview_01, R.drawable.sharp_preview_02, R.drawable.sharp_preview_03};
            }
        }
		
        linearLayout = (LinearLayout) findViewById(R.id.layer);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_frame);

        Drawable drawableActive = getResources().getDrawable(
                R.drawable.music_indicator_active);
        Drawable drawableInActive = getResources().getDrawable(
                R.drawable.music_indicator_inactive);
        // Full display size in pixels. The row is as wide as the display, and every spacer is as
        // tall as it.
        int widthActive = (getWindowManager().getDefaultDisplay().getWidth());
        int heightActive = (getWindowManager().getDefaultDisplay().getHeight());
        // Fixed gap placed after each image, read from a dimension resource.
        int widthInActive = getResources().getDimensionPixelSize(
                R.dimen.margin_textview_width);
        // Decoded once and reused: its size drives the scaled layout, and it is shown as the first
        // image.
        Bitmap firstImage = readBitMap(this, previewImages[0]);
        int imgWidth = firstImage.getWidth();
        int imgHeight = firstImage.getHeight();
        Log.d("SetupWizard", "imgWidth : " + imgWidth);
        Log.d("SetupWizard", "imgHeight : " + imgHeight);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int m_dpi = metrics.densityDpi;
        // Only the XHIGH bucket rescales, relative to 480 dpi. A 320 dpi screen gives 320/480 ≈
        // 0.667, so a 720 by 1280 image is laid out at 480 by 853. 480 dpi gives 1.0 and 640 dpi
        // about 1.333. Lower buckets keep factor 1.
        double factor = 1;
        switch (dpiCheck(m_dpi)) {
            case DisplayMetrics.DENSITY_XHIGH:
                factor = (m_dpi / 480.0);
                break;
        }
        imgWidth = (int) (imgWidth * factor);
        imgHeight = (int) (imgHeight * factor);
        Log.d("SetupWizard", "ChooseLauncherPreview onStop !!");

        // Left spacer width that centres the first image. On a 1080 pixel wide screen, a 480 pixel
        // image gives (1080 - 480) / 2 = 300.
        int scaleWidth = ((widthActive - imgWidth) / 2);
        // The constructor gets the page count 3, the screen width, the scaled image width, the
        // indicator container and both indicator drawables. The images themselves are added later
        // through mLinearLayout.
        horizontalScrollView = new CustomHorizontalScrollView(this, 3,
                widthActive, imgWidth, indicatorLayout, drawableActive,
                drawableInActive);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        linearLayout.addView(horizontalScrollView);

        LinearLayout mLinearLayout = new LinearLayout(this);
        ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(widthActive, heightActive);
        mLinearLayout.setLayoutParams(mLayoutParams);

        TextView mTextView = new TextView(this);

        mTextView.setWidth(scaleWidth);
        mTextView.setHeight(heightActive);
        mTextView.setGravity(Gravity.CENTER);
        // The row runs spacer, image, gap, image, gap, image, gap. The spacer and gap views hold
        // no text and only take up space.
        mLinearLayout.addView(mTextView);

        ImageView mImageView = new ImageView(this);
        LinearLayout.LayoutParams layoutImgPara = new LinearLayout.LayoutParams(
                imgWidth, imgHeight);
        mImageView.setLayoutParams(layoutImgPara);
        // FIT_START scales each bitmap to fit its box, keeps its aspect ratio and aligns it to the
        // top left.
        mImageView.setScaleType(ImageView.ScaleType.FIT_START);
        mImageView.setImageBitmap(firstImage);
        mLinearLayout.addView(mImageView);

        TextView mTextViewMargin = new TextView(this);

        mTextViewMargin.setWidth(widthInActive);
        mTextViewMargin.setHeight(heightActive);
        mTextViewMargin.setGravity(Gravity.CENTER);
        mLinearLayout.addView(mTextViewMargin);
        ImageView mImageView02 = new ImageView(this);
        LinearLayout.LayoutParams layoutImgPara02 = new LinearLayout.LayoutParams(
                imgWidth, imgHeight);
        mImageView02.setLayoutParams(layoutImgPara02);
        mImageView02.setScaleType(ImageView.ScaleType.FIT_START);
        mImageView02.setImageBitmap(readBitMap(this, previewImages[1]));
        mLinearLayout.addView(mImageView02);
        TextView mTextViewMargin02 = new TextView(this);
        mTextViewMargin02.setWidth(widthInActive);
        mTextViewMargin02.setHeight(heightActive);
        mTextViewMargin02.setGravity(Gravity.CENTER);
        mLinearLayout.addView(mTextViewMargin02);
        ImageView mImageView03 = new ImageView(this);
        LinearLayout.LayoutParams layoutImgPara03 = new LinearLayout.LayoutParams(
                imgWidth, imgHeight);
        mImageView03.setLayoutParams(layoutImgPara03);
        mImageView03.setScaleType(ImageView.ScaleType.FIT_START);
        mImageView03.setImageBitmap(readBitMap(this, previewImages[2]));
        mLinearLayout.addView(mImageView03);
        TextView mTextViewMargin03 = new TextView(this);
        mTextViewMargin03.setWidth(widthInActive);
        mTextViewMargin03.setHeight(heightActive);
        mTextViewMargin03.setGravity(Gravity.CENTER);
        mLinearLayout.addView(mTextViewMargin03);
       
        // The finished row becomes the scroll view's child.
        horizontalScrollView.addView(mLinearLayout);

        initProgressIndicatorBar();
		
	}
	
	/**
	 * Rounds a density down to the nearest standard bucket. For example, 213 becomes
	 * DENSITY_MEDIUM (160) and 400 becomes DENSITY_XHIGH (320). Below DENSITY_LOW the raw value
	 * comes back unchanged, so 100 stays 100. Everything at or above 320 maps to XHIGH, so higher
	 * densities rely on the factor computed in onCreate.
	 */
	public int dpiCheck(int m_dpi) {
        int fav_dpi;

        Log.d("SetupWizard", "m_dpi: " + m_dpi);
        if (m_dpi >= DisplayMetrics.DENSITY_XHIGH) {
            fav_dpi = DisplayMetrics.DENSITY_XHIGH;
            Log.d("SetupWizard", "DENSITY_XHIGH");
        } else if (m_dpi >= DisplayMetrics.DENSITY_HIGH) {
            Log.d("SetupWizard", "DENSITY_HIGH");
            fav_dpi = DisplayMetrics.DENSITY_HIGH;
        } else if (m_dpi >= DisplayMetrics.DENSITY_MEDIUM) {
            Log.d("SetupWizard", "DENSITY_MEDIUM");
            fav_dpi = DisplayMetrics.DENSITY_MEDIUM;
        } else if (m_dpi >= DisplayMetrics.DENSITY_LOW) {
            Log.d("SetupWizard", "DENSITY_LOW");
            fav_dpi = DisplayMetrics.DENSITY_LOW;
        } else {
            Log.d("SetupWizard", "Default");
            fav_dpi = m_dpi;
        }
        return fav_dpi;
	}
}
