package dramevio.mx.dramevio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.EquipoActivo;
import leaguebackend.LeagueBackend;

/**
 * Shared set-up: a fresh backend replacement per test, started in-process on a free port, with
 * the app pointed at it; helpers to wait for the app's background work, follow the activities it
 * starts the way Android resolves them, and store teams as the add flow does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LeagueBackend backend;
    protected Application app;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        AndroidConnections.install();
        backend = new LeagueBackend(new File("stubs/backend/data"));
        System.setProperty("dramevio.server", backend.start(0, new File("stubs/backend/localhost.p12"), "dramevio".toCharArray()));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        settled();
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        backend.stop();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Idles the main looper until the condition holds, while the app's background tasks run. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        T activity = c.setup().get();
        settled();
        return activity;
    }

    /** Waits, as a user does, until the requests behind the app's modal "Conectando..." dialogs have ended. */
    protected void settled() {
        waitUntil("the screen's request to end", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Leaves the last screen started, as a user's back or a rotation does: pause, stop, destroy. */
    protected void leaveLast() {
        controllers.get(controllers.size() - 1).pause().stop().destroy();
    }

    /**
     * Lets a left screen's request run out: waits until the endpoint has more than {@code before}
     * requests (or 3 s, as a cancelled task may never send it), then 1 s more for its answer.
     */
    protected void answered(String endpoint, int before) {
        long end = System.currentTimeMillis() + 3000;
        waitUntil("the request to " + endpoint, () -> backend.received(endpoint).size() > before || System.currentTimeMillis() > end);
        long answered = System.currentTimeMillis() + 1000;
        waitUntil("its answer", () -> System.currentTimeMillis() > answered);
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Waits for the next activity the app starts, and starts it as Android would resolve its intent. */
    protected Activity follow() {
        final Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return startResolved(next[0]);
    }

    protected Activity startResolved(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next started activity's intent, waiting for it. */
    protected Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Stores a team as the add flow does, and makes it the active one. */
    protected Equipo storeTeam(String clave, int eid, String nombre, String deporte, String menu, String grupo, String div) {
        Equipo e = new Equipo();
        e.seteID(eid);
        e.setClave(clave);
        e.setNombre(nombre);
        e.setDts("lmx");
        e.setClub("Liga Metropolitana");
        e.setClubURL("");
        e.setGrupo(grupo);
        e.setDiv(div);
        e.setDivID(100);
        e.setTor("Apertura 2026");
        e.setTorID(10);
        e.setMenu(menu);
        e.setIdDeporte(deporte);
        e.setNomDeporte("Futbol");
        EquiposDataSource ds = new EquiposDataSource(app);
        ds.open();
        ds.createEquipo(e);
        ds.close();
        EquipoActivo.cambiar(app, e, true, false);
        return e;
    }

    protected static final String MENU_A = "[{\"etiqueta\":\"Rol de juegos\",\"op\":1},{\"etiqueta\":\"Resultados\",\"op\":2},"
            + "{\"etiqueta\":\"Tabla de posiciones\",\"op\":3},{\"etiqueta\":\"Goleo individual\",\"op\":4},"
            + "{\"etiqueta\":\"Ofensiva / Defensiva\",\"op\":5},{\"etiqueta\":\"Roster\",\"op\":11},{\"etiqueta\":\"Saldo\",\"op\":12},"
            + "{\"etiqueta\":\"Campos\",\"op\":20}]";

    /** Stores the league's team 12 (Halcones, football, group A of Primera) as the active team. */
    protected Equipo storeHalcones() {
        return storeTeam("FUT1", 12, "Halcones", "A", MENU_A, "A", "Primera");
    }

    /** Logs a captain in at the backend, as the login screen does, and keeps the token where the app reads it. */
    protected String captainLogin(String user, String password) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("dramevio.server")
                + "/api/v1/auth/auth.asp?tkn=FUT1&source=1").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + user + "&password=" + password).getBytes("ISO-8859-1"));
        String token = new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "ISO-8859-1")).getString("access_token");
        prefs().edit().putString(app.getString(R.string.pref_auth_tkn), token).commit();
        return token;
    }

    /** All visible text in a view tree, one string per TextView. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(texts(g.getChildAt(i)));
            }
        }
        return out;
    }
}
