/*
 * Lets the member choose three job filters (job type, pay frequency and pay range), each as an
 * index into a fixed label array, and saves them to the server. onCreate restores earlier choices
 * from CurrentUser. Tapping a filter button opens a JobSettingDialog that gets this activity as
 * its option callback, and optionAction then updates both the index field and the button text.
 * Submitting posts all indexes. Only when the server reports success are the labels and indexes
 * copied into CurrentUser, the data saved, the home tab asked to post and the screen closed.
 */
package com.fenvonix.gelinparttime.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.Hepler.dbHelper;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.RegExp.JobSettingOptionInterface;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.view.JobSettingDialog;
import com.fenvonix.util.ButtonUtil;
import com.fenvonix.util.KeyUtil;
import com.ui.base.BaseFragmentActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JobSettingActivity extends BaseFragmentActivity implements JobSettingOptionInterface{

    /**
     * Each index is a position in the matching array below; 0 is the first, catch-all entry and is
     * kept when nothing was saved.
     */
    private int propertyIndex = 0;
    private int categoryIndex = 0;
    private int payrollIndex = 0;
    
    /**
     * Static, so they are shared by every instance; onCreate overwrites them from CurrentUser and
     * a successful submit overwrites them from the button texts.
     */
    private static String jobPropertyName ;
    private static String payCategoryName ;
    private static String payrollsName ;
    
    private Button jobPropertyBtn;
    private Button payCategoryBtn;
    private Button payrollBtn;

    
    private static final String[] JobPropertys = {"全部","兼职","寒暑假工","实习生"};
    private static final String[] PayCategorys = {"全部","日结","周结","月结","其他"};
    private static final String[] Payrolls = {"全部","0-100","100-150","150-200",">200"};
    
    @Override
    public Integer getContentLayoutID() {
        return R.layout.activity_jobsetting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView(this, R.string.activity_JobSettingTitle);
        findViewById(R.id.submitBtn).setOnClickListener(mOnClickListener);
        ButtonUtil.setButtonFocusChanged(findViewById(R.id.submitBtn));
        jobPropertyBtn = (Button)findViewById(R.id.jobPropertyBtn);
        payCategoryBtn = (Button)findViewById(R.id.payCategoryBtn);
        payrollBtn     = (Button)findViewById(R.id.payrollBtn);
        jobPropertyBtn.setOnClickListener(mOnClickListener);
        payCategoryBtn.setOnClickListener(mOnClickListener);
        payrollBtn.setOnClickListener(mOnClickListener);
        jobPropertyName = CurrentUser.getJl_JobPropertyName();
        payCategoryName = CurrentUser.getJl_PayCategoryName();
        payrollsName     = CurrentUser.getJl_PayrollsName();
        // A saved choice is restored only when its name is non-empty and not the catch-all;
        // otherwise the index stays 0 and the button keeps its layout text.
        if (!TextUtils.isEmpty(jobPropertyName)&&!jobPropertyName.equals("全部")) {
            propertyIndex = CurrentUser.getJl_JobPropertyID();
            jobPropertyBtn.setText(jobPropertyName);
        }
        if (!TextUtils.isEmpty(payCategoryName)&&!payCategoryName.equals("全部")) {
            categoryIndex = CurrentUser.getJl_PayCategoryID();
            payCategoryBtn.setText(payCategoryName);
        }
        if (!TextUtils.isEmpty(payrollsName)&&!payrollsName.equals("全部")) {
            payrollIndex = CurrentUser.getJl_PayrollsID();
            payrollBtn.setText(payrollsName);
        }
    }
    
    @Override
    public void clickListenerAction(View v) {
        int id = v.getId();
        if(id==R.id.submitBtn){
            doPost();
        }else{
            boolean isbool =true;
            KeyUtil.OptionType type = null;
            if(id==R.id.jobPropertyBtn){
                type = KeyUtil.OptionType.JobProperty;
            }else if(id==R.id.payCategoryBtn){
                type = KeyUtil.OptionType.PayCategory; 
            }else if(id==R.id.payrollBtn){
                type = KeyUtil.OptionType.Payroll;
            }else{
                isbool = false;
            }
            // type is set in each branch that leaves isbool true, so an unknown id opens no
            // dialog; a dialog opens only when the type has a non-empty array.
            if(isbool && type != null){
                String[] datas = getDatas(type);
                if(datas!=null && datas.length>0){
                    JobSettingDialog jsb = new JobSettingDialog(this, this,type,datas);
                    jsb.show();
                }
            }
        }
    }
    
    private void doPost(){
        startProgressDialog();
        SimpleHttpRequest.Post(new StringResponseListener(), new ResponseErrorListener(),getMapParams());
    }
    
    private Map<String,String> getMapParams(){
        String[] keys={"action","MemberID","JobCategorys","JobProperty","PayCategory","PayUnit","Payroll","County"};
        // Keys and values pair by position, so both arrays must keep the same order and length;
        // JobCategorys, PayUnit and County are always sent as 0. For example, job type index 2 and
        // pay range index 4 send JobProperty "2" and Payroll "4".
        String[] values={"Setting",String.valueOf(CurrentUser.getMemberID()),"0",propertyIndex+"",categoryIndex+"","0",payrollIndex+"","0"};
        return SimpleHttpRequest.createParamsMap(keys, values);
    }
    
    private class StringResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            stopProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean resultCode = jsonObject.getBoolean("ResultCode");
                if (resultCode) {
                    // Names are read from the button texts, which optionAction keeps in step with
                    // the indexes.
                    jobPropertyName = jobPropertyBtn.getText().toString();
                    payCategoryName = payCategoryBtn.getText().toString();
                    payrollsName    = payrollBtn.getText().toString();
                    CurrentUser.setJl_JobPropertyID(propertyIndex);
                    CurrentUser.setJl_JobPropertyName(jobPropertyName);
                    CurrentUser.setJl_PayCategoryID(categoryIndex);
                    CurrentUser.setJl_PayCategoryName(payCategoryName);
                    CurrentUser.setJl_PayrollsID(payrollIndex);
                    CurrentUser.setJl_PayrollsName(payrollsName);
                    // The same application path goes first to dbHelper.saveData and then to
                    // initData, before the home tab is asked to post again and this screen closes.
                    String path = application.getApplicationPath();
                    dbHelper.saveData(path);
                    dbHelper.initData(path);
                    application.tabActivity.homeDoPost();
                    JobSettingActivity.this.dofinish();
                }
                // The server's Message is shown on success and failure alike; a reply that is not
                // JSON or lacks a key shows the generic JSON error toast instead.
                showToast(jsonObject.getString("Message"));
            } catch (JSONException e) {
                jsonExceptionToast();
            }
        }
    }

    private class ResponseErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            showToast("服务器故障，请稍后...");
            stopProgressDialog();
        }
    }

    /**
     * The index must be valid for the array of that type, the one getDatas handed to the dialog; a
     * larger index would throw.
     */
    @Override
    public void optionAction(KeyUtil.OptionType type, int index) {
        switch (type) {
        case JobProperty:
            propertyIndex = index;
            jobPropertyBtn.setText(JobPropertys[index]);
            break;
        case Payroll:
            payrollIndex = index;
            payrollBtn.setText(Payrolls[index]);
            break;
        case PayCategory:
            categoryIndex = index;
            payCategoryBtn.setText(PayCategorys[index]);
            break;
        default:
            break;
        }
    }

    @Override
    public String[] getDatas(KeyUtil.OptionType type) {
        // Returns the shared static arrays themselves, not copies; an unmatched type returns null,
        // which clickListenerAction checks before opening a dialog.
        String[] strings = null;
        switch (type) {
        case JobProperty:
            strings = JobPropertys;
            break;
        case Payroll:
            strings = Payrolls;
            break;
        case PayCategory:
            strings = PayCategorys;
            break;
        default:
            break;
        }
        return strings;
    }
    
}
