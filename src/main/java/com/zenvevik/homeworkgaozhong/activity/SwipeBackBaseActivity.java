package com.zenvevik.homeworkgaozhong.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenvevik.homeworkgaozhong.R;

/**
 * Base of the secondary screens: a rightward swipe that starts at the left edge closes the screen.
 */
public class SwipeBackBaseActivity extends AppCompatActivity {
    private float mSwipeStartX = -1;

    /**
     * Makes the toolbar of layout_default_toolbar the action bar, with this title and a back arrow.
     */
    protected void initToolbar(CharSequence title) {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(title);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * The back arrow closes the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float edge = 24 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwipeStartX = ev.getX() <= edge ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // A swipe of a third of the screen width from the edge closes the screen.
                if (mSwipeStartX >= 0 && ev.getX() - mSwipeStartX > getResources().getDisplayMetrics().widthPixels / 3f) {
                    mSwipeStartX = -1;
                    finish();
                    return true;
                }
                mSwipeStartX = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
