/*
 * Lets the parent onCreate build the page and assign mToolbar, then replaces the toolbar title;
 * the title can only be set after that call.
 */
package com.pritatra.massagechaircomm.ui.function;

import android.os.Bundle;

import com.pritatra.massagechaircomm.R;

/** 消息详情：与WebViewActivity相同，仅标题不同 */
public class MessageDetailActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle(R.string.message_detail_title);
    }
}
