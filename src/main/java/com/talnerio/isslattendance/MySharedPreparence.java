/*
 * Keeps the app's state in one private SharedPreferences file: the MAC address and its server
 * confirmation, the last IP and time, the sound, vibration and notification toggles, a service
 * flag and a set of queued time strings. Every setter writes with commit, which blocks until
 * written. Getters fall back to "none", 0 or false for keys never written, and MainActivity tests
 * for those exact defaults.
 */
package com.talnerio.isslattendance;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MySharedPreparence {
    private Context context;
    SharedPreferences preferences;

    /**
     * Renaming the file or any key makes values already saved on devices unreachable;
     * IP_OUT_OF_RANGE, for instance, is stored under "ipmatches".
     */
    private static final String SHARED_PREFERENCE_NAME = "mysharedprefarence";
    private static final String MAC_ADDRESS_CONFIRMATION = "macconfirmation";
    private static final String SERVICE_STATUS = "service_status";
    private static final String MAC_ADDRESS = "mac_addresss";
    private static final String CURRENT_TIME = "current_time";
    private static final String CURRENT_IP_ADDRESS = "current_ip_address";
    private static final String SYSTEM_TIME = "system_time";
    private static final String SOUND = "sound";
    private static final String NOTIFICATION = "notification";
    private static final String VIBRATION = "vibration";
    private static final String IP_OUT_OF_RANGE = "ipmatches";


    public MySharedPreparence(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        this.context = context;
    }


    public void setServiceStatus(boolean isServiceRunning) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SERVICE_STATUS, isServiceRunning);
        editor.commit();
    }

    /**
     * Writes the key that isMacAdded reads, so once it is true the activity stops asking the
     * server.
     */
    public void setMacConfirmation(boolean isMacAdded) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MAC_ADDRESS_CONFIRMATION, isMacAdded);
        editor.commit();
    }

    /**
     * MainActivity.saveData resets this to 0 and the IP to "none", the same values the getters
     * return for missing keys.
     */
    public void setCurrentTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(CURRENT_TIME, time);
        editor.commit();
    }

    public void setCurrentIpAddress(String ipAddress) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CURRENT_IP_ADDRESS, ipAddress);
        editor.commit();
    }

    public void setMacAddress(String mac) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MAC_ADDRESS, mac);
        editor.commit();
    }

    public void setSystemTime(long systemTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(SYSTEM_TIME, systemTime);
        editor.commit();
    }

    public void setNotificationStatus(boolean isNotificationChecked) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(NOTIFICATION, isNotificationChecked);
        editor.commit();
    }

    public void setSoundStatus(boolean isSoundChecked) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SOUND, isSoundChecked);
        editor.commit();
    }

    public void setVibrationStatus(boolean isVibrationChecked) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(VIBRATION, isVibrationChecked);
        editor.commit();
    }

    //store whether another ip address is connected
    public void setIpOutOfRange(boolean isIpOutOfRange) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IP_OUT_OF_RANGE, isIpOutOfRange);
        editor.commit();
    }


    //get current time
    public long getCurrentTime() {
        return preferences.getLong(CURRENT_TIME, 0);
    }

    //get mac address of the device
    public String getMacAddress() {
        return preferences.getString(MAC_ADDRESS, "none");
    }

    //get current ip address
    public String getCurrentIpAddress() {
        return preferences.getString(CURRENT_IP_ADDRESS, "none");
    }

    //get system time;
    public long getSystemTime() {
        return preferences.getLong(SYSTEM_TIME, 0);
    }


    //get sound status
    public boolean getSoundStatus() {
        return preferences.getBoolean(SOUND, false);
    }

    public boolean getNotificationStatus() {
        return preferences.getBoolean(NOTIFICATION, false);
    }

    //get vibration status
    public boolean getVibrationStatus() {
        return preferences.getBoolean(VIBRATION, false);
    }

    //check if the mac address is confirmed
    public boolean isMacAdded() {
        return preferences.getBoolean(MAC_ADDRESS_CONFIRMATION, false);
    }

    //check if service is started or not
    public boolean isServiceStarted() {
        return preferences.getBoolean(SERVICE_STATUS, false);
    }

    //check if another ip address is connected
    public boolean isAnotherIpConnected(){
        return preferences.getBoolean(IP_OUT_OF_RANGE,false);
    }


    /**
     * Merges s with the stored set into a new HashSet, so duplicates collapse and no order is
     * kept: adding "5000" to {"3000"} stores both, and adding "5000" again changes nothing. A new
     * set is written because the one getStringSet returns must not be modified.
     */
    public void addQueue(String s) {
        SharedPreferences.Editor editor = preferences.edit();
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(s);
        Set<String> last = preferences.getStringSet("key", null);
        if (last != null && last.size() > 0) {
            arrayList.addAll(last);
        }
        Set<String> setItem = new HashSet<>();
        if (arrayList.size() > 0) {
            setItem.addAll(arrayList);
        }
        editor.putStringSet("key", setItem);
        editor.commit();
    }

    /**
     * Returns a new list, so callers may change it; order is unspecified, and an absent or empty
     * set gives an empty list, never null.
     */
    public ArrayList<String> getQueue() {
        Set<String> items = preferences.getStringSet("key", null);
        ArrayList<String> ary = new ArrayList<>();
        if (items != null && items.size() > 0) {
            ary.addAll(items);
        }
        return ary;
    }


    /**
     * Removing a value that is not present rewrites the same contents; a missing key ends up
     * stored as an empty set.
     */
    public void removeSingleDataFromQueue(String s) {
        Set<String> stored = preferences.getStringSet("key", null);
        // work on a copy: the stored set must not be modified, and removing while iterating fails
        Set<String> items = new HashSet<>();
        if (stored != null) {
            items.addAll(stored);
        }
        items.remove(s);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("key", items);
        editor.commit();
    }


    public void clearQueueAllData() {
        // Removes the key itself, so getQueue returns an empty list and the next addQueue starts
        // from just its argument.
        preferences.edit().remove("key").commit();
    }
}
