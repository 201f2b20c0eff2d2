/*
 * Plays one entry of a course's video list in a VideoView, with two pager tabs below it: the list
 * and the course summary. onCreate reads the list, description and starting index from the intent,
 * ties the tabs to the pager, then starts playback at that index. A tap in the list tab calls
 * playVideo with the tapped item's URL, reusing the same VideoView.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.model.VideoItemInfo;

import java.util.ArrayList;

/**
 * Plays one video of a course, with the course's video list and its summary in two tabs.
 */
public class VideoPlayerActivity extends SwipeBackBaseActivity {
    private VideoView mVideoView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private ArrayList<VideoItemInfo> mVideoList;
    private String mCourseDesc;
    private int mVideoIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        mVideoView = findViewById(R.id.vv_video_player);
        mTabLayout = findViewById(R.id.tb_video_player);
        mViewPager = findViewById(R.id.vp_video_player);

        Intent intent = getIntent();
        mVideoList = intent.getParcelableArrayListExtra("VIDEO_LIST");
        mCourseDesc = intent.getStringExtra("COURSE_DESC");
        // Without a VIDEO_INDEX extra the first video plays. The list must be present and the
        // index within it, or the get in the last step of onCreate throws.
        mVideoIndex = intent.getIntExtra("VIDEO_INDEX", 0);

        // The MediaController gives play, pause and seek controls over mVideoView.
        mVideoView.setMediaController(new MediaController(this));

        mViewPager.setAdapter(new PlayerPageAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);

        playVideo(mVideoList.get(mVideoIndex).mUrl);
    }

    /**
     * setVideoURI replaces whatever is loaded, so each call switches to the new URL and starts it
     * at once.
     */
    private void playVideo(String url) {
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
    }

    /*
     * 视频列表和课程简介两个页面
     */
    private class PlayerPageAdapter extends FragmentPagerAdapter {
        PlayerPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * getCount is 2, so position is 0 or 1. Position 0 builds the list page with the starting
         * index, and any other value builds the summary page.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                VideoPlayerVideoListFragment fragment = VideoPlayerVideoListFragment.newInstance(mVideoList, mVideoIndex);
                fragment.setOnVideoItemClickListener((type, title, url, thumbUrl) -> playVideo(url));
                return fragment;
            }
            return VideoPlayerCourseSummaryFragment.newInstance(mCourseDesc);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.video_player_tab_list : R.string.video_player_tab_summary);
        }
    }
}
