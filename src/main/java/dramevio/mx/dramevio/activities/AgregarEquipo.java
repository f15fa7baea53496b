/*
 * Walks the user through adding a team, either by browsing a league step by step or by scanning a
 * QR code, and stores the chosen team on the device. Browsing chains background lookups to
 * get.json.asp (league by key, then modules if the league has them, tournaments, divisions and
 * teams). Each lookup's onPostExecute calls the next screen builder, whose item clicks start the
 * next lookup. Choosing a team fetches its menu data and picture and hands the result to
 * guardarEquipo. The QR path loops through the scanned team ids with EquipoQRAsync and the same
 * picture and save steps. All steps share the activity's fields: worker threads write the lists
 * and strings, and the main thread reads them after each task completes.
 */
package dramevio.mx.dramevio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Categoria;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.classes.Modulo;
import dramevio.mx.dramevio.classes.Torneo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.EquipoActivo;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLParams;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.listAdapters.BrowseAdapter;
import dramevio.mx.dramevio.listAdapters.EquiposBrowseAdapter;

/**
 * Shared fields are written in doInBackground of the nested tasks and read after onPostExecute.
 * Each lookup must therefore finish before the next step reads its list or string. backState
 * records which browse screen is showing so that Back can rebuild the previous one from the lists
 * already held.
 */
public class AgregarEquipo extends AppCompatActivity {
    /**
     * Reports an added team to log.activity.asp. t_act is set when the task object is built, so
     * postcnt must run after guardarEquipo has updated primer_equipo. It sends "0" when the save
     * just stored the first team on the device and "1" otherwise.
     */
    public class logger extends AsyncTask<String, Void, Boolean> {
        String t_act = primer_equipo ? "0" : "1";
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // params[0] is the team's key and is joined into the query string as given. tso=1
                // is sent as a fixed value, as in the push registration request.
                URL url = new URL(URLProvider.providesApiBaseUrl() +"log.activity.asp?tkn="+params[0]+"&tso=1&ta="+t_act);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // Only HTTP 200 counts as success; any other code or an IOException returns false.
                // With no onPostExecute, the result is not acted on.
                if (httpURLConnection.getResponseCode() == 200) {
                    Ou.t("logger","OK");
                    return true;
                }else{
                    Ou.t("logger","FAILED");

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }
    /**
     * Loaded in onCreate from the app's assets and applied only to the premium instruction labels.
     */
    Typeface osl, osb;
    ImageView progress;


    /**
     * Chooses the premium or key-entry layout, the source of the league key and whether the QR
     * menu item appears. As initialized here, the premium branches run.
     */
    boolean isPremium = true;

    /**
     * Key sent as tkn in every request. It comes from the text field or the string resource, and
     * is replaced by a module's token in clickModulo and by the scanned token in qrvalido. For
     * premium, agregaDefault sets it back to the resource value.
     */
    String clave    = "";
    String nomLiga  = "";
    String urlLiga  = "";
    /**
     * Last HTTP status seen by a lookup task. Worker threads write it and the error branches read
     * it.
     */
    int status      = 0;

    /**
     * Single lookup endpoint whose tr parameter picks the data: 1 league, 2 tournaments, 3
     * divisions, 4 teams, 5 team menu, 6 one QR team, 8 modules.
     */
    String get      = "get.json.asp";
    String api      = URLProvider.providesApiBaseUrl();
    String imgName  = "";

    /**
     * Image folder segment taken from the league or the chosen module. It builds the header logo
     * URL and the team picture URL.
     */
    String dts = "";

    int torID          = 0;
    /**
     * Set by ClubAsync; a value of 1 sends the flow to the module list before tournaments.
     */
    int multiModulo    = 0;
    String torNom      = "";
    int divID          = 0;
    String divNom      = "";
    /**
     * Index into listaEquipos of the team being saved. EquipoQRAsync sets it to -1, which tells
     * guardarEquipo to take the QR team at arrqrpos.
     */
    int eqSel          = 0;
    /**
     * Set to the first id in the scanned code's eid array.
     */
    int idEq           = 0;

    /**
     * Connection and socket timeouts in milliseconds for every lookup task. DownloadImage uses its
     * own 30000.
     */
    int connTO = 10000;
    int resTO  = 10000;

    /**
     * Filled by MenuAsync for the browsed team and copied onto it in guardarEquipo. QR teams get
     * these values from their own response instead.
     */
    String menu = "";
    String idDeporte = "";
    String nomDeporte = "";

    /**
     * 0 key entry, 1 modules, 2 tournaments, 3 divisions, 4 teams. Each screen builder sets it and
     * onBackPressed reads it.
     */
    int backState = 0;
    ArrayList<Modulo> listaModulos            = new ArrayList<Modulo>();
    ArrayList<Torneo> listaTorneos            = new ArrayList<Torneo>();
    ArrayList<Categoria> listaCategorias      = new ArrayList<Categoria>();
    /**
     * All teams of the chosen division as returned, or, on the QR path, each scanned team appended
     * in order.
     */
    ArrayList<Equipo> listaEquipos            = new ArrayList<Equipo>();
    /**
     * Teams actually shown in the list, in display order: those for which datasource.validaEquipo
     * returned false. List position i is looked up here and then mapped back to its index in
     * listaEquipos.
     */
    ArrayList<Equipo> listaEquiposAux         = new ArrayList<Equipo>();
    /**
     * Team ids from the scanned code, in the order they are added.
     */
    ArrayList<Integer> eqsQR                  = new ArrayList<Integer>();

    /**
     * usingQR stays true while more scanned teams remain, so guardarEquipo continues the loop
     * instead of closing the screen. usedQR stays true until the batch's closing toast has been
     * shown.
     */
    boolean usingQR = false;
    boolean usedQR = false;

    /**
     * Sync id returned by qrvalido (-1 when refused) and forwarded as syn in each QR push
     * registration.
     */
    int syn = -1;

    /**
     * Set in guardarEquipo after each insert and read when the next logger task is created.
     */
    boolean primer_equipo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Picks the layout, opens the store, wires the key field or premium labels, sets up the
        // image loader and shows the first step.
        super.onCreate(savedInstanceState);
        if (isPremium) {
            // Premium users skip key entry, so the league key comes from resources.
            clave = getResources().getString(R.string.token);
            setContentView(R.layout.lay_agregar_eq_premium);
        } else {
            setContentView(R.layout.lay_agregar_eq);
        }
        // Opened here and again in onResume, and closed in onDestroy, so background callbacks that
        // run while the screen is paused still store through it.
        datasource = new EquiposDataSource(getApplicationContext());
        datasource.open();
        if(getSupportActionBar()!=null)getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // add_temp holds text to prefill the key field. It is cleared in both branches so a saved
        // draft is offered only once.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        progress = (ImageView) findViewById(R.id.progAgregar);
        osl = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/OpenSans-Light.ttf");
        osb = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/OpenSans-Semibold.ttf");

        if (!isPremium){
            EditText editText = (EditText) findViewById(R.id.tfAgregarEquipo);
            editText.setText(sharedPreferences.getString("add_temp",""));
            editor.putString("add_temp","");
            editor.apply();
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacts only on key down so one Enter press submits once. Returning false for
                    // other keys lets normal typing reach the field.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER: {
                                // Passes the button view so Enter behaves exactly like tapping
                                // Agregar.
                                agregaEquipo(findViewById(R.id.btnAgregar));
                                return true;
                            }
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }else{
            editor.putString("add_temp","");
            editor.apply();
            TextView addInstrAA     = (TextView) findViewById(R.id.add_instr_aa);
            TextView addInstrA      = (TextView) findViewById(R.id.add_instr_a);
            TextView addInstrC      = (TextView) findViewById(R.id.add_instr_c);
            TextView addInstrCA     = (TextView) findViewById(R.id.add_instr_ca);

            addInstrAA.setTypeface(osb);

            addInstrA.setTypeface(osl);
            addInstrC.setTypeface(osl);
            addInstrCA.setTypeface(osl);
        }

        // Global image loader defaults: the launcher icon appears while loading, for an empty URI
        // and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnLoading(R.drawable.ic_launcher)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);

        // Starts on the key-entry or premium screen with empty lists.
        agregaDefault();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isPremium) {
            getMenuInflater().inflate(R.menu.agrega_qr, menu);
        }else{
            super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isPremium) {
            if (item.getItemId() == R.id.qr) {
                // Opens the zxing scanner with QRScanner as its screen; the scan result arrives in
                // onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setCaptureActivity(QRScanner.class).initiateScan();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Banner click from the layout. It starts the scan whatever isPremium holds.
     */
    public void clickQRbanner(View view){
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(QRScanner.class).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner; those
        // go to super. Null contents means the scan was cancelled, so the flow resets to the first
        // step.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "Cancelado", Toast.LENGTH_SHORT).show();
                agregaDefault();
            } else {
                agregaQR(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    // Returns the QR's sync id, or -1 when the QR content is not valid
    protected int qrvalido(String s){
        // check stays 0 and tkn stays null when parsing fails early, which routes to the -1 return
        // below.
        int check = 0;
        int sync;
        JSONArray ch = new JSONArray();
        String tkn = null;
        try {
            Ou.t("json before parse", s);
            // Removes every backslash before parsing, so escaped quotes such as {\"tkn\":...}
            // become plain JSON; backslashes inside values are removed as well.
            JSONObject json = new JSONObject(s.replace("\\",""));
            Ou.t("json after parse", s);
            tkn = json.getString("tkn");
            clave = tkn;
            ch = json.getJSONArray("eid");
            check = ch.getInt(0);
            // If tkn and eid parse but sync_id is missing, sync becomes -1 while check is nonzero.
            // The ids are still collected below, but -1 is returned and agregaQR refuses the code.
            sync = json.getInt("sync_id");
        } catch (JSONException e) {
            e.printStackTrace();
            sync = -1;
        }
        // A first eid of 0, or a missing tkn or eid, refuses the code. Example:
        // {"tkn":"AB12","eid":[12,15],"sync_id":3} sets idEq 12, fills eqsQR with 12 and 15 and
        // returns 3.
        if (tkn == null || check == 0){
            return -1;
        }else{
            if (isPremium){
                if (!tkn.equals(clave)){
                    return -1;
                }
            }
            clave = tkn;
            idEq = check;
            try {
                for (int i = 0; i < ch.length(); i++) {
                    eqsQR.add(ch.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }
            return sync;
        }
    }
    protected void agregaQR(String jsons){
        // eqsQR and repeats start fresh for each scan, so a refused or earlier code leaves nothing
        // behind.
        eqsQR.clear();
        repeats = 0;
        // qrvalido takes the code's token into clave; a refused code puts back the key in use.
        String claveEnUso = clave;
        // Only a positive sync id starts the batch, so a sync id of 0 is refused like an invalid
        // code.
        if ((syn = qrvalido(jsons)) > 0) {
            usingQR = true;
            usedQR = true;
            // listaEquipos is cleared so the nth scanned team appended by EquipoQRAsync sits at
            // index arrqrpos, where guardarEquipo(-1, ...) looks for it.
            arrqrpos = 0;
            listaEquipos.clear();
            agregaEquipoQR();
        }else{
            clave = claveEnUso;
            Toast.makeText(this, "QR inválido.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Handles the scanned id at arrqrpos. usingQR is dropped before the last id is sent, so saving
     * that last team closes the screen. With three ids, positions 0 and 1 keep usingQR true and
     * position 2 clears it; with one id it clears at once and the save behaves like a single add.
     */
    protected void agregaEquipoQR(){
        if (arrqrpos == eqsQR.size()-1){
            usingQR = false;
        }
        if (eqsQR.size() > arrqrpos) {
            // Push registration and team lookup run side by side for the same id. Only the lookup
            // continues the chain, through DownloadImage to guardarEquipo.
            new initFirebase().execute(clave,String.valueOf(eqsQR.get(arrqrpos)),""+syn);
            new EquipoQRAsync().execute(api + get + "?tr=6&tkn=" + clave + "&eid=" + eqsQR.get(arrqrpos));
        }
    }
    protected void agregaDefault(){
        // Returns to step 1. All browse lists are emptied, so the next key starts from nothing.
        backState = 0;
        progress.setImageResource(R.drawable.prog1);
        findViewById(R.id.add_part2).setVisibility(View.GONE);
        if (!isPremium){
            (findViewById(R.id.add_part1)).setVisibility(View.VISIBLE);
        }else{
            (findViewById(R.id.add_part1premium)).setVisibility(View.VISIBLE);
            clave = getResources().getString(R.string.token);
        }

        listaModulos.clear();
        listaTorneos.clear();
        listaCategorias.clear();
        listaEquipos.clear();
        listaEquiposAux.clear();
    }
    /**
     * In key-entry mode the typed key is upper-cased and the keyboard hidden. valida requires
     * exactly four characters: "ab12" becomes "AB12" and is sent, while "abc" shows the
     * invalid-key toast.
     */
    public void agregaEquipo(View view) {
        if (!isPremium){
            EditText editText = (EditText) findViewById(R.id.tfAgregarEquipo);
            clave = editText.getText().toString().toUpperCase();
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (valida(clave)) {
            new ClubAsync().execute(api + get + "?tr=1&tkn=" + clave);
        }else{
            if (!isPremium){
                Toast.makeText(this, "Clave inválida: " + clave, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
    protected void getModulos(){
        // Lists below modules are cleared so a later pick does not add to stale entries.
        // listaModulos is kept, so Back from tournaments can redraw it.
        backState = 1;
        listaTorneos.clear();
        listaEquipos.clear();
        listaEquiposAux.clear();
        listaCategorias.clear();

        ArrayList<String> nombresModulos = new ArrayList<String>();
        for(Modulo m : listaModulos){
            nombresModulos.add(m.getNombre());
        }
        setAviso("Modulos activos","Selecciona el modulo en el que participa tu equipo.");
        if (!isPremium) {
            (findViewById(R.id.add_part1)).setVisibility(View.GONE);
        }else{
            (findViewById(R.id.add_part1premium)).setVisibility(View.GONE);
        }
        findViewById(R.id.add_part2).setVisibility(View.VISIBLE);
        progress.setImageResource(R.drawable.prog2);
        ((TextView) findViewById(R.id.tvHeadLiga))
                .setText(nomLiga);
        ImageView imageView = (ImageView) findViewById(R.id.imgHeadLiga);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon)
                .showImageForEmptyUri(R.drawable.browse_no_icon)
                .cacheInMemory(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Header logo is <image base>/<dts>/logo_principal.jpg. The browse icon shows while it
        // loads or when the URI is empty.
        final String finalUrl = URLProvider.providesImageBaseUrl() + dts + "/logo_principal.jpg";
        imageLoader.displayImage(finalUrl, imageView, options);
        BrowseAdapter browseAdapter = new BrowseAdapter(getApplicationContext(),R.layout.row_browse_adapter,nombresModulos);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(browseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter was built from listaModulos in the same order, so position i is the
                // module at i.
                clickModulo(listaModulos.get(i));
            }
        });
    }
    /**
     * The module takes over the header name, image folder and key. Every later request for this
     * add then uses the module's token.
     */
    protected void clickModulo(Modulo modulo){
        nomLiga = modulo.getNombre();
        dts = modulo.getDts();
        clave = modulo.getToken();
        new TorneosAsync().execute(api + get + "?tr=2&tkn=" + clave);
    }
    protected void getTorneos(){
        // Clearing divisions and teams makes Back from divisions redraw tournaments without old
        // entries piling up on the next pick.
        backState = 2;
        listaEquipos.clear();
        listaEquiposAux.clear();
        listaCategorias.clear();

        ArrayList<String> nombresTorneos = new ArrayList<String>();
        for(Torneo t : listaTorneos){
            nombresTorneos.add(t.getNombre());
        }
        setAviso("Torneos activos","Selecciona el torneo en el que participa tu equipo.");
        if (!isPremium) {
            (findViewById(R.id.add_part1)).setVisibility(View.GONE);
        }else{
            (findViewById(R.id.add_part1premium)).setVisibility(View.GONE);
        }
        findViewById(R.id.add_part2).setVisibility(View.VISIBLE);
        progress.setImageResource(R.drawable.prog2);
        ((TextView) findViewById(R.id.tvHeadLiga))
                .setText(nomLiga);
        ImageView imageView = (ImageView) findViewById(R.id.imgHeadLiga);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon)
                .showImageForEmptyUri(R.drawable.browse_no_icon)
                .cacheInMemory(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        final String finalUrl = URLProvider.providesImageBaseUrl() + dts + "/logo_principal.jpg";
        imageLoader.displayImage(finalUrl, imageView, options);
        BrowseAdapter browseAdapter = new BrowseAdapter(getApplicationContext(),R.layout.row_browse_adapter,nombresTorneos);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(browseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                clickTorneo(listaTorneos.get(i));
            }
        });
    }
    protected void clickTorneo(Torneo torneo){
        // Tournament id and name are kept for the division and team requests and copied onto the
        // saved team.
        torID = torneo.gettID();
        torNom = torneo.getNombre();
        new CategoriasAsync().execute(api + get + "?tr=3&tkn=" + clave + "&tor=" + torID);
    }
    protected void getCategorias(){
        // The header and second panel are already visible from the tournament step, so only the
        // progress image, text and list change.
        backState = 3;
        listaEquipos.clear();
        listaEquiposAux.clear();

        ArrayList<String> nombresCategorias = new ArrayList<String>();
        for(Categoria c : listaCategorias){
            nombresCategorias.add(c.getNombre());
        }
        progress.setImageResource(R.drawable.prog3);
        setAviso("Divisiones","Selecciona la división de tu equipo");
        BrowseAdapter browseAdapter = new BrowseAdapter(getApplicationContext(),R.layout.row_browse_adapter,nombresCategorias);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(browseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                clickCategoria(listaCategorias.get(i));
            }
        });
    }
    protected void clickCategoria(Categoria categoria){
        // Division id and name go into the team request and are stamped on each parsed team and on
        // the saved one.
        divID = categoria.getCategoriaID();
        divNom = categoria.getNombre();
        new EquiposAsync().execute(api + get + "?tr=4&tkn=" + clave + "&tor=" + torID + "&div=" + divID);
        Ou.t("URL", api + get + "?tr=4&tkn=" + clave + "&tor=" + torID + "&div=" + divID);
    }
    protected void getEquipos(){
        // listaEquiposAux was emptied by getCategorias, so it is rebuilt here in step with the
        // adapter's items.
        backState = 4;
        Toast.makeText(this,"Ya casi terminamos!",Toast.LENGTH_SHORT).show();
        List<Equipo> nombresEquipos = new ArrayList<Equipo>();
        for(Equipo c : listaEquipos){
            if (!datasource.validaEquipo(c)) {
                nombresEquipos.add(c);
                listaEquiposAux.add(c);
            }
        }
        progress.setImageResource(R.drawable.prog4);
        setAviso("Equipos","Selecciona tu equipo.");
        EquiposBrowseAdapter browseAdapter = new EquiposBrowseAdapter(this,R.layout.row_equipo_browse,nombresEquipos);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(browseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The shown list skips some teams, so the tapped position is taken through
                // listaEquiposAux and then located in listaEquipos. indexOf finds the same object
                // that was added to both lists.
                eqSel = listaEquipos.indexOf(listaEquiposAux.get(i));
                // Picture file name from key and team id, for example key AB12 and team 57 give
                // pic_AB12_57.jpg.
                imgName = "pic_"+clave+"_"+listaEquipos.get(eqSel).geteID()+".jpg";
                new MenuAsync().execute(api + get + "?tr=5&tkn=" + clave+"&eid="+ listaEquipos.get(eqSel).geteID());
                // Empty third argument leaves out the syn parameter, which only QR adds carry.
                new initFirebase().execute(clave,""+listaEquipos.get(eqSel).geteID(),"");
            }
        });
    }
    /**
     * The image is written first, then the team at eqSel is saved with the returned folder path.
     */
    protected void saveImg(Bitmap bitmap, String nombre){
        guardarEquipo(eqSel,saveToInternalStorage(bitmap,nombre));
    }
    /**
     * Writes the bitmap as PNG into the app's private "images" directory. A name that resolves
     * outside that directory, such as "../x.jpg", raises an IOException before any file is opened.
     * Every exception is caught and printed, and the directory path is returned whether or not the
     * write succeeded.
     */
    private String saveToInternalStorage(Bitmap bitmapImage, String nombre){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        Ou.t("img save loc", directory.getAbsolutePath());
        Ou.t("img save nme", nombre);
        File mypath=new File(directory,nombre);

        FileOutputStream fos = null;
        try {
            if (!mypath.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid image name: " + nombre);
            }

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }
    /**
     * n == -1 is the QR path, which takes the already complete team at arrqrpos. Otherwise the
     * team at n gets the current browse state: league, key, division, tournament, menu and sport.
     * url is only logged here.
     */
    protected void guardarEquipo(int n, String url){
        Log.d("url image saved",url);
        Ou.t("equipo guardado", "imagen: "+url);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Equipo equipo;
        if (n == -1){
            equipo = listaEquipos.get(arrqrpos);
            Ou.t("getting", listaEquipos.get(arrqrpos).getNombre()+" "+listaEquipos.get(arrqrpos).geteID());
        }else{
            equipo = listaEquipos.get(n);
            equipo.setDts(dts);
            equipo.setClave(clave);
            equipo.setClub(nomLiga);
            equipo.setClubURL(urlLiga);
            equipo.setDiv(divNom);
            equipo.setDivID(divID);
            equipo.setTor(torNom);
            equipo.setTorID(torID);
            equipo.setMenu(menu);
            equipo.setIdDeporte(idDeporte);
            equipo.setNomDeporte(nomDeporte);

        }

        // A null return from createEquipo is treated as "already stored". repeats counts these for
        // the QR summary.
        if (datasource.createEquipo(equipo) == null) {
            repeats++;
            Toast.makeText(AgregarEquipo.this, "Equipo ya existe: " + equipo.getNombre(), Toast.LENGTH_SHORT).show();
        }else{
            // The newly stored team becomes the active one.
            EquipoActivo.cambiar(getApplicationContext(),equipo,true,true);
            // Feedback is given once per add, when the last or only team is saved. For a QR batch
            // of three with one duplicate, arrqrpos is 2 at the end, so the toast reads 2+1-1 = 2
            // teams. If the last scanned team is a duplicate, this branch is skipped and no
            // summary appears.
            if (!usingQR) {
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(100);
                if (!usedQR) {
                    Toast.makeText(AgregarEquipo.this, "Se agregó equipo: " + equipo.getNombre(), Toast.LENGTH_SHORT).show();
                }else{
                    if (arrqrpos == 0) {
                        Toast.makeText(AgregarEquipo.this, "Se agregó equipo: " + equipo.getNombre(), Toast.LENGTH_SHORT).show();
                        usedQR = false;
                    }else{
                        Toast.makeText(AgregarEquipo.this, "Se agregaron " + (arrqrpos+1-repeats) + " equipos.", Toast.LENGTH_SHORT).show();
                        usedQR = false;
                    }
                }
            }
            // True only when this insert left exactly one team on the device. It must be set
            // before postcnt builds the logger, which reads it on creation.
            primer_equipo = (datasource.getNumEquipos() == 1);
            postcnt(equipo.getClave());
        }
        // A batch advances to the next scanned id whether this team was new or a duplicate.
        if (usingQR){
            arrqrpos++;
            agregaEquipoQR();
        }else {
            // Closes the main screen and the team list screens through their static references,
            // then reopens the main screen by its action, so the new team is seen from a fresh
            // instance. A reference that was never set throws NullPointerException, which is
            // caught.
            if (MyActivity.fa != null)
                MyActivity.fa.finish();
            startActivity(new Intent("dramevio.mx.dramevio.MYACTIVITY"));
            try {
                MisEquipos.fa.finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                AgregaPrimerEquipo.fa.finish();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            finish();
        }
    }
    protected void postcnt(String c){
        new logger().execute(c);
        Ou.t("logger", "sending");
    }
    /**
     * Exactly four characters are accepted, which applies to the resource key in premium mode too.
     */
    private boolean valida(String s){
        return s.length() == 4;
    }
    private void setAviso(String titulo, String instr){
        final TextView instr_aa = (TextView) findViewById(R.id.add_instr_a2);
        final TextView instr_bb = (TextView) findViewById(R.id.add_instr_b2);
        // Posted to the UI thread so it can be called from any thread; from onPostExecute it is
        // already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instr_aa.setText(titulo);
                instr_bb.setText(instr);
            }
        });
    }

    /**
     * Registers the device for push messages about one team by POSTing to
     * push_notifications_new.asp with all values in the query string. It sends the key, team id,
     * stored uuid and push id, and the four notification preferences ("1" when unset). syn is
     * added only when params[2] is not empty. 200 and 201 both count as success.
     */
    private class initFirebase extends AsyncTask<String,Void,Boolean>{
        /**
         * Read when the task is created, on the main thread that calls execute.
         */
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Boolean doInBackground(String ... params) {
            try {
                URLParams urlParams = new URLParams();
                urlParams.addPair("tkn",params[0]);
                urlParams.addPair("eid",params[1]);
                urlParams.addPair("uuid",sharedPreferences.getString(getString(R.string.pref_uuid),""));
                urlParams.addPair("fire",sharedPreferences.getString(getString(R.string.pref_firebase_id),""));
                urlParams.addPair("tso","1");
                urlParams.addPair("pn1",sharedPreferences.getString(getString(R.string.pref_notif_1),"1"));
                urlParams.addPair("pn2",sharedPreferences.getString(getString(R.string.pref_notif_2),"1"));
                urlParams.addPair("pn3",sharedPreferences.getString(getString(R.string.pref_notif_3),"1"));
                urlParams.addPair("pn4",sharedPreferences.getString(getString(R.string.pref_notif_4),"1"));

                if (!params[2].isEmpty()) {
                    urlParams.addPair("syn",params[2]);
                }
                URL url = new URL(URLProvider.providesApiBaseUrl() +"push_notifications_new.asp"+ urlParams.returnParams());

                Ou.t("url", url.toString());
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.connect();
                if (httpURLConnection.getResponseCode() == 201 || httpURLConnection.getResponseCode() == 200){
                    if (httpURLConnection.getResponseCode() == 200) {
                        Ou.t("agregafirebase", "response " + httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage());
                    }
                    return true;
                }else{
                    Ou.t("agregafirebase", "response " + httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage());
                    return false;
                }
            } catch (IOException e) {
                Ou.t("agregafirebase","exception");
                e.printStackTrace();
                return false;
            }

        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){
                Ou.t("firebase","equipo agregado");
            }else {
                Ou.e("firebase", "error agregando equipo");
            }
        }

    }

    /**
     * Fetches a team picture with 30 s timeouts. On any exception the bundled browse icon is used
     * in its place. Both outcomes lead to a saved team: a bitmap goes through saveImg, a null
     * bitmap goes straight to guardarEquipo with an empty path.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Descargando imagen...");
            pDialog.show();
        }

        protected Bitmap doInBackground(String... URL) {

            String imageURL = URL[0];
            Bitmap bitmap = null;
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                URL url = new URL(imageURL);
                HttpGet request = new HttpGet(url.toURI());
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpResponse response =  httpClient.execute(request);

                HttpEntity entity = response.getEntity();
                BufferedHttpEntity buffHttpEntity = new BufferedHttpEntity(entity);
                InputStream inputStream = buffHttpEntity.getContent();
                // decodeStream returns null for content it cannot decode, without throwing, which
                // ends in the null branch of onPostExecute.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                Ou.t("ErrorImgDl", "nope");
                e.printStackTrace();
                try{
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.browse_no_icon);
                } catch (Exception e2) {
                    Ou.t("secondimage", "nopenope");
                    e2.printStackTrace();
                }
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Close progressdialog
            pDialog.dismiss();
            if (bitmap != null) {
                // Uses imgName and eqSel as set just before this task started; on the QR path
                // eqSel is -1.
                saveImg(bitmap,imgName);
            }else{
                Ou.t("saveImgFail", "" + eqSel);
                guardarEquipo(eqSel,"");
            }
        }
    }
    /**
     * Position in eqsQR, and in listaEquipos, of the scanned team being handled.
     */
    int arrqrpos;

    /**
     * Fetches sport and menu data for the team chosen while browsing. On success it starts the
     * picture download that ends in guardarEquipo. On failure only a toast is shown and nothing is
     * saved.
     */
    public class MenuAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
                HttpConnectionParams.setSoTimeout(httpParameters, resTO);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(params[0]);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                status = httpResponse.getStatusLine().getStatusCode();
                Ou.t("menu", "estatus "+status);
                if (status == 200) {
                    String response = EntityUtils.toString(httpResponse.getEntity());
                    URLEncoder.encode(response, "UTF-8");
                    JSONObject jsonObject = new JSONObject(response);
                    // Fields are set on the worker thread and read later by guardarEquipo, after
                    // DownloadImage finishes.
                    idDeporte       = jsonObject.getString("tipo-deporte");
                    nomDeporte      = jsonObject.getString("nombre-deporte");
                    menu            = jsonObject.getString("menu-opciones");
                    return true;
                }
            } catch (IOException e) {
                Ou.t("equipos","e1-"+status);
                e.printStackTrace();
            } catch (JSONException e) {
                Ou.t("equipos","e2-"+status);
                e.printStackTrace();
            }
            Ou.t("equipos","f");
            return false;
        }
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            if (result) {
                // Team picture URL is <image base>/<dts>/equipos/eq_es_<team id>.jpg.
                new DownloadImage().execute(URLProvider.providesImageBaseUrl()+ dts +"/equipos/eq_es_" + listaEquipos.get(eqSel).geteID() + ".jpg");
            } else {
                Toast.makeText(AgregarEquipo.this, "Error consiguiendo información de equipo.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses lista-equipos into Equipo objects stamped with the current dts and division name and
     * appends them to listaEquipos. A JSON key missing from any entry aborts the whole step with
     * an error toast, while entries parsed before it stay in the list.
     */
    public class EquiposAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
                HttpConnectionParams.setSoTimeout(httpParameters, resTO);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(params[0]);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                status = httpResponse.getStatusLine().getStatusCode();
                Ou.t("equipos", "estatus "+status);
                if (status == 200) {
                    String response = EntityUtils.toString(httpResponse.getEntity());
                    URLEncoder.encode(response,"UTF-8");
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("lista-equipos");
                    for (int i = 0; i < array.length(); i++){
                        Equipo equipo = new Equipo();
                        JSONObject eq = array.getJSONObject(i);
                        equipo.setNombre(eq.getString("nomEquipo"));
                        equipo.setGrupo(eq.getString("nomGrupo"));
                        equipo.seteID(eq.getInt("EquipoID"));
                        equipo.setDts(dts);
                        equipo.setDiv(divNom);
                        listaEquipos.add(equipo);
                    }
                    return true;
                }
            } catch (IOException e) {
                Ou.t("equipos","e1-"+status);
                e.printStackTrace();
            } catch (JSONException e) {
                Ou.t("equipos","e2-"+status);
                e.printStackTrace();
            }
            Ou.t("equipos","f");
            return false;
        }
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            if (result) {
                getEquipos();
            } else {
                Toast.makeText(AgregarEquipo.this, "Error consiguiendo información de equipos.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Parses lista-divisiones into listaCategorias (name and id) for the chosen tournament, then
     * shows the division step.
     */
    public class CategoriasAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
                HttpConnectionParams.setSoTimeout(httpParameters, resTO);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(params[0]);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                status = httpResponse.getStatusLine().getStatusCode();
                if (status == 200) {
                    String response = EntityUtils.toString(httpResponse.getEntity());
                    URLEncoder.encode(response,"UTF-8");
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("lista-divisiones");
                    for (int i = 0; i < array.length(); i++){
                        Categoria categoria = new Categoria();
                        JSONObject cat = array.getJSONObject(i);
                        categoria.setNombre(cat.getString("nomDivision"));
                        categoria.setCategoriaID(cat.getInt("DivisionID"));
                        listaCategorias.add(categoria);
                    }
                    Ou.t("categoriasasync", "returning");
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            if (result) {
                Ou.t("postCategorias", "funciono");
                getCategorias();
            } else {
                Ou.t("postCategorias", "e-" + status);
                Toast.makeText(AgregarEquipo.this, "Error consiguiendo información de categorías.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses lista-torneos into listaTorneos for the current key. Unlike the other lookups it does
     * not record status.
     */
    public class TorneosAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
                HttpConnectionParams.setSoTimeout(httpParameters, resTO);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(params[0]);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String response = EntityUtils.toString(httpResponse.getEntity());
                    URLEncoder.encode(response,"UTF-8");
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("lista-torneos");
                    for (int i = 0; i < array.length(); i++){
                        Torneo torneo = new Torneo();
                        JSONObject cat = array.getJSONObject(i);
                        torneo.setNombre(cat.getString("nomTorneo"));
                        torneo.settID(cat.getInt("TorneoID"));
                        listaTorneos.add(torneo);
                    }
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            if (result) {
                getTorneos();
            } else {
                Toast.makeText(AgregarEquipo.this, "Error consiguiendo información de torneos.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The module response is a top-level JSON array, not an object. Each element gives a name,
     * image folder and token, and success shows the module step.
     */
    public class ModuloAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
                HttpConnectionParams.setSoTimeout(httpParameters, resTO);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(params[0]);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String response = EntityUtils.toString(httpResponse.getEntity());
                    URLEncoder.encode(response,"UTF-8");
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++){
                        Modulo modulo = new Modulo();
                        JSONObject mod = array.getJSONObject(i);
                        modulo.setNombre(mod.getString("Nombre"));
                        modulo.setDts(mod.getString("dts"));
                        modulo.setToken(mod.getString("token"));
                        listaModulos.add(modulo);
                    }
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            if (result) {
                getModulos();
            } else {
                Toast.makeText(AgregarEquipo.this, "Error consiguiendo información de modulos.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up the league for clave and stores its name, image folder, URL and module flag. The
     * dialog cannot be cancelled while this runs. Success routes to modules (multi-modulo 1) or
     * straight to tournaments; failure shows the server's Error text, or just "Error. " when there
     * is none.
     */
    public class ClubAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;
        String error = "";
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
                HttpConnectionParams.setSoTimeout(httpParameters, resTO);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(params[0]);
                HttpResponse httpResponse = httpClient.execute(httpPost);

                status = httpResponse.getStatusLine().getStatusCode();
                if (status == 200) {
                    String response = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject club = jsonObject.getJSONObject("datos-liga");
                    nomLiga = club.getString("Nombre");
                    int estatus = club.getInt("Estatus");
                    dts = club.getString("dts");
                    urlLiga = club.getString("url-liga");
                    multiModulo = club.getInt("multi-modulo");
                    // All other keys are read before Estatus is checked, so a refused key without,
                    // for example, url-liga fails as a JSONException with an empty message.
                    if (estatus == 0){
                        error = club.getString("Error");
                        return false;
                    }
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            if (result) {
                if (multiModulo == 1){
                    new ModuloAsync().execute(api + get + "?tr=8&tkn=" + clave);
                }else{
                    new TorneosAsync().execute(api + get + "?tr=2&tkn=" + clave);
                }

            } else {
                Ou.t("errorclub","e-"+status);
                Toast.makeText(AgregarEquipo.this, "Error. "+error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads one scanned team in full (league, division, tournament, sport and menu) from a single
     * tr=6 response. The team id comes from eqsQR[arrqrpos] and the key from clave. An Estatus
     * other than 1, a non-200 reply or a parse error gives null, which stops the batch at this
     * team.
     */
    public class EquipoQRAsync extends AsyncTask<String, Void, Equipo> {

        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Equipo doInBackground(String... params) {
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
                HttpConnectionParams.setSoTimeout(httpParameters, resTO);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(params[0]);
                HttpResponse httpResponse = httpClient.execute(httpPost);

                status = httpResponse.getStatusLine().getStatusCode();
                if (status == 200) {
                    String response = EntityUtils.toString(httpResponse.getEntity());
                    URLEncoder.encode(response,"UTF-8");
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("Estatus") == 1) {
                        Equipo equipo = new Equipo();
                        equipo.seteID(eqsQR.get(arrqrpos));
                        equipo.setClave(clave);
                        equipo.setNombre(json.getString("nomEquipo"));
                        equipo.setDts(json.getString("dts"));
                        equipo.setClub(json.getString("nombre"));
                        equipo.setClubURL(json.getString("url-liga"));
                        equipo.setGrupo(json.getString("nomGrupo"));
                        equipo.setDiv(json.getString("nomDivision"));
                        equipo.setDivID(json.getInt("divisionid"));
                        equipo.setTor(json.getString("nomTorneo"));
                        equipo.setTorID(json.getInt("torneoid"));
                        equipo.setIdDeporte(json.getString("tipo-deporte"));
                        equipo.setNomDeporte(json.getString("nombre-deporte"));
                        String menu = json.getString("menu-opciones");
                        Ou.t("generate_menu_QR", menu);
                        equipo.setMenu(menu);
                        return equipo;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        protected void onPostExecute(Equipo result) {
            pDialog.dismiss();
            if (result != null) {
                // -1 routes guardarEquipo to the QR branch, which reads listaEquipos at arrqrpos;
                // the team is appended here to sit at that index.
                eqSel = -1;
                listaEquipos.add(result);
                imgName = "pic_"+result.getClave()+"_"+result.geteID()+".jpg";
                // Uses the team's own dts from the response, since no browse step has set the
                // shared one.
                new DownloadImage().execute(URLProvider.providesImageBaseUrl()+result.getDts() +"/equipos/eq_es_" + result.geteID() + ".jpg");
            } else {
                Toast.makeText(AgregarEquipo.this, "Error consiguiendo información de equipo.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    EquiposDataSource datasource;
    /**
     * Duplicates met in the current QR batch; agregaQR sets it back to 0.
     */
    int repeats = 0;
    private GoogleApiClient client;

    @Override
    public void onBackPressed(){
        switch (backState){
            case 1:
                agregaDefault();
                break;
            case 2:
                // Moves back from tournaments to the module list, or to key entry in a league
                // without modules, whose listaModulos is empty.
                if (listaModulos.isEmpty()) {
                    agregaDefault();
                } else {
                    getModulos();
                }
                break;
            case 3:
                getTorneos();
                break;
            case 4:
                getCategorias();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }
    @Override
    protected void onResume() {
        // Reopens the store that onCreate opened, before the activity becomes visible again.
        datasource.open();
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Closes the store only when the activity is destroyed, so saves that complete while it is
        // paused still work.
        datasource.close();
        super.onDestroy();
    }
}
