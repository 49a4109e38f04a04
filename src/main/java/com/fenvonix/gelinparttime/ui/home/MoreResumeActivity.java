/*
 * Shows a grid of round applicant photos from a list of PartTimeApply passed as the "intent_data"
 * extra, with no network request of its own. The adapter reads mData, set once in onCreate, and
 * builds one image view per entry. Tapping a photo whose ID is set opens ResumeDetailActivity for
 * that ID with isCompony set to true.
 */
package com.fenvonix.gelinparttime.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.PartTimeApply;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.buddy.ResumeDetailActivity;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.lidroid.xutils.BitmapUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * 显示所有简历
 * 
 */
public class MoreResumeActivity extends BaseActivity {
	private GridView mGridView;
	private ArrayList<PartTimeApply> mData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		// A missing extra leaves mData null, which the adapter treats as an empty grid.
		mData = (ArrayList<PartTimeApply>) getIntent().getSerializableExtra("intent_data");
		mGridView= (GridView) findViewById(R.id.moregrid_gridview);
		mGridView.setAdapter(new MoreResumeAdapter());
	}
	
	class MoreResumeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mData==null?0:mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData==null?null:mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mData==null?0:position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			// A new BitmapUtils is set up for each cell, showing the app icon while loading and
			// when loading fails.
			BitmapUtils mBitmapUtils = new BitmapUtils(mContext);
			mBitmapUtils.configDefaultLoadingImage(R.drawable.app_icon);
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
			mBitmapUtils.configMemoryCacheEnabled(true);
			
			// Cells are 68 dp square with a 2 dp green border. convertview is not used, so each
			// call builds a fresh CircleImageView.
			AbsListView.LayoutParams llparams = new AbsListView.LayoutParams(
					DensityUtil.dip2px(mContext, 68),
					DensityUtil.dip2px(mContext, 68));
			CircleImageView circleImageView = new CircleImageView(mContext);// 用CircleImageView

			circleImageView.setLayoutParams(llparams);

			circleImageView.setBorderWidth(DensityUtil.dip2px(mContext, 2));
			circleImageView.setBorderColor(getResources().getColor(R.color.green));
			final String id = mData.get(position).ID;
			// Entries with an empty ID get no click listener, so tapping their photo opens
			// nothing.
			if(!TextUtils.isEmpty(id)){
				circleImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext, ResumeDetailActivity.class);
						intent.putExtra("isCompony", true);
						intent.putExtra("intent_data", id);
						startActivity(intent);
					}
				});
			}
			// The photo is loaded into the view by the Image field of the entry at this position.
			mBitmapUtils.display(circleImageView, mData.get(position).Image);
			return circleImageView;
		}
		
	}

}
