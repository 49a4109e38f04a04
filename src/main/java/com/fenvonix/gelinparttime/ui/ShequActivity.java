/*
 * Shows one screen by inflating the activity_shequ layout on creation, with no further behaviour
 * or state.
 */
package com.fenvonix.gelinparttime.ui;

import android.app.Activity;
import android.os.Bundle;

import com.fenvonix.gelinparttime.R;

public class ShequActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shequ);
    }
}
