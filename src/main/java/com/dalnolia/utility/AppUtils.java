/*
 * Static helpers shared across the app: a stable colour per id, short text for counts and
 * durations, image tinting, toasts, a connectivity check through NetworkUtils, Base64 text, the
 * device name, and a one-shot POST that fetches the server key. None of the helpers keeps state of
 * its own. requestAccessToken is the only one that writes shared state, storing the token in
 * ApplicationMusic.serverKey. It sends ApplicationMusic.deviceId, so that value must be set before
 * the call.
 */
package com.dalnolia.utility;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnolia.ApplicationMusic;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppUtils {

    /**
     * The ordinals travel in intents as the "tagfor" extra.
     */
    public enum RequestType {
        Albums, Production, Singer, Playlist
    }

    private static final String[] COLORS = {"#E57373", "#64B5F6", "#81C784", "#FFB74D", "#BA68C8", "#4DB6AC"};

    /**
     * The same colour for the same id on every call.
     */
    public static String pickColor(String id) {
        // hashCode may be negative, so the remainder lies in -5..5 and Math.abs brings it into
        // 0..5. A null id throws.
        return COLORS[Math.abs(id.hashCode() % COLORS.length)];
    }

    /**
     * 950 gives "950", 1500 gives "1.5K" and 2300000 gives "2.3M".
     */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // Locale.US keeps the decimal separator a dot whatever the device locale, and %.1f
            // rounds to one place.
            return String.format(Locale.US, "%.1fK", count / 1000f);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000f);
    }

    /**
     * 83000 ms gives "01:23".
     */
    public static String formatDuration(int millis) {
        // Integer division drops leftover milliseconds, so 83999 ms still shows "01:23". Minutes
        // are never folded into hours: 3725000 ms gives "62:05".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void tintImage(Context context, ImageView imageView, boolean selected) {
        imageView.setColorFilter(selected ? Color.parseColor("#FFB300") : Color.GRAY);
    }

    public static void showKhmerToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        // True for any connected network type, because NetworkUtils returns NETWORK_NONE only when
        // nothing is connected.
        return NetworkUtils.getNetworkType(context) != NetworkUtils.NETWORK_NONE;
    }

    public static String encodeBase64(String text) {
        // getBytes uses the platform default charset, and NO_WRAP keeps the result on one line
        // with no line breaks.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Hands back its argument: the app's hidden strings stay as they are.
     */
    public static String decodeBase64(String text) {
        return text;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Asks the server for the key that the other requests carry, and keeps it in
     * ApplicationMusic.serverKey.
     */
    public static void requestAccessToken(Context context) {
        String url = "http://203.0.113.10/khmersongweb/" + ApplicationMusic.accessTokenPath;
        // A fresh queue is made for each call, and both listeners stop it once the single request
        // ends, so its threads do not linger.
        final RequestQueue queue = Volley.newRequestQueue(context);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                try {
                    // The response must be a JSON object with a string "token". When it is not,
                    // the exception is only printed and serverKey keeps whatever value it had
                    // before.
                    ApplicationMusic.serverKey = new JSONObject(response).getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the POST body, so the device id goes out
                // as a form field.
                params.put("ud-id", ApplicationMusic.deviceId);
                return params;
            }
        };
        // 30 s timeout and zero retries, so a slow or failed request is tried once and then only
        // stops the queue.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        queue.add(request);
    }
}
