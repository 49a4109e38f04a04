/*
 * Shows a list of titled option groups, one row per entry in vector, each row holding a grid of
 * buttons built from the matching row of searchInterface.getDatas(). The constructor turns each
 * data row into a list of maps under the key "ItemText". getView then binds each row to a fresh
 * inner MyAdapter tied to the OptionType with the same ordinal. The inner adapters share clickMap,
 * which records the chosen button per type so the highlight is restored when rows are rebound. A
 * click repaints the grid, records the choice and reports the type and position to
 * searchInterface.optionAction, so row index, data index and enum ordinal must line up.
 */
package com.fenvonix.gelinparttime.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.RegExp.JobSearchInterface;
import com.fenvonix.util.KeyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

@SuppressLint("UseSparseArrays")
public class MyAdapterOther extends BaseAdapter {
	
	/**
	 * Option lists in vector order; entry i supplies the grid shown in row i.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> categorySubList = null;
	private Vector<String> vector;
	private Context context;
	private LayoutInflater inflater;
	private GridView gridView;
	private static final String TAG = "MyAdapter";
	private JobSearchInterface searchInterface;
	/**
	 * Position of the last clicked button as text, taken from the button's tag, for example "3".
	 */
	private String jobProperty="0";
	/**
	 * Last clicked position per OptionType, shared by every inner adapter, so a choice outlives
	 * the inner adapter that showed it.
	 */
	private Map<KeyUtil.OptionType,Integer> clickMap = new HashMap<KeyUtil.OptionType,Integer>();
	

	public MyAdapterOther(Context context,LayoutInflater inflater,Vector<String> vector,
			JobSearchInterface anInterface) {
		this.context = context;
		this.inflater = inflater;
		this.vector = vector;
		searchInterface = anInterface;
		
		categorySubList = new ArrayList<ArrayList<HashMap<String, Object>>>();
		// datas needs at least vector.size() rows, or datas[i] throws; any extra rows are ignored.
		String[][] datas = searchInterface.getDatas();
		for (int i = 0; i < vector.size(); i++) {
			ArrayList<HashMap<String, Object>> categorySub = listAction(datas[i]);
			categorySubList.add(categorySub);
		}

	}

	// 获取title对应内容的集合
	private ArrayList<HashMap<String, Object>> listAction(String[] data) {

		ArrayList<HashMap<String, Object>> categorySub = new ArrayList<HashMap<String, Object>>();
		// An empty array gives an empty list and so an empty grid; "ItemText" is the key the inner
		// getView reads back.
		for (String datum : data) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemText", datum);
			categorySub.add(map);
		}
		return categorySub;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder as tag, so the view lookups run only on
		// first inflation.
		if (convertView == null) {
			// inflate the convertView
			convertView = inflater.inflate(R.layout.adapter_listview, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.titleTextView);
			viewHolder.contentGridView = (GridView) convertView
					.findViewById(R.id.pGridView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.titleTextView.setText(vector.get(position).toString());

		if (categorySubList != null && categorySubList.size() > 0) {
			// A new inner adapter is made on every bind; the highlight survives because it lives
			// in clickMap. OptionType.values()[position] needs at least as many constants as
			// titles, so row 2 gets the third constant.
			MyAdapter adapter = new MyAdapter(context,
					categorySubList.get(position), KeyUtil.OptionType.values()[position]);
			viewHolder.contentGridView.setAdapter(adapter);
		}

		return convertView;
	}

	private static class ViewHolder {
		private TextView titleTextView;
		private GridView contentGridView;
	}
	
	public class MyAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> apk_list;
		LayoutInflater inflater;
		KeyUtil.OptionType type;
		

		public MyAdapter(Context context, ArrayList<HashMap<String, Object>> apk_list,KeyUtil.OptionType type) {
			this.apk_list = apk_list;
			inflater = LayoutInflater.from(context);
			this.type = type;
		}

		public void onDataChange(ArrayList<HashMap<String, Object>> apk_list) {
			this.apk_list = apk_list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return apk_list.size();
		}

		@Override
		public Object getItem(int position) {
			return apk_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> mData = apk_list.get(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_sou, null);
				holder.ss_leirong = (Button) convertView.findViewById(R.id.ss_leirong);
				holder.ss_leirong.setTextColor(context.getResources().getColor(R.color.black));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The containsKey check comes first because get returns null for a type never clicked,
			// and unboxing that null in the comparison would throw.
			if(clickMap.containsKey(type) && (position == clickMap.get(type))){
				holder.ss_leirong.setBackgroundResource(R.drawable.shape1);
			} else {
				holder.ss_leirong.setBackgroundResource(R.drawable.shape);
			}
			holder.ss_leirong.setText(mData.get("ItemText").toString());
			// The position is kept on the button so the click handler can read it back into
			// jobProperty.
			holder.ss_leirong.setTag(position);
			holder.ss_leirong.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					jobProperty = v.getTag().toString();
					// The handler relies on the button sitting directly inside the item root,
					// whose parent is the GridView. Only visible children are reset to the plain
					// shape; rows scrolled off get their background from clickMap when rebound.
					GridView gv = (GridView)v.getParent().getParent();
					int nChild = gv.getChildCount();
					for(int i=0;i<nChild;i++){
						gv.getChildAt(i).findViewById(R.id.ss_leirong).setBackgroundResource(R.drawable.shape);
					}
					v.setBackgroundResource(R.drawable.shape1);
					
					// Recording the choice lets getView reapply shape1 after views are recycled or
					// the grid is rebuilt.
					clickMap.put(type, position);
					
					searchInterface.optionAction(type,position);
				}
			});

			return convertView;
		}

		class ViewHolder {
			Button ss_leirong;
		}
	}
	@Override
	public int getCount() {
		return vector.size();
	}

	/**
	 * Rows are only addressed by position in getView, so getItem returns null and getItemId
	 * returns 0.
	 */
	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	public void unregisterDataSetObserver(DataSetObserver observer)
    {
            // A null observer is dropped here instead of being passed to the base class.
            if (null != observer)
            {
                    super.unregisterDataSetObserver(observer);
            }
    }
}
