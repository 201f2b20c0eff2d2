/*
 * Groups a course's name and description with its list of videos, kept by the reference passed in.
 */
package com.zenvevik.homeworkgaozhong.model;

import java.util.List;

public class VideoCourseInfo {
    public String mCourseName;
    public String mCourseDesc;
    public List<VideoItemInfo> mVideoList;

    public VideoCourseInfo(String courseName, String courseDesc, List<VideoItemInfo> videoList) {
        mCourseName = courseName;
        mCourseDesc = courseDesc;
        mVideoList = videoList;
    }
}
