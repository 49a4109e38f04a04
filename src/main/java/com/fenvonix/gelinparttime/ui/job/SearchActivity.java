/*
 * Lets the user enter a keyword and pick four filter options from a list, posts them as a job
 * search, and opens PostListActivity with the results. The list adapter calls back through
 * JobSearchInterface: getDatas supplies each option's choices from SEARCH_JOB_ARRAY, and
 * optionAction stores a picked rank plus one in the int filter fields. clickListenerAction runs
 * doPost for the search button. doPost builds a GetJobRequest from the text field and those fields
 * and keeps it in request. A successful reply bundles the parsed entries, the keyword and that
 * same request object into the intent.
 */
package com.fenvonix.gelinparttime.ui.job;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.RegExp.JobSearchInterface;
import com.fenvonix.gelinparttime.http.entity.ApkEntity;
import com.fenvonix.gelinparttime.http.request.GetJobRequest;
import com.fenvonix.gelinparttime.ui.MyAdapterOther;
import com.fenvonix.util.ButtonUtil;
import com.fenvonix.util.KeyUtil;
import com.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职位搜索
 */
public class SearchActivity extends BaseFragmentActivity implements JobSearchInterface {

	private ListView listView;
	private MyAdapterOther adapter;
	
	/**
	 * Row labels handed to the adapter; initView adds the four entries in this order.
	 */
	private Vector<String> stringVector = new Vector <String>();
	private ArrayList<ApkEntity>apk_list = new ArrayList <ApkEntity>();
	private GetJobRequest request;
	private EditText zhiwei;
	
	/**
	 * Filter values sent with each search. Each stays 0 until optionAction sets it, so 0 is sent
	 * for any option never picked. Picking rank 2 stores 3.
	 */
	private  int JobCategorys;
	private  int JobProperty;
	private  int Payroll;
	private  int PayCategory;

	@Override
	public Integer getContentLayoutID() {
		return R.layout.activity_sousuo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView(this, "职位搜索");
		zhiwei = ((EditText) findViewById(R.id.zhiwei));
		// The icon is shown at half its intrinsic width and height, and setCompoundDrawables draws
		// nothing unless bounds are set first.
		Drawable drawable = getResources().getDrawable(R.drawable.img_ss_01);
        //左上右下
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/2, drawable.getIntrinsicHeight()/2);
        zhiwei.setCompoundDrawables(drawable, null, null, null);
		findViewById(R.id.sou).setOnClickListener(mOnClickListener);
		ButtonUtil.setButtonFocusChanged(findViewById(R.id.sou));
		initView();
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.list);
		stringVector.add("职位类型");
		stringVector.add("职位分类");
		stringVector.add("薪酬区间");
		stringVector.add("结算方式");
		adapter = new MyAdapterOther( getApplicationContext(),getLayoutInflater(), stringVector,this);
		listView.setAdapter(adapter);
	}
	
	private void doPost() {
		startProgressDialog();
		SimpleHttpRequest.Post(new StringResponseListener(), new ResponseErrorListener(), getMapParams());
	}

	/**
	 * Reads the text field at call time and turns each filter int into a string. It stores the
	 * request before returning its map, so the success listener can bundle the exact request that
	 * was sent.
	 */
	private Map<String, String> getMapParams() {
		
		String Userzhiwei = zhiwei.getText().toString();
		GetJobRequest jobRequest = new GetJobRequest();
		jobRequest.setSearchword(Userzhiwei);
		jobRequest.setJobCategorys(JobCategorys + "");
		jobRequest.setJobProperty(JobProperty + "");
		jobRequest.setPayroll(Payroll + "");
		jobRequest.setPayCategory(PayCategory + "");
		setJobRequest(jobRequest);
		return jobRequest.getMapParams();
	}
	
	private GetJobRequest getJobRequest(){
		return request;
	}
	
	private void setJobRequest(GetJobRequest request){
		this.request = request;
	}
	
	private class StringResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(response);
				// ResultCode is read as a boolean, and false shows the server's Message. A missing
				// key, a non-array Data or unparsable text all land in the catch.
				if (jsonObject.getBoolean("ResultCode")) {
					
					apk_list.clear();//每次搜索清空列表
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					for (int i = 0; i < jsonArray.length(); i++) {
						ApkEntity entity = new ApkEntity();
						entity.setApkEntity((JSONObject) jsonArray.get(i));
						apk_list.add(entity);
					}
					// The keyword is read again when the reply arrives, so text edited while the
					// request was running goes out as "ID", while Params keeps the text that was
					// sent.
					String Userzhiwei = zhiwei.getText().toString();
					Intent intent = new Intent(SearchActivity.this, PostListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ID",Userzhiwei);
					bundle.putParcelableArrayList("JobKey", apk_list);
					//绑定搜索参数对象，在职位列表中用于加载数据使用
					bundle.putSerializable("Params", getJobRequest());
					intent.putExtras(bundle);
					startActivity(intent);

				} else {
					showToast(jsonObject.getString("Message"));// 请求失败，直接显示提示信息
				}
			} catch (Exception e) {
				jsonExceptionToast();// 返回的数据解析出现异常，提示服务器数据异常
			}
		}
	}

	private class ResponseErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {// 请求失败的回调，提示服务器连接异常
			showToast("服务器连接异常");

		}
	}

	@Override
	public void optionAction(KeyUtil.OptionType type, int rank) {
		// Each listed option type writes rank plus one into one filter field; any other type
		// changes nothing.
		switch (type) {
			case JobCategory:
				JobProperty = rank + 1;
				break;
			case JobProperty:
				JobCategorys = rank + 1;
				break;
			case Payroll:
				Payroll = rank + 1;
				break;
			case PayCategory:
				PayCategory = rank + 1;
				break;
		}
	}

	@Override
	public String[] getDatas(KeyUtil.OptionType type) {
		// The result stays null for any type outside the four cases.
		String[] datas = null;
		switch (type) {
			case JobCategory:
				datas = SEARCH_JOB_ARRAY[0];
				break;
			case JobProperty:
				datas = SEARCH_JOB_ARRAY[1];
				break;
			case Payroll:
				datas = SEARCH_JOB_ARRAY[2];
				break;
			case PayCategory:
				datas = SEARCH_JOB_ARRAY[3];
				break;
		}
		return datas;
	}

	@Override
	public String[][] getDatas() {
		return SEARCH_JOB_ARRAY;
	}

	@Override
	public void clickListenerAction(View view) {
		switch (view.getId()) {
			case R.id.fanhui:
				finish();
				break;
			case R.id.sou:
				doPost();
				break;
		}
	}
}
