/*
 * Folder names for the image cache, apk files and camera pictures, each under one massagechaircomm
 * folder.
 */
package com.pritatra.massagechaircomm.global;

/** Folders under external storage. */
public class AppConfig {

    public static final String IMAGE_CACHE_PATH = "/massagechaircomm/images";
    public static final String APP_CACHE_PATH = "massagechaircomm/apk";
    public static final String CAMERA_IMAGE_CACHE_PATH = "massagechaircomm/camera";
}
