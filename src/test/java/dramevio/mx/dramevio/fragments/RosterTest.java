/*
 * Tests the roster and balance screens end to end under Robolectric. Each test stores team data
 * and sometimes logs a captain in, then opens MyActivity with an "openFrag" extra (or opens CxC
 * directly) and polls with waitUntil until a view that the load changes is ready. Assertions then
 * read rendered texts and visibilities, the next intent started through the application shadow,
 * and the requests the test backend recorded. Captain login decides which path each screen takes:
 * the roster's add button, the balance content and the saldo.asp request all depend on it.
 */
package dramevio.mx.dramevio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dramevio.mx.dramevio.AppTest;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.activities.MyActivity;

/** The roster screen and the balance screens. */
public class RosterTest extends AppTest {

    /**
     * Starts MyActivity with the screen key in the "openFrag" extra and returns the view of
     * whatever fragment ends up in R.id.container; the caller must still wait for the asynchronous
     * load.
     */
    private View open(String frag) {
        MyActivity main = start(MyActivity.class, new Intent("dramevio.mx.dramevio.MYACTIVITY").putExtra("openFrag", frag));
        // Runs the tasks queued on the main looper so the fragment placed in the container can be
        // found with its view; without it findFragmentById may still give null.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = main.getFragmentManager().findFragmentById(R.id.container);
        return f.getView();
    }

    @Test
    public void rosterTabsAndACaptainsTapOpensThePlayer() throws Exception {
        storeHalcones();
        captainLogin("ana", "balon2026");
        View screen = open("roster");
        ViewPager pager = screen.findViewById(R.id.roster_viewpager);
        // getAdapter().getCount() below would throw on a null adapter, so the test polls until the
        // pager has one before checking the two pages and the visible tab strip.
        waitUntil("the roster", () -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.roster_tabs).getVisibility());
        // Page 0's list is reached through the pager's first child; it must have two rows, and row
        // 0, built fresh with a null convertView, must show the player's name.
        ListView activos = pager.getChildAt(0).findViewById(R.id.list);
        assertEquals(2, activos.getAdapter().getCount());
        assertTrue(texts(activos.getAdapter().getView(0, null, activos)).contains("Juan Pérez"));
        // Clicking row 0 as a captain must open the player editor rather than just select the row.
        activos.performItemClick(activos.getAdapter().getView(0, null, activos), 0, 0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals("dramevio.mx.dramevio.JUGADOREDIT", edit.getAction());
        // The defaults differ from the expected values (0 against 101, -1 against 0), so a missing
        // extra fails the assertion instead of passing by accident.
        assertEquals(101, edit.getIntExtra("jID", 0));
        assertEquals(0, edit.getIntExtra("temp", -1));
        // The roster request must carry the stored team's token as the tkn query parameter.
        assertEquals("FUT1", backend.received("roster_list.asp").get(0).param("tkn"));
    }

    @Test
    public void aNonCaptainsAddLeadsToCaptainLogin() {
        storeHalcones();
        View screen = open("roster");
        // No captainLogin here, so the add button is expected to turn visible but lead to the
        // captain-only notice instead of the editor.
        waitUntil("the add button", () -> screen.findViewById(R.id.roster_btn_add).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.roster_btn_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Esta opción es sólo para capitanes/entrenadores.", ((TextView) dialog.findViewById(R.id.aviso_not_titulo)).getText().toString());
        // The notice's second button must start the captain login screen.
        dialog.findViewById(R.id.aviso_not_boton2).performClick();
        assertEquals("dramevio.mx.dramevio.LOGINCAPITAN", shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView and with a NullPointerException
     * if it is not in the tree.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void balanceForCaptainsWithArrearsLastPaymentAndDetail() throws Exception {
        storeHalcones();
        // Without a captain session the balance screen must show the not-captain panel.
        View noToken = open("saldo");
        waitUntil("the not-captain panel", () -> noToken.findViewById(R.id.sincapitan).getVisibility() == View.VISIBLE);
        // Zero saldo.asp requests proves that the screen decides locally, with no server round
        // trip, when there is no captain.
        assertEquals(0, backend.received("saldo.asp").size());
        noToken.findViewById(R.id.saldo_btn_soycapitan).performClick();
        assertEquals("dramevio.mx.dramevio.LOGINCAPITAN", shadowOf(app).getNextStartedActivity().getAction());

        captainLogin("ana", "balon2026");
        // Reopened by hand instead of through open() because the activity itself is needed below
        // for clickMenuItem.
        MyActivity main = start(MyActivity.class, new Intent("dramevio.mx.dramevio.MYACTIVITY").putExtra("openFrag", "saldo"));
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getFragmentManager().findFragmentById(R.id.container).getView();
        waitUntil("the balance", () -> screen.findViewById(R.id.cxc_ll_content).getVisibility() == View.VISIBLE);
        assertEquals("Halcones", text(screen, R.id.cxc_tv_equipo));
        assertEquals("Apertura 2026 - Primera", text(screen, R.id.cxc_tv_info_equipo));
        assertEquals("$700.00", text(screen, R.id.cxc_tv_saldo));
        assertEquals("$1,800.00", text(screen, R.id.cxc_tv_cargos));
        assertEquals("Saldo vencido: $400.00", text(screen, R.id.cxc_tv_vencido));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cxc_tv_atraso).getVisibility());
        assertEquals("Depósito bancario", text(screen, R.id.cxc_tv_concepto));
        assertEquals("$1,000.00", text(screen, R.id.cxc_tv_monto));
        ListView detalle = screen.findViewById(R.id.cxc_lv_detalle);
        assertEquals(4, detalle.getAdapter().getCount());
        // The list menu item shows the detail list and hides the bottom info; the regular item
        // hides the list again.
        shadowOf(main).clickMenuItem(R.id.cxc_a_lista);
        assertEquals(View.VISIBLE, detalle.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cxc_ll_bottom_info).getVisibility());
        shadowOf(main).clickMenuItem(R.id.cxc_a_regular);
        assertEquals(View.GONE, detalle.getVisibility());

        // code 10: the captain is not this team's
        storeTeam("VOL1", 40, "Rayos", "C", MENU_A, "A", "Libre");
        // After the stored team changes, the screen must fall back to the not-captain panel, and
        // the content panel must not show along with it.
        View other = open("saldo");
        waitUntil("the not-captain panel", () -> other.findViewById(R.id.sincapitan).getVisibility() == View.VISIBLE);
        assertFalse(other.findViewById(R.id.cxc_ll_content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cxcScreenShowsTheSameBalance() throws Exception {
        storeHalcones();
        captainLogin("ana", "balon2026");
        // The standalone CxC activity has its views in its window's decor view rather than in a
        // fragment.
        dramevio.mx.dramevio.activities.CxC cxc = start(dramevio.mx.dramevio.activities.CxC.class);
        View screen = cxc.getWindow().getDecorView();
        waitUntil("the balance", () -> screen.findViewById(R.id.cxc_ll_content).getVisibility() == View.VISIBLE);
        assertEquals("$700.00", text(screen, R.id.cxc_tv_saldo));
        // CxC formats differently from the fragment: past due is a bare amount with no "Saldo
        // vencido:" prefix, and tournament and division are joined by " | " instead of " - ".
        assertEquals("$400.00", text(screen, R.id.cxc_tv_vencido));
        assertEquals("Apertura 2026 | Primera", text(screen, R.id.cxc_tv_info_equipo));

        // leaving the screen while it loads closes its dialog with it
        backend.simulateDelay("saldo.asp", 1500);
        // The second CxC is set up after the 1500 ms delay is set, so its saldo.asp request is the
        // one held back; it is added to controllers before leaveLast is called.
        controllers.add(org.robolectric.Robolectric.buildActivity(dramevio.mx.dramevio.activities.CxC.class).setup());
        leaveLast();
        // getLatestDialog gives the dialog created most recently, which here is the one opened by
        // the second CxC while it loads.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
