/*
 * Checks the contact, About and feedback screens against the backend replacement. A contact send
 * with empty fields is refused with a toast and the screen stays open. A complete send finishes
 * the screen, lands in the backend's message store with its fields and the type contacto or
 * feedback, and opens the main screen through its action. storeHalcones gives both screens an
 * active team, which the contact message reports as eid 12.
 */
package dramevio.mx.dramevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dramevio.mx.dramevio.AppTest;
import dramevio.mx.dramevio.R;

/** Contact the league, app feedback and About. */
public class ContactTest extends AppTest {

    @Test
    public void contactReachesTheLeagueAndOpensTheMainScreen() {
        storeHalcones();
        Contacto c = start(Contacto.class);
        // The header shows the league of the stored team.
        assertEquals("Liga Metropolitana", ((TextView) c.findViewById(R.id.contactonomliga)).getText().toString());
        // Sending with every field empty is refused with a toast that starts with Faltan datos.
        shadowOf(c).clickMenuItem(R.id.enviar);
        waitUntil("the refusal", () -> lastToast() != null && lastToast().startsWith("Faltan datos"));
        assertFalse(c.isFinishing());

        ((EditText) c.findViewById(R.id.contactonombre)).setText("Ana Núñez");
        ((EditText) c.findViewById(R.id.contactoemail)).setText("ana@example.com");
        ((EditText) c.findViewById(R.id.contactotel)).setText("5551234");
        ((EditText) c.findViewById(R.id.contactocomentario)).setText("¿A qué hora es la final?");
        shadowOf(c).clickMenuItem(R.id.enviar);
        // The send runs in the background and the screen finishes once the backend answers, so the
        // test waits on isFinishing before reading the toast and the stored message.
        waitUntil("the answer", c::isFinishing);
        assertEquals("Tu mensaje fue recibido, gracias.", lastToast());
        Map<String, String> m = backend.store().messages().get(0);
        assertEquals("Ana Núñez", m.get("fNombre"));
        assertEquals("ana@example.com", m.get("fEmail"));
        assertEquals("5551234", m.get("fTelefono"));
        assertEquals("¿A qué hora es la final?", m.get("fComentario"));
        assertEquals("contacto", m.get("tipo"));
        assertEquals("12", m.get("eid"));
        // The sender's name is remembered in preferences as nombre_usuario.
        assertEquals("Ana Núñez", prefs().getString("nombre_usuario", ""));
        assertEquals("dramevio.mx.dramevio.MYACTIVITY", shadowOf(app).getNextStartedActivity().getAction());

        // leaving the screen while a message is sent closes its dialog with it
        Contacto again = start(Contacto.class);
        ((EditText) again.findViewById(R.id.contactocomentario)).setText("Otra pregunta");
        shadowOf(again).clickMenuItem(R.id.enviar);
        leaveLast();
        // The dialog checked is the latest one shown, which was opened by this second send.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutShowsTheVersionAndFeedbackSendsIt() {
        storeHalcones();
        About about = start(About.class);
        // The About screen shows the version as Versión: 2.1.7.
        assertEquals("Versión: 2.1.7", ((TextView) about.findViewById(R.id.about_ver)).getText().toString());
        about.toFeedback(null);
        // follow returns the screen that the About button started, which here is Feedback.
        Feedback f = (Feedback) follow();
        ((EditText) f.findViewById(R.id.contactonombre)).setText("Beto");
        ((EditText) f.findViewById(R.id.contactoemail)).setText("beto@example.com");
        ((EditText) f.findViewById(R.id.contactocomentario)).setText("Muy buena");
        shadowOf(f).clickMenuItem(R.id.enviar);
        waitUntil("the answer", f::isFinishing);
        Map<String, String> m = backend.store().messages().get(0);
        assertEquals("feedback", m.get("tipo"));
        assertEquals("Muy buena", m.get("fComentario"));
        // fVersion holds the version followed by the device model. The model varies, so only the
        // prefix is checked, and the whole value is the failure message.
        assertTrue(m.get("fVersion"), m.get("fVersion").startsWith("2.1.7, modelo: "));
        // Feedback is sent to feedback.asp with tso 1.
        assertEquals("1", backend.received("feedback.asp").get(0).param("tso"));
        assertEquals("dramevio.mx.dramevio.MYACTIVITY", shadowOf(app).getNextStartedActivity().getAction());
    }
}
