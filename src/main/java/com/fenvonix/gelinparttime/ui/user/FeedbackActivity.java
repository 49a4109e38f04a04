/*
 * Collects a feedback category from a spinner and free text from an edit box, then posts them to
 * the server while a progress dialog shows. The submit click handler stores the chosen category
 * and text in fields before calling doPost, and getPutFeedbackParams reads those fields, so they
 * must be set first. Both reply listeners stop the dialog. A reply shows the server's Message as a
 * toast, and a network failure shows a fixed error toast.
 */
package com.fenvonix.gelinparttime.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseFragmentActivity{
	private ImageButton fanhui;
	private EditText kes;
	private Spinner spinner;
	private Button tijiao;
	private ArrayAdapter<String> arr_adapter;
	private List<String> data_list;
    private int categoryIndex;
    private String remark;

	@Override
	public Integer getContentLayoutID() {
		return R.layout.activity_tousu;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView(this, "意见反馈");
		kes = (EditText) findViewById(R.id.kes);
		spinner = (Spinner) findViewById(R.id.Type);
		tijiao = (Button) findViewById(R.id.tijiao);
		data_list = new ArrayList<String>();
		data_list.add("兼职信息");
		data_list.add("软件功能");
		data_list.add("服务流程");
		data_list.add("其他");
		arr_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, data_list);
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arr_adapter);
		tijiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num;
				// Only the first entry maps to category 1; every other position, including the
				// last, sends 0. For example, choosing the second entry gives Category 0.
				if(spinner.getSelectedItemPosition() == 0){
					num = 1;
				}else if(spinner.getSelectedItemPosition() == 1){
					num = 0;
				}else if(spinner.getSelectedItemPosition() == 2){
					num = 0;
				}else{
					num = 0;
				}
                categoryIndex = num;
                // The text is sent as typed, so an empty box posts an empty Remark.
                remark = kes.getText().toString();
                doPost();
			}
		});
	}
	
	private void doPost(){
        startProgressDialog();
        SimpleHttpRequest.Post(new PutFeedbackListener(), new ResponseErrorListener(),getPutFeedbackParams());
	}
	
	protected Map<String, String> getPutFeedbackParams(){
		Map<String, String> hasmMap = new HashMap<String, String>();
	    hasmMap.put("action", "PutFeedback");
	    // The member id comes from the shared CurrentUser, and Category is turned into text, so 1
	    // becomes "1".
	    hasmMap.put("MemberID", String.valueOf(CurrentUser.getMemberID()));
	    hasmMap.put("Category", "" + categoryIndex);
	    hasmMap.put("Remark", remark);
		return hasmMap;
	}
	
	private class ResponseErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            stopProgressDialog();
            Toast.makeText(FeedbackActivity.this, "服务器故障，请稍后...",Toast.LENGTH_LONG).show();
        }
    }
	
	private class PutFeedbackListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            stopProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The Message is shown whatever ResultCode says. A reply that is not JSON or lacks
                // either key throws before the toast, so nothing is shown, though the dialog is
                // already stopped.
                jsonObject.getBoolean("ResultCode");
                showToast(jsonObject.getString("Message"));
            } catch (JSONException e) {
            }

        }
    }

	@Override
	public void clickListenerAction(View v) {
		
	}
	
}
