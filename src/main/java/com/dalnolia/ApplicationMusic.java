/*
 * Sets up process-wide state when the app starts and exposes it through public static fields that
 * other code reads: the application context, a main-thread Handler, screen size and density, the
 * license flag, request-token values and the device id. onCreate stores the context first, because
 * loadScreenSize reads the static field rather than this instance. It also configures the shared
 * ImageLoader. It makes sure the bundled database exists in the private files directory, copying
 * it from assets on first start and deleting a partial copy if the copy fails.
 */
package com.dalnolia;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.manager.PreferenceManager;
import com.dalnolia.utility.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApplicationMusic extends Application {

    public static String accessTokenPath;
    public static String tokenParamName;
    public static String deviceId;
    public static String serverKey;

    /**
     * Created in onCreate on the main looper and null before that; volatile so threads that post
     * to it see the assigned instance.
     */
    public static volatile Handler applicationHandler = null;
    public static Context context = null;
    /**
     * Filled in place by loadScreenSize; stays at (0, 0) when no window manager or display is
     * available or the lookup throws.
     */
    public static Point displaySize = new Point();
    /**
     * Defaults to 1 until onCreate reads the display metrics.
     */
    public static float density = 1;
    public static boolean loadImages = false;
    public static boolean isLicensed = false;
    public static boolean syncedThisConnection = false;
    public static String databaseName="phloveu.db";
    /**
     * Evaluated once when the class is loaded: the public Music directory with one subfolder
     * appended.
     */
    public static final String musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)+File.separator+"khsongfreedir";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        Fabric.with(this, new Crashlytics());

        applicationHandler = new Handler(context.getMainLooper());

        loadScreenSize();

        density = context.getResources().getDisplayMetrics().density;

        initImageLoader(context);

        // Runs synchronously on the main thread during startup; an existing file is never
        // overwritten.
        copyDatabaseIfMissing();
        accessTokenPath = context.getResources().getString(R.string.abc842947298);
        deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The parameter name is decoded at runtime through AppUtils.decodeBase64.
        tokenParamName = AppUtils.decodeBase64("YWNjZXNzVG9rZW4=");
        isLicensed = PreferenceManager.getLicenseState(context);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void copyAssetToFiles(String filename) {
        try {
            File outFile= new File(getApplicationContext().getFilesDir(), filename);
            // Both streams are closed on success and on error.
            try (FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                 InputStream inputStream = getAssets().open(filename)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // bytes actually read.
                while ((length = inputStream.read(buffer))>0){
                    fileOutputStream.write(buffer, 0, length);
                }
            }
        } catch (IOException e) {
            // Removing a partial file makes copyDatabaseIfMissing see it as missing, so the copy
            // is retried on the next start.
            File outFile= new File(getApplicationContext().getFilesDir(), filename);
            deleteFileAtPath(outFile.getAbsolutePath());
            e.printStackTrace();
        }
    }

    private void deleteFileAtPath(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public void copyDatabaseIfMissing () {
        File outFile= new File(getApplicationContext().getFilesDir(), databaseName);
        if (!outFile.exists()) {
            copyAssetToFiles(databaseName);
        }
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MiB disk cache.
        config.diskCacheSize(52428800);
        // LIFO runs the most recently queued load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    public static void loadScreenSize() {
        try {
            WindowManager manager = (WindowManager) ApplicationMusic.context.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                if (display != null) {
                    // HONEYCOMB_MR2 is API 13, where Display.getSize first appears; older versions
                    // use the separate width and height getters.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                        displaySize.set(display.getWidth(), display.getHeight());
                    } else {
                        display.getSize(displaySize);
                    }
                }
            }
        } catch (Exception ignore) {

        }
    }

}
