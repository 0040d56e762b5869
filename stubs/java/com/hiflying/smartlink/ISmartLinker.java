// Stand-in for HiFlying's ISmartLinker (not served): sends the Wi-Fi password and SSID to a module.
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {

    void setOnSmartLinkListener(OnSmartLinkListener listener);

    void start(Context context, String password, String ssid);
}
