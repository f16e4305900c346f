package com.dalnolia.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dalnolia.khmerboxfree.R;

public class SplashScreenActivity extends AppCompatActivity {
  /**
   * Static, so the flag lasts for the whole process, not one activity. It is set as soon as the
   * delayed start is posted, before it runs.
   */
  private static boolean displayed = false;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    TextView title = findViewById(R.id.title_splash);
    title.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/SamsungKhmer-Regular.ttf"));
    title.setText(this.getResources().getString(R.string.welcomeapp_name));
    navigateToMain();
  }

  // Only the first launch waits on the splash; later ones bring MainActivity straight to front.
  private void navigateToMain() {
    if (!displayed) {
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          // Reordered too, so a splash recreated within the delay does not leave a second main screen.
          startActivity(new Intent(SplashScreenActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
          finish();
        }
      }, 600);
      displayed = true;
    } else {
      Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
      // Reuses an existing MainActivity instance instead of stacking a new one.
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
      finish();
    }
  }
}
