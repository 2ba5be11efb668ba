/*
 * A small replacement of the KJFrame library class KJBitmap (not served by any registry),
 * written from its callers. Only ImageHttpTool.httpBitmapHelper names it, and nothing calls that
 * helper (images load through Picasso), so it only has to exist.
 */
package org.kymjs.kjframe;

import org.kymjs.kjframe.bitmap.BitmapConfig;

public class KJBitmap {

    public static KJBitmap create(BitmapConfig config) {
        return new KJBitmap();
    }
}
