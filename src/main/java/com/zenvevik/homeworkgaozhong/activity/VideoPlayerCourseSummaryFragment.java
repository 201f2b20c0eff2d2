/*
 * Shows one course summary text: newInstance stores the string in the fragment's arguments under
 * "COURSE_SUMMARY", and onCreateView reads it back after inflating the layout and puts it in the
 * summary TextView.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvevik.homeworkgaozhong.R;

public class VideoPlayerCourseSummaryFragment extends Fragment {
  private View mRootView;
  private TextView mTvCourseSummary;
  private String mCourseSummary;

  public VideoPlayerCourseSummaryFragment() {
    // Required empty public constructor
  }

  /**
   * Passing the text through the arguments Bundle lets it survive when the framework re-creates
   * the fragment through the empty constructor, which a plain field would not.
   */
  public static VideoPlayerCourseSummaryFragment newInstance(String courseSummary) {
    VideoPlayerCourseSummaryFragment fragment = new VideoPlayerCourseSummaryFragment();
    Bundle args = new Bundle();
    args.putString("COURSE_SUMMARY", courseSummary);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_video_player_course_summary, container, false);
    mTvCourseSummary = mRootView.findViewById(R.id.tv_fragment_video_player_course_summary);

    Bundle bundle = getArguments();
    if (bundle != null) {
      mCourseSummary = bundle.getString("COURSE_SUMMARY");
    }

    // A null summary leaves the TextView with whatever text the layout gives it. This happens when
    // arguments are missing or null was passed to newInstance.
    if (mCourseSummary != null) {
      mTvCourseSummary.setText(mCourseSummary);
    }

    return mRootView;
  }
}
