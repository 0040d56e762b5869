/*
 * Static screen with no state of its own: it inflates the agreement layout and makes the toolbar's
 * navigation icon close the screen, returning to whatever opened it.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.ui.BaseActivity;

/**
 * Shows the wallet's withdrawal service agreement (R.string.wallet_agreement_text).
 */
public class ServiceAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        // The layout must contain a view with the id Toolbar, or this call fails with a null
        // reference.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
