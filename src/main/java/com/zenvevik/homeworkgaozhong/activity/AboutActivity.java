/*
 * Shows the app's version name, read from the package manager, under a toolbar titled with the
 * About string.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvevik.homeworkgaozhong.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends SwipeBackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView version = findViewById(R.id.tv_about_version);
        initToolbar(getString(R.string.about_me_about));

        try {
            // If the lookup throws, the version view keeps whatever text the layout gives it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
