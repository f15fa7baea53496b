/*
 * Tests the statistics screens that MyActivity shows when an item is chosen through
 * SelectItem(position, letter, op). Each test stores a team, starts MyActivity into the main
 * field, opens one screen and polls until its list or pager has an adapter, then checks rows built
 * fresh from the adapter. Most tests end with errorPaths, which reopens the same screen under
 * forced 401 and 500 statuses and then with a team that yields no data. The last test opens every
 * screen and leaves while its request is still running.
 */
package dramevio.mx.dramevio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.Test;

import dramevio.mx.dramevio.AppTest;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.activities.MyActivity;

/** The statistics screens inside the main screen: schedule, results, standings, leaders, offense/defense. */
public class StatsTest extends AppTest {

    /**
     * Set by each test before open() is called; open() uses it, so calling it first would throw a
     * NullPointerException.
     */
    private MyActivity main;

    /**
     * SelectItem switches the container's fragment, and idling the main looper lets that switch
     * run before the new fragment's view is read.
     */
    private View open(int pos, String letter, int op) {
        main.SelectItem(pos, letter, op);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = main.getFragmentManager().findFragmentById(R.id.container);
        return f.getView();
    }

    /**
     * A null adapter means the screen has not loaded yet; callers read the adapter right away, so
     * this wait must come first.
     */
    private ListView loaded(View screen, int listId) {
        ListView list = screen.findViewById(listId);
        waitUntil("the list", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds row i with a null convertView and returns all the texts found in it, so rows are
     * checked by content and not by which view shows what.
     */
    private List<String> row(ListView list, int i) {
        return texts(list.getAdapter().getView(i, null, list));
    }

    /**
     * The label carries only the numeric id, which is what shows in a timeout message.
     */
    private void waitPanel(View screen, int id) {
        waitUntil("panel " + id, () -> screen.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** 401 shows the suspended panel, 500 the server-error text, an empty answer the no-data panel. */
    private void errorPaths(int pos, String letter, int op) {
        // Each forced status applies to the request made by the next open(), which is why the
        // screen is reopened after every change.
        backend.simulateStatus("stats.json.asp", 401);
        waitPanel(open(pos, letter, op), R.id.susp);
        backend.simulateStatus("stats.json.asp", 500);
        View failed = open(pos, letter, op);
        waitPanel(failed, R.id.sinconexion);
        assertEquals(app.getString(R.string.err_ser), ((TextView) failed.findViewById(R.id.err_conexion)).getText().toString());
        // Simulations are cleared before the team is switched, so the last screen gets a normal
        // answer for a team whose data leads to the no-data panel.
        backend.clearSimulations();
        storeTeam("FUT1", 30, "Coyotes", "A", MENU_A, "Único", "Veteranos");
        waitPanel(open(pos, letter, op), R.id.nohaydatos);
    }

    @Test
    public void schedule() {
        storeHalcones();
        main = start(MyActivity.class);
        // Position 2 with op 1 opens the schedule; the header shows the team name and "division -
        // group".
        View screen = open(2, "A", 1);
        assertEquals("Halcones", ((TextView) screen.findViewById(R.id.nombreEquipo)).getText().toString());
        assertEquals("Primera - A", ((TextView) screen.findViewById(R.id.infoEquipo)).getText().toString());
        ListView list = loaded(screen, R.id.roljuegoslistview);
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(row(list, 0).toString(), row(list, 0).contains("Lobos"));
        assertTrue(row(list, 2).toString(), row(list, 2).contains("Toros"));
        // a suspended game's status stands out in red
        int suspended = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView estatus = list.getAdapter().getView(i, null, list).findViewById(R.id.rjes);
            if ("Suspendido".equals(estatus.getText().toString())) {
                assertEquals(app.getColor(R.color.red), estatus.getCurrentTextColor());
                suspended++;
            }
        }
        assertEquals(1, suspended);
        errorPaths(2, "A", 1);
    }

    @Test
    public void volleyballResultsWithSets() {
        // A team stored with an empty menu list; its results rows must carry the set scores and
        // the set totals.
        storeTeam("VOL1", 40, "Rayos", "C", "[]", "A", "Libre");
        main = start(MyActivity.class);
        ListView list = loaded(open(3, "C", 2), R.id.resultadoslistview);
        assertEquals(1, list.getAdapter().getCount());
        List<String> r = row(list, 0);
        assertTrue(r.toString(), r.contains("Truenos") && r.contains("25-20") && r.contains("22-25") && r.contains("15-12"));
        assertTrue(r.toString(), r.contains("2") && r.contains("1"));
        errorPaths(3, "A", 2);
    }

    @Test
    public void standingsOfTheOwnGroupAndTochoRows() {
        storeHalcones();
        main = start(MyActivity.class);
        // Seven rows: group headers at rows 0 and 4, with Halcones and 4 at row 2.
        ListView list = loaded(open(4, "A", 3), R.id.ranklist);
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains("Grupo A"));
        assertTrue(row(list, 2).toString(), row(list, 2).contains("Halcones") && row(list, 2).contains("4"));
        assertTrue(row(list, 4).contains("Grupo B"));

        // Switching the stored team changes the layout; in this standings table row 1 must use the
        // rankhead view.
        storeTeam("TOC1", 50, "Osos", "E", "[]", "Único", "Mixta");
        ListView tocho = loaded(open(4, "E", 3), R.id.ranklist);
        // findViewById would give null and throw if row 1 had no rankhead, so comparing the id
        // only confirms the view is there.
        assertEquals(R.id.rankhead, tocho.getAdapter().getView(1, null, tocho).findViewById(R.id.rankhead).getId());
        assertTrue(row(tocho, 1).toString(), row(tocho, 1).contains("Osos") && row(tocho, 1).contains("2"));
        errorPaths(4, "A", 3);
    }

    @Test
    public void individualLeaders() {
        storeHalcones();
        main = start(MyActivity.class);
        // Row 0 is the category header; row 1 is the first leader.
        ListView list = loaded(open(5, "A", 4), R.id.scoreindlist);
        assertTrue(row(list, 0).contains("Goleo individual"));
        List<String> first = row(list, 1);
        // Either name passes, so the test does not depend on which of these two players comes
        // first; the value 3 must show either way.
        assertTrue(first.toString(), first.contains("Iván Lara") || first.contains("Juan Pérez"));
        assertTrue(first.toString(), first.contains("3"));
        errorPaths(5, "A", 4);
    }

    @Test
    public void offenseAndDefense() {
        storeHalcones();
        main = start(MyActivity.class);
        View screen = open(6, "A", 5);
        // The pager must have two tabs, the first titled "Ofensiva".
        ViewPager pager = screen.findViewById(R.id.viewPagerOfDef);
        waitUntil("the tabs", () -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Ofensiva", pager.getAdapter().getPageTitle(0).toString());
        // The list is looked up from the pager itself, so it is the first R.id.list found among
        // its child pages; row 1 must show the team and a value starting with "3 | ".
        ListView ofensiva = pager.findViewById(R.id.list);
        assertTrue(row(ofensiva, 1).toString(), row(ofensiva, 1).contains("Halcones") && row(ofensiva, 1).contains("3 | "));
        errorPaths(6, "A", 5);
    }

    /** Leaving the main screen while a screen's request runs ends that request, and its dialog, with the screen. */
    @Test
    public void leavingTheMainScreenWhileAScreenLoads() throws Exception {
        storeHalcones();
        captainLogin("ana", "balon2026");
        // Each entry holds the SelectItem position, the op and the endpoint its screen calls; the
        // last two go to roster_list.asp and saldo.asp. captainLogin comes first because, as
        // RosterTest shows, the balance screen sends no saldo.asp request without a captain.
        String[][] screens = {{"0", "0", "stats.json.asp"}, {"2", "1", "stats.json.asp"}, {"3", "2", "stats.json.asp"}, {"4", "3", "stats.json.asp"},
                {"5", "4", "stats.json.asp"}, {"6", "5", "stats.json.asp"}, {"7", "11", "roster_list.asp"}, {"8", "12", "saldo.asp"}};
        for (String[] s : screens) {
            main = start(MyActivity.class);
            // The count is read before SelectItem, so answered is given the number of requests to
            // this endpoint that existed before this screen's request.
            int sent = backend.received(s[2]).size();
            main.SelectItem(Integer.parseInt(s[0]), "A", Integer.parseInt(s[1]));
            // Leaves right after SelectItem, without idling or waiting, so the screen's request is
            // still running when the activity goes away.
            leaveLast();
            answered(s[2], sent);
        }
    }
}
