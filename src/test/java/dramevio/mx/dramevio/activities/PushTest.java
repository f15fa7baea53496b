/*
 * Drives the two Firebase services directly through Robolectric service controllers. Each intent
 * is built the way the messaging library would deliver it. The first test turns two messages into
 * a notification and follows its content intent into MyActivity, which shows the message as a
 * dialog. The second test checks that a new push token is stored under "fire" and sent to
 * push_notifications_update.asp along with the team key and device uuid. It does this first
 * through the instance-id service and then through a token intent to the messaging service.
 */
package dramevio.mx.dramevio.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import dramevio.mx.dramevio.AppTest;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.db.MyFirebaseInstanceIDService;
import dramevio.mx.dramevio.db.MyFirebaseMessagingService;

/** Push messages and push token refresh. */
public class PushTest extends AppTest {

    @Test
    public void aMessageBecomesANotificationWhoseIntentShowsTheDialog() {
        storeHalcones();
        // an earlier, untapped message: the tap must open the one the notification shows
        Intent earlier = new Intent(FirebaseMessagingService.ACTION).putExtra("title", "Liga").putExtra("text", "Cambio de horario")
                .putExtra("body", "El partido pasa a las 10:00").putExtra("priority", "2");
        // The two messages are delivered with start ids 1 and 2; the first is never tapped.
        Robolectric.buildService(MyFirebaseMessagingService.class, earlier).create().startCommand(0, 1);
        Intent push = new Intent(FirebaseMessagingService.ACTION).putExtra("title", "Liga").putExtra("text", "Aviso urgente")
                .putExtra("body", "Se suspende la jornada").putExtra("priority", "3");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 2);
        // The notification read at id 0 carries the later message's text, so the tap must lead to
        // "Aviso urgente" rather than the earlier schedule change.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Liga", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Aviso urgente", n.extras.getString(Notification.EXTRA_TEXT));
        // The message with priority "3" is shown in the red color resource.
        assertEquals(ContextCompat.getColor(app, R.color.red), n.color);

        // getSavedIntent recovers the intent wrapped in the PendingIntent. Starting MyActivity
        // with it and idling the main looper for 500 ms lets the dialog appear before it is read.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        start(MyActivity.class, open);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Aviso urgente", ((TextView) dialog.findViewById(R.id.aviso_not_titulo)).getText().toString());
        assertEquals("Se suspende la jornada", ((TextView) dialog.findViewById(R.id.aviso_not_mensaje)).getText().toString());
        // The dialog's separator uses the same red as the notification, taken from the same
        // priority.
        assertEquals(ContextCompat.getColor(app, R.color.red), ((ColorDrawable) dialog.findViewById(R.id.aviso_separator).getBackground()).getColor());
    }

    @Test
    public void aNewTokenIsStoredAndSentWithTheTeamKey() {
        storeHalcones();
        // The uuid is stored before the service runs so the update request can carry it.
        prefs().edit().putString("uuid", "dev-1").commit();
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent(FirebaseInstanceIdService.ACTION)).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token the service stores under "fire" is the one FirebaseInstanceId reports.
        assertEquals(token, prefs().getString("fire", ""));
        waitUntil("the update", () -> backend.received("push_notifications_update.asp").size() == 1);
        assertEquals("FUT1", backend.received("push_notifications_update.asp").get(0).param("tkn"));
        assertEquals("dev-1", backend.received("push_notifications_update.asp").get(0).param("uuid"));
        assertEquals(token, backend.received("push_notifications_update.asp").get(0).param("fire"));

        // A messaging intent with EXTRA_TOKEN is handled as a new token; the second update request
        // carries "nuevo:token" as fire.
        Intent fresh = new Intent(FirebaseMessagingService.ACTION).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "nuevo:token");
        Robolectric.buildService(MyFirebaseMessagingService.class, fresh).create().startCommand(0, 2);
        waitUntil("the second update", () -> backend.received("push_notifications_update.asp").size() == 2);
        assertEquals("nuevo:token", backend.received("push_notifications_update.asp").get(1).param("fire"));
    }
}
