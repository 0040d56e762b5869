/*
 * Single step with no state: the toolbar's navigation icon finishes it, and the next button opens
 * the phone step and then finishes this screen.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.ui.BaseActivity;

/**
 * Start of the first-time wallet set-up (after the management password): lists the steps and
 * opens WithdrawSetPhoneActivity.
 */
public class WithdrawSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_set);
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.Button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing right after the launch removes this screen from the back stack. Back
                // from WithdrawSetPhoneActivity therefore skips past it instead of returning to
                // the step list.
                startActivity(new Intent(WithdrawSetActivity.this, WithdrawSetPhoneActivity.class));
                finish();
            }
        });
    }
}
