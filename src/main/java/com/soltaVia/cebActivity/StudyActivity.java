/*
 * Shows a full-screen image passed by resource id under STUDY_IMAGE, falling back to a default
 * image, and closes when the image is tapped.
 */
package com.soltaVia.cebActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片提示界面，点击图片后关闭
 */
public class StudyActivity extends Activity {

    public static final String STUDY_IMAGE = "study_image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        setTheme(R.style.Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study);

        ImageView study_image = (ImageView)findViewById(R.id.study_image);
        study_image.setBackgroundResource(getIntent().getIntExtra(STUDY_IMAGE , R.drawable.first_use_bar_code));

        study_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyActivity.this.finish();
            }
        });
    }
}
