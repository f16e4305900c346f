/*
 * Runs the whole app end to end as one Robolectric test: a local catalogue server, the bound music
 * service, and launch through the launcher, then connectivity changes until the main list fills.
 * It then prints every visible non-empty text in the window and renders the decor view into a PNG
 * under target. Native graphics mode makes the bitmap hold real drawn pixels.
 */
package com.dalnolia;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnolia.activities.MainActivity;
import com.dalnolia.khmerboxfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import catalogue.CatalogueServer;

/**
 * The README's start command: the app from its launcher under Robolectric, with the catalogue
 * server stand-in; prints the texts the main screen shows and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before launch because startServer also sets the device id and proxy that the app
        // uses from its first request.
        CatalogueServer server = Host.startServer();
        Host.bindMusicService();
        final MainActivity main = Host.launch();
        // The wait that follows ends once requestAccessToken's response has stored serverKey.
        Host.connect(true);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ApplicationMusic.serverKey != null;
            }
        });
        // Connectivity is cycled off and on again after the key is set; the next wait then expects
        // the main list's adapter to have items.
        Host.connect(false);
        Host.connect(true);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = main.findViewById(R.id.recyclerview_list);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        // One more second of looper time lets posted UI work run before the screen is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        printTexts(main.getWindow().getDecorView());
        View root = main.getWindow().getDecorView();
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/main-screen.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped entirely.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
