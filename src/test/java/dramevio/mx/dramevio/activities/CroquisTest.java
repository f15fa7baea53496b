/*
 * Checks the field-map screen. With the Halcones team the list first shows two map groups; tapping
 * a group lists its maps, and tapping a map opens a detail panel that a long press saves to
 * external storage and whose menu opens the map screen. The VOL1 team's list opens directly on its
 * items. When the backend answers with a server error, the no-connection panel shows the server
 * error text.
 */
package dramevio.mx.dramevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import dramevio.mx.dramevio.AppTest;
import dramevio.mx.dramevio.R;

/** Field maps and the map screen. */
public class CroquisTest extends AppTest {

    private static void tap(ListView list, int i) {
        // Taps row i through the list's item listener, with position and id both i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void severalGroupsListTheGroupsFirstAndAnItemOpensTheMap() {
        storeHalcones();
        Croquis c = start(Croquis.class);
        ListView list = c.findViewById(R.id.lvCroquis);
        // The groups load in the background; the adapter being set is the sign that they arrived.
        waitUntil("the groups", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Campos Norte"));
        tap(list, 0);
        // The tap swaps the groups for that group's items, which here also number two.
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 0);
        assertEquals(View.VISIBLE, c.findViewById(R.id.cnt_croquis).getVisibility());
        assertEquals("Av. Central 100, entrada por la puerta 2.", ((TextView) c.findViewById(R.id.desc_croquis)).getText().toString());
        assertEquals("Campo 1", ((TextView) c.findViewById(R.id.nombreCroquis)).getText().toString());
        // A long press on the map image writes it to croquis/prueba.png in external storage.
        c.findViewById(R.id.ivCroquis).performLongClick();
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "croquis/prueba.png").isFile());

        shadowOf(c).clickMenuItem(R.id.gotoGoogleMap);
        Intent map = shadowOf(app).getNextStartedActivity();
        // The menu starts the map screen with lat among its double extras; it is compared to
        // within 1e-9.
        assertEquals(19.4326, map.getDoubleExtra("lat", 0), 1e-9);
        GoogleMap screen = (GoogleMap) startResolved(map);
        // startResolved opens the intent's activity so its fragment can be read; the fragment's
        // view is a TextView that reports the map's centre and marker.
        View mapView = screen.getFragmentManager().findFragmentById(R.id.map_cnt).getView();
        String shown = ((TextView) mapView).getText().toString();
        assertTrue(shown, shown.contains("Mapa: 19.4326,-99.1332"));
        assertTrue(shown, shown.contains("Marcador: Campo 1 @ 19.4326,-99.1332"));
        assertEquals("Campos Norte", ((TextView) screen.findViewById(R.id.grupoCroquis)).getText().toString());

        // Back hides the detail panel and leaves a two-row list in place.
        c.onBackPressed();
        assertEquals(View.GONE, c.findViewById(R.id.cnt_croquis).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void oneGroupListsItsItemsAndAServerErrorIsShown() {
        // With the VOL1 team stored instead, the screen shows a single group's items straight away
        // and its name in the header, with no tap.
        storeTeam("VOL1", 40, "Rayos", "C", "[]", "A", "Libre");
        Croquis c = start(Croquis.class);
        ListView list = c.findViewById(R.id.lvCroquis);
        waitUntil("the items", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Gimnasio", ((TextView) c.findViewById(R.id.nombreCroquis)).getText().toString());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Gimnasio Municipal"));

        // get.json.asp is made to answer with status 500, so the next screen shows the error panel
        // with the err_ser text.
        backend.simulateStatus("get.json.asp", 500);
        Croquis failed = start(Croquis.class);
        waitUntil("the error", () -> failed.findViewById(R.id.sinconexion).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.err_ser), ((TextView) failed.findViewById(R.id.err_conexion)).getText().toString());
    }
}
