/*
 * Tests the player editor as a logged-in captain: loading a player, saving an edit and creating a
 * player as posted form bodies, the required-field checks, status tasks and their revocations,
 * deletion, and photo upload and removal. editor stores the team, logs the captain in, opens the
 * editor through its action and waits for its content. Each status change or revocation posts to
 * task.asp and then reloads the player from profile-utf8.asp, and reloadAfterTask waits for both
 * by counting them. What an earlier request changes in the backend shows on a later load in the
 * same test.
 */
package dramevio.mx.dramevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.canhub.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import dramevio.mx.dramevio.AppTest;
import dramevio.mx.dramevio.R;

/** The player editor: load, save, create, checks, delete, status tasks, photo. */
public class JugadorEditTest extends AppTest {

    private JugadorEdit editor(int jID) throws Exception {
        storeHalcones();
        captainLogin("ana", "balon2026");
        Intent i = new Intent("dramevio.mx.dramevio.JUGADOREDIT");
        // A jID of 0 leaves the extras out and opens an empty editor for a new player; a positive
        // jID loads that player with temp 0.
        if (jID > 0) {
            i.putExtra("jID", jID).putExtra("temp", 0);
        }
        JugadorEdit e = (JugadorEdit) startResolved(i);
        // The test treats the content panel turning visible as the end of the load.
        waitUntil("the player", () -> e.findViewById(R.id.jugador_content).getVisibility() == View.VISIBLE);
        return e;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private void reloadAfterTask(JugadorEdit e, int tasks) {
        // Waits until the task.asp count equals tasks exactly, there are at least tasks + 1
        // profile loads (the opening load plus one reload per task), and the latest dialog is
        // closed. For example, after the second task that means two tasks and at least three
        // loads.
        waitUntil("the task and reload", () -> backend.received("task.asp").size() == tasks
                && backend.received("profile-utf8.asp").size() >= tasks + 1 && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadsAnExistingPlayerAndSavesAnEditThatShowsOnTheNextLoad() throws Exception {
        JugadorEdit e = editor(101);
        assertEquals("Juan", text(e, R.id.jugador_et_nombre));
        assertEquals("Pérez", text(e, R.id.jugador_et_apellido));
        assertEquals("9", text(e, R.id.jugador_et_num));
        // The birth date shows month first.
        assertEquals("3/7/2000", text(e, R.id.jugador_btn_fecha));
        assertEquals("Delantero", ((Spinner) e.findViewById(R.id.jugador_spiner_pos)).getSelectedItem());
        assertEquals("CURP", text(e, R.id.jugador_custom1));
        assertEquals("PEJJ000307HDFRRN01", text(e, R.id.jugador_et_custom1));
        assertEquals(View.GONE, e.findViewById(R.id.jugador_nombre_pendiente).getVisibility());

        type(e, R.id.jugador_et_nombre, "Juanito");
        type(e, R.id.jugador_et_apellido, "Pérez Luna");
        type(e, R.id.jugador_et_num, "10");
        shadowOf(e).clickMenuItem(R.id.grabar_j);
        waitUntil("the save", e::isFinishing);
        // The save is the second profile-utf8.asp request, after the editor's opening load.
        String body = backend.received("profile-utf8.asp").get(1).bodyText("UTF-8");
        // The body is URL-encoded UTF-8: é becomes %C3%A9, the space becomes + and the slashes
        // become %2F. posicion_id 4 is the Delantero position, left as loaded.
        assertTrue(body, body.contains("nombre=Juanito&apellido=P%C3%A9rez+Luna&numero=10&fecha_nacimiento=3%2F7%2F2000&posicion_id=4"));

        JugadorEdit again = (JugadorEdit) startResolved(new Intent("dramevio.mx.dramevio.JUGADOREDIT").putExtra("jID", 101).putExtra("temp", 0));
        waitUntil("the reload", () -> again.findViewById(R.id.jugador_content).getVisibility() == View.VISIBLE);
        assertEquals("10", text(again, R.id.jugador_et_num));
        // The new number is already in place, but the new names only show as pending, in brackets.
        assertEquals("pendiente: [Juanito]", text(again, R.id.jugador_nombre_pendiente));
        assertEquals("pendiente: [Pérez Luna]", text(again, R.id.jugador_apellido_pendiente));
        // Cancelling a pending change posts a task and reloads; the name's pending line goes away
        // while the surname's stays.
        again.findViewById(R.id.jugador_cancelar_nombre).performClick();
        reloadAfterTask(again, 1);
        assertEquals(View.GONE, again.findViewById(R.id.jugador_nombre_pendiente).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.jugador_apellido_pendiente).getVisibility());
        again.findViewById(R.id.jugador_cancelar_apellido).performClick();
        reloadAfterTask(again, 2);
        assertEquals(View.GONE, again.findViewById(R.id.jugador_apellido_pendiente).getVisibility());
        // The surname's revocation is posted with revoke_type 4.
        assertEquals("revoke=1&revoke_type=4", backend.received("task.asp").get(1).bodyText("UTF-8"));
    }

    @Test
    public void createsANewPlayerOnlyWithEveryRequiredField() throws Exception {
        JugadorEdit e = editor(0);
        String[] toasts = {"Favor de escribir el nombre.", "Favor de escribir el apellido.", "Favor de seleccionar una posición.",
                "Favor de seleccionar una fecha de nacimineto."};
        for (int step = 0; step < 4; step++) {
            if (step == 1) type(e, R.id.jugador_et_nombre, "Pedro");
            if (step == 2) type(e, R.id.jugador_et_apellido, "Núñez");
            if (step == 3) {
                ((Spinner) e.findViewById(R.id.jugador_spiner_pos)).setSelection(2);
                // Idling lets the spinner's selection reach the editor before the save reads it.
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            shadowOf(e).clickMenuItem(R.id.grabar_j);
            assertEquals(toasts[step], lastToast());
        }
        // None of the refused saves reached the backend; the one profile request is the editor's
        // opening load.
        assertEquals(1, backend.received("profile-utf8.asp").size());
        e.findViewById(R.id.jugador_btn_fecha).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 2003, 4, 6 is 6 May, which the button shows as
        // 5/6/2003.
        picker.updateDate(2003, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("5/6/2003", text(e, R.id.jugador_btn_fecha));
        type(e, R.id.jugador_et_custom2, "5550001111");
        shadowOf(e).clickMenuItem(R.id.grabar_j);
        waitUntil("the creation", e::isFinishing);
        String body = backend.received("profile-utf8.asp").get(1).bodyText("UTF-8");
        // The body is compared whole: the empty number is still sent as numero=, and the second
        // custom field goes out as custom_n1.
        assertEquals("nombre=Pedro&apellido=N%C3%BA%C3%B1ez&numero=&fecha_nacimiento=5%2F6%2F2003&posicion_id=2&custom_n1=5550001111", body);
        // the new player shows in the roster, waiting for the league's approval
        JugadorEdit created = (JugadorEdit) startResolved(new Intent("dramevio.mx.dramevio.JUGADOREDIT").putExtra("jID", 603).putExtra("temp", 1));
        waitUntil("the new player", () -> created.findViewById(R.id.jugador_content).getVisibility() == View.VISIBLE);
        assertEquals("Pedro", text(created, R.id.jugador_et_nombre));
        // posicion_id 2 shows as Defensa, the entry selected at index 2.
        assertEquals("Defensa", ((Spinner) created.findViewById(R.id.jugador_spiner_pos)).getSelectedItem());
    }

    @Test
    public void deactivatesReactivatesAndRevokesAndDeletes() throws Exception {
        JugadorEdit e = editor(101);
        Button status = e.findViewById(R.id.jugador_btn_activacion);
        // For an active player the button offers deactivation; a click posts a task, and the
        // reload shows it as pending.
        assertEquals("desactivar jugador", status.getText().toString());
        status.performClick();
        reloadAfterTask(e, 1);
        assertEquals("desactivación pendiente", ((Button) e.findViewById(R.id.jugador_btn_activacion)).getText().toString());
        // Cancelling the pending deactivation is the second task and restores the button's label.
        e.findViewById(R.id.jugador_cancelar_desactivacion).performClick();
        reloadAfterTask(e, 2);
        assertEquals("desactivar jugador", ((Button) e.findViewById(R.id.jugador_btn_activacion)).getText().toString());

        // Player 103 is inactive, so the same button offers reactivation; the wait also checks its
        // label.
        JugadorEdit inactive = (JugadorEdit) startResolved(new Intent("dramevio.mx.dramevio.JUGADOREDIT").putExtra("jID", 103).putExtra("temp", 0));
        waitUntil("the inactive player", () -> inactive.findViewById(R.id.jugador_content).getVisibility() == View.VISIBLE
                && "reactivar jugador".equals(((Button) inactive.findViewById(R.id.jugador_btn_activacion)).getText().toString()));
        inactive.findViewById(R.id.jugador_btn_activacion).performClick();
        // The task counts keep growing across both editors because they count every task.asp
        // request in the test, so 3 and 4 here.
        reloadAfterTask(inactive, 3);
        assertEquals("reactivación pendiente", ((Button) inactive.findViewById(R.id.jugador_btn_activacion)).getText().toString());
        inactive.findViewById(R.id.jugador_cancelar_desactivacion).performClick();
        reloadAfterTask(inactive, 4);
        assertEquals("reactivar jugador", ((Button) inactive.findViewById(R.id.jugador_btn_activacion)).getText().toString());
        // Revoking the pending reactivation posts revoke_type 2.
        assertEquals("revoke=1&revoke_type=2", backend.received("task.asp").get(3).bodyText("UTF-8"));

        shadowOf(inactive).clickMenuItem(R.id.eliminar_j);
        // Deleting asks for confirmation in a dialog; its second button confirms, and the delete
        // goes to profile-utf8.asp as the body delete=1.
        ShadowDialog.getLatestDialog().findViewById(R.id.aviso_not_boton2).performClick();
        waitUntil("the deletion", inactive::isFinishing);
        assertEquals("Jugador eliminado.", lastToast());
        assertEquals("delete=1", backend.received("profile-utf8.asp").get(backend.received("profile-utf8.asp").size() - 1).bodyText("UTF-8"));
    }

    private Bitmap served(String path) throws Exception {
        // Reads an image straight from the backend's /images/ path; a FileNotFoundException, which
        // HttpURLConnection raises for a missing resource, is returned as null so a removed photo
        // can be asserted.
        try (InputStream in = new URL(System.getProperty("dramevio.server") + "/images/" + path).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (java.io.FileNotFoundException gone) {
            return null;
        }
    }

    @Test
    public void uploadsAPickedAndCroppedPhotoAndDeletesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        JugadorEdit e = editor(101);
        e.findViewById(R.id.jugador_img).performClick();
        // Tapping the photo opens a choice dialog whose second button, Cambiar Imagen, starts the
        // picker.
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("Cambiar Imagen", ((Button) choice.findViewById(R.id.aviso_not_boton2)).getText().toString());
        choice.findViewById(R.id.aviso_not_boton2).performClick();

        // A 40 by 20 PNG is written to the cache and returned as the picker's result.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(e).getNextStartedActivityForResult().intent;
        // The picked image goes to the cropper, which is built from that intent; its result is
        // handed back to the editor without any user input.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(e).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitUntil("the upload", () -> !backend.received("upload.asp").isEmpty() && "Imagen actualizada.".equals(lastToast()));
        Bitmap photo = served("usuarios/usr_101.jpg");
        // The 40 by 20 picture comes back square at its shorter side, 20 by 20.
        assertEquals(20, photo.getWidth());
        assertEquals(20, photo.getHeight());

        e.findViewById(R.id.jugador_img).performClick();
        // Removing takes two dialogs: the first button of the choice dialog, then the second
        // button of the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.aviso_not_boton1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.aviso_not_boton2).performClick();
        // This is the first task, because the upload went to upload.asp and not to task.asp.
        reloadAfterTask(e, 1);
        assertEquals(null, served("usuarios/usr_101.jpg"));
        assertTrue(backend.received("task.asp").get(0).bodyText("UTF-8").startsWith("delete_image=1&delete_type=1"));
    }
}
