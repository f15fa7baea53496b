/*
 * Shows the teams stored in the local database in a list and lets the user open a team, add one,
 * make it active or delete it. A long press opens a menu whose options depend on whether the team
 * matches the id saved under the "activo" preference. Deleting a team removes its image file,
 * starts a background request about its Firebase token, deletes the row, and, if it was the active
 * team, moves that role to the first remaining team or clears the preferences and opens the
 * first-team screen. The data source is opened in onCreate and onResume and closed in onPause, and
 * the static fa field lets other code finish this screen.
 */
package dramevio.mx.dramevio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import dramevio.mx.dramevio.Networking.DramevioLogAPI;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.DialogAlerta;
import dramevio.mx.dramevio.extras.EquipoActivo;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.listAdapters.EquiposAdapter;

public class MisEquipos extends AppCompatActivity {

    // Database fields
    private EquiposDataSource datasource;
    /**
     * Backs the list adapter and is replaced in onResume, so the click listeners read the list
     * that was last loaded and a row position maps to that list.
     */
    List<Equipo> values = new ArrayList<>();

    /**
     * Holds the current instance so eliminar can finish it; set in onCreate.
     */
    public static Activity fa;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Assigned before any other setup so the reference is in place once the screen exists.
        fa = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_mis_eqs);

        // Access the database
        datasource = new EquiposDataSource(getApplicationContext());
        // The data source has to be open before getAllEquipos is called; onPause closes it again.
        datasource.open();

        values = datasource.getAllEquipos();

        // Use the EquiposAdapter to show the
        // elements in a ListView
        ListView lv = (ListView)findViewById(R.id.listView);
        EquiposAdapter adapter = new EquiposAdapter(
                getApplicationContext(),R.layout.row_equipo,values
        );
        lv.setAdapter(adapter);

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the plain click listener does not
                // also open the team's detail.
                longClickEquipo(values.get(position));
                return true;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                    clickEquipo(values.get(position));
            }
        });
    }

    private void longClickEquipo(Equipo mEquipo){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // 0 is the default when no active team has been stored, so no team id matches it in that
        // case.
        int eq_activo = pref.getInt("activo",0);
        final int eID = mEquipo.geteID();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mEquipo.getNombre());

        // The active team cannot be activated again, so its menu offers only Eliminar, at index 0.
        if (eID == eq_activo){
            builder.setItems(new CharSequence[]
                            {"Eliminar"},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    eliminaEquipo(eID);
                                    break;
                            }
                        }
                    });
        }else{
            // which is the index into the items array, so 0 is Activar and 1 is Eliminar.
            builder.setItems(new CharSequence[]
                            {"Activar", "Eliminar"},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    setActivo(eID);
                                    break;
                                case 1:
                                    eliminaEquipo(eID);
                                    break;
                            }
                        }
                    });
        }

        final AlertDialog dialog = builder.create();

        dialog.show();

        // Runs after show so the dialog's views exist when the title and divider are looked up.
        brandAlertDialog(dialog);


    }

    /**
     * Finds the platform's own title and divider views by resource name. If a name is not found,
     * getIdentifier gives 0 and findViewById gives null, so the exception is caught and the dialog
     * keeps its default look.
     */
    private static void brandAlertDialog(AlertDialog dialog) {
        //Modifico el titulo
        try{
            Resources res = dialog.getContext().getResources();
            int alertTitleId = res.getIdentifier("alertTitle", "id", "android");
            TextView alertTitle = (TextView)dialog.getWindow().getDecorView().findViewById(alertTitleId);
            alertTitle.setTextColor(res.getColor(R.color.black_text));

            int titleDividerId = res.getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.getWindow().getDecorView().findViewById(titleDividerId);
            titleDivider.setBackgroundColor(res.getColor(R.color.primario));

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void clickEquipo(Equipo mEquipo){
        // An implicit intent addressed by action string; the eID extra tells the detail screen
        // which team to show.
        Intent intent = new Intent("dramevio.mx.dramevio.EQUIPODETAIL");
        intent.putExtra("eID", mEquipo.geteID());
        startActivity(intent);
    }

    public void agregaEquipo(View view){
        Intent intent = new Intent("dramevio.mx.dramevio.AGREGAREQUIPO");
        intent.putExtra("refresh",true);
        startActivity(intent);
    }

    /**
     * Reloads the teams each time the screen comes back to the front, for example after a team is
     * added, and reopens the data source that onPause closed.
     */
    @Override
    protected void onResume() {
        datasource.open();
        values = datasource.getAllEquipos();

        EquiposAdapter adapter = new EquiposAdapter(
                getApplicationContext(),R.layout.row_equipo,values
        );

        ListView lv = (ListView)findViewById(R.id.listView);
        lv.setAdapter(adapter);

        super.onResume();
    }

    @Override
    protected void onPause() {
        datasource.close();
        super.onPause();
    }

    /**
     * eliminar runs only when the user confirms in the dialog.
     */
    private void eliminaEquipo(final int eID){
        new DialogAlerta().eliminarDialog(this, "Eliminar equipo?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eliminar(eID);
            }
        });
    }

    public void eliminar(int eID){
        // The row is read before it is deleted because its clave and eID are still needed. They
        // name the image file, for example clave ABC and eID 7 give pic_ABC_7.jpg under
        // app_images. They are also passed to deleteFirebase and compared with the stored active
        // id.
        final Equipo e = datasource.getEquipo(eID);

        // Eliminar la imagen del equipo
        Boolean eliminado = new File(getApplicationContext().getFilesDir().getParent()+"/app_images",
                "pic_" + e.getClave() + "_" + e.geteID() + ".jpg").delete();

        // Eliminando notificaciones para el equipo
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(URLProvider.providesApiBaseUrl() + "push_notifications_delete.asp?eq="+e.geteID());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("DELETE");
        }catch (IOException e1) {
            e1.printStackTrace();
        }

        // Eliminando token de firebase
        new deleteFirebase().execute(e.getClave(),""+e.geteID());

        // Eliminando el equipo seleccionado
        datasource.deleteEquipo(e);

        // Corroborando que activo (si existe) siga habiendo
        List<Equipo> re_values = datasource.getAllEquipos();

        // Only when the deleted team was the active one does the active team need to change.
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(spref.getInt("activo",0)==e.geteID()){
            SharedPreferences.Editor editor = spref.edit();

            // Si ya no hay equipos en la lista
            if(re_values.size()==0){
                // Limpio shared preferences
                editor.putInt("activo",0);
                // With no teams left, every active-team key is emptied and activo goes back to 0,
                // the same value the reads use when nothing is stored.
                editor.putString("menu_act","");
                editor.putString("clave_act","");
                editor.putString("dts", "");
                editor.putString("nom_act", "");
                editor.putString("dep_act","");
                editor.apply();

                // Abro actividad vacía

                Intent intent = new Intent("dramevio.mx.dramevio.AGREGAPRIMEREQUIPO");
                // Starts the first-team screen as a new task and clears any matching activities
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                // Cierro las actividades abiertas
                fa.finish();
                // Closes the main screen as well, and the return skips the toast and the restart
                // of this list.
                MyActivity.fa.finish();
                finish();
                return;

            }else{
                // The first team returned by getAllEquipos becomes active. Its name, sport, id,
                // menu, clave and dts are copied into the same keys that were cleared in the empty
                // case.
                editor.putString("nom_act", re_values.get(0).getNombre());
                editor.putString("dep_act",re_values.get(0).getIdDeporte());
                editor.putInt("activo", re_values.get(0).geteID());
                editor.putString("menu_act",re_values.get(0).getMenu());
                editor.putString("clave_act",re_values.get(0).getClave());
                editor.putString("dts", re_values.get(0).getDts());
                finish();
                MyActivity.fa.finish();

                Intent j = new Intent("dramevio.mx.dramevio.MYACTIVITY");
                startActivity(j);
                editor.apply();
            }
        }

        // Reached when the deleted team was not active, or after a new active team is chosen.
        // finish followed by startActivity(getIntent()) reopens this screen so the list is read
        // again without the deleted team.
        Toast.makeText(this, "Se eliminó el equipo: " + e.getNombre(), Toast.LENGTH_SHORT).show();

        finish();
        startActivity(getIntent());

    }

    public void setActivo(int eID){

        final Equipo e = datasource.getEquipo(eID);

        // Hands the change of active team to EquipoActivo. The screen then logs a session for the
        // new team, closes itself and the main screen, and reopens the main screen with refresh
        // set.
        EquipoActivo.cambiar(getApplicationContext(), e,false, false);

        Toast.makeText(this, "Camibo de equipo activo a: " + e.getNombre(), Toast.LENGTH_SHORT).show();

        // logSession runs inside an AsyncTask, so the call is made off the UI thread.
        this.postcnt(e.getClave());

        finish();
        MyActivity.fa.finish();

        Intent j = new Intent("dramevio.mx.dramevio.MYACTIVITY");
        j.putExtra("refresh",true);
        startActivity(j);

    }

    protected void postcnt(String clave){
        logger loggr = new logger();
        loggr.execute(clave);

    }

    /**
     * Calls logSession with the team's clave and the fixed value "2"; the result it returns is not
     * read anywhere in this code.
     */
    public class logger extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            return new DramevioLogAPI().logSession(params[0],"2");
        }

    }

    /**
     * Expects two parameters: index 0 is the team's clave and index 1 is its eID as a string. The
     * preferences are taken in the constructor, on the thread that creates the task, before
     * doInBackground runs.
     */
    public class deleteFirebase extends AsyncTask<String,Void,Boolean> {

        HttpURLConnection urlConnection;
        SharedPreferences spref;

        public deleteFirebase() {
            super();
            spref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            urlConnection = null;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // When no uuid has been stored, the fallback string "error_uuid" is sent in its place.
            String uuid = spref.getString("uuid", "error_uuid");
            try {
                URL url = new URL(URLProvider.providesApiBaseUrl() + "push_notifications_delete.asp?tkn=" + strings[0] + "&eid=" + strings[1]+"&uuid=" + uuid);
                // Establecer conexión y el método
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");

                // Comprobar conexión
                urlConnection.connect();
                // Only status 200 counts as success. Any other status, or an IOException while
                // connecting, makes the task return false.
                int responseCode = urlConnection.getResponseCode();
                // IF to notify an error
                if (responseCode != 200) {

                    return false;
                }

            } catch (IOException e) {
                e.printStackTrace();

                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            // The result only picks which of the two debug messages is passed on; nothing else in
            // the activity changes.
            if(res){
                // Debug

                Ou.t("firebase","equipo eliminado");

            }else{
                // Debug

                Ou.e("firebase","error eliminando equipo");
            }
        }
    }
}
