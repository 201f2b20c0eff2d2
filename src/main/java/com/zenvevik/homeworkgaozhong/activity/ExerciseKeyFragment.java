/*
 * Builds the answer-key screen. It shows a banner of three bundled images sized to the screen
 * width, and a six-page pager of per-subject book lists controlled by a tab strip with custom icon
 * tabs. onCreateView inflates the layout, sizes the banner, feeds it resource URIs from
 * resourceIdToUri, fills mFragments and hands the list to TabPageAdapter. It then links the tabs
 * to the pager and replaces each tab's view with one from getTabView, with tab and icon sizes
 * derived from the display width through dip2px and sp2px. Tapping the search bar opens the search
 * screen.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvevik.homeworkgaozhong.AppConstants;
import com.zenvevik.homeworkgaozhong.R;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExerciseKeyFragment extends Fragment {

    private View mRootView;
    private Banner mBanner;
    /**
     * Shared by reference with TabPageAdapter, so its order sets both the page order and which tab
     * label belongs to which page.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private TabLayout mCourseTab;
    private TabPageAdapter mPageAdapter;
    private ViewPager mViewPager;
    private LinearLayout mLayoutSearchBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_exercise_key, container, false);
        mBanner = mRootView.findViewById(R.id.fragment_exercise_key_banner);
        mCourseTab = mRootView.findViewById(R.id.tb_fragment_exercise_key_courses);
        mLayoutSearchBar = mRootView.findViewById(R.id.layout_search_bar);

        mViewPager = mRootView.findViewById(R.id.vp_fragment_exercise_key_books);

        if (getActivity() != null) {
            WindowManager wm = getActivity().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            // The cast assumes the banner's parent in the layout is a RelativeLayout; any other
            // parent type throws ClassCastException here.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBanner.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Height is 6/16 of the screen width. For example, 1080 px wide gives 1080 * 6 / 16 =
            // 405 px.
            layoutParams.height = (int) (width * 6.0f / 16);
            mBanner.setLayoutParams(layoutParams);
        }

        // Without a context the list stays empty and the banner starts with no images.
        List<Uri> images = new ArrayList<>();
        if (getContext() != null) {
            images.add(resourceIdToUri(getContext(),R.drawable.banner_test_1));
            images.add(resourceIdToUri(getContext(),R.drawable.banner_test_2));
            images.add(resourceIdToUri(getContext(),R.drawable.banner_test_3));
        }

        // Every path given to the banner must be a Uri, because displayImage casts it; FIT_XY
        // stretches each image to the view's bounds.
        mBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageURI((Uri) path);
            }
        });
        mBanner.setImages(images);
        // start() comes after setImages so the banner begins with the full list.
        mBanner.start();

        //添加各科教材Fragment到ViewPager
        // The view can be created again on the same instance, so the list is emptied before the
        // six pages are added.
        mFragments.clear();
        mFragments.add(ExerciseKeyBooksFragment.newInstance(AppConstants.COURSE_TYPE_SHUXUE));
        mFragments.add(ExerciseKeyBooksFragment.newInstance(AppConstants.COURSE_TYPE_HUAXUE));
        mFragments.add(ExerciseKeyBooksFragment.newInstance(AppConstants.COURSE_TYPE_WULI));
        mFragments.add(ExerciseKeyBooksFragment.newInstance(AppConstants.COURSE_TYPE_SHENGWU));
        mFragments.add(ExerciseKeyBooksFragment.newInstance(AppConstants.COURSE_TYPE_YINGYU));
        mFragments.add(ExerciseKeyBooksFragment.newInstance(AppConstants.COURSE_TYPE_YUWEN));
        // The child fragment manager ties the subject pages to this fragment's lifecycle rather
        // than to the activity's.
        mPageAdapter = new TabPageAdapter(getChildFragmentManager(), mFragments);
        mViewPager.setAdapter(mPageAdapter);

        // setupWithViewPager creates one tab per adapter page, six here. The adapter supplies no
        // page titles, so the custom views set below provide the visible text.
        mCourseTab.setupWithViewPager(mViewPager);

        // Stays 0 when there is no activity, leaving the tab strip only as tall as its margin and
        // text allowances.
        int tab_icon_size = 0;

        if (getActivity() != null) {
            WindowManager wm = getActivity().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // A fifth of the screen width minus 10 dp on each side. For example, at 1080 px and
            // density 3: 1080 / 5 = 216, minus two 30 px margins gives 156 px.
            tab_icon_size = dm.widthPixels / 5 - dip2px(getContext(), 10) - dip2px(getContext(), 10);
        }

        ViewGroup.LayoutParams linearParams = mCourseTab.getLayoutParams(); //取控件mCourseTab当前的布局参数
        // Continuing that example with scaledDensity 3: 156 + 60 (20 dp) + 42 (14 sp) = 258 px.
        linearParams.height = tab_icon_size + dip2px(getContext(), 20) + sp2px(getContext(), 14);// 高度为图标大小加文字及边距
        mCourseTab.setLayoutParams(linearParams); //使设置好的布局参数应用到控件mCourseTab

        // Labels and icons here must follow the same subject order as mFragments; the null checks
        // skip any index that has no tab.
        TabLayout.Tab tab = mCourseTab.getTabAt(0);
        if (null != tab) {
            tab.setCustomView(getTabView(tab_icon_size, "数学", R.drawable.ic_course_shuxue));
        }
        TabLayout.Tab tab1 = mCourseTab.getTabAt(1);
        if (null != tab1) {
            tab1.setCustomView(getTabView(tab_icon_size, "化学", R.drawable.ic_course_huaxue));
        }
        TabLayout.Tab tab2 = mCourseTab.getTabAt(2);
        if (null != tab2) {
            tab2.setCustomView(getTabView(tab_icon_size, "物理", R.drawable.ic_course_wuli));
        }
        TabLayout.Tab tab3 = mCourseTab.getTabAt(3);
        if (null != tab3) {
            tab3.setCustomView(getTabView(tab_icon_size, "生物", R.drawable.ic_course_shengwu));
        }
        TabLayout.Tab tab4 = mCourseTab.getTabAt(4);
        if (null != tab4) {
            tab4.setCustomView(getTabView(tab_icon_size, "英语", R.drawable.ic_course_yingyu));
        }
        TabLayout.Tab tab5 = mCourseTab.getTabAt(5);
        if (null != tab5) {
            tab5.setCustomView(getTabView(tab_icon_size, "语文", R.drawable.ic_course_yuwen));
        }

        //注册搜索框监听器
        mLayoutSearchBar.setOnClickListener(mOnClickListener);

        return mRootView;
    }

    /*
     * 点击监听
     */
    private View.OnClickListener mOnClickListener
            = view -> {
        // Compares by identity, so only the search bar view starts the search screen.
        if (view == mLayoutSearchBar) {
            startActivity(new Intent(getContext(), SearchActivity.class));
        }
    };

    /**
     * Inflates a tab item with no parent and forces its icon to a square of icon_size pixels. The
     * icon's layout params come from its parent inside the inflated item, so they exist here.
     */
    public View getTabView(int icon_size, String title, int iconId) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.course_tab_item, null);
        TextView tv = view.findViewById(R.id.tv_courses_tab_item_name);
        tv.setText(title);
        ImageView iconView = view.findViewById(R.id.iv_courses_tab_item_icon);
        iconView.setImageResource(iconId);
        ViewGroup.LayoutParams linearParams = iconView.getLayoutParams(); //取控件iconView当前的布局参数
        linearParams.width = icon_size;// 控件的宽强制设成icon_size
        linearParams.height =icon_size;// 控件的高强制设成icon_size
        iconView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件iconView

        return view;
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating. For example, 10 dp at density 2.625 gives
     * 26.25 + 0.5 = 26.75, returned as 26.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding as dip2px but with scaledDensity, so the result also follows the user's
     * font-size setting.
     */
    public int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    private Uri resourceIdToUri(Context context, int resourceId) {
        StringBuilder imgPath = new StringBuilder();
        imgPath.append(ContentResolver.SCHEME_ANDROID_RESOURCE);
        imgPath.append("://");
        imgPath.append(context.getPackageName());
        imgPath.append("/");
        imgPath.append(resourceId);
        return Uri.parse(imgPath.toString());
    }

    /**
     * Serves the prebuilt fragments by position. FragmentPagerAdapter keeps created pages in the
     * fragment manager and calls getItem only for positions it has not created yet.
     */
    public class TabPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;

        TabPageAdapter(FragmentManager fm, List<Fragment> mFragments) {
            super(fm);
            this.mFragments = mFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
