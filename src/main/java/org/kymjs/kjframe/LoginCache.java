/*
 * Saves login credentials and on/off settings through SP, a named key-value store, and each write
 * ends in commit(). Credentials are one ordered string list under IKeys.UIDS in the USERIDS store,
 * and the getters pick entries by position, so saveUserIds must receive them as api key, secret,
 * phone, user id. Login state is only whether that list can be read back. logout removes the list
 * together with the trial flag, while phone history and the alarm, first-launch and bind settings
 * stay.
 */
package org.kymjs.kjframe;

import com.jalrator.lib.tool.SP;

import java.util.ArrayList;
import java.util.List;

public class LoginCache {

    private static Object bindDevice;
    private static List<String> userPhoneHistory;

    /**
     * Name of a store, not a key; the credential list inside it is keyed by IKeys.UIDS.
     */
    private static String USERIDS = "USERIDS";

    private static String USERPHONE = "USERPHONE";

    private static String FIRST = IKeys.FIRST;

    private static String SHAKEALARM = IKeys.SHAKEALARM;

    private static String VOICEEALARM = IKeys.VOICEEALARM;

    private static String BINDDEVICE = IKeys.BINDDEVICE;

    private static String TASTE = IKeys.TASTE;

    public static boolean isTaste() {
        return SP.getInstance(TASTE).getBoolean(IKeys.TASTE, false);
    }

    public static void setTaste(boolean is) {
        SP.getInstance(TASTE).edit().put(IKeys.TASTE, is).commit();
    }

    public static boolean isLogin() {
        // Logged in means getStringList gave back a non-null list, even one with no entries.
        List<String> userIds = SP.getInstance(USERIDS).getStringList(IKeys.UIDS);
        return userIds != null;
    }

    public static void logout() {
        SP.getInstance(USERIDS).edit().remove(IKeys.UIDS).commit();
        // Clearing the trial flag makes isTaste fall back to its default of false after logout.
        SP.getInstance(TASTE).edit().remove(IKeys.TASTE).commit();
    }

    public static void saveUserIds(ArrayList<String> strings) {
        SP.getInstance(USERIDS).edit().put(IKeys.UIDS, strings).commit();
    }

    public static String getApiSecret() {
        List<String> userIds = SP.getInstance(USERIDS).getStringList(IKeys.UIDS);
        // The size check covers short lists: with two saved entries this returns index 1; with one
        // entry it returns null.
        return userIds != null && userIds.size() >= 2 ? userIds.get(1) : null;
    }

    public static String getMobilePhone() {
        List<String> userIds = SP.getInstance(USERIDS).getStringList(IKeys.UIDS);
        return userIds != null && userIds.size() >= 3 ? userIds.get(2) : null;
    }


    public static String getApiKey() {
        List<String> userIds = SP.getInstance(USERIDS).getStringList(IKeys.UIDS);
        return userIds != null && userIds.size() >= 1 ? userIds.get(0) : null;
    }

    public static String getUserId() {
        List<String> userIds = SP.getInstance(USERIDS).getStringList(IKeys.UIDS);
        // The user id is the fourth entry, so with three saved entries this returns null while
        // getMobilePhone still returns the phone.
        return userIds != null && userIds.size() >= 4 ? userIds.get(3) : null;
    }

    public static List<String> getUserPhoneHistory() {
        return SP.getInstance(USERPHONE).getStringList(IKeys.PHONE);
    }

    public static void saveUserPhoneHistory(ArrayList<String> mHisList) {
        SP.getInstance(USERPHONE).edit().put(IKeys.PHONE, mHisList).commit();
    }

    public static boolean isFirst() {
        // Defaults to true, so a fresh install reports a first launch until setFirst(false) is
        // stored.
        return SP.getInstance(FIRST).getBoolean(IKeys.FIRST, true);
    }

    public static void setFirst(boolean is) {
        SP.getInstance(FIRST).edit().put(IKeys.FIRST, is).commit();
    }

    public static void setAlarmShake(boolean is) {
        SP.getInstance(SHAKEALARM).edit().put(IKeys.SHAKEALARM, is).commit();
    }

    public static boolean getSHAKEALARM() {
        return SP.getInstance(SHAKEALARM).getBoolean(IKeys.SHAKEALARM, false);
    }

    public static boolean getVoiceAram() {
        // Voice alarm defaults to on when nothing is saved, while the shake alarm above defaults
        // to off.
        return SP.getInstance(VOICEEALARM).getBoolean(IKeys.VOICEEALARM, true);
    }

    public static void saveVoiceAram(boolean is) {
        SP.getInstance(VOICEEALARM).edit().put(IKeys.VOICEEALARM, is)
                .commit();
    }

    public static boolean getBindDevice() {
        // Defaults to true when nothing has been saved.
        return SP.getInstance(BINDDEVICE).getBoolean(IKeys.BINDDEVICE, true);
    }

    public static void setBindDevice(boolean is) {
        SP.getInstance(BINDDEVICE).edit().put(IKeys.BINDDEVICE, is)
                .commit();
    }

}
