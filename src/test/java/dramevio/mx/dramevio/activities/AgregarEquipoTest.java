/*
 * Exercises the team-adding screen against the backend replacement by driving it through its
 * steps, which are told apart by their heading, and then checking what it saved locally and which
 * requests the backend recorded. pick waits until a step's heading and rows are in place and taps
 * one row. stored reads a saved team back from the local database by its id. scanned answers the
 * QR scan the screen started, either with a code or as a cancellation. The tests read the recorded
 * requests by position and by count, so each assertion depends on how many requests came before it
 * in the same test.
 */
package dramevio.mx.dramevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import dramevio.mx.dramevio.AppTest;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import leaguebackend.LeagueBackend.Request;

/** Adding teams: with the league key through module, tournament, division and team; from a QR. */
public class AgregarEquipoTest extends AppTest {

    /**
     * The screen under test; each test assigns it before heading, pick and scanned read it.
     */
    private AgregarEquipo add;

    /**
     * The heading names the current step (module, tournament, division or team), and the helpers
     * tell the steps apart only by this text.
     */
    private String heading() {
        return ((TextView) add.findViewById(R.id.add_instr_a2)).getText().toString();
    }

    private void pick(String heading, int row) {
        // Both the heading and the row count are checked because, while the next step loads, the
        // list can still hold the previous step's adapter or have too few rows; tapping then would
        // pick a row of the wrong step. Row 0 needs at least one row, row 1 at least two.
        waitUntil(heading, () -> heading.equals(heading()) && ((ListView) add.findViewById(R.id.listView)).getAdapter() != null
                && ((ListView) add.findViewById(R.id.listView)).getAdapter().getCount() > row);
        ListView list = add.findViewById(R.id.listView);
        // A row view is built from the adapter so the click runs through the list's item listener
        // as a user's tap would, with position and id both set to the row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private Equipo stored(int eid) {
        // A new data source is opened on each call; a team that was never saved comes back as
        // null, which the last test relies on.
        EquiposDataSource ds = new EquiposDataSource(app);
        ds.open();
        return ds.getEquipo(eid);
    }

    @Test
    public void addsATeamWithTheLeagueKeyStepByStep() {
        // The device id and push token are stored before the screen starts, so the push
        // registration checked below carries tok-1.
        prefs().edit().putString("uuid", "dev-1").putString("fire", "tok-1").commit();
        add = start(AgregarEquipo.class);
        // The add button starts the search from the first step, the module list.
        add.agregaEquipo(add.findViewById(R.id.btnAgregar));
        pick("Modulos activos", 0);
        pick("Torneos activos", 0);
        pick("Divisiones", 0);
        pick("Equipos", 0);
        // the user leaves the screen while the team is fetched and saved
        controllers.get(0).pause();
        // Even though it was paused, the screen still finishes the add and starts the main screen
        // through its custom action.
        assertEquals("dramevio.mx.dramevio.MYACTIVITY", nextStarted().getAction());

        // Picking row 0 at every step leads to team 12. Its fields, the active-team preferences
        // and its saved image are checked next.
        Equipo e = stored(12);
        assertEquals("Halcones", e.getNombre());
        assertEquals("FUT1", e.getClave());
        assertEquals("Futbol Varonil", e.getClub());
        assertEquals("A", e.getGrupo());
        assertEquals("Primera", e.getDiv());
        assertEquals(100, e.getDivID());
        assertEquals("Apertura 2026", e.getTor());
        assertEquals(10, e.getTorID());
        assertEquals("A", e.getIdDeporte());
        assertEquals("lmx", e.getDts());
        assertTrue(e.getMenu().contains("\"op\":20"));
        assertEquals(12, prefs().getInt("activo", 0));
        assertEquals("FUT1", prefs().getString("clave_act", ""));
        assertEquals("Halcones", prefs().getString("nom_act", ""));
        assertEquals("A", prefs().getString("grp_act", ""));
        assertEquals("Apertura 2026", prefs().getString(app.getString(R.string.pref_act_torneo), ""));
        // The image is saved in app_images beside the files directory, named from the key and the
        // team id: pic_FUT1_12.jpg.
        assertTrue(new File(app.getFilesDir().getParent() + "/app_images", "pic_FUT1_12.jpg").isFile());
        assertEquals("tok-1", backend.received("push_notifications_new.asp").get(0).param("fire"));
        // A team added through the steps sends no syn parameter, unlike a team added from a QR
        // code.
        assertNull(backend.received("push_notifications_new.asp").get(0).param("syn"));
        // The activity log is sent in the background, so the test waits for it; the add is logged
        // with ta 0.
        waitUntil("the add to be logged", () -> !backend.received("/app/log.activity.asp").isEmpty());
        assertEquals("0", backend.received("/app/log.activity.asp").get(0).param("ta"));
    }

    @Test
    public void backWalksTheStepsAndTheFirstStepChecksTheKey() {
        add = start(AgregarEquipo.class);
        // A null view is passed here; the tests treat it the same as a tap on the button.
        add.agregaEquipo(null);
        pick("Modulos activos", 1);
        pick("Torneos activos", 0);
        pick("Divisiones", 0);
        waitUntil("teams", () -> "Equipos".equals(heading()));
        // Each back press goes one step toward the first. The heading is asserted right away, so
        // the previous step comes back without waiting on the backend.
        add.onBackPressed();
        assertEquals("Divisiones", heading());
        add.onBackPressed();
        assertEquals("Torneos activos", heading());
        add.onBackPressed();
        assertEquals("Modulos activos", heading());
        // Back from the module step leaves the lists: the key part is shown again and the step
        // part is hidden.
        add.onBackPressed();
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_part1premium).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.add_part2).getVisibility());
        // a new search from the first step sends the league key again, not the module's token
        add.agregaEquipo(null);
        waitUntil("modules again", () -> "Modulos activos".equals(heading()) && add.findViewById(R.id.add_part2).getVisibility() == View.VISIBLE);
        // Keeps only the get.json.asp requests with tr 1, the module searches, and collects their
        // tkn values in the order received. Two searches are expected, both with LMX7.
        List<String> keys = backend.received("get.json.asp").stream().filter(r -> "1".equals(r.param("tr"))).map(r -> r.param("tkn")).collect(Collectors.toList());
        assertEquals(List.of("LMX7", "LMX7"), keys);
        // Leaves the module step so that the next agregaEquipo starts from the first part.
        add.onBackPressed();

        // a key the backend refuses shows its error; a key that is not 4 characters is not sent
        add.clave = "BAJA";
        add.agregaEquipo(null);
        waitUntil("the refusal", () -> "Error. La liga no está activa.".equals(lastToast()));
        // The request count after the refusal lets the next check prove that the short key sends
        // nothing.
        int sent = backend.received("get.json.asp").size();
        add.clave = "ABC";
        add.agregaEquipo(null);
        // The three-character key is refused at once with a plain Error toast, so no wait is
        // needed.
        assertEquals("Error", lastToast());
        assertEquals(sent, backend.received("get.json.asp").size());
    }

    /** The app's requests so far, leaving out the league logo that the list's header loads in the background. */
    private long requests() {
        // Paths under /images/ are left out because the header's logo can load at any moment and
        // would make the count unstable.
        return backend.received().stream().filter(r -> !r.path.startsWith("/images/")).count();
    }

    private void scanned(String contents) {
        // The scan request is taken from the screen, and the app's queue of started activities is
        // cleared so that a later nextStarted does not return the scanner's intent.
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();
        Intent data = new Intent();
        int code = Activity.RESULT_CANCELED;
        // Null contents stand for a cancelled scan: RESULT_CANCELED is sent with no SCAN_RESULT.
        // Otherwise the contents go in SCAN_RESULT with RESULT_OK.
        if (contents != null) {
            data.putExtra("SCAN_RESULT", contents);
            code = Activity.RESULT_OK;
        }
        // Delivers the answer to the screen's onActivityResult as if the scanner had returned it.
        shadowOf(add).receiveResult(scan, code, data);
    }

    @Test
    public void addsEveryTeamOfAQrCode() {
        add = start(AgregarEquipo.class);
        add.clickQRbanner(null);
        // The QR banner opens QRScanner for a result.
        assertEquals(QRScanner.class.getName(), shadowOf(add).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // The code is JSON holding the league key tkn, a list of team ids eid and a sync_id; here
        // it names teams 15 and 18 with sync id 7.
        scanned("{\"tkn\":\"FUT1\",\"eid\":[15,18],\"sync_id\":7}");
        assertEquals("dramevio.mx.dramevio.MYACTIVITY", nextStarted().getAction());
        assertEquals("Lobos", stored(15).getNombre());
        assertEquals("Toros", stored(18).getNombre());
        assertEquals("FUT1", stored(18).getClave());
        // Both teams are stored under the code's key and a single toast counts them. Each team
        // gets its own push registration, and the first one carries sync id 7 as syn.
        assertEquals("Se agregaron 2 equipos.", lastToast());
        assertEquals("7", backend.received("push_notifications_new.asp").get(0).param("syn"));
        assertEquals(2, backend.received("push_notifications_new.asp").size());
    }

    @Test
    public void refusesInvalidQrCodesAndACancelledScanReturnsToTheFirstStep() {
        add = start(AgregarEquipo.class);
        add.agregaEquipo(null);
        waitUntil("modules", () -> "Modulos activos".equals(heading()));
        // Scanning from the module step and then cancelling returns to the first part with a
        // Cancelado toast.
        add.clickQRbanner(null);
        scanned(null);
        assertEquals("Cancelado", lastToast());
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_part1premium).getVisibility());

        // Counts the requests before the bad codes so the test can show that none of them reached
        // the backend.
        long sent = requests();
        // The four refused codes are text that is not JSON, a code with no tkn, a team id of 0,
        // and a sync_id of 0.
        for (String bad : new String[]{"no es json", "{\"eid\":[12],\"sync_id\":3}", "{\"tkn\":\"FUT1\",\"eid\":[0],\"sync_id\":3}",
                "{\"tkn\":\"FUT1\",\"eid\":[18],\"sync_id\":0}"}) {
            add.clickQRbanner(null);
            scanned(bad);
            // The code itself is the failure message, so a failure names the code that was not
            // refused.
            assertEquals(bad, "QR inválido.", lastToast());
        }
        assertEquals(sent, requests());
        // a refused code leaves the league key in place for the next search
        add.agregaEquipo(null);
        waitUntil("modules", () -> "Modulos activos".equals(heading()) && add.findViewById(R.id.add_part2).getVisibility() == View.VISIBLE);
        List<Request> searches = backend.received("get.json.asp");
        assertEquals("LMX7", searches.get(searches.size() - 1).param("tkn"));
        // a good code after the refused ones adds its own team only
        add.clickQRbanner(null);
        scanned("{\"tkn\":\"FUT1\",\"eid\":[12],\"sync_id\":3}");
        assertEquals("dramevio.mx.dramevio.MYACTIVITY", nextStarted().getAction());
        assertEquals("Halcones", stored(12).getNombre());
        // Team 18 came only from a refused code and was never stored, and the good code sends one
        // push registration.
        assertNull(stored(18));
        assertEquals(1, backend.received("push_notifications_new.asp").size());
    }
}
