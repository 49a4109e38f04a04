/*
 * Builds a 150 dp high ViewPager of fixed drawable pages and turns it one page forward every 4
 * seconds through a Handler that reposts the same Runnable. The constructor starts the turning.
 * doStop removes the pending post, which ends the turning for good, since nothing else restarts
 * it.
 */
package com.fenvonix.gelinparttime.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.fenvonix.gelinparttime.R;

/**
 * Banner header of the home job list: a pager of banner pictures that turns to the next picture
 * every few seconds until doStop is called.
 */
public class BannerHeaderView {

	private static final int[] BANNER_IMAGES = { R.drawable.aaaa, R.drawable.app_icon };
	private static final long TURN_DELAY = 4000;

	private ViewPager bannerView;
	/**
	 * The Handler is bound to the looper of the thread that creates the header, so the header must
	 * be constructed on the main thread.
	 */
	private Handler handler = new Handler();

	private Runnable turnRunnable = new Runnable() {
		@Override
		public void run() {
			// Wraps to the first page after the last: with two images the pages go 0, 1, 0, 1.
			bannerView.setCurrentItem((bannerView.getCurrentItem() + 1) % BANNER_IMAGES.length);
			handler.postDelayed(this, TURN_DELAY);
		}
	};

	public BannerHeaderView(final Context context) {
		bannerView = new ViewPager(context);
		int height = (int) (150 * context.getResources().getDisplayMetrics().density);
		// Uses AbsListView layout params because the pager is added as a list header; e.g. density
		// 3 gives a height of 450 px.
		bannerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));
		bannerView.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return BANNER_IMAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageResource(BANNER_IMAGES[position]);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		handler.postDelayed(turnRunnable, TURN_DELAY);
	}

	public View getBannerView() {
		return bannerView;
	}

	/**
	 * Stops the automatic turning of the pictures.
	 */
	public void doStop() {
		handler.removeCallbacks(turnRunnable);
	}
}
