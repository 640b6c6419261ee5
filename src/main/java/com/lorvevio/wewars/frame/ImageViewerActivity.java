/*
 * Full-screen viewer that loads the image URL passed as EXTRA_IMAGE_URL into a TouchImageView
 * through the shared ImageLoader; a tap on the image closes the activity.
 */
package com.lorvevio.wewars.frame;

import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.DebugLog;
import com.lorvevio.wewars.widget.TouchImageView;

public class ImageViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initController loads into mTargetImage, which initView
        // assigns.
        initView();
        initController();
    }

    private TouchImageView mTargetImage;
    public static final String EXTRA_IMAGE_URL = "ExtraImageUrl";

    private void initView() {
        setContentView(R.layout.activity_image_viewer);
        mTargetImage = (TouchImageView) findViewById(R.id.img_viewer);
        mTargetImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageViewerActivity.this.finish();
            }
        });
    }

    private String mImageUrl;

    private void initController() {
        mImageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        DebugLog.debug(mImageUrl);
        // Uses the configuration from BaseApplication.initImageLoader, so URIs ending in
        // "wewars=cc" are shown circular here too.
        ImageLoader.getInstance().displayImage(mImageUrl, mTargetImage);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
