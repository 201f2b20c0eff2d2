/*
 * Shows the offline video list screen: a toolbar with a back arrow, a ListView backed by
 * OfflineVideoListAdapter, and a prompt shown when the list is empty. onCreate sets up the
 * transparent status bar and toolbar and binds the adapter to mVideoList, which the activity and
 * adapter share by reference. Each onResume empties that shared list, refreshes the adapter and
 * chooses the prompt's visibility from the list size. The adapter reuses row views through a
 * holder, tints the selected row and loads thumbnails with Glide.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.model.OfflineVideoItemInfo;

import java.util.ArrayList;
import java.util.List;

public class OfflineVideosActivity extends SwipeBackBaseActivity {

    /*
     * 定义控件变量
     */
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private LinearLayout mLayoutNoVideoPrompt;
    private ListView mVideoListView;

    /*
     * 定义数据变量
     */
    private List<OfflineVideoItemInfo> mVideoList = new ArrayList<>();
    /**
     * Created in onCreate, so onResume, which runs after onCreate, can use it without a null
     * check.
     */
    private OfflineVideoListAdapter mVideoListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_videos);

        //沉浸式状态栏
        Window window = getWindow();
        //透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        //初始化变量
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mLayoutNoVideoPrompt = findViewById(R.id.layout_offline_video_no_video_prompt);
        mVideoListView = findViewById(R.id.lv_video_list);

        mToolbarTitle.setText(R.string.about_me_offline_videos);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // Shows the up arrow, whose clicks arrive as android.R.id.home in
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The adapter keeps the same list object, so changes to mVideoList show once
        // notifyDataSetChanged is called.
        mVideoListAdapter = new OfflineVideoListAdapter(OfflineVideosActivity.this, mVideoList);
        mVideoListView.setAdapter(mVideoListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoList.clear();
        // Must follow any change to the shared list so the ListView does not draw stale rows.
        mVideoListAdapter.notifyDataSetChanged();

        // The prompt is hidden only when at least one video is in the list.
        if (mVideoList.size() > 0) {
            mLayoutNoVideoPrompt.setVisibility(View.GONE);
        } else {
            mLayoutNoVideoPrompt.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 选项菜单状态监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: //ToolBar左上角按钮
                // After finish() the item still goes on to super, and its result is returned.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * 视频列表项适配器
     */
    public class OfflineVideoListAdapter extends BaseAdapter {
        private Context mContext;
        private List<OfflineVideoItemInfo> mVideoList;
        /**
         * -1 matches no position, so no row is highlighted until setSelectedItemPos is called.
         */
        private int mSelectedItemPos = -1;

        public OfflineVideoListAdapter(Context context, List<OfflineVideoItemInfo> list) {
            this.mContext = context;
            this.mVideoList = list;
        }

        public void setSelectedItemPos(int pos) {
            mSelectedItemPos = pos;
            // Redraws the rows so the old highlight clears and the new one appears.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mVideoList == null ? 0 : mVideoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mVideoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever items shift in the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            OfflineVideoListItemHolder videoListItemHolder;
            // Inflates a row only when none is offered for reuse; the holder stored in its tag
            // saves repeated findViewById calls on recycled rows.
            if (convertView == null) {
                videoListItemHolder = new OfflineVideoListItemHolder();
                // Inflated without a parent, so layout params on the row's XML root are not
                // applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, null);
                videoListItemHolder.title = convertView.findViewById(R.id.tv_video_list_title);
                videoListItemHolder.thumbnailLayout = convertView.findViewById(R.id.layout_video_list_thumb);
                videoListItemHolder.thumbnail = convertView.findViewById(R.id.iv_video_list_thumb);
                convertView.setTag(videoListItemHolder);
            } else {
                videoListItemHolder = (OfflineVideoListItemHolder)convertView.getTag();
            }

            // The background is set in both branches so a recycled row never keeps another
            // position's highlight; alpha 0x3F makes the grey light and translucent.
            if (position == mSelectedItemPos) {
                convertView.setBackgroundColor(Color.argb(0x3F, 0xCC, 0xCC, 0xCC));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            // A null title sets empty text so a recycled row does not keep the previous title.
            if (mVideoList.get(position).mTitle != null) {
                videoListItemHolder.title.setText(mVideoList.get(position).mTitle);
            } else {
                videoListItemHolder.title.setText("");
            }

            //进行网络图片加载
            String thumbUrl = mVideoList.get(position).mThumbUrl;
            // A null or empty URL falls back to the bundled default thumbnail after cancelling a
            // recycled row's pending load.
            if (thumbUrl == null || thumbUrl.isEmpty()) {
                Glide.clear(videoListItemHolder.thumbnail);
                videoListItemHolder.thumbnail.setImageResource(R.drawable.default_video_thumb);
                videoListItemHolder.thumbnailLayout.setVisibility(View.VISIBLE);
            } else {
                // 加载ImageView的图片，用Glide加载
                Glide.with(mContext).load(thumbUrl).into(videoListItemHolder.thumbnail);
                videoListItemHolder.thumbnailLayout.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Cached child views of one row, stored as that row's tag.
         */
        private class OfflineVideoListItemHolder {
            //定义包含的视图组件
            TextView title;
            ImageView thumbnail;
            RelativeLayout thumbnailLayout;
        }
    }


}
