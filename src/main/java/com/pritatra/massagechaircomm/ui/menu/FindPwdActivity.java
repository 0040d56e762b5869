/*
 * Static screen showing the activity_find_pwd layout; its toolbar navigation icon only finishes
 * the activity, and no input is read or sent here.
 */
package com.pritatra.massagechaircomm.ui.menu;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.ui.BaseActivity;

/** 找回密码：说明如何重置密码 */
public class FindPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
