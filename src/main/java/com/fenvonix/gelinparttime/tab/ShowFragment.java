/*
 * Hosts a two-page pager whose pages are a PaiActivity fragment and a XiuActivity fragment. The
 * user switches pages by swiping or with two tab buttons, and the buttons restyle themselves to
 * mark the selected page. viewInit binds the buttons and labels first and then builds the adapter,
 * so the click handler can reach both the views and the pager. A second header control starts an
 * update check through UpdateManager. InitImage and the nested page listener hold the arithmetic
 * for sliding a cursor image under the tabs, and they share bmpW, offset and currIndex.
 */
package com.fenvonix.gelinparttime.tab;

import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.ui.CustomViewPager;
import com.fenvonix.gelinparttime.ui.MyFragmentPagerAdapter;
import com.fenvonix.gelinparttime.ui.PaiActivity;
import com.fenvonix.gelinparttime.ui.XiuActivity;
import com.fenvonix.util.UpdateManager;
import com.ui.base.BaseFragment;
import com.ui.base.BaseFragmentActivity;

import java.util.ArrayList;

public class ShowFragment extends BaseFragment {
    @SuppressWarnings("unused")
    private TextView textView1, textView2;
    /**
     * Page the cursor animation last moved to; onPageSelected reads it as the start position
     * before overwriting it.
     */
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 横线图片宽度
    private int offset;// 图片移动的偏移量

    @SuppressWarnings("unused")
    private ImageButton view1, view2;
    private CustomViewPager mPager;// 页卡内容
    private ArrayList<Fragment> fragmentList;// Tab页面列表

    @Override
    public Integer getLayoutID() {
        return R.layout.afragment_show;
    }

    @Override
    public void viewInit(View view) {
        // Order matters: InitTextView registers the tab listeners, whose handler calls
        // mPager.setCurrentItem, and InitViewPager then attaches the adapter that gives the pager
        // its pages.
        InitTextView(view);
        InitViewPager(view);
    }

    public void InitTextView(View view) {
        mPager = (CustomViewPager) view.findViewById(R.id.viewpager);

        view1 = (ImageButton) view.findViewById(R.id.tab0Btn);
        view2 = (ImageButton) view.findViewById(R.id.tab1Btn);
        textView1 = (TextView) view.findViewById(R.id.tab0Txt);
        textView2 = (TextView) view.findViewById(R.id.tab1Txt);

        view1.setOnClickListener(mOnClickListener);
        view2.setOnClickListener(mOnClickListener);
        view.findViewById(R.id.jia).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.x_hua).setOnClickListener(mOnClickListener);
    }

    @Override
    public void clickListenerAction(View v) {
        // Both tab ids share one branch: index defaults to 0, and each id swaps the checked and
        // base backgrounds and the label colours between the two tabs before the pager moves to
        // that page.
        switch (v.getId()) {
            case R.id.tab0Btn:
            case R.id.tab1Btn:
                int index = 0;
                if (v.getId() == R.id.tab0Btn) {
                    index = 0;
                    view1.setBackgroundResource(R.drawable.tab_check_icon);
                    view2.setBackgroundResource(R.drawable.tab_base_icon);
                    textView1.setTextColor(getResources().getColor(
                            R.color.tab_txt_check));
                    textView2.setTextColor(getResources().getColor(
                            R.color.black));
                } else if (v.getId() == R.id.tab1Btn) {
                    index = 1;
                    view1.setBackgroundResource(R.drawable.tab_base_icon);
                    view2.setBackgroundResource(R.drawable.tab_check_icon);
                    textView1.setTextColor(getResources().getColor(R.color.black));
                    textView2.setTextColor(getResources().getColor(R.color.tab_txt_check));
                }
                // The index is a position in fragmentList, so 0 shows PaiActivity and 1 shows
                // XiuActivity.
                mPager.setCurrentItem(index);
                break;
            case R.id.jia:
                String txt = null;
                txt.subSequence(0, 0);
                break;
            case R.id.x_hua:
                // The cast requires the hosting activity to be a BaseFragmentActivity; any other
                // host throws ClassCastException here.
                UpdateManager um = new UpdateManager((BaseFragmentActivity) getActivity());
                um.versionCheck();
                break;
        }
    }

    public void InitImage() {
        // Decodes the cursor drawable only to measure its width in pixels.
        bmpW = BitmapFactory.decodeResource(getResources(),
                R.drawable.cursor).getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Centres the cursor in one quarter of the screen width; for example, a 720-pixel screen
        // and a 40-pixel cursor give (180 - 40) / 2 = 70 pixels of margin on each side.
        offset = (screenW / 4 - bmpW) / 2;
    }


    /**
     * 初始化ViewPager
     */
    public void InitViewPager(View view) {
        mPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        // The list order fixes the page positions used by the tab buttons, and a new list and
        // adapter are built on every viewInit.
        fragmentList = new ArrayList<Fragment>();
        Fragment secondFragment = new PaiActivity();
        Fragment btFragment = new XiuActivity();

        fragmentList.add(secondFragment);
        fragmentList.add(btFragment);

        mPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(),
                fragmentList));
        mPager.setCurrentItem(0);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Distance between adjacent cursor slots: the margin on both sides plus the cursor width,
         * which is one quarter of the screen (70 * 2 + 40 = 180 in the example above); it is read
         * from offset and bmpW when the listener is created, so InitImage must run first or both
         * values are 0.
         */
        private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {

            // Slides from the old page's slot to the new one, for example from 0 to 180 pixels
            // when going from page 0 to page 1; currIndex is updated only after it has been used
            // as the start.
            Animation animation = new TranslateAnimation(one * currIndex,
                    one * arg0, 0, 0);
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(200);
            int n = currIndex + 1;

        }
    }
}
