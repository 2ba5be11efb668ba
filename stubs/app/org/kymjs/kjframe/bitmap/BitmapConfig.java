/*
 * A small replacement of the KJFrame library class BitmapConfig (not served by any registry),
 * written from its callers (ImageHttpTool.httpBitmapHelper, which nothing calls).
 */
package org.kymjs.kjframe.bitmap;

public class BitmapConfig {

    /** The image cache folder. */
    public static String CACHEPATH;
    /** The prefix of cached image file names. */
    public static String CACHE_FILENAME_PREFIX;

    public BitmapDownloader downloader;
}
