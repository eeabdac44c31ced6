package com.norsalor.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import clubserver.ClubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host the way Android starts it: the club stand-in server, the manifest's
 * Application (created by Robolectric), Firebase's init provider, then the LAUNCHER activity and
 * every activity it opens in turn. Each screen reached is written to target/screens/ as a PNG.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ClubServer server = ClubServer.start(8787, ClubServer.DATA);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.norsalor.wallet.firebaseinitprovider");
            Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            for (int screen = 1; next != null; screen++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                next = null;
                // The splash waits at least 3.6 s and the web API answers on the main looper.
                for (int i = 0; i < 200 && next == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(10);
                    next = shadowOf(activity).getNextStartedActivity();
                }
                File png = new File("target/screens", screen + "-" + type.getSimpleName() + ".png");
                snapshot(activity, png);
                System.out.println("Screen " + screen + ": " + type.getSimpleName() + " -> " + png);
            }
        } finally {
            server.stop();
            FirebaseApp.clearInstancesForTest();
        }
    }

    private static void snapshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
