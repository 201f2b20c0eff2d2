/*
 * Shows the videos passed in the VIDEO_LIST extra as a list titled with COURSE_NAME, and starts
 * VideoPlayerActivity for the tapped row. The player gets the same list plus the row position, so
 * the index it reads under VIDEO_INDEX points into the list it was given.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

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

        ListView videoListView = findViewById(R.id.lv_video_list);

        final Intent intent = getIntent();
        final ArrayList<VideoItemInfo> videoList = intent.getParcelableArrayListExtra("VIDEO_LIST");
        initToolbar(intent.getStringExtra("COURSE_NAME"));

        videoListView.setAdapter(new VideoListAdapter(this, videoList));
        // The course description is read from this screen's own intent at tap time and handed on
        // unchanged as COURSE_DESC for the player's summary tab.
        videoListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent playerIntent = new Intent(this, VideoPlayerActivity.class);
            playerIntent.putParcelableArrayListExtra("VIDEO_LIST", videoList);
            playerIntent.putExtra("COURSE_DESC", intent.getStringExtra("COURSE_DESC"));
            playerIntent.putExtra("VIDEO_INDEX", position);
            startActivity(playerIntent);
        });
    }
}
