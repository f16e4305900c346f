/*
 * Shows a form for requesting a song (title, singer and description) and posts it once per tap to
 * a server endpoint through Volley. The send button checks that a title was entered and enforces a
 * per-screen send limit. Each send creates its own queue, and that queue is stopped by either the
 * success or the error callback, both of which clear the form. On the licensed path, a banner ad
 * is added below the form.
 */
package com.dalnolia.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.dalnolia.ApplicationMusic;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each screen instance keeps its own send count, so the limit starts over when the activity is
 * recreated.
 */
public class RequestSongActivity extends AppCompatActivity{
    private EditText songNameInput,singerNameInput,descriptionInput;
    private Button  sendButton;
    private com.facebook.ads.AdView adView;
    private Typeface typeface;
    /**
     * Only its size is ever read. Each accepted send adds one entry, with a value that is never
     * used.
     */
    private ArrayList<Long> requestTimes = new ArrayList<Long>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The typeface is loaded before the views exist, because setupToolbar and initViews both
        // apply it.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        this.setContentView(R.layout.activity_requestsong);
        setupToolbar();
        initViews();
        loadBannerAd();
    }

    private void initViews() {
        songNameInput = findViewById(R.id.song_name);
        singerNameInput = findViewById(R.id.singer_name);
        descriptionInput = findViewById(R.id.description);
        sendButton = findViewById(R.id.button_sendrequest);
        singerNameInput.setHint("ឈ្មោះអ្នកចម្រៀង");
        songNameInput.setHint("ចំណងជើងបទចម្រៀង");
        descriptionInput.setHint("ពត័មានផ្សេងៗ");
        descriptionInput.setTypeface(typeface);
        singerNameInput.setTypeface(typeface);
        songNameInput.setTypeface(typeface);
        sendButton.setTypeface(typeface);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title shows a toast and sends nothing. The check size<=5 lets sizes 0
                // through 5 pass, so six sends are allowed per instance. After that, a tap only
                // clears the three fields.
                if(songNameInput.length()>0){
                    if(requestTimes.size()<=5){
                        requestTimes.add(1L);
                        sendSongRequest();
                    }else {
                        songNameInput.setText("");
                        singerNameInput.setText("");
                        descriptionInput.setText("");
                    }
                } else
                    AppUtils.showKhmerToast(RequestSongActivity.this, getString(R.string.getsongRequestmessage));
            }
        });
    }

    private void sendSongRequest(){
        // A new queue is created for every send, and stopped once the send is answered.
        final RequestQueue queue = Volley.newRequestQueue(this);
        // The URL is a fixed base plus a path taken from a string resource.
        String url ="http://203.0.113.10/api/"+getResources().getString(R.string.abc753554343467583);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest
                (Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success and failure both stop the queue and clear the form. Only success
                        // shows the confirmation toast.
                        queue.stop();
                        songNameInput.setText("");
                        singerNameInput.setText("");
                        descriptionInput.setText("");
                        AppUtils.showKhmerToast(RequestSongActivity.this, getString(R.string.getsongRequest));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        songNameInput.setText("");
                        singerNameInput.setText("");
                        descriptionInput.setText("");
                    }
                }) {
            // Sent as POST form fields. Volley calls getParams when it builds the body, so the
            // text is read from the fields at that moment. The title and singer get an "android: "
            // prefix, and the description is sent as typed.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("songtitle", "android: " + songNameInput.getText().toString());
                params.put("singername", "android: " + singerNameInput.getText().toString());
                params.put("description", descriptionInput.getText().toString());
                return params;
            }
        };
        // 30000 ms timeout and zero retries, so exactly one attempt. The default backoff multiplier
        // has no effect without retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Does nothing unless ApplicationMusic.isLicensed is true. When it is, a 50-dp banner is put
     * into the adViewBanner container, which becomes visible only after a successful load.
     */
    private void loadBannerAd() {
        if (ApplicationMusic.isLicensed)
        {
            adView = new com.facebook.ads.AdView(this, getString(R.string.banner_fb_unit_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            final LinearLayout adContainer = findViewById(R.id.adViewBanner);
            adContainer.removeAllViews();
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adContainer.addView(adView);
            adView.loadAd();
        }
    }

    /**
     * Turns on the up arrow and hides the default title. It shows the song_request text in a
     * custom header view with the Khmer typeface instead.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        TextView titleTextView = findViewById(R.id.header_title);
        titleTextView.setTypeface(typeface);
        titleTextView.setText(R.string.song_request);
    }

    @Override
    protected void onDestroy() {
        // adView is set only on the licensed path, so it may be null here.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }


    /**
     * The home/up button goes through onBackPressed, which finishes the activity. There is no
     * break, so control then reaches the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * After the default back handling, this applies a fade transition and calls finish()
     * explicitly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
        this.finish();
    }
}
