/*
 * Tests start-up from Splash. With no team stored it leads to the first-team screen. With stored
 * teams and a launch count of 2, the int_ver preference decides what happens. An unset int_ver
 * triggers a forced refresh that rewrites the teams and resubscribes them, while a stored 83 shows
 * the downloaded ad instead. Leaving Splash during the refresh stops it. The Ad screen tests load
 * the saved banner and reach the main screen either on its timer or through closeAd.
 */
package dramevio.mx.dramevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;

import dramevio.mx.dramevio.AppTest;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;

/** Start-up (Splash), the ad screen and the first-team screen. */
public class SplashTest extends AppTest {

    @Test
    public void withNoTeamGoesToTheFirstTeamScreenWhoseButtonOpensAddTeam() {
        start(Splash.class);
        // With no team stored, the next screen is the first-team screen, and the ads endpoint is
        // still queried once.
        Activity next = follow();
        assertTrue(next instanceof AgregaPrimerEquipo);
        assertEquals(1, backend.received("getads.json.asp").size());
        ((AgregaPrimerEquipo) next).clickBoton(null);
        assertTrue(follow() instanceof AgregarEquipo);
    }

    @Test
    public void forcedRefreshUpdatesStoredTeamsAndResubscribesThem() {
        Equipo stale = storeTeam("VOL1", 40, "Nombre viejo", "C", "[]", "A", "Libre");
        // A launch count of 2 with no int_ver stored leads to the forced refresh; once it is done,
        // int_ver reads 83.
        prefs().edit().putInt("launches", 2).putString("fire", "tok-1").putString("uuid", "dev-1").commit();
        start(Splash.class);
        Activity next = follow();
        assertTrue(next instanceof MyActivity);
        EquiposDataSource ds = new EquiposDataSource(app);
        ds.open();
        Equipo fresh = ds.getEquipo(40);
        assertEquals("Rayos", fresh.getNombre());
        assertEquals("C", fresh.getIdDeporte());
        assertTrue(fresh.getMenu().contains("\"op\":11"));
        assertEquals(fresh.getMenu(), prefs().getString("menu_act", ""));
        // The refresh replaces name, sport and menu from the server but keeps the team key already
        // stored.
        assertEquals(stale.getClave(), fresh.getClave());
        // Resubscription sends the team id and the stored fire token, and one token update
        // follows.
        assertEquals("40", backend.received("push_notifications_new.asp").get(0).param("eid"));
        assertEquals("tok-1", backend.received("push_notifications_new.asp").get(0).param("fire"));
        assertEquals(1, backend.received("push_notifications_update.asp").size());
        assertTrue(backend.received("/api/v0/log.activity.asp").size() >= 1);
        assertEquals(83, prefs().getInt("int_ver", 0));
    }

    @Test
    public void leavingDuringTheForcedRefreshLeavesItForTheNextStart() {
        storeTeam("VOL1", 40, "Nombre viejo", "C", "[]", "A", "Libre");
        // The Splash controller is built here and added to controllers so that leaveLast acts on
        // it.
        controllers.add(org.robolectric.Robolectric.buildActivity(Splash.class).setup());
        leaveLast();
        // After Splash is left, the log request is answered, and still no get.json.asp request is
        // made.
        answered("/api/v0/log.activity.asp", 0);
        assertEquals(0, backend.received("get.json.asp").size());
    }

    @Test
    public void anAdSavesItsBannerAndOpensTheAdScreen() {
        storeHalcones();
        // With int_ver already 83 the refresh is skipped, and the ad path is taken instead.
        prefs().edit().putInt("launches", 2).putInt("int_ver", 83).commit();
        start(Splash.class);
        Intent ad = nextStarted();
        assertEquals("dramevio.mx.dramevio.AD", ad.getAction());
        assertEquals("promo.png", ad.getStringExtra("img"));
        assertEquals(2000, ad.getIntExtra("time", 0));
        // The banner is saved under app_images, beside the app's files directory, by the name
        // passed in the img extra.
        assertTrue(new File(app.getFilesDir().getParent() + "/app_images", "promo.png").isFile());
        assertEquals(0, backend.received("get.json.asp").size());
    }

    @Test
    public void adScreenShowsBannerAndMessageThenTheMainScreenOnTimeOrClose() throws Exception {
        storeHalcones();
        File dir = new File(app.getFilesDir().getParent() + "/app_images");
        dir.mkdirs();
        // Writes a 20 by 10 PNG as the banner the Ad screen loads; its width of 20 is checked
        // below.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, "promo.png"))) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A time of 100 lets the Ad screen move on to the main screen by itself.
        Intent i = new Intent("dramevio.mx.dramevio.AD").putExtra("txt", "Promo").putExtra("img", "promo.png").putExtra("time", 100);
        Ad ad = (Ad) startResolved(i);
        Bitmap shown = ((BitmapDrawable) ((ImageView) ad.findViewById(R.id.ad_img)).getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals("Promo", lastToast());
        assertEquals("dramevio.mx.dramevio.MYACTIVITY", nextStarted().getAction());

        // With 60000 as the time, the test calls closeAd to reach the next screen rather than the
        // timer.
        Ad closed = (Ad) startResolved(i.putExtra("time", 60000));
        closed.closeAd(null);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
