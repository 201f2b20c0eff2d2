/*
 * Hosts the three main pages (exercises, answer keys and profile) in a pager driven by a bottom
 * navigation bar, with a toolbar whose title and visibility follow the chosen page. Selecting a
 * navigation item moves the pager and sets the toolbar; the resulting page change moves the
 * checked item, and both listeners share mBottomNaviMenuItem. onCreate also makes the status bar
 * transparent and opens on the answer page. It then checks storage and phone-state permissions,
 * requesting them if needed, and registers with the WeChat SDK once they are granted. Activity
 * results are forwarded to the Tencent SDK with the application's login listener.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevik.homeworkgaozhong.AppConstants;
import com.zenvevik.homeworkgaozhong.MyApplication;
import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.widgets.ViewPagerUnSlideable;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /*
     * 定义消息处理类
     */
    private static class MyHandler extends Handler {
        private WeakReference<MainActivity> reference;
        MyHandler(MainActivity activity) {
            reference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = reference.get();
            activity.handleMsg(msg);
        }
    }

    /*
     * 消息处理
     */
    public void handleMsg(Message msg) {
        // Every message value reaches the default branch and is ignored.
        switch (msg.what) {

            default:
                break;
        }
    }

    /*
     *  控件变量定义
     */
    private Toolbar mToolbar;
    private LinearLayout mLayoutToolbar;
    private TextView mToolbarTitle;
    private ViewPagerUnSlideable mViewPager;
    /**
     * Its menu items are indexed in the same order as the pager's pages, which onPageSelected
     * relies on.
     */
    private BottomNavigationView mBottomNavi;
    // 记录当前选中的底部导航按钮
    private MenuItem mBottomNaviMenuItem;
    /*
     * 数据变量定义
     */
    private List<Fragment> mTabFragments = new ArrayList<>();
    private TabFragmentAdapter mTabFragmentAdapter;
    /*
     * 其他变量定义
     */
    private MyHandler mHandler = new MyHandler(this);
    private IWXAPI mIWXApi; /* 微信接口实例 */
    /*
     * 底部导航切换监听器
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Recorded first, so the onPageSelected call that setCurrentItem triggers treats this
            // new item as the current one before checking the item at the new position.
            mBottomNaviMenuItem = item;

            // Pager positions 0, 1 and 2 here must match both the order of mTabFragments and the
            // order of items in the navigation menu.
            switch (item.getItemId()) {
                case R.id.menu_id_main_bottom_navi_xiti: //习题
                    // Passing false switches pages without the scroll animation.
                    mViewPager.setCurrentItem(0, false);
                    mLayoutToolbar.setVisibility(View.VISIBLE);
                    mToolbarTitle.setText(R.string.main_tab_title_xuexibao);
                    break;
                case R.id.menu_id_main_bottom_navi_daan: //答案
                    mViewPager.setCurrentItem(1, false);
                    mLayoutToolbar.setVisibility(View.VISIBLE);
                    mToolbarTitle.setText(R.string.main_tab_title_daan);
                    break;
                case R.id.menu_id_main_bottom_navi_wode: //我的
                    mViewPager.setCurrentItem(2, false);
                    // The profile page hides the whole toolbar, so the title text set next is not
                    // visible there.
                    mLayoutToolbar.setVisibility(View.GONE);
                    mToolbarTitle.setText(R.string.main_tab_title_wode);
                    break;
            }
            // Returning false tells BottomNavigationView not to mark the item selected itself; the
            // checked state is set in onPageSelected instead.
            return false;
        }
    };
    /*
     * Fragment滚动监听器
     */
    private ViewPager.OnPageChangeListener mOnFragmentPageChangeListener
            = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // 修复BottomNavigationView的Bug：左右滑动ViewPager后，底部导航的图标不会高亮的问题
            if( mBottomNaviMenuItem != null ) {
                mBottomNaviMenuItem.setChecked(false);
            } else {
                mBottomNavi.getMenu().getItem(0).setChecked(false);
            }

            // Uses the page position directly as the menu index. For example, landing on page 2
            // checks the third menu item.
            mBottomNaviMenuItem = mBottomNavi.getMenu().getItem(position);
            mBottomNaviMenuItem.setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //沉浸式状态栏
        Window window = getWindow();
        //透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Lets content draw under the status bar while keeping insets stable; with the next two
        // calls the status bar becomes fully transparent.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        //初始化变量
        mLayoutToolbar = findViewById(R.id.layout_default_toolbar);
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mViewPager = findViewById(R.id.viewpager);
        mBottomNavi = findViewById(R.id.bottomNavigationView);

        /*
         * 初始化工具条
         */
        setSupportActionBar(mToolbar);
        // Read after setSupportActionBar, so it returns the toolbar-backed bar; the null check
        // covers a missing one.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        /*
         * 初始化导航条
         */
        mBottomNavi.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        /*
         * 初始化ViewPage
         */
        List<String> titles = new ArrayList<>();
        //添加XueXiBao Fragment到ViewPager
        mTabFragments.add(new XueXiBaoFragment());
        titles.add(getString(R.string.main_tab_title_xuexibao));

        //添加ExerciseKey Fragment到ViewPager
        mTabFragments.add(new ExerciseKeyFragment());
        titles.add(getString(R.string.main_tab_title_daan));

        //添加About Fragment到ViewPager
        mTabFragments.add(new AboutFragment());
        titles.add(getString(R.string.main_tab_title_wode));

        // titles runs parallel to mTabFragments; both lists must have the same length and order.
        mTabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager(), mTabFragments, titles);
        // The adapter returns these same fragment instances rather than creating new ones.
        mViewPager.setAdapter(mTabFragmentAdapter);
        mViewPager.addOnPageChangeListener(mOnFragmentPageChangeListener);
        // A limit of 3 exceeds the two neighbours any of the three pages can have, so every page
        // stays created once built.
        mViewPager.setOffscreenPageLimit(3);

        //选择 习题答案
        mBottomNavi.setSelectedItemId(R.id.menu_id_main_bottom_navi_daan);

        // Runtime permissions apply from API 23; below that they are granted at install and
        // registration runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionResults = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR stays 0 only when
            // both are granted; one denial makes it -1.
            permissionResults |= checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

            if (permissionResults != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is not checked in onRequestPermissionsResult, which treats any
                // result as coming from this request.
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE },
                        0);
            } else {
                registerToWeChat();
            }
        } else {
            registerToWeChat();
        }
    }


    /**
     * Creates and registers the WeChat API instance only when WEAPP_ID is non-empty; otherwise
     * mIWXApi stays null.
     */
    private void registerToWeChat() {
        if (AppConstants.WEAPP_ID.length() > 0) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            mIWXApi = WXAPIFactory.createWXAPI(this, AppConstants.WEAPP_ID, true);
            mIWXApi.registerApp(AppConstants.WEAPP_ID);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same OR rule: any -1 entry makes the total non-zero. An empty grantResults array leaves
        // value at 0, which equals PERMISSION_GRANTED, so registration runs.
        int value = 0;
        for(int v : grantResults)
            value |= v;
        if (value == PackageManager.PERMISSION_GRANTED) {
            registerToWeChat();
        } else {
            // On any denial a dialog offers two choices. Retry asks again with request code 0,
            // which comes back to this method; cancel leaves WeChat unregistered.
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle(R.string.authorise_request_title)
                    .setMessage(R.string.authorise_request_message)
                    .setPositiveButton(R.string.btn_retry, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                                    0);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    })
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * 实现QQ登录回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cast requires the manifest's application class to be MyApplication or a subclass,
        // else ClassCastException.
        MyApplication app = (MyApplication)getApplication();
        // Hands the result to the Tencent SDK, which reports it through the application's
        // mQQLoginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, app.mQQLoginListener);
    }

    /**
     * Hands out the prebuilt pages and their titles by position. mTitles must be at least as long
     * as mFragmentList, or getPageTitle throws IndexOutOfBoundsException.
     */
    public class TabFragmentAdapter extends FragmentStatePagerAdapter {
        List<Fragment> mFragmentList;
        List<String> mTitles;

        TabFragmentAdapter(FragmentManager fm, List<Fragment> mFragmentList, List<String> mTitles) {
            super(fm);

            this.mFragmentList = mFragmentList;
            this.mTitles = mTitles;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this whenever a page needs a fragment; it returns
            // the same instances from mTabFragments each time.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
