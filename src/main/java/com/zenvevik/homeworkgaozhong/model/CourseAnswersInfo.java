/*
 * Holds one answer book's id and name, along with the int resource id of its icon.
 */
package com.zenvevik.homeworkgaozhong.model;

public class CourseAnswersInfo {
    public String mBookId;
    public int mIconResId;
    public String mName;

    public CourseAnswersInfo(String bookId, int iconResId, String name) {
        mBookId = bookId;
        mIconResId = iconResId;
        mName = name;
    }
}
