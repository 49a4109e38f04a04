/*
 * Builds a reusable home panel of four clickable options from view_home_part and hands it out
 * through getView. The constructor inflates the layout and then wires all four options to this
 * object, so a caller only needs a Context. Three options open PostListActivity with a TYPE extra
 * of 1, 2 or 3, and the fourth only shows a toast.
 */
package com.fenvonix.gelinparttime.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.ui.job.PostListActivity;

public class HomePart implements View.OnClickListener {

    /**
     * Values that onClick puts under the "TYPE" extra, one for each of the first three options.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    private LinearLayout options_1;
    private LinearLayout options_2;
    private LinearLayout options_3;
    private LinearLayout options_4;

    private View view;

    private Context context;

    public HomePart(Context context){
        this.context = context;
        initView();
        initEvent();
    }

    private void initView(){
        // Inflated with a null parent, so the layout params on the root of view_home_part take
        // effect only once the caller adds the view to a parent.
        view = LayoutInflater.from(context).inflate(R.layout.view_home_part, null);
        options_1 = (LinearLayout)view.findViewById(R.id.options_1);
        options_2 = (LinearLayout)view.findViewById(R.id.options_2);
        options_3 = (LinearLayout)view.findViewById(R.id.options_3);
        options_4 = (LinearLayout)view.findViewById(R.id.options_4);
    }

    private void initEvent(){
        options_1.setOnClickListener(this);
        options_2.setOnClickListener(this);
        options_3.setOnClickListener(this);
        options_4.setOnClickListener(this);
    }

    public View getView(){
        return this.view;
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent and Bundle are made on each click; options_4 leaves them unused.
        Intent intent = new Intent(context, PostListActivity.class);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
        case R.id.options_1:
            bundle.putInt("TYPE", TYPE_1);
            intent.putExtras(bundle);
            // Starting an activity from this context needs an Activity context, because
            // FLAG_ACTIVITY_NEW_TASK is not set on the intent.
            context.startActivity(intent);
            break;
        case R.id.options_2:
            bundle.putInt("TYPE", TYPE_2);
            intent.putExtras(bundle);
            context.startActivity(intent);
            break;
        case R.id.options_3:
            bundle.putInt("TYPE", TYPE_3);
            intent.putExtras(bundle);
            context.startActivity(intent);
            break;
        case R.id.options_4:
            Toast.makeText(context, "敬请期待", 1000).show();
            break;
        }

    }
}
