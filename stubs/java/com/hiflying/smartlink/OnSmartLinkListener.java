// Stand-in for the HiFlying smartlink listener (not served): what a Wi-Fi module reports during set-up.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
