package com.pritatra.massagechaircomm.ui.function.search;

/** Where the search database lives: java.io.tmpdir, which Android sets to the app's cache dir. */
public class SDBHelper {

    public static final String DB_DIR = System.getProperty("java.io.tmpdir");
}
