/*
 * Turns each incoming Firebase data message into a notification that opens MyActivity, and reports
 * new tokens to the server. sendNotification reads the data fields text, body, title and priority.
 * Priority 3 gets a red color, high priority and a vibrate pattern, and other numbers use the
 * primario color. onNewToken passes the stored clave_act and uuid with the token to initFirebase,
 * which posts them off the main thread and passes the result to Ou.
 */
package dramevio.mx.dramevio.db;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.activities.MyActivity;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        sendNotification(remoteMessage);
    }

    private void sendNotification(RemoteMessage message) {
        Intent intent = new Intent(this, MyActivity.class);
        // With CLEAR_TOP, if MyActivity is already in the task, the activities above it are closed
        // and this intent goes to that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra named title carries the data field text, while the notification's own title
        // below comes from the data field title.
        intent.putExtra("title", message.getData().get("text"));
        intent.putExtra("message", message.getData().get("body"));
        intent.putExtra("priority", message.getData().get("priority"));
        // FLAG_ONE_SHOT lets this pending intent fire only once; FLAG_UPDATE_CURRENT gives an
        // unused one this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Ou.t("json",message.getData().toString());
        int mColor;
        // The priority string is parsed here and again below. A missing or non-numeric value makes
        // Integer.parseInt throw, so no notification is shown. For priority "3" the color is red,
        // and for "1" it is primario.
        if(Integer.parseInt(message.getData().get("priority")) == 3){
            mColor = ContextCompat.getColor(getApplicationContext(), R.color.red);
        }else{
            mColor = ContextCompat.getColor(getApplicationContext(), R.color.primario);
        }
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.app_icon_small)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launch_icon))
                        .setContentTitle(message.getData().get("title"))
                        .setContentText(message.getData().get("text"))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setColor(mColor)
                        .setContentIntent(pendingIntent)
                        .setGroup("aviso")
                        .setGroupSummary(true);
        // Priority 3 gets PRIORITY_HIGH on API 16 and later plus an explicit vibrate pattern;
        // other values keep the builder defaults.
        if(Integer.parseInt(message.getData().get("priority")) == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }
            notificationBuilder.setVibrate(new long[0]);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is accepted, so this can run for every
            // message, and the notification is posted to channelId either way.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means a new message replaces the notification already shown instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String s) {
        Log.d("New Firebase token", "Refreshed token: " + s);

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Unlike onTokenRefresh in MyFirebaseInstanceIDService, this sends even when clave_act or
        // uuid is not stored, passing empty strings for them.
        sendRegistrationToServer(sharedPreferences.getString("clave_act", ""), sharedPreferences.getString("uuid", ""), s);
        super.onNewToken(s);
    }

    private void sendRegistrationToServer(String clave, String uuid, String fire) {
        new initFirebase().execute(clave, uuid, fire);
    }
    /**
     * Being static, the task holds no reference to the service. It receives clave, uuid and token
     * as params 0, 1 and 2.
     */
    private static class initFirebase extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String urlString = URLProvider.providesApiBaseUrl() + "push_notifications_update.asp?tkn=" + params[0] + "&uuid=" + params[1] + "&fire=" + params[2];

                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection)
                        url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                // Success means HTTP 200 only. Other statuses and an IOException return false,
                // which onPostExecute reports on the main thread.
                if (!(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)) {
                    Ou.e("updatefirebase", "response " + urlConnection.getResponseCode());
                    return false;
                }
            } catch (IOException e) {
                Ou.e("updatefirebase", "exception");
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Ou.t("firebase", "tkn updated");
            } else {
                Ou.e("firebase", "error tkn update");

            }
        }
    }
}
