package com.pritatra.massagechaircomm.global;

/** Screen, version, network and device values, set by BaseApplication at start. */
public class Constants {

    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static float SCREEN_DENSITY;
    public static String CLIENT_VERSION;
    public static int NETWORK_TYPE;
    public static String DEVICE_KEY;
}
