/*
 * Collects a contact message and sends it off the main thread. onCreate loads the stored id, key
 * and last used name from the default shared preferences and fills in the name box from them.
 * Choosing the send menu item copies the three text boxes into fields and starts a contactoAsync
 * task, whose background step reads those same fields plus the app version found in onCreate. The
 * task's result string is both shown as a toast and tested for a success word, and onDestroy
 * cancels a task still in flight.
 */
package dramevio.mx.dramevio.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.extras.URLProvider;

/**
 * Contact form that posts the user's name, email, comment and an app/device summary to the
 * feedback endpoint. On a success reply it stores the name and opens the
 * "dramevio.mx.dramevio.MYACTIVITY" screen.
 */
public class Feedback extends AppCompatActivity {

    /**
     * Read from the "clave_act" preference in onCreate and sent as the tkn query parameter; empty
     * when that key was never stored.
     */
    String tkn;
    /**
     * Value of the "activo" preference, 0 when absent, sent as the eid query parameter.
     */
    int eID;

    EditText enombre, eemail, ecomentario;

    /**
     * Form values copied from the text boxes just before a send, which the background thread then
     * reads; nomOld is the name saved by an earlier successful send.
     */
    String nombre = "", nomOld;
    String email = "";
    String comentario = "";
    /**
     * App versionName, or "?" when the package lookup fails; it forms the start of the fVersion
     * field.
     */
    String version = "";

    /**
     * Connection and socket-read timeouts in milliseconds, 5 seconds each, passed to the HTTP
     * client in doInBackground.
     */
    int connTO = 5000;
    /**
     * Last started send, kept so onDestroy can cancel it; null until the first send.
     */
    contactoAsync conn_contacto;
    int resTO = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_feedback);

        setTitle("Contacto Dramevio");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        eID = settings.getInt("activo", 0);
        tkn = settings.getString("clave_act", "");
        nomOld = settings.getString("nombre_usuario", "");

        enombre = (EditText) findViewById(R.id.contactonombre);
        // Fills the box only when a name was saved, since the empty default means none was stored.
        if (!nomOld.equals(""))
            enombre.setText(nomOld);
        eemail = (EditText) findViewById(R.id.contactoemail);
        ecomentario = (EditText) findViewById(R.id.contactocomentario);

        // A failed lookup leaves "?" as the version instead of stopping the screen.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // One font loaded from assets is shared by all three field titles.
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Semibold.ttf");

        TextView contactoTitle = (TextView) findViewById(R.id.contactonombretitle);
        contactoTitle.setTypeface(type);

        contactoTitle = (TextView) findViewById(R.id.contactocomentariotitle);
        contactoTitle.setTypeface(type);

        contactoTitle = (TextView) findViewById(R.id.contactoemailtitle);
        contactoTitle.setTypeface(type);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contacto, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.enviar) {
            // Reads the text on the main thread so the task works from these fields and never
            // touches the views.
            nombre = enombre.getText().toString();
            email = eemail.getText().toString();
            comentario = ecomentario.getText().toString();
            // A fresh task each time, since an AsyncTask can run only once; the field then points
            // at the newest one.
            conn_contacto = new contactoAsync();
            // Token, id and tso=1 travel in the query string while the form data goes in the POST
            // body; token "ab" and id 7 give ...feedback.asp?tkn=ab&eid=7&tso=1.
            conn_contacto.execute(URLProvider.providesApiBaseUrl() + "feedback.asp?tkn=" + tkn + "&eid=" +  eID + "&tso=1");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // A send still running ends with the screen, and its dialog closes while its window is
        // still there.
        if (conn_contacto != null) {
            conn_contacto.cancel(true);
            conn_contacto.pd.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shows a progress dialog, posts the form on a background thread and hands one message string
     * back to the main thread.
     */
    public class contactoAsync extends AsyncTask<String, Void, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Feedback.this);
            pd.setMessage("Enviando...");
            // The dialog can't be dismissed by the user. It stays until onPostExecute (or
            // onDestroy) closes it, which blocks a second send meanwhile.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... uri) {

            // Returned unless the server answers 200 with a "mensaje" field
            String responseString = "Error en la conexi\u00f3n.";
            int statusCode;

            HttpParams httpParameters = new BasicHttpParams();

            // A connect or read timeout raises an IOException, caught below, which yields the
            // connection error text.
            HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
            HttpConnectionParams.setSoTimeout(httpParameters, resTO);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HttpPost httpPost;

            try {

                httpPost = new HttpPost(uri[0]);

                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("fNombre", nombre));
                pairs.add(new BasicNameValuePair("fEmail", email));
                pairs.add(new BasicNameValuePair("fComentario", comentario));
                // Version, device and Android release are packed into one field, e.g. "1.2,
                // modelo: Maker M1, version android: 10".
                pairs.add(new BasicNameValuePair("fVersion", version + ", modelo: " + getDeviceName() + ", version android: " + Build.VERSION.RELEASE));
                httpPost.setEntity(new UrlEncodedFormEntity(pairs));

                HttpResponse response = httpclient.execute(httpPost);
                statusCode = response.getStatusLine().getStatusCode();

                // The body is read for any status, but only a 200 reply is parsed; other codes
                // keep the default error text.
                String resp = EntityUtils.toString(response.getEntity());

                if (statusCode == 200) {

                    JSONObject jObject = new JSONObject(resp);

                    // getString throws JSONException when "mensaje" is missing, which lands in the
                    // catch and gives the error text.
                    responseString = jObject.getString("mensaje");

                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "Error en la conexi\u00f3n.";
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // Closed first so the dialog is gone before the toast appears and before finish on
            // success.
            pd.dismiss();
            Toast.makeText(Feedback.this, result, Toast.LENGTH_SHORT).show();
            // Success is judged by substring: a reply containing "recibido" or "exito" counts,
            // while anything else, the connection error text included, only shows the toast and
            // leaves the form filled.
            if (result.contains("recibido") || result.contains("exito")) {

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                // Saving the name lets onCreate fill it in on the next visit.
                editor.putString("nombre_usuario", nombre);
                editor.apply();

                // Started by action string, so whichever activity declares that action opens;
                // finish then takes the form off the back stack.
                Intent i = new Intent("dramevio.mx.dramevio.MYACTIVITY");
                startActivity(i);
                finish();
            }
        }

    }

    /**
     * Builds a readable device name: maker "abc" with model "abc X1" returns just the capitalized
     * model "Abc X1", while maker "abc" with model "X1" gives "Abc X1"; the prefix test is
     * case-sensitive.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged; null or empty input gives
     * "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
