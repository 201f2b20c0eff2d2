/*
 * Both touch handlers return false, so the pager neither takes touches away from its pages nor
 * scrolls on a drag. Child views still get their taps.
 */
package com.zenvevik.homeworkgaozhong.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes: only setCurrentItem changes the page.
 */
public class ViewPagerUnSlideable extends ViewPager {
    public ViewPagerUnSlideable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
