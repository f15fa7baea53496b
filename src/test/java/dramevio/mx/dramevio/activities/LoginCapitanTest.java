/*
 * Tests the captain login screen against the backend stub the tests share. A refused login either
 * sends no request or stores no token. A successful one shows the welcome panel, stores the
 * captain's teams and token and subscribes them. A later start checks the stored token before
 * logout clears it. Each attempt goes through the private login helper, which fills the user,
 * password and privacy checkbox and then calls login directly, so both tests drive the same path
 * as the screen's button.
 */
package dramevio.mx.dramevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import dramevio.mx.dramevio.AppTest;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.db.EquiposDataSource;

/** Captain login, token check, the captain's teams, logout and the privacy link. */
public class LoginCapitanTest extends AppTest {

    /**
     * Starts a new LoginCapitan on every call, so an attempt never inherits field contents left by
     * an earlier one in the same test.
     */
    private LoginCapitan login(String user, String password, boolean accept) {
        LoginCapitan l = start(LoginCapitan.class);
        ((EditText) l.findViewById(R.id.logincap_et_usr)).setText(user);
        ((EditText) l.findViewById(R.id.logincap_et_pass)).setText(password);
        ((CheckBox) l.findViewById(R.id.privacy_policy_checkbox)).setChecked(accept);
        // login takes a View; null is passed because the method is called directly rather than
        // from a click.
        l.login(null);
        return l;
    }

    /**
     * Reads the stored auth token with "" as the default, so an empty result means no token was
     * stored or it has been cleared.
     */
    private String token() {
        return prefs().getString(app.getString(R.string.pref_auth_tkn), "");
    }

    @Test
    public void refusesWithoutThePrivacyPolicyOrWithAWrongPassword() {
        storeHalcones();
        login("ana", "balon2026", false);
        assertEquals("Es necesario leer y aceptar el Aviso de Privacidad", lastToast());
        // With the checkbox unticked, auth.asp has received nothing, so the privacy check comes
        // before any request.
        assertEquals(0, backend.received("auth.asp").size());

        login("ana", "mal", true);
        // Unlike the privacy toast, which is read right after login returns, this one is awaited,
        // because it depends on the server's reply to the wrong password.
        waitUntil("the refusal", () -> "Usuario o contraseña incorrectos.".equals(lastToast()));
        assertEquals("", token());

        LoginCapitan l = start(LoginCapitan.class);
        l.openPrivacyPolicy(null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(app.getString(R.string.privacyPolicyLink)), view.getData());
    }

    @Test
    public void logsInAddsTheCaptainsTeamsChecksTheTokenAndLogsOut() {
        storeTeam("VOL1", 40, "Rayos", "C", "[]", "A", "Libre");
        LoginCapitan l = login("ana", "balon2026", true);
        waitUntil("the welcome", () -> l.findViewById(R.id.logincap_ll_welcome).getVisibility() == View.VISIBLE);
        assertEquals("¡Hola Ana Torres!", ((TextView) l.findViewById(R.id.logincap_tv_welcome)).getText().toString());
        assertEquals(View.VISIBLE, l.findViewById(R.id.logincap_btn_saldo).getVisibility());
        EquiposDataSource ds = new EquiposDataSource(app);
        ds.open();
        assertEquals("Halcones", ds.getEquipo(12).getNombre());
        assertEquals("Pumas", ds.getEquipo(21).getNombre());
        // The active team ends up as 21, the second of the two teams this login adds.
        assertEquals(21, prefs().getInt("activo", 0));
        assertEquals("ana", prefs().getString(app.getString(R.string.pref_last_captain), ""));
        assertTrue(!token().isEmpty());
        waitUntil("the subscriptions", () -> backend.store().subscriptions().size() == 2);
        l.findViewById(R.id.logincap_btn_roster).performClick();
        Intent roster = shadowOf(app).getNextStartedActivity();
        assertEquals("roster", roster.getStringExtra("openFrag"));

        LoginCapitan again = start(LoginCapitan.class);
        waitUntil("the token check", () -> again.findViewById(R.id.logincap_ll_welcome).getVisibility() == View.VISIBLE);
        // The second start sends valida.asp with an access token, and the welcome panel reappears
        // without a new login.
        assertNotNull(backend.received("valida.asp").get(0).accessToken);
        again.logout(null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.logincap_ll_login).getVisibility());
        assertEquals("", token());
    }
}
