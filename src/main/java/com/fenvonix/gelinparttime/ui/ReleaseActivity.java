/*
 * Collects a part-time job posting (name, contact, phone, remark and an optional picture) and
 * sends it to the server as a "PutJob" action. Tapping the image button opens the system picker,
 * and onActivityResult re-encodes the chosen picture as JPEG and keeps it as lowercase hex text in
 * imgHex. getMapParams later sends that text along with the form fields. The submit button accepts
 * at most one tap per five seconds and validates the inputs before doPost hands the map to
 * SimpleHttpRequest. Two listeners then report either the server's Message or a generic failure as
 * a toast.
 */
package com.fenvonix.gelinparttime.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.RegExp.RegExp;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.ui.base.BaseFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ReleaseActivity extends BaseFragmentActivity {

    private ImageButton fanhui;
    private EditText Name;
    private EditText Contact;
    private EditText Phone;
    private EditText Remark;
    private ImageButton Image;
    private Button fabu_tj;

    /**
     * Hex text of the last picked JPEG; it stays empty when no picture was chosen, and then an
     * empty Image parameter is posted.
     */
    private String imgHex = "";

    /**
     * Time in milliseconds of the last accepted submit tap; 0 means no tap is pending, so the next
     * tap always passes the throttle.
     */
    private long lastClickTime=0;

    @Override
    public Integer getContentLayoutID() {
        return R.layout.activity_release;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView(this, "发布兼职");
        Name = (EditText) findViewById(R.id.Name);
        Contact = (EditText) findViewById(R.id.Contact);
        Phone = (EditText) findViewById(R.id.Phone);
        Remark = (EditText) findViewById(R.id.Remark);
        Image=(ImageButton)findViewById(R.id.Image);
        fabu_tj=(Button)findViewById(R.id.fabu_tj);

        Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用Android系统自带的一个图库
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is not checked in onActivityResult, which only looks at the
                // result code.
                startActivityForResult(intent, 1);
            }
        });

        fabu_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first tap records its time and goes on. A later tap, say 3000 ms after the
                // accepted one, is rejected with a toast and does not move lastClickTime, so the
                // five-second window always runs from the last accepted tap.
                if (lastClickTime == 0) {
                    lastClickTime = new Date().getTime();
                } else {
                    long curTime = new Date().getTime();
                    if (curTime - lastClickTime < 5 * 1000) {
                        Toast.makeText(ReleaseActivity.this, "正在上传，请不要重复点击", 1000).show();
                        return;
                    }
                    lastClickTime = curTime;
                }


                String UserName = Name.getText().toString();
                String UserContact = Contact.getText().toString();
                String UserPhone = Phone.getText().toString();
                String UserRemark = Remark.getText().toString();

                // Checks run in order and only the first failure is shown. Each failure resets
                // lastClickTime to 0 so the user can correct the field and resubmit at once
                // instead of waiting out the window.
                if (UserName.isEmpty()) {
                    Toast.makeText(ReleaseActivity.this, "职位名称不能为空！", 1000).show();
                    lastClickTime = 0;
                } else if (UserContact.isEmpty()) {
                    Toast.makeText(ReleaseActivity.this, "联系人不能为空！", 1000).show();
                    lastClickTime = 0;
                } else if (!RegExp.isMobile(UserPhone)) {
                    Toast.makeText(ReleaseActivity.this, "电话格式不规范！", 1000).show();
                    lastClickTime = 0;
                } else {
                    // doPost reads the fields again through getMapParams rather than using the
                    // locals above.
                    doPost();
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the previous imgHex and preview untouched.
        if (resultCode == RESULT_OK) {
            //用户已经成功选取了一张图片
            ContentResolver resolver = getContentResolver();

            try {
                Uri originalUri = data.getData(); // 获得图片的uri
                // The full bitmap is decoded and recompressed at quality 100, and the hex text is
                // twice the JPEG byte count.
                Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri); // 显得到bitmap图片
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bytes = baos.toByteArray();
                // For example, the bytes 0x0A and 0xFF become "0aff".
                imgHex = bytesToHexString(bytes);
                Image.setImageURI(originalUri);
            } catch (IOException e) {
                // On a read failure imgHex keeps its earlier value and the preview is not changed.
                Log.e("Lostinai", e.toString());
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Masking with 0xFF reads each byte as unsigned, so -1 becomes 255 and then "ff". Values below
     * 16 get a leading 0, so 10 gives "a" and then "0a". That yields exactly two characters per
     * byte, and an empty array gives an empty string. The starting capacity is half the final
     * length, so the buffer grows as it fills.
     */
    public final String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp.toLowerCase(Locale.getDefault()));
        }
        return sb.toString();
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void clickListenerAction(View v) {

    }

    private void doPost() {
        SimpleHttpRequest.Post(new StringResponseListener(), new ResponseErrorListener(), getMapParams());
    }

    private Map<String, String> getMapParams() {
        // Names and values are paired by position, so both arrays must keep the same order and
        // length.
        return SimpleHttpRequest.createParamsMap
                (
                        new String[]{"action", "MemberID", "Name", "Image", "Contact", "Phone", "Remark"},
                        new String[]
                                {
                                        "PutJob",
                                        String.valueOf(CurrentUser.getMemberID()),
                                        Name.getText().toString(),
                                        imgHex,
                                        Contact.getText().toString(),
                                        Phone.getText().toString(),
                                        Remark.getText().toString()
                                }
                );
    }

    private class ResponseErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure does not reset lastClickTime, so a retry within five seconds of
            // the tap is still rejected.
            Toast.makeText(ReleaseActivity.this, "服务器故障，请稍后...", Toast.LENGTH_LONG).show();
        }
    }

    private class StringResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean ResultCode = jsonObject.getBoolean("ResultCode");

                // The server's Message is shown whatever ResultCode holds, and the form stays
                // filled. If the reply is not JSON or lacks either key, no toast appears.
                Toast.makeText(ReleaseActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {

            }
        }
    }
}
