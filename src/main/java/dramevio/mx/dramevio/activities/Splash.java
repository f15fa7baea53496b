/*
 * Startup screen that keeps the user here for a minimum time while background tasks finish, then
 * opens the next screen. onCreate starts a push-token update and an ad lookup. When the stored
 * version is old, or an earlier resubscription failed, it also starts a refresh loop: check
 * connectivity, reload the stored teams from the server, resubscribe them to notifications and
 * save the results. Two volatile flags tie these together. ready is set when the refresh succeeds
 * or is not needed, and adready when the ad lookup finds nothing or its banner download and save
 * has finished. A plain thread sleeps, polls both flags every 500 ms, records the app's version
 * code and then starts the ad, main or first-team activity; async callbacks check isDestroyed
 * before using the database source that onDestroy closes.
 */
package dramevio.mx.dramevio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.Networking.DramevioLogAPI;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLParams;
import dramevio.mx.dramevio.extras.URLProvider;

/* DRAMEVIO
 *
 * Splashscreen/startup activity. Updates firebase token, checks if there's ads to show,
 * checks we're online and makes sure we have the latest team info from server,
 * and re-registers teams on server to receive notifications.
 *
 */


public class Splash extends Activity {

    /****** Variable Declarations ******/

    EquiposDataSource datasource;

    /**
     * Active key read from "clave_act"; sent as tkn to the ad endpoint and to both logSession
     * calls, and an empty value skips the exit log.
     */
    String token;
    String uuid;
    /**
     * Path segment placed between the image base URL and "/banners/" when the ad image is
     * downloaded.
     */
    String dts;

    TextView tv;
    List<Equipo> equipos;
    /**
     * Team id from "activo"; 0 sends the user to the first-team screen, and a team whose eID
     * equals it gets its menu copied to "menu_act".
     */
    int idAct;

    /**
     * Always true as initialised here, so the ad lookup always runs and the waiting thread always
     * waits for adready too.
     */
    boolean isPremium = true;
    /**
     * Connect and socket timeouts in milliseconds, applied only to the team-info HttpClient in
     * teamUpdater.
     */
    int connTO = 5000, resTO = 5000;
    /**
     * A stored int_ver below this forces a refresh: 33 forces it, and so does 0 on a fresh
     * install, though with no stored teams the refresh is skipped.
     */
    int lowest_integrity_version = 34;
    int lastversion;
    /**
     * Written from UI-thread callbacks and polled by the waiting thread, hence volatile; false
     * while a forced refresh has not succeeded.
     */
    volatile boolean ready = false;
    boolean forceupdate = false;

    /**
     * Set by CheckIfAd when there is no ad, otherwise only by saveToInternalStorage once the
     * banner attempt ends.
     */
    volatile boolean adready = false;
    int ad_duration = 0;
    /**
     * Banner file name; a non-empty value at routing time selects the ad screen and is also the
     * file name used on disk.
     */
    String ad_img = "";
    String ad_msg = "";

    /****** Event Handlers and Private Methods ******/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_splash);
        tv = findViewById(R.id.tvSplash);
        tv.setText("Iniciando...");

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        idAct = sharedPref.getInt("activo",0);
        token = sharedPref.getString("clave_act", "");
        dts = sharedPref.getString("dts","");
        // Defaults to 1, so the first launch reads 1 and stores 2.
        final int launches = sharedPref.getInt("launches",1);
        uuid = sharedPref.getString("uuid", "");
        lastversion = sharedPref.getInt("int_ver",0);
        String fire = sharedPref.getString("fire", "NOPE");
        Ou.t("fire",fire);
        firebaseUpdate updateFirebase = new firebaseUpdate();
        // Uses the uuid and fire values stored before this run. When uuid was empty, the new one
        // below goes only into preferences, so firebaseUpdate's guard returns false and the update
        // waits for a later launch.
        updateFirebase.execute(token, uuid, sharedPref.getString("fire", "")); // update firebase info

        datasource = new EquiposDataSource(getApplicationContext());
        datasource.open();
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("launches",launches+1);

        // handle case when uuid empty
        if (uuid.isEmpty()) {
            // ANDROID_ID becomes the uuid later sent by firebaseUpdate and the notification
            // resubscription.
            String newUUID = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            editor.putString("uuid",newUUID);
            Ou.t("put uuid","splash");
        }
        // Applied here so teamUpdater, which reads uuid from preferences, sees the new value.
        editor.apply();

        // "equipossinfirebase" is left true by a failed resubscription, so an app that is not
        // upgraded still retries the refresh on the next start.
        if (lastversion < lowest_integrity_version || sharedPref.getBoolean("equipossinfirebase", false))
            forceupdate = true;

        Ou.t("link","premium " + isPremium);
        if (isPremium) {
            CheckIfAd cd = new CheckIfAd();
            // Until CheckIfAd or the image save sets adready, the waiting thread cannot leave its
            // loop.
            cd.execute(URLProvider.providesApiBaseUrl() + "getads.json.asp?tkn=" + token);
            Ou.t("link",URLProvider.providesApiBaseUrl() + "getads.json.asp");
        }

        // A refresh only runs when forced and at least one team is stored; otherwise nothing
        // blocks on ready.
        if (forceupdate && datasource.getAllEquipos().size() > 0)
            checkconn();
        else
            ready = true;

        // Sleeps 3 s on the first launch and 1.5 s later, then waits on the flags; the loops have
        // no time limit.
        Thread t = new Thread() {

            @Override
            public void run() {
                try {

                    // Thread will sleep for 3 seconds for first launch, 1.5 for the rest

                    if (launches == 1)
                        sleep(3000);
                    else
                        sleep(1500);

                    if (isPremium) {
                        while (!ready || !adready) {
                            // Thread will sleep for 500 milliseconds
                            sleep(500);
                        }
                    } else {
                        while (!ready) {
                            sleep(500);
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs after the wait or an interruption. It stores the
                    // current versionCode so the next launch compares that value against
                    // lowest_integrity_version.
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        int int_ver = pInfo.versionCode;
                        editor.putInt("int_ver",int_ver);
                        editor.apply();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Determine and start next activity
                    nextActivity();
                }
            }
        };
        t.start();
    }

    /**
     * With an active team it picks the ad screen when a banner name is set, else the main screen,
     * and logs the session when token is non-empty; with no active team it picks the first-team
     * screen. The intent actions are plain strings resolved by the manifest.
     */
    private void nextActivity() {
        Intent i;

        if (idAct != 0) {
            // validate if ad to show
            if (!ad_img.isEmpty()) {
                i = new Intent("dramevio.mx.dramevio.AD");
                i.putExtra("txt",ad_msg);
                i.putExtra("img", ad_img);
                i.putExtra("time",ad_duration);
                Ou.t("intent","ad");
            } else {
                i = new Intent("dramevio.mx.dramevio.MYACTIVITY");
                Ou.t("intent","my");
            }

            // only post log if active user
            if (!token.equals(""))
                postcnt();
        } else {
            i = new Intent("dramevio.mx.dramevio.AGREGAPRIMEREQUIPO");
            Ou.t("intent","first");
        }

        startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means that once the next activity covers the splash, or the
        // user leaves, onDestroy runs and closes the datasource.
        finish();
    }

    /**
     * Runs logSession(token, "2") in the background; its result is not used.
     */
    protected void postcnt() {
        logger l = new logger();
        l.execute();
    }

    /**
     * First step of the refresh loop: conn_check, then updateTeams, then teamUpdater or a retry
     * that returns here.
     */
    protected void checkconn() {

        conn_check cc = new conn_check();
        cc.execute();

    }

    /**
     * b is the logSession result. True starts teamUpdater on a fresh snapshot of stored teams;
     * false waits 200 ms on a new thread and calls checkconn again, so the loop repeats until the
     * server answers.
     */
    protected void updateTeams(boolean b) {
        if (isDestroyed()) {
            // The splash is gone and its datasource closed; the next start updates the teams.
            return;
        }
        // Snapshot read by teamUpdater on its background thread.
        equipos = datasource.getAllEquipos();
        if (b) {
            Ou.entra(1);
            (new teamUpdater()).execute();
        } else {
            Ou.entra(2);
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        checkconn();
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Writes the banner into the app-private "images" directory under the name in ad_img, as PNG.
     * Its main effect on control flow is releasing the waiting thread through adready.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("images", Context.MODE_PRIVATE);

        Ou.t("img save loc",directory.getAbsolutePath());
        Ou.t("img save nme",ad_img);

        File mypath=new File(directory,ad_img);

        Ou.t("path",mypath.getPath());

        FileOutputStream fos = null;
        try {
            // Comparing canonical paths keeps the file inside the images directory. A name such as
            // one with parent-directory segments resolves elsewhere and writes nothing.
            if (!mypath.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                Ou.e("img save", "path outside images directory");
                return directory.getAbsolutePath();
            }

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also runs on the early return above and on exceptions, for example a null bitmap
            // after a failed download, so the waiting thread is released in every case.
            adready = true;
        }
        // The caller ignores this path.
        return directory.getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy; later callbacks test isDestroyed so they never use it
        // afterwards.
        datasource.close();
        super.onDestroy();
    }


    /****** Connectivity Testing Async Task ******/


    public class conn_check extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Shows the connecting status while the session check runs.
            runOnUiThread(new Runnable() {
                public void run() {
                    tv.setText("Conectando...");
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {
           // logSession with "0" serves as the connectivity test; its boolean decides between
           // updating teams and retrying.
           return new DramevioLogAPI().logSession(token, "0");
        }

        @Override
        protected void onPostExecute(Boolean b) {
            updateTeams(b);
        }

    }

    /****** Team Updating Async Task ******/

    public class teamUpdater extends AsyncTask<Void, String, Boolean> {

        /**
         * HTTP status of the latest team-info request.
         */
        int status;
        /**
         * Only teams whose response had Estatus 1; nothing is written to the database until
         * onPostExecute.
         */
        List<Equipo> nuevos = new ArrayList<>();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Per team: fetch info, then resubscribe to notifications. The loop can stop early, as
            // noted at each return.
            for (Equipo e : equipos) {
                // For the second of three stored teams this shows "Actualizando equipo 2 de 3".
                publishProgress("Actualizando equipo " + (equipos.indexOf(e) + 1) + " de " + equipos.size());
                try {
                    // ------ Retrieve and write team info ------
                    String uri = URLProvider.providesApiBaseUrl() + "get.json.asp?tr=6&tkn=" + e.getClave() + "&eid=" + e.geteID() ;
                    BasicHttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
                    HttpConnectionParams.setSoTimeout(httpParameters, resTO);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);

                    // Sent as a POST with no body; all parameters are in the query string.
                    HttpPost request = new HttpPost(uri);
                    HttpResponse response = httpclient.execute(request);
                    status = response.getStatusLine().getStatusCode();
                    // Any non-200 status ends the loop with false, so nothing gathered is saved
                    // and the refresh is retried through checkconn.
                    if (status == 200) {
                        Equipo buffer = new Equipo();
                        String json = EntityUtils.toString(response.getEntity());
                        JSONObject o = new JSONObject(json);

                        // Copied from the stored team so the refreshed record keeps the same id
                        // and key.
                        buffer.seteID(e.geteID());
                        buffer.setClave(e.getClave());
                        // With any other Estatus the team is not added and its stored row stays as
                        // it was, but the resubscription below still runs.
                        if (o.getInt("Estatus") == 1) {
                            buffer.setNombre(o.getString("nomEquipo"));
                            buffer.setDts(o.getString("dts"));
                            buffer.setClub(o.getString("nombre"));
                            buffer.setClubURL(o.getString("url-liga"));
                            buffer.setGrupo(o.getString("nomGrupo"));
                            buffer.setDiv(o.getString("nomDivision"));
                            buffer.setDivID(o.getInt("divisionid"));
                            buffer.setTor(o.getString("nomTorneo"));
                            buffer.setTorID(o.getInt("torneoid"));
                            buffer.setIdDeporte(o.getString("tipo-deporte"));
                            buffer.setNomDeporte(o.getString("nombre-deporte"));
                            buffer.setMenu(o.getString("menu-opciones"));

                            nuevos.add(buffer);
                        }

                        // ------ Resubscribe to team(s) notifications ------
                        String post = URLProvider.providesApiBaseUrl() + "push_notifications_new.asp?tkn=" + e.getClave() + "&eid=" + e.geteID() +
                                        "&uuid=" + sharedPref.getString("uuid","") + "&fire=" + sharedPref.getString("fire","") + "&tso=1";
                        // Each notification option defaults to "1" when it has never been stored.
                        post += "&pn1=" + sharedPref.getString("pn1","1") + "&pn2=" + sharedPref.getString("pn2","1") + "&pn3=" + sharedPref.getString("pn3","1") + "&pn4=" + sharedPref.getString("pn4","1");
                        Ou.t("url",URLProvider.providesApiBaseUrl() + "push_notifications_new.asp");
                        URL url = new URL(post);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.connect();
                        // 200 or 201 counts as subscribed and clears the flag that forces a
                        // refresh.
                        if (urlConnection.getResponseCode() == 201 || urlConnection.getResponseCode() == 200) {
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("equipossinfirebase", false);
                            editor.apply();
                        } else {
                            Ou.t("agregafirebase","response " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("equipossinfirebase", true);
                            editor.apply();
                            // Returning true here stops the loop, but the teams gathered so far
                            // are still saved and ready is still set. The flag left true forces a
                            // refresh on the next start.
                            return true;
                        }
                    } else
                        return false;

                } catch (JSONException j) {
                    // A malformed or incomplete team response skips only that team, including its
                    // resubscription, and the loop goes on.
                    j.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    // Network failures end the loop with false, which leads to another checkconn.
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // Any failed updateEquipo, or a false result, goes back to checkconn. The splash keeps
            // retrying and ready stays false until everything saves, or until the splash is gone
            // and its datasource closed.
            if (isDestroyed()) {
                return;
            }
            if (b) {
                boolean can_continue = true;
                for (Equipo e : nuevos) {
                    // Stops at the first team the datasource fails to update; teams before it stay
                    // updated.
                    if (!datasource.updateEquipo(e)) {
                        can_continue = false;
                        break;
                    } else {
                        // Set new menu if team is current
                        if (e.geteID() == idAct) {
                            // Keeps the stored menu of the active team in step with the refreshed
                            // one.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            editor.putString("menu_act", e.getMenu());
                            editor.apply();
                        }

                    }
                }
                if (can_continue) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    // Stays 0 if the package lookup fails, and 0 is below
                    // lowest_integrity_version, so the next start refreshes again.
                    int int_ver = 0;
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        int_ver = pInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    editor.putInt("int_ver",int_ver);
                    editor.apply();

                    Toast.makeText(Splash.this, "Equipos actualizados correctamente :)", Toast.LENGTH_LONG).show();

                    // The only place a forced refresh releases the waiting thread.
                    ready = true;
                } else {
                    Toast.makeText(Splash.this, "Error consiguiendo información de equipos, por favor intenta otra vez.", Toast.LENGTH_LONG).show();
                    checkconn();
                }
            } else {
                Toast.makeText(Splash.this, "Error de conexión, por favor intenta otra vez.", Toast.LENGTH_LONG).show();
                checkconn();
            }
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            super.onProgressUpdate(values);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the progress text from the AsyncTask publishProgress call.
                    tv.setText(values[0]);
                }
            });
        }
    }

    /****** Logging Async Task ******/

    public class logger extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Sent with "2" each time routing reaches the ad or main screen with a non-empty
            // token.
            return new DramevioLogAPI().logSession(token, "2");
        }
    }

    public class firebaseUpdate extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Needs a non-empty uuid and fire value; the token in params[0] is not checked.
                if (params[1] != null && !params[1].isEmpty() && params[2] != null && !params[2].isEmpty()) {
                    final String updateUrl = URLProvider.providesApiBaseUrl() + "push_notifications_update.asp";
                    URLParams urlParams = new URLParams();
                    urlParams.addPair("token", params[0]);
                    urlParams.addPair("uuid", params[1]);
                    urlParams.addPair("fire", params[2]);
                    String p = updateUrl + urlParams.returnParams();
                    URL obj = new URL(p);
                    HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

                    // POST with no body; URLParams supplies the query string appended above.
                    conn.setRequestMethod("POST");
                    conn.connect();
                    // Only 200 counts as success; any other code is logged with the code and
                    // returns false.
                    if (conn.getResponseCode() == 200)
                        return true;
                    else {
                        Ou.e("updatefirebase","response " + conn.getResponseCode());
                        return false;
                    }

                } else
                    return false;
            } catch (IOException e) {
                Ou.e("updatefirebase","exception");
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is only logged and does not affect routing or the flags.
            if (result) {
                Ou.t("firebase", "token updated");
            } else {
                Ou.e("firebase","error token update");
            }
        }
    }

    private class CheckIfAd extends AsyncTask<String, Void, Boolean> {

        /**
         * Kept as a field so the finally block can disconnect it.
         */
        HttpURLConnection urlConnection;

        @Override
        protected Boolean doInBackground(String... params) {

            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Any status but 200 falls through to the no-ad return.
                if (urlConnection.getResponseCode()== HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    // Decoded as ISO-8859-1, with the lines joined without separators before JSON
                    // parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859-1"));

                    String line;

                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    String str = result.toString();
                    Ou.t("checkifad", str);
                    try {
                        JSONObject o = new JSONObject(str);
                        // An empty JSON object means no ad. A missing "time", "img" or "txt" key
                        // throws, and that also counts as no ad, so no image name is kept.
                        if (o.length() > 0) {
                            ad_duration = o.getInt("time");
                            ad_img = o.getString("img");
                            ad_msg = o.getString("txt");

                            // True makes onPostExecute start the banner download, which defers
                            // adready until the save.
                            return true;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ad_img = "";
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return with an ad.
                urlConnection.disconnect();
            }
            Ou.e("has no","ad");
            return false;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // With an ad, adready stays false until saveToInternalStorage finishes; with none it
            // is set here.
            if (b)
                (new DownloadImage()).execute(URLProvider.providesImageBaseUrl() + dts + "/banners/" + ad_img);
            else
                adready = true;
            super.onPostExecute(b);
        }
    }

    private class DownloadImage extends AsyncTask<String,Void,Bitmap> {
        @Override
        protected void onPreExecute() {
            Ou.t("dlimg", "entra");
        }

        @Override
        protected Bitmap doInBackground(String... urls) {

            String imageURL = urls[0];

            // Stays null when the connection or decoding fails, and the null is still handed to
            // the save step.
            Bitmap bimage = null;
            try {
                Ou.t("url", imageURL);
                URL u = new URL(imageURL);
                HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                connection.setDoInput(true);
                connection.connect();
                bimage = BitmapFactory.decodeStream(connection.getInputStream());

            } catch (Exception e) {
                Ou.t("ErrorImgDl", "nope");
                e.printStackTrace();
            }
            return bimage;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Called even with a null bitmap so that adready is always set.
            saveToInternalStorage(result);
        }
    }
}
