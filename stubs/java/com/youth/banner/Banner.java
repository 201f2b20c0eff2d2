// Stand-in for Banner 1.x (com.youth.banner), which no registry serves: only the members the app calls.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** Pages through one ImageView per image, each filled by the image loader. */
public class Banner extends FrameLayout {
    private final ViewPager mViewPager;
    private ImageLoader mImageLoader;
    private List<?> mImages = new ArrayList<>();

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = images;
        return this;
    }

    /**
     * Builds every page once and shows them in a plain ViewPager, with no auto-play, no looping
     * and no indicator, unlike Banner 1.x, whose start() by default pages through the images on
     * its own in an endless loop.
     */
    public Banner start() {
        final List<ImageView> pages = new ArrayList<>();
        for (Object path : mImages) {
            ImageView imageView = new ImageView(getContext());
            mImageLoader.displayImage(getContext(), path, imageView);
            pages.add(imageView);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return this;
    }
}
