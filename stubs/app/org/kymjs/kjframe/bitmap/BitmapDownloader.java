/*
 * A small replacement of the KJFrame library class BitmapDownloader (not served by any registry),
 * written from its callers (ImageHttpTool.httpBitmapHelper, which nothing calls).
 */
package org.kymjs.kjframe.bitmap;

public class BitmapDownloader {

    public BitmapDownloader(BitmapConfig config) {
    }
}
