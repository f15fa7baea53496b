/*
 * Reacts to Firebase token refreshes by saving the new token and a device uuid in the default
 * shared preferences. It reports them to the server only when a clave_act value is stored.
 * onTokenRefresh does the preference work on the calling thread and hands the network call to
 * initFirebase. Its doInBackground sends a POST, and its onPostExecute passes the outcome to Ou.
 * The arguments must stay in the order clave, uuid, token to match the query keys tkn, uuid and
 * fire.
 */
package dramevio.mx.dramevio.db;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";
    EquiposDataSource dataSource;

    @Override
    public void onTokenRefresh() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The uuid is written only once, from ANDROID_ID, and later refreshes keep it.
        if(sharedPreferences.getString("uuid","").isEmpty()){
            editor.putString("uuid", Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            Ou.t("put uuid", "firebase");
        }
        editor.putString("fire", refreshedToken);
        // apply updates the in-memory preferences at once and writes to disk later, so the uuid
        // read below already sees a value stored just above.
        editor.apply();

        Ou.t(TAG, "Refreshed token: " + refreshedToken);
        String clave = sharedPreferences.getString("clave_act","");
        // Without a stored clave_act nothing is sent, and the token is only saved locally.
        if (!clave.isEmpty()) {

            sendRegistrationToServer(clave, sharedPreferences.getString("uuid", ""), refreshedToken);
        }

    }

    private void sendRegistrationToServer(String clave, String uuid, String fire) {
        new initFirebase().execute(clave, uuid, fire);
    }


    public class initFirebase extends AsyncTask<String, Void, Boolean> {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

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
                // Only HTTP 200 counts as success. Any other status, or an IOException while
                // connecting, yields false.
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
