/*
 * Main screen that shows the device's public IP, its wlan0 MAC address and a network clock time,
 * and starts the attendance work. onCreate sets up the views, the shared MySharedPreparence, a UI
 * handler and one Volley queue. It then fires an IP lookup and, until the server has once answered
 * "t", a MAC check. It reads NTP time on a worker thread, moves the last session's time into the
 * stored queue, runs CheckAndUpdateAttendance once and re-arms the periodic job or alarm. The
 * drawer checkboxes mirror the stored sound, vibration and notification flags.
 */
package com.talnerio.isslattendance;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private MySharedPreparence preparence;
    private TextView tvIpAddress, tvMacAddress, tvDateAndTime;
    private CheckBox cbSound, cbVibration, cbNotification;
    public static String URL_FOR_MAC_CONFIRMATION = "https://hrm.attendance.example/api/mac";
    public static String URL_FOR_IP_ADDRESS = "https://api.ipify.org/?format=json";
    public static String URL_FOR_ATTENDANCE = "https://hrm.attendance.example/api/attendance";
    private TextView tvWarning;
    /**
     * Created on the main thread in onCreate with the no-argument constructor, so it is bound to
     * the main looper. setDateAndTime posts label updates through it because its network call runs
     * on a worker thread.
     */
    private Handler uiHandler;
    /**
     * One Volley queue shared by getIPAddress and getMacConfirmation; it must exist before either
     * is called and is stopped in onDestroy.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
         // Views, preferences, handler and queue are all assigned before any helper below runs;
         // the helpers read these fields, so moving a helper call above this block would hit null.
         tvIpAddress = findViewById(R.id.tvIpAddress);
         tvMacAddress = findViewById(R.id.tvMacAddress);
         tvDateAndTime = findViewById(R.id.tvDateAndTime);
         tvWarning=findViewById(R.id.tvWarning);
        preparence = new MySharedPreparence(this);
         uiHandler = new Handler();
        queue = Volley.newRequestQueue(this);
        //next code is to set navigation drawe and other things.
        setNavigation();
        //show public ip address
        getIPAddress();

        //ask server whether mac address is authentic, only until it has been confirmed once
        if (preparence.isMacAdded()) {
            // The flag was already stored from an earlier "t" reply, so no request is sent and the
            // warning is hidden at once.
            tvWarning.setVisibility(View.GONE);
        }
        else {
            // The reply arrives later and sets both the warning and the stored flag; an "f" reply
            // or a failure leaves the flag false, so the check repeats on the next launch.
            getMacConfirmation();
        }

        // The getter returns "none" only when no address was ever saved, so the interface is read
        // and stored on first launch; afterwards the saved value is shown even if the interface
        // now reports another.
        if (preparence.getMacAddress().equals("none")) {
            tvMacAddress.setText("" + getMacAddr());
            preparence.setMacAddress(getMacAddr());
        } else {
            tvMacAddress.setText("" + preparence.getMacAddress());
        }


        ArrayList<String> strings = new ArrayList<>();
        strings.add("2019-11-11 14:00");
        Gson gson = new Gson();
        String json = gson.toJson(strings);
        Log.e("TEST", "Mac: " + preparence.getMacAddress() + "  Time : " + json);
        //set date and time
        setDateAndTime();
        //save working ip address and time
        saveData();
        //check and update attendance
        new CheckAndUpdateAttendance(MainActivity.this).startWork();
        //next line schedules the work by job scheduler in api 23 or more and for less than 23 api by alarm manager.
        if (Build.VERSION.SDK_INT >= 23) {
            // Cancelling before scheduling drops whatever job was pending and starts a fresh 3 to
            // 4 s window from now.
            new MyJobScheduler(MainActivity.this).cancelJob();
            new MyJobScheduler(MainActivity.this).scheduleJob();
        } else {
            MyAlarmManager myAlarmManager = new MyAlarmManager(MainActivity.this);
            myAlarmManager.stopAlarms();
            myAlarmManager.setAlarm();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so requests still waiting are not processed after the
        // activity is gone.
        queue.stop();
    }

    //save working ip address and time
    private void saveData() {
        // Must run before the reset below: only when the last session recorded both an IP other
        // than "none" and a positive time is that time queued, e.g. a time of 5000 is added as
        // "5000".
        if (!preparence.getCurrentIpAddress().equals("none") && preparence.getCurrentTime() > 0) {
            preparence.addQueue(String.valueOf(preparence.getCurrentTime()));
        }
        // Resetting to the getters' defaults makes the check above fail until new values are
        // recorded, so one reading is queued at most once.
        preparence.setCurrentIpAddress("none");
        preparence.setCurrentTime(0);
        preparence.setIpOutOfRange(false);
    }

    /**
     * getNetworkTime blocks on DNS and UDP, so it runs on a new thread; an IOException or a
     * non-positive time leaves the label as it was.
     */
    private void setDateAndTime() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long dateAndTime = NetworkDateAndTime.getDateTimeInstance().getNetworkTime();
                    // hh is the 12-hour clock and a appends the AM/PM marker, so 14:05:09 prints
                    // as 02:05:09 plus the marker.
                    final DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
                    if (dateAndTime > 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Some locales render the marker as "a.m." or "p.m."; those forms
                                // are rewritten to "AM" and "PM".
                                String time = outputFormat.format(dateAndTime).replace("p.m.", "PM").replace("a.m.", "AM");
                                tvDateAndTime.setText("" + time);
                            }
                        });

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    private void setNavigation() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("" + getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // syncState after registering the toggle makes the toolbar's drawer icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The sound, vibration and notification items each have an action view holding a view with
        // id checkbox; searching inside each item's own action view resolves that one id to three
        // different CheckBoxes.
        Menu menuNav = navigationView.getMenu();

        //checkbox in navigation
        cbSound = menuNav.findItem(R.id.sound).getActionView().findViewById(R.id.checkbox);
        cbVibration = menuNav.findItem(R.id.vibration).getActionView().findViewById(R.id.checkbox);
        cbNotification = menuNav.findItem(R.id.notification).getActionView().findViewById(R.id.checkbox);


        cbSound.setChecked(preparence.getSoundStatus());
        cbVibration.setChecked(preparence.getVibrationStatus());
        cbNotification.setChecked(preparence.getNotificationStatus());

        // When the click listener runs the box has already toggled, so isChecked is the new value
        // and is saved at once.
        cbSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparence.setSoundStatus(cbSound.isChecked());
            }
        });

        cbVibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparence.setVibrationStatus(cbVibration.isChecked());
            }
        });

        cbNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparence.setNotificationStatus(cbNotification.isChecked());
            }
        });
    }


    //copy mac address
    public void llCopy(View view) {
        // Copies the saved address, not a fresh interface reading, as plain text; "label" is only
        // the clip's description.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", "" + preparence.getMacAddress());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(MainActivity.this, "Copied", Toast.LENGTH_SHORT).show();
    }


    /**
     * this method is to get mac address of the device
     *
     * @return mac address of the device as string type
     */
    public static String getMacAddr() {
        // Only the interface named wlan0, compared case-insensitively, is used. It returns "" when
        // wlan0 has no hardware address, and the fixed string at the end when no wlan0 exists or
        // anything throws.
        try {
            // following loop for wlan0 interfaces only
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, negatives included
                    // because %X on a Byte adds 256: bytes 0x0A and -1 give "0A:FF:", trimmed
                    // below to "0A:FF".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }

    //confirm mac address with the server
    public void getMacConfirmation() {
        Map<String, String> params = new HashMap<>();
        // The body is {"mac": address}, built from a fresh interface reading rather than the saved
        // value.
        params.put("mac", getMacAddr());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_FOR_MAC_CONFIRMATION, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String macConfirmation = response.getString("mac");

                            // Only "t" and "f" are acted on; any other value, or a missing key
                            // caught as JSONException, leaves the warning and the flag as they
                            // were.
                            if (macConfirmation != null && macConfirmation.equals("t")) {
                                tvWarning.setVisibility(View.GONE);
                                preparence.setMacConfirmation(true);
                            } else if (macConfirmation != null && macConfirmation.equals("f")) {
                                tvWarning.setVisibility(View.VISIBLE);
                                preparence.setMacConfirmation(false);
                            }
                            VolleyLog.v("Response:%n %s", response.toString(4));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the flag stays false, so onCreate sends the request
                // again on the next launch.
                VolleyLog.e("Error: ", error.getMessage());
            }
        });
        queue.add(request);
    }


    public void getIPAddress() {
        // Shows the lookup reply's "ip" field; a missing field or a failed request is only logged
        // and leaves the label unchanged.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_FOR_IP_ADDRESS, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String ipAddress = response.getString("ip");
                            tvIpAddress.setText("" + ipAddress);
                            VolleyLog.v("Response:%n %s", response.toString(4));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
            }
        });
        queue.add(request);
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first; only a back press with the drawer closed finishes the
        // activity, also removing its task on API 21+.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                finishAndRemoveTask();
            } else {
                finish();
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Every item only closes the drawer; returning true marks the tapped item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
