/*
 * Shows a list of video items as rows, each with a title and a thumbnail that Glide loads. Each
 * row view keeps a holder in its tag, so a recycled view skips the child lookups. One position can
 * be highlighted: setSelectedItemPos stores it and redraws, and getView checks each row against
 * it. The adapter keeps the list reference it was given. Callers change rows by editing that list
 * and then calling notifyDataSetChanged.
 */
package com.zenvevik.homeworkgaozhong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.model.VideoItemInfo;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private Context mContext;
    private List<VideoItemInfo> mVideoList;
    /**
     * Position of the highlighted row. -1 matches no position, so nothing is highlighted until a
     * caller sets one.
     */
    private int mSelectedItemPos = -1;

    public VideoListAdapter(Context context, List<VideoItemInfo> videoList) {
        mContext = context;
        mVideoList = videoList;
    }

    /**
     * Any value outside 0..count-1, such as -1, clears the highlight. The notify makes the visible
     * rows rebind.
     */
    public void setSelectedItemPos(int pos) {
        mSelectedItemPos = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mVideoList == null) {
            return 0;
        }

        return mVideoList.size();
    }

    @Override
    public Object getItem(int i) {
        return mVideoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an item's id changes when rows before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VideoListItemHolder videoListItemHolder;
        // A new view caches its child lookups in a holder, and a recycled view gets its holder
        // back from the tag.
        if (view == null) {
            videoListItemHolder = new VideoListItemHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, null);

            videoListItemHolder.title = view.findViewById(R.id.tv_video_list_title);
            videoListItemHolder.thumbnailLayout = view.findViewById(R.id.layout_video_list_thumb);
            videoListItemHolder.thumbnail = view.findViewById(R.id.iv_video_list_thumb);

            view.setTag(videoListItemHolder);
        } else {
            videoListItemHolder = (VideoListItemHolder) view.getTag();
        }

        // Both branches set a background, so a recycled row never keeps the highlight from the
        // position it showed before.
        if (i == mSelectedItemPos) {
            view.setBackgroundColor(Color.argb(0x3f, 0xcc, 0xcc, 0xcc));
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        // A null title is shown blank, so a recycled row drops its last title.
        if (mVideoList.get(i).mTitle != null) {
            videoListItemHolder.title.setText(mVideoList.get(i).mTitle);
        } else {
            videoListItemHolder.title.setText("");
        }

        String thumbUrl = mVideoList.get(i).mThumbUrl;
        // A null or empty URL falls back to the bundled default thumbnail, and the thumbnail area
        // is visible either way. A recycled row's pending load is cancelled first.
        if (thumbUrl != null && !thumbUrl.isEmpty()) {
            Glide.with(mContext).load(thumbUrl).into(videoListItemHolder.thumbnail);
            videoListItemHolder.thumbnailLayout.setVisibility(View.VISIBLE);
        } else {
            Glide.clear(videoListItemHolder.thumbnail);
            videoListItemHolder.thumbnail.setImageResource(R.drawable.default_video_thumb);
            videoListItemHolder.thumbnailLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private class VideoListItemHolder {
        TextView title;
        ImageView thumbnail;
        RelativeLayout thumbnailLayout;
    }
}
