/*
 * Hosts course pages under tabs. The constructor fills the fragment list. onCreateView attaches a
 * TabPageAdapter, built from that list and mTabNames, to the ViewPager, and setupWithViewPager
 * makes the TabLayout take its tabs from the adapter.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.activity.xuexibao_courses.XueXiBao_ShuxueFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class XueXiBaoFragment extends Fragment {
  private TabLayout mTabLayout;
  private ViewPager mViewPager;
  private TabPageAdapter mPageAdapter;
  private List<Fragment> mFragments = new ArrayList<>();
  /**
   * Titles are matched to fragments by position. getCount follows the fragment list, so while it
   * holds one fragment only the first title is shown.
   */
  String[] mTabNames = {"数学", "英语"};

  public XueXiBaoFragment() {
    // The page fragments are created once per XueXiBaoFragment instance and are reused each time
    // the view is rebuilt.
    mFragments.add(new XueXiBao_ShuxueFragment());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_xuexibao, container, false);
    mTabLayout = rootView.findViewById(R.id.tb_aixuexi_courses);
    mViewPager = rootView.findViewById(R.id.vp_aixuexi_courses);
    // Uses the child fragment manager so that the pages belong to this fragment rather than to the
    // activity.
    mPageAdapter = new TabPageAdapter(getChildFragmentManager(),
        mFragments, mTabNames);
    mViewPager.setAdapter(mPageAdapter);
    mTabLayout.setupWithViewPager(mViewPager);

    return rootView;
  }

  public class TabPageAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private String[] mTabTitles;

    TabPageAdapter(FragmentManager fm, List<Fragment> list, String[] tabTitles) {
      super(fm);
      mFragments = list;
      mTabTitles = tabTitles;
    }

    @Override
    public Fragment getItem(int i) {
      // Returns the instance already stored in the list for each position instead of creating a
      // new one.
      return mFragments.get(i);
    }

    @Override
    public int getCount() {
      return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return mTabTitles[position];
    }
  }
}
