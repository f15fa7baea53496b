/*
 * Tests the main screen of the app, MyActivity. The drawer helper turns the navigation list into
 * text labels, and the click helper finds an entry by its label. The shown helper reads the
 * fragment that currently fills the container. Together they check which entries a team's menu
 * produces, which fragment and title each entry leads to, and what back does. They also cover the
 * openFrag extra, switching the active team from the drawer, and the activities or links that the
 * fixed entries start.
 */
package dramevio.mx.dramevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import dramevio.mx.dramevio.AppTest;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.fragments.FragDashboard;
import dramevio.mx.dramevio.fragments.FragOfDef;
import dramevio.mx.dramevio.fragments.FragRolJuegos;
import dramevio.mx.dramevio.fragments.FragRoster;
import dramevio.mx.dramevio.fragments.FragSaldos;
import dramevio.mx.dramevio.navdrawer.DrawerItem;

/** The main screen: drawer, dashboard, back, routes, team switch, privacy link. */
public class MyActivityTest extends AppTest {

    /**
     * Flattens the drawer adapter into labels. A header becomes "#" plus its title, an entry
     * becomes its name, "/", its sport letter and its option id, and any other item becomes
     * String.valueOf. For example, the Roster entry of a sport 'A' team with option 11 becomes
     * "Roster/A11". Both the assertions and click rely on this format.
     */
    static List<String> drawer(MyActivity a) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = ((ListView) a.findViewById(R.id.navigation_drawer_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DrawerItem) {
                DrawerItem d = (DrawerItem) item;
                out.add(d.getTitle() != null ? "#" + d.getTitle() : d.getItemName() + "/" + d.getDeporte() + d.getOpID());
            } else {
                out.add(String.valueOf(item));
            }
        }
        return out;
    }

    /**
     * Calls settled() and then reads whatever fragment is in R.id.container; every check in this
     * class of which screen is visible goes through here.
     */
    private Fragment shown(MyActivity a) {
        settled();
        return a.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Finds the label's position in the drawer and clicks the row view built for that position,
     * passing the position as the row id too.
     */
    private void click(MyActivity a, String label) {
        ListView list = a.findViewById(R.id.navigation_drawer_list);
        int pos = drawer(a).indexOf(label);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    @Test
    public void drawerDashboardAndBack() {
        storeHalcones();
        MyActivity a = start(MyActivity.class);
        // For Halcones, the statistics entries carry the team's sport letter 'A' with their option
        // numbers, and the entries after the MÁS header carry 'Z'.
        assertEquals(List.of("Inicio/A0", "#ESTADÍSTICAS", "Rol de juegos/A1", "Resultados/A2", "Tabla de posiciones/A3", "Goleo individual/A4",
                "Ofensiva / Defensiva/A5", "Roster/A11", "Saldo/A12", "#MÁS", "Mis Equipos/Z1", "Soy Capitán/Entrenador/Z7",
                "Aviso de privacidad/Z8", "Campos/Z6", "Contacto Liga/Z2", "Acerca de dramevio.sport/Z5"), drawer(a));
        assertEquals("Halcones", a.getSupportActionBar().getTitle());
        assertTrue(shown(a) instanceof FragDashboard);
        ListView resumen = shown(a).getView().findViewById(R.id.resumenlistview);
        waitUntil("the dashboard", () -> resumen.getAdapter() != null);
        List<String> summary = texts(resumen.getAdapter().getView(0, null, resumen));
        assertTrue(summary.toString(), summary.contains("Etapa: Regular - A"));
        ListView avisos = shown(a).getView().findViewById(R.id.avisoslistview);
        assertEquals(3, avisos.getAdapter().getCount());
        assertTrue(texts(avisos.getAdapter().getView(2, null, avisos)).contains("Partidos del domingo suspendidos por lluvia."));

        click(a, "Ofensiva / Defensiva/A5");
        assertTrue(shown(a) instanceof FragOfDef);
        assertEquals("Ofensiva / Defensiva", a.getSupportActionBar().getTitle());
        androidx.viewpager.widget.ViewPager pager = shown(a).getView().findViewById(R.id.viewPagerOfDef);
        waitUntil("offense/defense", () -> pager.getAdapter() != null);
        // The first back returns from offense/defense to the dashboard and leaves the activity
        // running; only the second back, from the dashboard, finishes it.
        a.onBackPressed();
        assertTrue(shown(a) instanceof FragDashboard);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // the dashboard's buttons lead to the statistics
        MyActivity b = start(MyActivity.class);
        // These handlers take a View and are called with null, as the dashboard's buttons would
        // call them.
        b.toRolJuegos(null);
        assertTrue(shown(b) instanceof FragRolJuegos);
        ListView rol = shown(b).getView().findViewById(R.id.roljuegoslistview);
        waitUntil("the schedule", () -> rol.getAdapter() != null);
        b.agregaOtro(null);
        assertEquals("dramevio.mx.dramevio.AGREGAREQUIPO", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void openFragRoutesToRosterAndBalance() {
        storeHalcones();
        MyActivity roster = start(MyActivity.class, new Intent("dramevio.mx.dramevio.MYACTIVITY").putExtra("openFrag", "roster"));
        assertTrue(shown(roster) instanceof FragRoster);
        assertEquals("Roster", roster.getSupportActionBar().getTitle());
        MyActivity saldo = start(MyActivity.class, new Intent("dramevio.mx.dramevio.MYACTIVITY").putExtra("openFrag", "saldo"));
        assertTrue(shown(saldo) instanceof FragSaldos);
    }

    @Test
    public void switchesTheActiveTeamFromTheDrawer() {
        storeTeam("VOL1", 40, "Rayos", "C", "[]", "A", "Libre");
        storeHalcones();
        MyActivity a = start(MyActivity.class);
        // After cambiarEquipo the drawer holds one row with two teams stored and Halcones active,
        // so position 0 is Rayos.
        a.cambiarEquipo(a.findViewById(R.id.masinfocnt));
        ListView list = a.findViewById(R.id.navigation_drawer_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking Rayos writes its id, key, sport and division into activo, clave_act, dep_act and
        // div_act.
        assertEquals(40, prefs().getInt("activo", 0));
        assertEquals("VOL1", prefs().getString("clave_act", ""));
        assertEquals("C", prefs().getString("dep_act", ""));
        assertEquals("Libre", prefs().getString("div_act", ""));
        assertEquals("Cambio de equipo activo a: Rayos", lastToast());
        waitUntil("the switch to be logged", () -> !backend.received("/app/log.activity.asp").isEmpty());
        // The switch is logged with the new team's key, VOL1, as the tkn parameter.
        assertEquals("VOL1", backend.received("/app/log.activity.asp").get(0).param("tkn"));
        assertTrue(shown(a) instanceof FragDashboard);
    }

    @Test
    public void menuParsingAndSportLetters() {
        // Of the six menu items, only "Tabla" with op 3 appears under statistics. "Mapas" with op
        // 20 gives the Z6 entry its label in place of "Campos". The blank, "na", "Otro" and
        // unlabeled items produce no entry.
        storeTeam("FUT1", 12, "Halcones", "D", "[{\"etiqueta\":\" \",\"op\":1},{\"etiqueta\":\"na\",\"op\":2},{\"etiqueta\":\"Tabla\",\"op\":3},"
                + "{\"etiqueta\":\"Otro\",\"op\":9},{\"etiqueta\":\"Mapas\",\"op\":20},{\"op\":4}]", "A", "Primera");
        MyActivity a = start(MyActivity.class);
        assertEquals(List.of("Inicio/D0", "#ESTADÍSTICAS", "Tabla/D3", "#MÁS", "Mis Equipos/Z1", "Soy Capitán/Entrenador/Z7",
                "Aviso de privacidad/Z8", "Mapas/Z6", "Contacto Liga/Z2", "Acerca de dramevio.sport/Z5"), drawer(a));
        // an option the sport lacks leaves the screen as it is for 'D'
        Fragment before = shown(a);
        // SelectItem with option 7 for sport 'D' keeps the same fragment and the team name as the
        // title.
        a.SelectItem(2, "D", 7);
        assertEquals(before, shown(a));
        assertEquals("Halcones", a.getSupportActionBar().getTitle());
        // and for the other letters: 'B' has no offense/defense screen
        storeTeam("BAS1", 41, "Cometas", "B", "[{\"etiqueta\":\"Ofensiva\",\"op\":5}]", "A", "Libre");
        MyActivity c = start(MyActivity.class);
        Fragment dashboard = shown(c);
        // The click reaches SelectItem with 'B' and 5, and the dashboard and title stay as they
        // were.
        click(c, "Ofensiva/B5");
        assertEquals(dashboard, shown(c));
        assertEquals("Cometas", c.getSupportActionBar().getTitle());

        // A menu string that is not JSON leaves only Inicio, the two headers and the fixed MÁS
        // entries, with no Campos entry either.
        storeTeam("FUT1", 15, "Lobos", "A", "no es json", "A", "Primera");
        MyActivity b = start(MyActivity.class);
        assertEquals(List.of("Inicio/A0", "#ESTADÍSTICAS", "#MÁS", "Mis Equipos/Z1", "Soy Capitán/Entrenador/Z7",
                "Aviso de privacidad/Z8", "Contacto Liga/Z2", "Acerca de dramevio.sport/Z5"), drawer(b));
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndThePrivacyPolicy() {
        storeHalcones();
        MyActivity a = start(MyActivity.class);
        // Pairs each drawer label with the intent action its click starts; the privacy entry
        // starts a plain ACTION_VIEW.
        String[][] entries = {{"Mis Equipos/Z1", "dramevio.mx.dramevio.MISEQUIPOS"}, {"Soy Capitán/Entrenador/Z7", "dramevio.mx.dramevio.LOGINCAPITAN"},
                {"Campos/Z6", "dramevio.mx.dramevio.CROQUIS"}, {"Contacto Liga/Z2", "dramevio.mx.dramevio.CONTACTO"},
                {"Acerca de dramevio.sport/Z5", "dramevio.mx.dramevio.ABOUT"}, {"Aviso de privacidad/Z8", Intent.ACTION_VIEW}};
        for (String[] e : entries) {
            click(a, e[0]);
            assertEquals(e[1], shadowOf(app).getNextStartedActivity().getAction());
        }
        // A second click on the privacy entry checks the URI it opens, which is the
        // privacyPolicyLink string.
        click(a, "Aviso de privacidad/Z8");
        assertEquals(Uri.parse(app.getString(R.string.privacyPolicyLink)), shadowOf(app).getNextStartedActivity().getData());
        // infoEquipo opens the active team's detail, here eID 12 for Halcones, with viewOnly set
        // to 1.
        a.infoEquipo(null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(12, detail.getIntExtra("eID", 0));
        assertEquals(1, detail.getIntExtra("viewOnly", 0));
    }
}
