/*
 * Runs the captain login screen and syncs the captain's teams into local storage. On start, a
 * saved auth token is checked by AuthCheck, which leads to either the welcome panel or the login
 * form. A login posts the credentials with TryLogin and saves the returned access token. The
 * returned team ids are then taken one at a time from the end of the list: addEquipo fetches team
 * details when the team is not already stored, DownloadImage fetches its picture, and
 * guardarEquipo saves the team and starts the next step. When the list is empty, the welcome panel
 * appears. These steps share the fields equipos, mustChangeTeam, equipoemergencia, nombre and
 * hasCxC.
 */
package dramevio.mx.dramevio.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.EquipoActivo;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLParams;
import dramevio.mx.dramevio.extras.URLProvider;

public class LoginCapitan extends AppCompatActivity {
    /**
     * Team ids from the login response. The sync chain uses this list as a stack: it reads the
     * last element and removes it in addEquipo.onPostExecute, and it ends in initWelcome once the
     * list is empty.
     */
    ArrayList<Integer> equipos;
    SharedPreferences sharedPreferences;
    EditText username, password;
    CheckBox privacyPolicyCheckbox;
    TextView privacyPolicyLink;

    LinearLayout lllogin, llwelcome;
    Button loginBtn, logoutBtn, rosterBtn, saldoBtn;
    TextView welcome;
    EquiposDataSource datasource;
    /**
     * tkn is the value stored under pref_act_clave and is sent as the tkn query parameter of every
     * request here. nombre is the captain name from the login response, shown by initWelcome.
     */
    String tkn, nombre;
    /**
     * eqAct is the team id stored under pref_act_eid, or 0 when absent. hasCxC is the server's
     * saldo permission; only the value 1 shows the balance button.
     */
    int eqAct, hasCxC;
    /**
     * Set after login when the returned ids do not include eqAct. Cleared once the first newly
     * created team has been passed to EquipoActivo.cambiar.
     */
    boolean mustChangeTeam;
    /**
     * First id of the login list, used by initWelcome as a fallback team while mustChangeTeam is
     * still true. Example: ids [5, 9] with eqAct 3 give mustChangeTeam true and equipoemergencia
     * 5.
     */
    int equipoemergencia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_login_capitanes);
        setTitle("Capitanes");

        equipos = new ArrayList<>();

        datasource = new EquiposDataSource(getApplicationContext());
        // The datasource is opened again in onResume and closed in onPause, so it is only usable
        // while the screen is in the foreground.
        datasource.open();

        username = findViewById(R.id.logincap_et_usr);
        password = findViewById(R.id.logincap_et_pass);
        privacyPolicyCheckbox = findViewById(R.id.privacy_policy_checkbox);
        privacyPolicyLink = findViewById(R.id.privacy_policy_click);

        lllogin = findViewById(R.id.logincap_ll_login);
        llwelcome = findViewById(R.id.logincap_ll_welcome);
        loginBtn = findViewById(R.id.logincap_btn_ok);
        logoutBtn = findViewById(R.id.logincap_btn_logout);
        rosterBtn = findViewById(R.id.logincap_btn_roster);
        saldoBtn = findViewById(R.id.logincap_btn_saldo);
        welcome = findViewById(R.id.logincap_tv_welcome);
        // Both panels stay hidden until the token check or initLoginFields decides which one to
        // show.
        lllogin.setVisibility(View.GONE);
        llwelcome.setVisibility(View.GONE);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String authToken = sharedPreferences.getString(getString(R.string.pref_auth_tkn), "");
        tkn = sharedPreferences.getString(getString(R.string.pref_act_clave), "");
        eqAct = sharedPreferences.getInt(getString(R.string.pref_act_eid), 0);
        mustChangeTeam = false;
        equipoemergencia = 0;

        // Prefills the username saved by the last successful login.
        if (!sharedPreferences.getString(getString(R.string.pref_last_captain), "").isEmpty()) {
            username.setText(sharedPreferences.getString(getString(R.string.pref_last_captain), ""));
        }

        // A stored auth token skips the form and asks the server instead. Any failure of that
        // check falls back to initLoginFields.
        if (!authToken.isEmpty()) {
            checkForToken(eqAct, authToken);
        } else {
            initLoginFields();
        }

        // The keyboard's Done action on the password field hides the keyboard and submits like the
        // login button. It needs a focused view to get the window token.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (getCurrentFocus()!=null && actionId == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    login(loginBtn);
                    return true;
                }
                return false;
            }
        });
    }

    private void checkForToken(int eq_activo, String a_tkn){
        (new AuthCheck(eq_activo, a_tkn)).execute();
    }

    /**
     * Shows the form and blanks the stored auth token, so the next onCreate goes straight to the
     * form instead of the token check. logout relies on this.
     */
    private void initLoginFields(){
        lllogin.setVisibility(View.VISIBLE);
        llwelcome.setVisibility(View.GONE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.pref_auth_tkn), "");
        editor.apply();
    }

    /**
     * Shows the greeting, hides the form, and wires the roster and balance buttons. It is the end
     * point of both the token check and the team sync chain.
     */
    private void initWelcome(String nombre){
        welcome.setText("¡Hola " + nombre + "!");
        llwelcome.setVisibility(View.VISIBLE);
        lllogin.setVisibility(View.GONE);

        // Used when no newly created team took over as active, for example when every returned
        // team was already stored locally. The first returned team, read from the datasource, is
        // then passed to EquipoActivo.cambiar.
        if (mustChangeTeam && equipoemergencia != 0)
            EquipoActivo.cambiar(getApplicationContext(), datasource.getEquipo(equipoemergencia), false, false);

        rosterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMyActivity("roster");
            }
        });

        // Only hasCxC == 1 shows and wires the balance button; any other value, including the
        // default 0, hides it.
        if(hasCxC == 1) {
            saldoBtn.setVisibility(View.VISIBLE);
            saldoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToMyActivity("saldo");
                }
            });
        }
        else {
            saldoBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes a running MyActivity.fa instance, if any, before opening the activity by its action
     * string with openFrag set to "roster" or "saldo". It then closes this screen.
     */
    private void goToMyActivity(String openFrag){

        if (MyActivity.fa != null)
            MyActivity.fa.finish();

        Intent intent = new Intent("dramevio.mx.dramevio.MYACTIVITY");
        intent.putExtra("openFrag", openFrag);
        startActivity(intent);
        finish();
    }

    /**
     * Nothing is sent unless the privacy checkbox is ticked; otherwise only a toast is shown.
     */
    public void login(View v){
        if(privacyPolicyCheckbox.isChecked()){
            (new TryLogin(username.getText().toString(), password.getText().toString())).execute();
        }
        else{
            Toast.makeText(this, "Es necesario leer y aceptar el Aviso de Privacidad", Toast.LENGTH_LONG).show();
        }        
    }

    public void openPrivacyPolicy(View v){
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getResources().getString(R.string.privacyPolicyLink)));
        startActivity(i);
    }

    public void logout(View v){
        initLoginFields();
        Toast.makeText(this,"Hasta luego!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the bitmap as a PNG at quality 100 into the app-private "images" directory and
     * returns that directory's path, not the file's path. A null bitmap returns an empty string. A
     * write error is only printed, and the directory path is still returned.
     */
    private String saveToInternalStorage(Bitmap bitmapImage, String nameImage){
        if (bitmapImage != null) {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("images", Context.MODE_PRIVATE);
            Ou.f("img save loc" + directory.getAbsolutePath());
            Ou.f("img save nme" + nameImage);
            File mypath = new File(directory, nameImage);
            Ou.f("path" + mypath.getPath());

            FileOutputStream fos;
            try {
                fos = new FileOutputStream(mypath);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return directory.getAbsolutePath();
        }
        else
            return "";
    }

    /**
     * Posts the credentials and returns the access token, or an empty string on any failure. On
     * the UI thread, it then fills nombre, hasCxC and equipos for the sync chain.
     */
    @SuppressLint("StaticFieldLeak")
    private class TryLogin extends AsyncTask<String, Void, String> {

        ProgressDialog pDialog;
        HttpsURLConnection urlConnection;
        String msg, user, pass;

        TryLogin(String u, String p){
            user = u;
            pass = p;
        }

        @Override
        protected void onPreExecute() {
            Ou.f("trylogin preexecute");
            pDialog = new ProgressDialog(LoginCapitan.this);
            pDialog.setMessage("Iniciando Sesión...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder result = new StringBuilder();
            String t = "";
            try {
                // tkn goes in the query string, while the username and password go ISO8859-1
                // encoded in the form body. The body is written before connect, so the request is
                // sent as a POST with a payload.
                URL url = new URL(URLProvider.providesBaseUrl() + "auth/auth.asp?tkn=" + tkn +"&source=1");
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestMethod("POST");
                OutputStream os = urlConnection.getOutputStream();
                os.write(("username=" + URLEncoder.encode(user, "ISO8859-1") + "&password="
                        + URLEncoder.encode(pass, "ISO8859-1")).getBytes("ISO8859-1"));
                os.close();
                urlConnection.connect();

                int code = urlConnection.getResponseCode();
                // A non-200 response yields an empty token, which onPostExecute treats as a failed
                // login and reports with msg.
                if(code == 200){
                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859-1"));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    String response = result.toString();
                    JSONObject resp;
                    try {
                        resp = new JSONObject(response);

                        // Only code 0 counts as success. access_token is read last, so a missing
                        // earlier key throws into the JSONException handler and leaves t empty.
                        if(resp.length() > 0) {
                            msg = resp.getString("message");
                            if(resp.getInt("code") == 0){
                                nombre = resp.getString("nombre");
                                hasCxC = resp.getJSONObject("permissions").getInt("saldo");

                                Ou.t("hasCxC set", "" + hasCxC);

                                JSONArray ids = resp.getJSONArray("equipos");
                                for (int i = 0; i < ids.length(); i++){
                                    equipos.add(ids.getInt(i));
                                }
                                t = resp.getString("access_token");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    t = "";
                }

            } catch(Exception e) {
                e.printStackTrace();
                // A connection or I/O error replaces the server message with the err_con text
                // shown in the toast.
                msg = getString(R.string.err_con);
            } finally {
                urlConnection.disconnect();
            }

            return t;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            pDialog.dismiss();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

            // A non-empty token saves both the token and the username for the next launch before
            // the team sync starts.
            if(!result.isEmpty()){

                editor.putString(getResources().getString(R.string.pref_auth_tkn), result);
                editor.putString(getString(R.string.pref_last_captain), username.getText().toString());
                // True when the stored active team is not among the returned ids; for example,
                // eqAct 0 on a first login is never in the list.
                mustChangeTeam = !equipos.contains(eqAct);

                Ou.f("equipos is empty " + equipos.isEmpty());
                // With no teams, the welcome panel opens at once. Otherwise the first id is kept
                // as a fallback and the sync chain starts.
                if(!equipos.isEmpty()) {
                    equipoemergencia = equipos.get(0);
                    (new addEquipo()).execute();
                }
                else
                    initWelcome(nombre);

            }
            else {
                editor.putString(getResources().getString(R.string.pref_auth_tkn), "");
                Toast.makeText(LoginCapitan.this, msg, Toast.LENGTH_SHORT).show();
            }
            // Applied on both paths, so a failed login also blanks the stored token.
            editor.apply();
        }
    }

    /**
     * Validates the stored token by posting the active team id with the token in the Access-Token
     * header. It returns the parsed JSON, or null for a non-200 response, a network error or a
     * parse error.
     */
    @SuppressLint("StaticFieldLeak")
    private class AuthCheck extends AsyncTask<Void, Void, JSONObject> {
        ProgressDialog pDialog;
        HttpsURLConnection urlConnection;
        private int eq_activo;
        private String a_tkn;

        AuthCheck (int eq_a, String a_t){
            eq_activo = eq_a;
            a_tkn = a_t;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(LoginCapitan.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {

            JSONObject resp = null;

            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(URLProvider.providesBaseUrl() + "auth/valida.asp?tkn=" + tkn + "&equipo_id=" + eq_activo);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Access-Token", a_tkn);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();

                int code = urlConnection.getResponseCode();
                if(code == 200){
                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859-1"));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    String response = result.toString();
                    Ou.t("response", response);
                    try {
                        resp = new JSONObject(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return resp;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(JSONObject result) {
            pDialog.dismiss();
            try {
                // Only access_granted == 1 opens the welcome panel. A null or empty result, any
                // other value, or a missing key (through the JSONException handler) shows the
                // login form.
                if (result != null && result.length() > 0 && result.getInt("access_granted") == 1){
                    hasCxC = result.getJSONObject("permissions").getInt("saldo");
                    initWelcome(result.getString("nombre"));
                }
                else {
                    initLoginFields();
                }
            } catch (JSONException e){
                e.printStackTrace();
                initLoginFields();
            }
        }

    }

    /**
     * Handles one team id from the end of equipos. It yields an Equipo only for a team not yet
     * stored locally whose details the server returns with Estatus 1.
     */
    @SuppressLint("StaticFieldLeak")
    private class addEquipo extends AsyncTask<Void, Void, Equipo>
    {
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute()
        {
            Ou.f("addequipo preexecute");
            Ou.f("equipos length " + equipos.size());
            // Assumes equipos is non-empty; every caller checks this before starting the task.
            Ou.f("last equipo " + equipos.get(equipos.size() - 1));
            pDialog = new ProgressDialog(LoginCapitan.this);
            pDialog.setMessage("Sincronizando equipos...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Equipo doInBackground(Void... params)
        {
            // Only reads the last id here; the removal happens in onPostExecute on the UI thread.
            int eID = equipos.get(equipos.size() - 1);
            Equipo e = null;
            Equipo equipo = datasource.getEquipo(eID);
            // A team already in the local datasource returns null, so it skips the download and
            // guardarEquipo and never becomes the new active team.
            if(equipo == null) {
                try {
                    URL url = new URL(URLProvider.providesApiBaseUrl() + "get.json.asp?tr=6&tkn=" + tkn + "&eid=" + eID);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    int code = urlConnection.getResponseCode();
                    if (code == 200) {
                        StringBuilder result = new StringBuilder();
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859-1"));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        String response = result.toString();
                        JSONObject resp;
                        try {
                            resp = new JSONObject(response);
                            if (resp.length() > 0) {
                                int estatus = resp.getInt("Estatus");
                                // Any Estatus other than 1 leaves e null, and a missing key resets
                                // it to null in the catch, so that team is skipped.
                                if (estatus == 1) {
                                    e = new Equipo();
                                    e.seteID(eID);
                                    e.setClave(tkn);
                                    e.setNombre(resp.getString("nomEquipo"));
                                    e.setDts(resp.getString("dts"));
                                    e.setClub(resp.getString("nombre"));
                                    e.setClubURL(resp.getString("url-liga"));
                                    e.setGrupo(resp.getString("nomGrupo"));
                                    e.setDiv(resp.getString("nomDivision"));
                                    e.setDivID(resp.getInt("divisionid"));
                                    e.setTor(resp.getString("nomTorneo"));
                                    e.setTorID(resp.getInt("torneoid"));
                                    e.setIdDeporte(resp.getString("tipo-deporte"));
                                    e.setNomDeporte(resp.getString("nombre-deporte"));
                                    e.setMenu(resp.getString("menu-opciones"));
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            e = null;
                        }
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            return e;
        }
        @Override
        protected void onPostExecute(Equipo e)
        {
            pDialog.dismiss();
            // Pops the id just handled. Example: with [5, 9], id 9 is processed first and then 5.
            // A built team continues through DownloadImage and guardarEquipo; otherwise the next
            // id or the welcome panel follows directly.
            equipos.remove(equipos.size() - 1);
            if(e!=null){
                Ou.f("step 1 equipo agregado " + e.geteID());
                new DownloadImage(e).execute();
            }
            else if(!equipos.isEmpty())
                (new addEquipo()).execute();
            else
                initWelcome(nombre);
        }
    }

    /**
     * Downloads the team's picture from a URL built from its dts value and id, then hands the team
     * to guardarEquipo.
     */
    private class DownloadImage extends AsyncTask<Void,Void,Bitmap> {
        Equipo eq;
        ProgressDialog pDialog;
        DownloadImage(Equipo e){
            eq = e;
        }
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(LoginCapitan.this);
            pDialog.setMessage("Sincronizando equipos...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Bitmap doInBackground(Void... params)
        {
            try{
                URL img_url = new URL(URLProvider.providesImageBaseUrl() + eq.getDts() + "/equipos" + "/eq_es_" + eq.geteID() + ".jpg");
                HttpURLConnection connection = (HttpURLConnection)img_url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // Returns null when the stream cannot be decoded; a network error also ends in
                // null below.
                return BitmapFactory.decodeStream(connection.getInputStream());
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Bitmap imagen)
        {
            pDialog.dismiss();
            // Runs even when the picture failed, in which case an empty path is passed on. The
            // file name combines the team's clave and id.
            guardarEquipo(eq, saveToInternalStorage(imagen, "pic_" + eq.getClave() + "_" + eq.geteID() + ".jpg"));
        }
    }

    /**
     * Saves the team and starts the next step of the chain. img_loc is only printed here and is
     * not stored with the team.
     */
    protected void guardarEquipo(Equipo eq, String img_loc) {
        Ou.f("equipo guardado imagen: " + img_loc) ;

        if(eq != null) {
            // Only when createEquipo returns non-null does the team go to EquipoActivo.cambiar,
            // the registration request and the activity log. The team becomes active only if
            // mustChangeTeam is still set, so the first created team wins.
            if( datasource.createEquipo(eq) != null) {

                if(mustChangeTeam){
                    EquipoActivo.cambiar(getApplicationContext(), eq, true, false);
                    mustChangeTeam = false;
                }

                (new initFirebase(eq.geteID())).execute();
                (new logger()).execute();
            }
        }

        // An empty list ends the chain with a 100 ms vibration and the welcome panel; otherwise
        // the next team is processed.
        if(equipos.isEmpty()) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
            initWelcome(nombre);
        }
        else
            (new addEquipo()).execute();
    }

    @Override
    protected void onResume() {
        // Reopens the datasource closed in onPause so the background tasks can use it after the
        // screen returns.
        datasource.open();
        super.onResume();
    }

    @Override
    protected void onPause() {
        datasource.close();
        super.onPause();
    }

    /**
     * Sends an activity log request with tkn, tso=1 and ta=0. The boolean result is returned but
     * nothing reads it.
     */
    @SuppressLint("StaticFieldLeak")
    public class logger extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                URL url = new URL(URLProvider.providesApiBaseUrl() + "log.activity.asp?tkn=" + tkn + "&tso=1&ta=0");
                HttpURLConnection urlConnection;
                urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection.getResponseCode() == 200) {
                    Ou.t("logger", "OK");
                    return true;
                } else {
                    Ou.t("logger", "FAILED");
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Registers the team for push notifications by sending tkn, team id, uuid, the stored
     * registration id and four notification preferences as query parameters. Each notification
     * preference defaults to "1" when unset.
     */
    @SuppressLint("StaticFieldLeak")
    private class initFirebase extends AsyncTask<Void, Void, Boolean> {

        int eid;

        initFirebase(int e) {
            eid = e;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean init = false;

            try {
                URLParams urlParams = new URLParams();

                String firebaseID = sharedPreferences.getString(getString(R.string.pref_firebase_id), "");

                urlParams.addPair("tkn", tkn);
                urlParams.addPair("eid", "" + eid);
                urlParams.addPair("uuid", sharedPreferences.getString(getString(R.string.pref_uuid), ""));
                urlParams.addPair("fire", firebaseID);
                urlParams.addPair("tso", "1");
                urlParams.addPair("pn1", sharedPreferences.getString(getString(R.string.pref_notif_1), "1"));
                urlParams.addPair("pn2", sharedPreferences.getString(getString(R.string.pref_notif_2), "1"));
                urlParams.addPair("pn3", sharedPreferences.getString(getString(R.string.pref_notif_3), "1"));
                urlParams.addPair("pn4", sharedPreferences.getString(getString(R.string.pref_notif_4), "1"));

                String url = URLProvider.providesApiBaseUrl() + "push_notifications_new.asp" + urlParams.returnParams();

                Ou.t("url", url);
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();

                // Both 200 and 201 count as success; only 200 is logged.
                if (urlConnection.getResponseCode() == 201 || urlConnection.getResponseCode() == 200) {

                    if (urlConnection.getResponseCode() == 200)
                        Ou.t("agregafirebase", "response " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());

                    init = true;
                } else {
                    Ou.t("agregafirebase", "response " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
                    init = false;
                }
            } catch (IOException e) {
                Ou.t("agregafirebase", "exception");
                e.printStackTrace();
                init = false;
            }

            return init;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The outcome is only logged and does not affect the sync chain.
            if (result)
                Ou.t("firebase", "equipo agregado");
            else
                Ou.e("firebase", "error agregando equipo");
        }
    }

}
