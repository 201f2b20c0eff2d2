/*
 * Shows a math study tab with two shortcut panels that open a contents screen for fixed book IDs,
 * above a list of video courses fetched from a remote command. onCreateView builds the views,
 * wraps the root in a LoadSir load service, creates the adapter and calls getVideoList.
 * getVideoList runs a worker thread that sends a JSON command through RedApi, parses the reply
 * into mVideoListFromServer and posts a message id to mHandler. The handler runs on the looper of
 * the thread that built the fragment; it copies the parsed courses into mVideoList, which the
 * adapter shares, and switches the load service between its success and error screens. Tapping a
 * row's thumbnail or more area starts the player or the list screen for that course.
 */
package com.zenvevik.homeworkgaozhong.activity.xuexibao_courses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenvevik.homeworkgaozhong.AppConstants;
import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.activity.ContentsActivity;
import com.zenvevik.homeworkgaozhong.activity.VideoListActivity;
import com.zenvevik.homeworkgaozhong.activity.VideoPlayerActivity;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.LoadingCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.NetworkErrorCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.SysBusyCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.UnknownErrorCallback;
import com.zenvevik.homeworkgaozhong.model.VideoCourseInfo;
import com.zenvevik.homeworkgaozhong.model.VideoItemInfo;
import com.zenvevik.redsdk.RedApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XueXiBao_ShuxueFragment extends Fragment {
    public XueXiBao_ShuxueFragment() {
        // Required empty public constructor
    }

    /**
     * Message ids the worker thread posts to mHandler; the handler's switch maps each one to a
     * screen of the load service.
     */
    private final int MSG_ID_GET_VIDEO_LIST_SUCCESS = 0;
    private final int MSG_ID_CMD_FAIL_NETWORK_ERROR = 1;
    private final int MSG_ID_CMD_FAIL_SYS_BUSY = 2;
    private final int MSG_ID_CMD_FAIL_UNKNOWN_ERROR = 3;

    /**
     * Sent as the "BOOK_ID" extra to ContentsActivity: the first by the formula panel, the second
     * by the kaodian panel.
     */
    private final String GONGSHIDAQUAN_BOOK_ID = "201900000100";
    private final String ZHISHIDIANDAQUAN_BOOK_ID = "201900000101";

    private LinearLayout mLayoutGongShiDaQuan;
    private LinearLayout mLayoutKaoDianDaQuan;

    private ListView mListViewVideos;
    private VideoCourseListAdapter mVideoListAdapter;

    /**
     * Only the latest request is kept: getVideoList interrupts and joins the previous thread
     * before it replaces this field and the command handle.
     */
    private Thread mGetVideoListCmdThread;
    private int mCmdHandle = 0;

    private LoadService mLoadService;
    
    /**
     * mVideoList is held by reference in the adapter and is only changed on the handler's thread,
     * followed by notifyDataSetChanged. mVideoListFromServer is filled by the worker and is copied
     * over only when a success message arrives.
     */
    private List<VideoCourseInfo> mVideoList = new ArrayList<>();
    private List<VideoCourseInfo> mVideoListFromServer = new ArrayList<>();

    private View mRootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_xue_xi_bao_shuxue, container, false);

        mLayoutGongShiDaQuan = mRootView.findViewById(R.id.layout_xuexibao_shuxue_gongshidaquan);
        mLayoutKaoDianDaQuan = mRootView.findViewById(R.id.layout_xuexibao_shuxue_kaodiandaquan);

        mListViewVideos = mRootView.findViewById(R.id.lv_shuxue_videos);


        // The listener passed to register is LoadSir's reload hook: it shows the loading screen,
        // then fetches again. The three error callbacks get empty handlers.
        mLoadService = LoadSir.getDefault().register(mRootView, view -> {
            // 切换到加载中
            mLoadService.showCallback(LoadingCallback.class);
            // 请求资源
            getVideoList();
        }).setCallBack(NetworkErrorCallback.class, (context, view) -> {}
        ).setCallBack(SysBusyCallback.class, (context, view) -> {}
        ).setCallBack(UnknownErrorCallback.class, (context, view) -> {});

        // The adapter gets the same mVideoList instance, so the handler's clear and addAll change
        // what it shows. The cast to ArrayList needs the course's stored list to be an ArrayList,
        // which is the type getVideoList builds.
        mVideoListAdapter = new VideoCourseListAdapter(getContext(), mVideoList, new VideoItemClickListener() {
            @Override
            public void onVideoItemClick(int listIndex, int videoIndex) {
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                intent.putParcelableArrayListExtra("VIDEO_LIST", (ArrayList<VideoItemInfo>)(mVideoList.get(listIndex).mVideoList));
                intent.putExtra("COURSE_DESC", mVideoList.get(listIndex).mCourseDesc);
                // videoIndex is 0 or 1, matching the first or second thumbnail of the tapped row.
                intent.putExtra("VIDEO_INDEX", videoIndex);
                startActivity(intent);
            }

            @Override
            public void onMoreButtonClick(int listIndex) {
                Intent intent = new Intent(getContext(), VideoListActivity.class);
                intent.putParcelableArrayListExtra("VIDEO_LIST", (ArrayList<VideoItemInfo>)(mVideoList.get(listIndex).mVideoList));
                intent.putExtra("COURSE_NAME", mVideoList.get(listIndex).mCourseName);
                intent.putExtra("COURSE_DESC", mVideoList.get(listIndex).mCourseDesc);
                startActivity(intent);
            }
        });
        mListViewVideos.setAdapter(mVideoListAdapter);

        mLayoutGongShiDaQuan.setOnClickListener(mOnClickListener);
        mLayoutKaoDianDaQuan.setOnClickListener(mOnClickListener);

        // First fetch; the error and success screens replace the content once the worker posts its
        // message.
        getVideoList();

        // LoadSir has placed the root inside its load layout, so that layout is returned as the
        // fragment's view instead of mRootView.
        return mLoadService.getLoadLayout();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Panels are told apart by identity against the two stored layouts; other views are
            // ignored.
            if (view == mLayoutGongShiDaQuan) {
                Intent intent = new Intent(getContext(), ContentsActivity.class);
                intent.putExtra("BOOK_TYPE", AppConstants.BOOK_TYPE_FORMULA);
                intent.putExtra("BOOK_ID", GONGSHIDAQUAN_BOOK_ID);
                startActivity(intent);
            } else if (view == mLayoutKaoDianDaQuan) {
                Intent intent = new Intent(getContext(), ContentsActivity.class);
                intent.putExtra("BOOK_TYPE", AppConstants.BOOK_TYPE_KAODIAN);
                intent.putExtra("BOOK_ID", ZHISHIDIANDAQUAN_BOOK_ID);
                startActivity(intent);
            }
        }
    };

    /**
     * Starts one background fetch of the math video courses and reports its outcome only through
     * mHandler messages.
     */
    private void getVideoList() {
        // Interrupting the old command and joining its thread keeps two workers from writing
        // mVideoListFromServer at once. The join blocks the caller, here the UI thread, until the
        // old worker returns.
        if (null != mGetVideoListCmdThread) {
            RedApi.getInstance().interruptCommand(mCmdHandle);
            try {
                mGetVideoListCmdThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A new handle is taken for each request; the worker reads it from the field when it runs
        // the command.
        mCmdHandle = RedApi.getInstance().getHandle();
        mGetVideoListCmdThread = new Thread(() -> {
            String response;

            // The request body is {"cmd":"getVideoList","course":"SHUXUE"}.
            JSONObject cmd = new JSONObject();
            try {
                cmd.put("cmd", "getVideoList");
                cmd.put("course", "SHUXUE");
                response = RedApi.getInstance().execCommand(mCmdHandle, cmd.toString());
                // A null reply from execCommand is reported as a network error, not parsed.
                if (null == response) {
                    mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_NETWORK_ERROR);
                } else {
                    // Cleared before parsing. If parsing fails partway, the partial list is never
                    // copied, because only the success message triggers the copy.
                    mVideoListFromServer.clear();

                    JSONObject cmdResult = new JSONObject(response);
                    // Expected reply: errCode 0 plus cmdResult.course, an array of objects with
                    // courseName, courseDesc and a video array of type, name, videoId and
                    // thumbnail. Any nonzero errCode is shown as an unknown error.
                    if (cmdResult.getInt("errCode") == 0) {
                        JSONArray courseList = cmdResult.getJSONObject("cmdResult").getJSONArray("course");

                        for (int i = 0; i < courseList.length(); i++) {
                            JSONArray videoList = courseList.getJSONObject(i).getJSONArray("video");
                            List<VideoItemInfo> videoInfoList = new ArrayList<>();
                            for (int j = 0; j < videoList.length(); j++) {
                                JSONObject subJson = videoList.getJSONObject(j);
                                // Argument order is type, name, videoId, thumbnail.
                                VideoItemInfo videoInfo = new VideoItemInfo(
                                        subJson.getInt("type"),
                                        subJson.getString("name"),
                                        subJson.getString("videoId"),
                                        subJson.getString("thumbnail"));
                                videoInfoList.add(videoInfo);
                            }
                            mVideoListFromServer.add(new VideoCourseInfo(
                                    courseList.getJSONObject(i).getString("courseName"),
                                    courseList.getJSONObject(i).getString("courseDesc"),
                                    videoInfoList));
                        }

                        mHandler.sendEmptyMessage(MSG_ID_GET_VIDEO_LIST_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
                    }
                }
            } catch (JSONException e) {
                // Any missing key or wrong value type in the reply lands here and is shown as an
                // unknown error.
                Log.e("xiao", "parse json fail:" + e.getMessage());
                mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
            }
        });

        mGetVideoListCmdThread.start();
    }

    /**
     * Runs the UI side of each fetch result, so that view and adapter updates happen off the
     * worker thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_GET_VIDEO_LIST_SUCCESS:
                    // Once the fragment has no activity, the result is dropped and the views are
                    // left untouched. The error branches below have no such check.
                    if (getActivity() == null) {
                        return false;
                    }

                    // The copy happens here rather than in the worker so that the adapter's list
                    // only ever changes on the thread that draws the ListView.
                    mVideoList.clear();
                    mVideoList.addAll(mVideoListFromServer);
                    mVideoListAdapter.notifyDataSetChanged();

                    mLoadService.showSuccess();
                    break;

                case MSG_ID_CMD_FAIL_NETWORK_ERROR:
                    mLoadService.showCallback(NetworkErrorCallback.class);
                    break;

                case MSG_ID_CMD_FAIL_SYS_BUSY:
                    mLoadService.showCallback(SysBusyCallback.class);
                    break;

                case MSG_ID_CMD_FAIL_UNKNOWN_ERROR:
                    mLoadService.showCallback(UnknownErrorCallback.class);
                    break;
            }

            // Returning false lets Handler also call its own handleMessage, which the base class
            // leaves empty.
            return false;
        }
    });

    /**
     * listIndex is the adapter row (course); videoIndex is 0 or 1 for the two thumbnails shown in
     * that row.
     */
    public interface VideoItemClickListener {
        void onVideoItemClick(int listIndex, int videoIndex);
        void onMoreButtonClick(int listIndex);
    }

    /**
     * Shows one course per row with at most two video thumbnails and a more area. It also serves
     * as the click listener for those three areas and reads the row position from the clicked
     * view's tag.
     */
    public class VideoCourseListAdapter extends BaseAdapter implements View.OnClickListener {
        private List<VideoCourseInfo> mVideoList;
        private Context mContext;
        private VideoItemClickListener mVideoItemClickListener;

        VideoCourseListAdapter(Context context, List<VideoCourseInfo> videoList, VideoItemClickListener videoItemClickListener) {
            mContext = context;
            mVideoList = videoList;
            mVideoItemClickListener = videoItemClickListener;
        }


        @Override
        public int getCount() {
            return mVideoList.size();
        }

        @Override
        public Object getItem(int i) {
            return mVideoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Uses a view holder stored in the row's tag. Because rows are recycled, every visible
         * field, tag and visibility is set again on each call.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            VideoListItemHolder holder;
            if (null == view) {
                holder = new VideoListItemHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.xuexibao_video_list_item, null);
                holder.courseName = view.findViewById(R.id.tv_video_list_course_name);
                holder.moreLinkButton = view.findViewById(R.id.tv_video_list_more_video);
                holder.layoutMore = view.findViewById(R.id.layout_video_list_more_video);
                holder.thumbnailLayout1 = view.findViewById(R.id.layout_video_list_thumb1);
                holder.videoName1 = view.findViewById(R.id.tv_video_list_title1);
                holder.thumbnail1 = view.findViewById(R.id.iv_video_list_thumb1);
                holder.thumbnailLayout2 = view.findViewById(R.id.layout_video_list_thumb2);
                holder.videoName2 = view.findViewById(R.id.tv_video_list_title2);
                holder.thumbnail2 = view.findViewById(R.id.iv_video_list_thumb2);
                view.setTag(holder);
            } else {
                holder = (VideoListItemHolder)view.getTag();
            }

            // Position tags are rewritten on each bind, since a recycled row can move to another
            // position. A stale tag would open the wrong course.
            holder.thumbnailLayout1.setOnClickListener(this);
            holder.thumbnailLayout1.setTag(i);
            holder.thumbnailLayout2.setOnClickListener(this);
            holder.thumbnailLayout2.setTag(i);
            holder.layoutMore.setOnClickListener(this);
            holder.layoutMore.setTag(i);

            // A null course name is shown as empty text, so a recycled row cannot keep the
            // previous course's name.
            if (mVideoList.get(i).mCourseName != null) {
                holder.courseName.setText(mVideoList.get(i).mCourseName);
            } else {
                holder.courseName.setText("");
            }

            // Visibility follows the video count: with 1 video only the first thumbnail shows;
            // with 2 both show; with 3 or more both show plus the more area; with 0 all three are
            // hidden.
            if (mVideoList.get(i).mVideoList.size() >= 1) {
                holder.thumbnailLayout1.setVisibility(View.VISIBLE);
                holder.videoName1.setText(mVideoList.get(i).mVideoList.get(0).mTitle);
                // Glide.clear cancels any load still pending on this recycled ImageView, so that
                // load cannot replace the default picture set next.
                if (mVideoList.get(i).mVideoList.get(0).mThumbUrl != null && !mVideoList.get(i).mVideoList.get(0).mThumbUrl.isEmpty()) {
                    Glide.with(mContext)
                            .load(mVideoList.get(i).mVideoList.get(0).mThumbUrl)
                            .into(holder.thumbnail1);
                } else {
                    Glide.clear(holder.thumbnail1);
                    holder.thumbnail1.setImageResource(R.drawable.default_video_thumb);
                }
            } else {
                holder.thumbnailLayout1.setVisibility(View.GONE);
            }

            if (mVideoList.get(i).mVideoList.size() >= 2) {
                holder.thumbnailLayout2.setVisibility(View.VISIBLE);
                holder.videoName2.setText(mVideoList.get(i).mVideoList.get(1).mTitle);
                if (mVideoList.get(i).mVideoList.get(1).mThumbUrl != null && !mVideoList.get(i).mVideoList.get(1).mThumbUrl.isEmpty()) {
                    Glide.with(mContext)
                            .load(mVideoList.get(i).mVideoList.get(1).mThumbUrl)
                            .into(holder.thumbnail2);
                } else {
                    Glide.clear(holder.thumbnail2);
                    holder.thumbnail2.setImageResource(R.drawable.default_video_thumb);
                }
            } else {
                holder.thumbnailLayout2.setVisibility(View.GONE);
            }

            // The more area appears only when the row cannot show all of its videos, that is, when
            // there are more than two.
            if (mVideoList.get(i).mVideoList.size() > 2) {
                holder.layoutMore.setVisibility(View.VISIBLE);
            } else {
                holder.layoutMore.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void onClick(View view) {
            if (null != mVideoItemClickListener) {
                // The tag is the Integer position set in getView; the view id picks thumbnail 0,
                // thumbnail 1 or the more action.
                int position = (Integer)view.getTag();
                if (view.getId() == R.id.layout_video_list_thumb1) {
                    mVideoItemClickListener.onVideoItemClick(position, 0);
                } else if (view.getId() == R.id.layout_video_list_thumb2) {
                    mVideoItemClickListener.onVideoItemClick(position, 1);
                } else if (view.getId() == R.id.layout_video_list_more_video) {
                    mVideoItemClickListener.onMoreButtonClick(position);
                }
            }
        }

        /**
         * Caches the row's child views so that recycled rows skip findViewById; it is stored in
         * the row view's tag.
         */
        private class VideoListItemHolder {
            TextView courseName;
            RelativeLayout thumbnailLayout1;
            ImageView thumbnail1;
            TextView videoName1;
            RelativeLayout thumbnailLayout2;
            ImageView thumbnail2;
            TextView videoName2;
            TextView moreLinkButton;
            LinearLayout layoutMore;
        }
    }
}
