package dramevio.mx.dramevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import dramevio.mx.dramevio.activities.Splash;
import leaguebackend.LeagueBackend;

/**
 * Starts the app as its users do: its launcher screen under Robolectric, against the backend
 * replacement (started here unless -Ddramevio.server points at a running one). It follows every
 * activity the app starts by resolving its intent through the manifest, until the app settles,
 * and prints each screen's activity, title and visible texts, with a PNG under target/screens/.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        AndroidConnections.install();
        LeagueBackend backend = null;
        if (System.getProperty("dramevio.server") == null) {
            backend = new LeagueBackend(new File("stubs/backend/data"));
            System.setProperty("dramevio.server", backend.start(0, new File("stubs/backend/localhost.p12"), "dramevio".toCharArray()));
        }
        System.out.println("Backend: " + System.getProperty("dramevio.server"));
        File screens = new File("target/screens");
        screens.mkdirs();
        Activity current = Robolectric.buildActivity(Splash.class).setup().get();
        for (int n = 1; current != null && n <= 20; n++) {
            Intent next = settle(6000);
            show(current, new File(screens, n + "-" + current.getClass().getSimpleName() + ".png"));
            if (next == null) {
                next = settle(6000);
            }
            if (next == null) {
                break;
            }
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            if (info == null) {
                System.out.println("(the app asks for " + next + ", which no activity of the app handles)");
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            current = Robolectric.buildActivity(type, next).setup().get();
        }
        if (backend != null) {
            backend.stop();
        }
    }

    /** Idles the main looper while background work runs, until an activity is started or the time is up. */
    private static Intent settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " | title: " + activity.getTitle());
        for (String text : AppTest.texts(root)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (screen saved as " + png + ")");
    }
}
