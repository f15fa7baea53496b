/*
 * Shows one stored team, found in a local EquiposDataSource by the eID intent extra, and lets the
 * user refresh or delete it from the action bar unless the viewOnly extra is 1. Refresh clears the
 * image cache and runs RefreshEqAsync, which downloads the team's JSON and builds an Equipo. On
 * the UI thread it saves that Equipo to the database and, if this is the active team, to the
 * active-team preferences; a Handler cancels the task after connTO milliseconds. Deleting removes
 * the team's picture file, sends a notification-unregister request through deleteFirebase and
 * deletes the database row. When the deleted team was the active one, it picks a new active team
 * or opens the add-first-team screen.
 */
package dramevio.mx.dramevio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.Helpers.ImageHelperModule;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.DialogAlerta;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;

public class EquipoDetail extends AppCompatActivity {

    /**
     * Opened in onCreate and shared by the delete path and by RefreshEqAsync.onPostExecute.
     */
    private EquiposDataSource datasource;
    private Equipo equipo;
    SharedPreferences sharedPreferences;

    int status  = 0;
    /**
     * 15000 ms, used as the connect timeout, the read timeout and the delay after which getInfo
     * cancels the refresh.
     */
    int connTO  = 15000;
    /**
     * The team id and key taken in onCreate. They build the refresh URL and are copied into the
     * refreshed Equipo, because the response does not supply them.
     */
    int eID     = 0;
    String cve = "";
    String imgName = "";

    String dts = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_equipo_detail);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        datasource = new EquiposDataSource(getApplicationContext());
        datasource.open();

        // The eID extra is required. getEquipo looks the team up in the datasource opened just
        // above.
        eID     = getIntent().getExtras().getInt("eID");
        equipo  = datasource.getEquipo(eID);

        cve = equipo.getClave();
        dts = equipo.getDts();

        // If setting the title throws NullPointerException, the user is sent to the add-first-team
        // screen, this screen finishes, and the return skips the rest of setup.
        try {
            setTitle(equipo.getNombre());
        } catch (NullPointerException e) {
            e.printStackTrace();
            startActivity(new Intent("dramevio.mx.dramevio.AGREGAPRIMEREQUIPO"));
            finish();
            return;
        }

        getIntent().getExtras().getInt("viewOnly");

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        TextView        nombre      = (TextView) findViewById(R.id.tv_nombre);
        TextView        club        = (TextView) findViewById(R.id.tv_club);
        TextView        torneo      = (TextView) findViewById(R.id.tv_tor);
        TextView        division    = (TextView) findViewById(R.id.tv_cat);
        TextView        grupo       = (TextView) findViewById(R.id.tv_grupo);
        TextView        deporte     = (TextView) findViewById(R.id.ed_deporte);
        CircleImageView logoClub    = (CircleImageView) findViewById(R.id.iv_escudo);
        ImageView       liga        = (ImageView)findViewById(R.id.ic_liga_eq);

        // The league logo is keyed only by dts, with id 0. The team logo below also uses the team
        // id.
        ImageHelperModule.setImage(
                getBaseContext(),
                ImageHelperModule.ImageType.LEAGUE_LOGO,
                equipo.getDts(),
                0,
                liga
        );

        ImageHelperModule.setImage(
                getBaseContext(),
                ImageHelperModule.ImageType.TEAM_LOGO,
                equipo.getDts(),
                equipo.geteID(),
                logoClub
        );

        nombre.setText(equipo.getNombre());
        club.setText(equipo.getClub());
        torneo.setText(equipo.getTor());
        division.setText(equipo.getDiv());
        grupo.setText(equipo.getGrupo());
        deporte.setText(equipo.getNomDeporte());
    }

    /**
     * Runs from the confirmation dialog built in eliminar. The picture is named "pic_" + key + "_"
     * + team id + ".jpg" in app_images, beside the files directory. The result of delete is
     * ignored, so a missing file does not stop the rest.
     */
    public void eliminaEquipo() {
        // borramos la imagen
        File photoFile = new File(getApplicationContext().getFilesDir().getParent() + "/app_images", "pic_" + equipo.getClave() + "_" + equipo.geteID() + ".jpg");
        photoFile.delete();

        // borramos de firebase
        new deleteFirebase().execute(equipo.getClave(), "" + equipo.geteID());

        // borramos de la BD
        datasource.deleteEquipo(equipo);

        // verificamos si hay equipos activos
        List<Equipo> equipos = datasource.getAllEquipos();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Preferences change only when the deleted team is the one stored under "activo".
        // Otherwise the method just shows the toast and finishes.
        int eq_activo = defaultSharedPreferences.getInt("activo", 0);
        if(eq_activo == equipo.geteID()) {
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            // si no hay, redirigimos a agrega primer equipo
            if(equipos.size() == 0) {

                editor.putInt("activo", 0);
                editor.putString("menu_act", "");
                editor.putString("clave_act", "");
                editor.putString("dts", "");
                editor.putString("nom_act", "");
                editor.putString("dep_act", "");

                editor.apply();

                Intent intent = new Intent("dramevio.mx.dramevio.AGREGAPRIMEREQUIPO");
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                MisEquipos.fa.finish();
                MyActivity.fa.finish();
                finish();
                return;
            } else {
            // si hay, el primero queda como activo
                editor.putString("nom_act", equipos.get(0).getNombre());
                editor.putString("dep_act", equipos.get(0).getIdDeporte());
                editor.putInt("activo", equipos.get(0).geteID());
                editor.putString("menu_act", equipos.get(0).getMenu());
                editor.putString("clave_act", equipos.get(0).getClave());
                editor.putString("dts", equipos.get(0).getDts());

                // Both screens are finished and started again, MYACTIVITY first and then
                // MISEQUIPOS, so they are rebuilt with the new active team.
                MisEquipos.fa.finish();
                MyActivity.fa.finish();
                startActivity(new Intent("dramevio.mx.dramevio.MYACTIVITY"));
                startActivity(new Intent("dramevio.mx.dramevio.MISEQUIPOS"));

                editor.apply();
            }
        }

        Toast.makeText(this, "Se eliminó el equipo: " + equipo.getNombre(), Toast.LENGTH_SHORT).show();

        // super.finish is called directly, skipping any finish override in this class.
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // With viewOnly equal to 1, the delete and refresh items are never inflated.
        if(getIntent().getExtras().getInt("viewOnly") == 1 )
            return super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.eqdetail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.eliminar_eq:
                eliminar();
                return true;
            case R.id.refresh_eq:
                // The cache is cleared before the fetch so the logos are loaded again for the
                // refreshed data.
                ImageHelperModule.clearCache(getBaseContext());
                getInfo();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Starts the refresh for eID with key cve. If the task is still running after connTO ms,
     * cancel(true) interrupts it, and onCancelled runs instead of onPostExecute. Cancelling a task
     * that has already finished has no effect.
     */
    public void getInfo() {
        RefreshEqAsync ref = new RefreshEqAsync();

        ref.execute(new String[]{URLProvider.providesApiBaseUrl() + "get.json.asp?tr=6&tkn=" + cve + "&eid=" + eID });

        //Cancel request if it takes too long.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ref.cancel(true);
            }
        }, connTO);
    }

    /**
     * Downloads the team's current data into eq. It returns true only on HTTP 200 with every
     * required key present. onPostExecute then saves eq and shows a toast.
     */
    public class RefreshEqAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;
        Equipo eq;
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(EquipoDetail.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // A stalled server ends the read with an error instead of holding the dialog.
                urlConnection.setConnectTimeout(connTO);
                urlConnection.setReadTimeout(connTO);

                // Reading the response code opens the connection itself, so no explicit connect
                // call is needed.
                int status = urlConnection.getResponseCode();

                if (status == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    // No charset is given, so the platform default is used to decode the body.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Every key read below is required. A missing key, or a non-integer divisionid
                    // or torneoid, throws JSONException and the task returns false.
                    eq = new Equipo();
                    JSONObject jsonObject = new JSONObject(result.toString());

                    eq.seteID(eID);
                    eq.setClave(cve);
                    eq.setNombre(jsonObject.getString("nomEquipo"));
                    eq.setDts(jsonObject.getString("dts"));
                    eq.setClub(jsonObject.getString("nombre"));
                    eq.setClubURL(jsonObject.getString("url-liga"));
                    eq.setGrupo(jsonObject.getString("nomGrupo"));
                    eq.setDiv(jsonObject.getString("nomDivision"));
                    eq.setDivID(jsonObject.getInt("divisionid"));
                    eq.setTor(jsonObject.getString("nomTorneo"));
                    eq.setTorID(jsonObject.getInt("torneoid"));
                    eq.setIdDeporte(jsonObject.getString("tipo-deporte"));
                    eq.setNomDeporte(jsonObject.getString("nombre-deporte"));
                    String menu = jsonObject.getString("menu-opciones");
                    eq.setMenu(menu);

                    return true;
                }
                return false;
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog closes first, so it goes away on every outcome.
            pDialog.dismiss();
            if (success) {
                // A failed database update shows the same failure toast as a failed download.
                if(datasource.updateEquipo(eq)) {

                    // Active-team preferences are rewritten only when this team's eID matches the
                    // one stored under "activo". The time of the refresh is recorded with them.
                    if (getIntent().getExtras().getInt("eID") == sharedPreferences.getInt("activo", 0)) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putInt(getString(R.string.pref_act_eid), eq.geteID());
                        editor.putString(getString(R.string.pref_act_clave), eq.getClave());
                        editor.putString(getString(R.string.pref_act_menu), eq.getMenu());
                        editor.putString(getString(R.string.pref_act_dts), eq.getDts());
                        editor.putString(getString(R.string.pref_act_nombre), eq.getNombre());
                        editor.putString(getString(R.string.pref_act_deporte), eq.getIdDeporte());
                        editor.putString(getString(R.string.pref_act_grupo), eq.getGrupo());
                        editor.putString(getString(R.string.pref_act_division), eq.getDiv());

                        editor.putLong(getString(R.string.pref_last_team_refresh), System.currentTimeMillis());

                        editor.apply();
                    }
                    Toast.makeText(EquipoDetail.this, eq.getNombre() + " se actualizó correctamente.", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(EquipoDetail.this, "No se pudo actualizar :(", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(EquipoDetail.this, "No se pudo actualizar :(", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Reached when the getInfo timeout cancels the task. The dialog is closed here because
         * onPostExecute does not run after cancellation.
         */
        @Override
        protected void onCancelled() {
            pDialog.dismiss();
            Toast.makeText(EquipoDetail.this, "Error de Conexion", Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }
    }

    /**
     * Writes the bitmap as a PNG into the private "images" directory under the given name; PNG
     * compression ignores the quality of 100. Write errors are only logged. The activity is then
     * recreated, and the directory path is returned.
     */
    private String saveToInternalStorage(Bitmap bitmapImage, String name) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        Ou.t("img save loc", directory.getAbsolutePath());
        Ou.t("img save nme", name);
        File mypath = new File(directory, name);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        recreate();
        return directory.getAbsolutePath();
    }

    /**
     * Asks for confirmation first; eliminaEquipo runs only from the dialog's click listener.
     */
    private void eliminar() {
        DialogAlerta da = new DialogAlerta();
        da.eliminarDialog(this, "Eliminar equipo?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eliminaEquipo();
            }
        });
    }

    /**
     * Expects the team key in params[0] and the team id in params[1]. The device uuid comes from
     * preferences, falling back to "error_uuid".
     */
    public class deleteFirebase extends AsyncTask<String, Void, Boolean> {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                URL url = new URL(URLProvider.providesApiBaseUrl() + "push_notifications_delete.asp?tkn=" + params[0] + "&eid=" + params[1] + "&uuid=" + sharedPreferences.getString("uuid", "error_uuid"));
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.connect();

                int status = httpURLConnection.getResponseCode();

                // Any status other than 200, and any IOException, gives false, which onPostExecute
                // only logs.
                if (status != HttpURLConnection.HTTP_OK)
                    return false;

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                Ou.t("firebase", "equipo eliminado");

            } else {
                Ou.e("firebase", "error eliminando equipo");
            }
        }
    }
}
