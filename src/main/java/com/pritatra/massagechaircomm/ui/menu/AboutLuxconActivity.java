/*
 * Shows the app's version and a set of rows, each opening a fixed web page in WebViewActivity.
 * ROW_IDS and ROW_URLS are parallel arrays: the row at index i opens the url at index i, so both
 * must keep the same length and order.
 */
package com.pritatra.massagechaircomm.ui.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.ApiConstants;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.function.WebViewActivity;
import com.pritatra.massagechaircomm.utils.CommUtils;

/** 关于我们 */
public class AboutLuxconActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] ROW_IDS = {R.id.about_gsjj, R.id.about_gsgw, R.id.about_cpjs, R.id.about_rmtj,
            R.id.about_amyzc, R.id.about_hhzmr, R.id.about_jrwm, R.id.about_lxfs};
    private static final String[] ROW_URLS = {ApiConstants.GSJJ_URL, ApiConstants.GSGW_URL, ApiConstants.CPJS_URL,
            ApiConstants.RMTJ_URL, ApiConstants.AMYZC_URL, ApiConstants.HHZMR_URL, ApiConstants.JRWM_URL,
            ApiConstants.LXFS_URL};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_luxcon);
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.TextView_version)).setText("版本 " + CommUtils.getPackageVersionName(this));
        // Every row shares this activity as its click listener; onClick maps the view id back to
        // its index.
        for (int id : ROW_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < ROW_IDS.length; i++) {
            // For example, a click on the third id, about_cpjs, passes ApiConstants.CPJS_URL as
            // the "url" extra. The loop does not stop at a match, so each id must appear only
            // once.
            if (view.getId() == ROW_IDS[i]) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", ROW_URLS[i]);
                startActivity(intent);
            }
        }
    }
}
