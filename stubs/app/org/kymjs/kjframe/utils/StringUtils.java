/*
 * A small replacement of the KJFrame library class StringUtils (not served by any registry),
 * written from its callers.
 */
package org.kymjs.kjframe.utils;

public class StringUtils {

    /** The device id shortened for display: its last 6 characters; a shorter id or null as it is. */
    public static String deviceIdTruncation(String deviceId) {
        if (deviceId == null || deviceId.length() <= 6) {
            return deviceId;
        }
        return deviceId.substring(deviceId.length() - 6);
    }
}
