/*
 * Shows a list of videos with the current one marked, and reports taps to a listener. newInstance
 * packs the list and a starting index into the arguments. onCreateView unpacks them, builds a
 * VideoListAdapter over the same list, marks the index as selected and shows the item count. Taps
 * only do something after setOnVideoItemClickListener has been called, because the click handler
 * does nothing while the listener is null.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.adapter.VideoListAdapter;
import com.zenvevik.homeworkgaozhong.model.VideoItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoPlayerVideoListFragment extends Fragment {
  private View mRootView;
  private ListView mVideoListView;
  private List<VideoItemInfo> mVideoList;
  private VideoListAdapter mVideoListAdapter;
  private OnVideoItemClickListener mOnVideoItemClickListener;
  private int mVideoIndex;
  private TextView mTvVideoListCnt;

  public VideoPlayerVideoListFragment() {
  }

  /**
   * The list must hold VideoItemInfo items, since onCreateView reads it back as a
   * List<VideoItemInfo> and reads their fields.
   */
  public static VideoPlayerVideoListFragment newInstance(ArrayList<? extends Parcelable> videoList,
                                                         int videoIndex) {
    VideoPlayerVideoListFragment fragment = new VideoPlayerVideoListFragment();
    Bundle args = new Bundle();
    args.putParcelableArrayList("VIDEO_LIST", videoList);
    args.putInt("VIDEO_INDEX", videoIndex);
    fragment.setArguments(args);
    return fragment;
  }

  public void setOnVideoItemClickListener(OnVideoItemClickListener onVideoItemClickListener) {
    mOnVideoItemClickListener = onVideoItemClickListener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    mRootView = inflater.inflate(R.layout.fragment_video_player_video_list, container, false);
    mVideoListView = mRootView.findViewById(R.id.lv_video_player_video_list);
    mTvVideoListCnt = mRootView.findViewById(R.id.tv_fragment_video_player_video_list_cnt);

    Bundle bundle = getArguments();
    if (bundle != null) {
      mVideoList = bundle.getParcelableArrayList("VIDEO_LIST");
      // If the key is absent, getInt returns 0, so the first item is marked.
      mVideoIndex = bundle.getInt("VIDEO_INDEX");
    }

    mVideoListAdapter = new VideoListAdapter(getContext(), mVideoList);
    mVideoListView.setAdapter(mVideoListAdapter);
    mVideoListView.setOnItemClickListener(
        (parent, view, position, id) -> {
          if (mOnVideoItemClickListener != null) {
            // The selection moves only when a listener is set, so without one the highlight stays
            // on the starting item.
            mVideoListAdapter.setSelectedItemPos(position);
            mOnVideoItemClickListener.onClick(mVideoList.get(position).mType,
                mVideoList.get(position).mTitle,
                mVideoList.get(position).mUrl,
                mVideoList.get(position).mThumbUrl);
          }
        });

    mVideoListAdapter.setSelectedItemPos(mVideoIndex);
    // Relies on the list from the arguments. With 12 items, for example, the label reads
    // "12集(已全部更新)", formatted with the device locale.
    mTvVideoListCnt.setText(
        String.format(Locale.getDefault(), "%d集(已全部更新)", mVideoList.size()));

    return mRootView;
  }

  // video点击接口
  interface OnVideoItemClickListener {
    /**
     * Receives the tapped item's type, title, URL and thumbnail URL, read from the list at the
     * tapped position.
     */
    void onClick(int type, String title, String url, String thumbUrl);
  }
}
