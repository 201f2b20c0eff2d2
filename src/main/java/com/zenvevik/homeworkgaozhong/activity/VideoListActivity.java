package com.zenvevik.homeworkgaozhong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.adapter.VideoListAdapter;
import com.zenvevik.homeworkgaozhong.model.VideoItemInfo;

import java.util.ArrayList;

/**
 * Every video of one course; a tap plays it.
 */
public class VideoListActivity extends SwipeBackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
        ListView videoListView = findViewById(R.id.lv_video_list);

        final Intent intent = getIntent();
        final ArrayList<VideoItemInfo> videoList = intent.getParcelableArrayListExtra("VIDEO_LIST");
        toolbarTitle.setText(intent.getStringExtra("COURSE_NAME"));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        videoListView.setAdapter(new VideoListAdapter(this, videoList));
        videoListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent playerIntent = new Intent(this, VideoPlayerActivity.class);
            playerIntent.putParcelableArrayListExtra("VIDEO_LIST", videoList);
            playerIntent.putExtra("COURSE_DESC", intent.getStringExtra("COURSE_DESC"));
            playerIntent.putExtra("VIDEO_INDEX", position);
            startActivity(playerIntent);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
