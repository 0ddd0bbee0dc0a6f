package com.talnerio.isslattendance;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One attendance check: reads the network time and the public IP, updates the working session
 * kept in MySharedPreparence, and sends the queued session times to the server.
 */
public class CheckAndUpdateAttendance {

    private MySharedPreparence preparence;
    private Handler uiHandler;
    // One queue for all checks, as each Volley queue keeps its own threads running.
    private static RequestQueue queue;
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyLog.e("Error: ", error.getMessage());
        }
    };

    public CheckAndUpdateAttendance(Context context) {
        preparence = new MySharedPreparence(context);
        uiHandler = new Handler(Looper.getMainLooper());
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * Never blocks the caller: the NTP lookup runs on its own thread and the IP request on Volley's.
     * An IOException, a time of 0 or less, or a Volley error ends the check with nothing changed.
     */
    public void startWork() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long time = NetworkDateAndTime.getDateTimeInstance().getNetworkTime();
                    if (time > 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getIPAddress(time);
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

    private void getIPAddress(final long time) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, MainActivity.URL_FOR_IP_ADDRESS, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            updateSession(response.getString("ip"), time);
                            sendQueue();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, errorListener);
        queue.add(request);
    }

    /**
     * A new IP starts the session, the working IP moves the session's time on, and the first
     * check at another IP queues the session's time once, until the working IP is seen again.
     */
    private void updateSession(String ipAddress, long time) {
        if (preparence.getCurrentIpAddress().equals("none")) {
            preparence.setCurrentIpAddress(ipAddress);
            preparence.setCurrentTime(time);
            preparence.setIpOutOfRange(false);
        } else if (preparence.getCurrentIpAddress().equals(ipAddress)) {
            preparence.setCurrentTime(time);
            preparence.setIpOutOfRange(false);
        } else if (!preparence.isAnotherIpConnected()) {
            preparence.addQueue(String.valueOf(preparence.getCurrentTime()));
            preparence.setIpOutOfRange(true);
        }
    }

    //send queued times to the server; each one leaves the queue once the server has replied
    private void sendQueue() {
        final ArrayList<String> sent = preparence.getQueue();
        if (sent.isEmpty()) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ArrayList<String> times = new ArrayList<>();
        for (String time : sent) {
            times.add(format.format(Long.parseLong(time)));
        }
        Map<String, String> params = new HashMap<>();
        params.put("mac", preparence.getMacAddress());
        params.put("time", new Gson().toJson(times));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, MainActivity.URL_FOR_ATTENDANCE, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        for (String time : sent) {
                            preparence.removeSingleDataFromQueue(time);
                        }
                    }
                }, errorListener);
        queue.add(request);
    }
}
