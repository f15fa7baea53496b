/*
 * Tests the team list (MisEquipos), the team detail (EquipoDetail) and the EquiposDataSource store
 * beneath them. A plain click opens a team's detail. A long click offers activation or deletion,
 * and deletion goes through a confirm dialog. The detail screen refreshes a team from the server,
 * failing when the wait runs out, and deleting the last team leads to the first-team screen. The
 * last test checks the store's create, update and delete rules and the URLParams query string
 * builder directly.
 */
package dramevio.mx.dramevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import dramevio.mx.dramevio.AppTest;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.URLParams;

/** My teams and the team detail, and the local store they rest on. */
public class TeamsTest extends AppTest {

    /**
     * Opens a new data source on each call, so every check reads what the store holds at that
     * point.
     */
    private EquiposDataSource db() {
        EquiposDataSource ds = new EquiposDataSource(app);
        ds.open();
        return ds;
    }

    @Test
    public void myTeamsListsActivatesDeletesAndAdds() {
        storeTeam("VOL1", 40, "Rayos", "C", "[]", "A", "Libre");
        storeHalcones();
        start(MyActivity.class);
        MisEquipos mis = start(MisEquipos.class);
        ListView list = mis.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("Rayos"));

        // A plain click on row 1 opens the detail of the team in that row, id 40 (Rayos).
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(40, shadowOf(app).getNextStartedActivity().getIntExtra("eID", 0));

        // A long click opens a choice list: item 0 activates the team, and item 1, used below,
        // asks for confirmation before deleting.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals(40, prefs().getInt("activo", 0));
        assertEquals("VOL1", prefs().getString("clave_act", ""));
        waitUntil("the activation to be logged", () -> !backend.received("/api/v0/log.activity.asp").isEmpty());
        // The activation is logged with "2" as the ta parameter.
        assertEquals("2", backend.received("/api/v0/log.activity.asp").get(0).param("ta"));

        // The uuid is stored before the deletion so the unsubscription request carries it.
        prefs().edit().putString("uuid", "dev-1").commit();
        MisEquipos again = start(MisEquipos.class);
        ListView l2 = again.findViewById(R.id.listView);
        l2.getOnItemLongClickListener().onItemLongClick(l2, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.aviso_not_boton2).performClick();
        // Row 0 here is Halcones, id 12; after confirmation it is gone from the store and its
        // unsubscription carries eid 12.
        assertNull(db().getEquipo(12));
        assertEquals("Se eliminó el equipo: Halcones", lastToast());
        waitUntil("the unsubscription", () -> !backend.received("push_notifications_delete.asp").isEmpty());
        assertEquals("12", backend.received("push_notifications_delete.asp").get(0).param("eid"));
        assertEquals("dev-1", backend.received("push_notifications_delete.asp").get(0).param("uuid"));

        shadowOf(app).clearNextStartedActivities();
        again.agregaEquipo(null);
        assertEquals("dramevio.mx.dramevio.AGREGAREQUIPO", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void teamDetailShowsRefreshesAndDeletesTheLastTeam() {
        // storeTeam returns the stored team, so its key can be compared after the refresh.
        Equipo stale = storeTeam("FUT1", 12, "Nombre viejo", "A", "[]", "A", "Primera");
        start(MyActivity.class);
        start(MisEquipos.class);
        EquipoDetail d = (EquipoDetail) startResolved(new Intent("dramevio.mx.dramevio.EQUIPODETAIL").putExtra("eID", 12));
        assertEquals("Nombre viejo", ((TextView) d.findViewById(R.id.tv_nombre)).getText().toString());
        assertEquals("Apertura 2026", ((TextView) d.findViewById(R.id.tv_tor)).getText().toString());
        assertEquals("Primera", ((TextView) d.findViewById(R.id.tv_cat)).getText().toString());

        // Refreshing the active team replaces its name but keeps its key, and it also updates
        // nom_act and menu_act.
        shadowOf(d).clickMenuItem(R.id.refresh_eq);
        waitUntil("the refresh", () -> "Halcones se actualizó correctamente.".equals(lastToast()));
        assertEquals("Halcones", db().getEquipo(12).getNombre());
        assertEquals(stale.getClave(), db().getEquipo(12).getClave());
        assertEquals("Halcones", prefs().getString("nom_act", ""));
        assertTrue(prefs().getString("menu_act", "").contains("\"op\":12"));
        // a stalled server ends the refresh with an error once the wait runs out
        backend.simulateDelay("get.json.asp", 3000);
        // connTO is set to 300, below the 3000 delay on get.json.asp, so the refresh ends in the
        // failure toast. clearSimulations then restores normal replies.
        d.connTO = 300;
        shadowOf(d).clickMenuItem(R.id.refresh_eq);
        waitUntil("the refusal", () -> "No se pudo actualizar :(".equals(lastToast()));
        backend.clearSimulations();

        shadowOf(d).clickMenuItem(R.id.eliminar_eq);
        ShadowDialog.getLatestDialog().findViewById(R.id.aviso_not_boton2).performClick();
        // Deleting the only team empties the store, sets activo to 0 and starts the first-team
        // screen.
        assertEquals(0, db().getNumEquipos());
        assertEquals(0, prefs().getInt("activo", -1));
        assertEquals("dramevio.mx.dramevio.AGREGAPRIMEREQUIPO", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void localStoreRules() {
        EquiposDataSource ds = db();
        Equipo e = new Equipo();
        e.seteID(7);
        e.setNombre("Uno");
        e.setDts("d");
        e.setClave("K");
        e.setClub("C");
        // createEquipo returns the created team. A second create with the same id 7 returns null,
        // while updateEquipo succeeds and replaces the name.
        assertEquals("Uno", ds.createEquipo(e).getNombre());
        e.setNombre("Dos");
        assertNull(ds.createEquipo(e));
        assertTrue(ds.validaEquipo(e));
        assertTrue(ds.updateEquipo(e));
        assertEquals("Dos", ds.getEquipo(7).getNombre());
        assertEquals(1, ds.getNumEquipos());
        ds.deleteEquipo(e);
        assertFalse(ds.validaEquipo(e));
        assertNull(ds.getEquipo(7));

        // With no pairs the result is "?". Pairs are joined with "&" in the order added, a
        // repeated key is kept twice, and "x:y" appears unchanged.
        assertEquals("?", new URLParams().returnParams());
        assertEquals("?a=1&b=x:y&a=2", new URLParams().addPair("a", "1").addPair("b", "x:y").addPair("a", "2").returnParams());
    }
}
