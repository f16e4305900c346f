/*
 * Talks to the music server through Volley and writes what it returns into preferences and the
 * local database. checkVersion asks the playlist endpoint only while the stored version value is
 * empty, sets ApplicationMusic.loadImages from the answer, and then always hands over to
 * fetchPlaylistId. fetchPlaylistId stores a playlist ID and refreshes ApplicationMusic.isLicensed.
 * syncAll posts each table's stored update status and gives the reply to background parse tasks
 * that feed DatabaseHelper. All three requests share the same headers, token parameter and
 * single-try timeout, and each reports through ResponseCallback.
 */
package com.dalnolia.database;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnolia.ApplicationMusic;
import com.dalnolia.helper.ByteParseTask;
import com.dalnolia.helper.JsonParseTask;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.manager.PreferenceManager;
import com.dalnolia.utility.AppUtils;
import com.dalnolia.utility.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSync {

    /**
     * Used for package info, preferences, resources, DatabaseHelper and each new Volley queue; the
     * anonymous callbacks read it after the calling method has returned, so it must stay valid for
     * as long as this object is used.
     */
    private final Context context;

    public ServerSync(Context context) {
        this.context = context;
    }

    /**
     * Static factory with the same effect as the constructor, convenient for one-line calls such
     * as create(ctx).syncAll().
     */
    public static ServerSync create(Context context) {
        return new ServerSync(context);
    }

    private ServerConfig serverConfig = new ServerConfig();

    /**
     * Sets ApplicationMusic.loadImages and then calls fetchPlaylistId exactly once, either right
     * away or from inside the playlist callback. It throws only if the package manager cannot find
     * this app's own package, and then neither step happens.
     */
    public void checkVersion() throws PackageManager.NameNotFoundException {
        // The installed versionCode is compared below as a decimal string, so 42 becomes "42".
        final int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

        String savedVersion = PreferenceManager.getVersion(context, String.valueOf(versionCode));
        // Only an empty stored value triggers the server request; any non-empty value skips it and
        // turns image loading on.
        if (savedVersion.length() == 0) {
            this.requestPlaylist(context, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Only the first array element is read. An empty array or a missing
                        // playlistID throws JSONException and ends in the catch below.
                        String playlistID = new JSONArray(response).getJSONObject(0).getString("playlistID");
                        // Example with versionCode 42: a playlistID of "42" turns image loading
                        // off and saves nothing, so the stored value stays empty and the next call
                        // asks again. "41" turns it on and saves "42" through
                        // PreferenceManager.saveVersion.
                        if (playlistID.equals(String.valueOf(versionCode))) {
                            ApplicationMusic.loadImages = false;
                        } else {
                            ApplicationMusic.loadImages = true;
                            PreferenceManager.saveVersion(context, String.valueOf(versionCode));
                        }

                        fetchPlaylistId();
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        ApplicationMusic.loadImages = false;
                        fetchPlaylistId();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    ApplicationMusic.loadImages = false;
                    fetchPlaylistId();
                }
            });
        } else {
            ApplicationMusic.loadImages = true;
            fetchPlaylistId();
        }
    }

    /**
     * Calls requestAds, stores the first element's playlistID, then copies the stored license
     * state into ApplicationMusic.isLicensed. A malformed or empty array, or a failed request,
     * leaves both the saved ID and the flag untouched.
     */
    public void fetchPlaylistId() {
        this.requestAds(context, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    String playlistID = new JSONArray(response).getJSONObject(0).getString("playlistID");
                    PreferenceManager.savePlaylistId(context, playlistID);
                    // Reached only after the ID has been parsed and saved, so a bad response never
                    // changes the flag.
                    ApplicationMusic.isLicensed = PreferenceManager.getLicenseState(context);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Does nothing without a network connection. Otherwise it posts the stored update statuses and
     * applies each section of the reply; a failed request leaves local data as it was.
     */
    public void syncAll() {
        if ( AppUtils.isNetworkAvailable(context)) {
            this.requestSync(context, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Each part of the sync response is decoded in the background and stored locally.
                        new JsonParseTask(response) {

                            @Override
                            protected void onPostExecute(Object result) {
                                // The background result is cast to JSONObject; processResult
                                // treats a null result as nothing to apply.
                                processResult((JSONObject) result);
                            }

                            protected void processResult(JSONObject jsonObject) {
                                super.onPostExecute(jsonObject);

                                if (jsonObject != null) {
                                    // All sections share this one try, so a JSONException from any
                                    // getString skips that section and every section after it. An
                                    // example is a result key that is present while its
                                    // status_update_ key is missing.
                                    try {
                                        // Deletions run directly on this thread, before any of the
                                        // section tasks below is started. resultDeleteAll must
                                        // hold a JSON array string.
                                        if (jsonObject.has("resultDeleteAll")) {
                                            final String resultDeleteAll = jsonObject.getString("resultDeleteAll");
                                            final String deleteStatus = jsonObject.getString("status_update_delete");
                                            if (!TextUtils.isEmpty(resultDeleteAll)) {
                                                try {
                                                    // A resultDeleteAll that is not a valid JSON array
                                                    // is caught here, so the album, music and later
                                                    // sections still run.
                                                    DatabaseHelper.getInstance(context).deleteItems(new JSONArray(resultDeleteAll),deleteStatus);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        if (jsonObject.has("resultAlbums")) {
                                            final String data_albums = jsonObject.getString("resultAlbums");
                                            final String status_albums = jsonObject.getString("status_update_albums");
                                            // An empty string means nothing is to be saved for
                                            // that table, so no task is started and its status is
                                            // not passed to DatabaseHelper.
                                            if (!TextUtils.isEmpty(data_albums)) {
                                                // ByteParseTask turns the string into bytes in the
                                                // background. onPostExecute passes them to
                                                // processBytes, which reads them as JSON text in the
                                                // platform default charset and saves them together
                                                // with the status the server sent.
                                                new ByteParseTask(data_albums) {
                                                    @Override
                                                    protected void onPostExecute(Object result) {
                                                        processBytes((byte[]) result);
                                                    }

                                                    protected void processBytes(byte[] bytes) {
                                                        super.onPostExecute(bytes);
                                                        try {
                                                            JSONArray albums = new JSONArray(new String(bytes));
                                                            // A malformed array is caught just below and affects
                                                            // only the albums; the other sections' tasks run
                                                            // independently.
                                                            DatabaseHelper.getInstance(context).saveAlbums(albums, status_albums);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }.execute();
                                            }
                                        }

                                        if (jsonObject.has("resultMusic")) {
                                            final String data_music = jsonObject.getString("resultMusic");
                                            final String status_music = jsonObject.getString("status_update_music");
                                            if (!TextUtils.isEmpty(data_music)) {
                                                // Only this section also wraps the task start in a
                                                // catch-all. A failure while creating or starting
                                                // the music task therefore does not skip the
                                                // production, radio and singer sections.
                                                try {
                                                    new ByteParseTask(data_music) {
                                                        @Override
                                                        protected void onPostExecute(Object result) {
                                                            processBytes((byte[]) result);
                                                        }

                                                        protected void processBytes(byte[] bytes) {
                                                            super.onPostExecute(bytes);
                                                            try {
                                                                JSONArray music = new JSONArray(new String(bytes));
                                                                DatabaseHelper.getInstance(context).saveMusic(music, status_music);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }.execute();
                                                } catch (final Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }

                                        // Productions follow the same steps as albums, using the
                                        // resultProduction data and the status_update_production
                                        // status.
                                        if (jsonObject.has("resultProduction")) {
                                            final String data_production = jsonObject.getString("resultProduction");
                                            final String status_production = jsonObject.getString("status_update_production");
                                            if (!TextUtils.isEmpty(data_production)) {
                                                new ByteParseTask(data_production) {
                                                    @Override
                                                    protected void onPostExecute(Object result) {
                                                        processBytes((byte[]) result);
                                                    }

                                                    protected void processBytes(byte[] bytes) {
                                                        super.onPostExecute(bytes);
                                                        try {
                                                            JSONArray productions = new JSONArray(new String(bytes));
                                                            DatabaseHelper.getInstance(context).saveProductions(productions, status_production);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }.execute();
                                            }
                                        }

                                        // The radio data key is resultKhmerRadio, while its status
                                        // key is status_update_radio; both must be present for
                                        // this section to apply.
                                        if (jsonObject.has("resultKhmerRadio")) {
                                            final String data_radios = jsonObject.getString("resultKhmerRadio");
                                            final String status_radios = jsonObject.getString("status_update_radio");
                                            if (!TextUtils.isEmpty(data_radios)) {
                                                new ByteParseTask(data_radios) {
                                                    @Override
                                                    protected void onPostExecute(Object result) {
                                                        processBytes((byte[]) result);
                                                    }

                                                    protected void processBytes(byte[] bytes) {
                                                        super.onPostExecute(bytes);
                                                        try {
                                                            JSONArray radios = new JSONArray(new String(bytes));
                                                            DatabaseHelper.getInstance(context).saveRadios(radios, status_radios);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }.execute();
                                            }
                                        }

                                        // Singer rows use status_update_singer, which is the same
                                        // name that requestSync sends for this table.
                                        if (jsonObject.has("resultSinger")) {
                                            final String data_singers = jsonObject.getString("resultSinger");
                                            final String status_singers = jsonObject.getString("status_update_singer");
                                            if (!TextUtils.isEmpty(data_singers)) {
                                                new ByteParseTask(data_singers) {
                                                    @Override
                                                    protected void onPostExecute(Object result) {
                                                        processBytes((byte[]) result);
                                                    }

                                                    protected void processBytes(byte[] bytes) {
                                                        super.onPostExecute(bytes);
                                                        try {
                                                            JSONArray singers = new JSONArray(new String(bytes));
                                                            DatabaseHelper.getInstance(context).saveSingers(singers, status_singers);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }.execute();
                                            }
                                        }

                                    } catch(JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                        .

                    execute();
                }catch(
                final Exception e1)
                {
                    //do nothing
                }

            }

            // A failed sync request changes nothing locally.
            @Override
            public void onError(VolleyError error) {

            }
        });

    }

}

/**
 * Posts the token parameter to the ads endpoint, using a queue created for this one request only.
 * The queue is stopped before the callback runs, and each call gets exactly one of onResponse or
 * onError.
 */
public void requestAds(final Context context,final ResponseCallback callback){
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
final String url = "http://203.0.113.10/khmersongweb/" + context.getResources().getString(R.string.viewmodeAds893459358);
StringRequest request = new StringRequest(
        Request.Method.POST,
        url,
        new Response.Listener<String>() {
@Override
public void onResponse(String response) {
        // Each call creates a fresh queue that is never reused, so stopping it in both listeners
        // ends its dispatcher threads.
        requestQueue.stop();
        callback.onResponse(response);
        }
        },
        new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        requestQueue.stop();
        callback.onError(volleyError);
        }
        }){


@Override
public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Android");
        headers.put("Accept-Language", "En");
        // token-access is the Base64 encoding of serverKey, a colon and deviceId; ud-id repeats
        // deviceId unencoded.
        headers.put("token-access",AppUtils.encodeBase64(ApplicationMusic.serverKey + ":" + ApplicationMusic.deviceId));
        headers.put("plat-form", "Android");
        headers.put("device-name", "Android_Khmersong");
        headers.put("device-model", AppUtils.getDeviceName());
        headers.put("app-type", "Android_Client");
        headers.put("ud-id", ApplicationMusic.deviceId);
        return headers;
        }

@Override
protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The body token differs from the header token by an extra segment: serverKey,
        // ":Android:", then deviceId, Base64-encoded. It is sent under the name held in
        // ApplicationMusic.tokenParamName.
        params.put(ApplicationMusic.tokenParamName, AppUtils.encodeBase64(ApplicationMusic.serverKey + ":Android:" + ApplicationMusic.deviceId));
        return params;
        }
        };
        // A 30 000 ms timeout with zero retries and a backoff multiplier of 1, so a timeout goes
        // straight to onError instead of repeating the POST.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
        }

/**
 * Builds the same request as requestAds, aimed at the playlist resource; checkVersion is its
 * caller in this class.
 */
public void requestPlaylist(final Context context,final ResponseCallback callback){
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
final String url = "http://203.0.113.10/khmersongweb/"+context.getResources().getString(R.string.viewplaylist893459358);
StringRequest request = new StringRequest(
        Request.Method.POST,
        url,
        new Response.Listener<String>() {
@Override
public void onResponse(final String response) {
        requestQueue.stop();
        callback.onResponse(response);
        }
        },
        new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        requestQueue.stop();
        callback.onError(volleyError);
        }
        }){


@Override
public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Android");
        headers.put("Accept-Language", "En");
        headers.put("token-access",AppUtils.encodeBase64(ApplicationMusic.serverKey + ":" + ApplicationMusic.deviceId));
        headers.put("plat-form", "Android");
        headers.put("device-name", "Android_Khmersong");
        headers.put("device-model",AppUtils.getDeviceName());
        headers.put("app-type", "Android_Client");
        headers.put("ud-id", ApplicationMusic.deviceId);
        return headers;
        }

@Override
protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put(ApplicationMusic.tokenParamName, AppUtils.encodeBase64(ApplicationMusic.serverKey + ":Android:" + ApplicationMusic.deviceId));
        return params;
        }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
        }

/**
 * Builds the same request as the other two, plus one stored update status per table in the POST
 * body; syncAll applies the reply.
 */
public void requestSync(final Context context, final ResponseCallback callback) {
final RequestQueue requestQueue = Volley.newRequestQueue(context);
final String url = "http://203.0.113.10/khmersongweb/" + context.getResources().getString(R.string.syn893459358);
StringRequest request = new StringRequest(
        Request.Method.POST,
        url,
        new Response.Listener<String>() {
@Override
public void onResponse(final String response) {
        requestQueue.stop();
        callback.onResponse(response);
        }
        },
        new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        requestQueue.stop();
        callback.onError(volleyError);
        }
        }){


@Override
public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Android");
        headers.put("Accept-Language", "En");
        headers.put("token-access",AppUtils.encodeBase64(ApplicationMusic.serverKey + ":" + ApplicationMusic.deviceId));
        headers.put("plat-form", "Android");
        headers.put("device-name", "Android_Khmersong");
        headers.put("device-model", AppUtils.getDeviceName());
        headers.put("app-type", "Android_Client");
        headers.put("ud-id", ApplicationMusic.deviceId);
        return headers;
        }
@Override
protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put(ApplicationMusic.tokenParamName, AppUtils.encodeBase64(ApplicationMusic.serverKey + ":Android:" + ApplicationMusic.deviceId));
        // The last update status of each table is sent so the server only returns newer data.
        params.put("status_update_albums",PreferenceManager.getUpdateStatus(ServerSync.this.context, "status_update_albums"));
        // Each key here has the same name as the status field that syncAll reads from the reply
        // for that table.
        params.put("status_update_music", PreferenceManager.getUpdateStatus(ServerSync.this.context, "status_update_music"));
        params.put("status_update_production", PreferenceManager.getUpdateStatus(ServerSync.this.context, "status_update_production"));
        params.put("status_update_singer", PreferenceManager.getUpdateStatus(ServerSync.this.context, "status_update_singer"));
        params.put("status_update_delete", PreferenceManager.getUpdateStatus(ServerSync.this.context, "status_update_delete"));
        params.put("status_update_radio", PreferenceManager.getUpdateStatus(ServerSync.this.context, "status_update_radio"));
        return params;
        }


        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
        }

    /**
     * Receives the outcome of one request. Volley delivers responses on the main thread by
     * default, which is why the implementations above start AsyncTasks and touch preferences
     * directly.
     */
    public interface ResponseCallback {
        void onResponse(String response);
        void onError(VolleyError error);
    }
}
