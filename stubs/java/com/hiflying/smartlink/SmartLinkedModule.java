// Stand-in for HiFlying's SmartLinkedModule (not served): a module that answered; the app reads
// none of its fields, so it is empty.
package com.hiflying.smartlink;

public class SmartLinkedModule {
}
