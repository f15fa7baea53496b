/*
 * Shows the main screen: a navigation drawer built from the active team's stored menu, with a
 * fragment container that the drawer's choices fill or that opens other screens. CargaNavDrawer
 * rebuilds the drawer from shared preferences and EquiposDataSource. SelectItem routes a (row
 * position, sport key, option) triple to a fragment or an activity. The fields ppos, cclave and
 * oopcion hold the last selection: they are saved across recreation, restored in onCreate, and
 * replayed by onResume, by back presses and by the team-list drawer. The drawer can also switch to
 * a list of the other stored teams; picking one rewrites the active-team preferences, sends a
 * background log request and returns to the dashboard. The data source is opened in onCreate and
 * onResume and closed in onPause.
 */
package dramevio.mx.dramevio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.DialogAlerta;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.fragments.FragDashboard;
import dramevio.mx.dramevio.fragments.FragOfDef;
import dramevio.mx.dramevio.fragments.FragResultados;
import dramevio.mx.dramevio.fragments.FragRolJuegos;
import dramevio.mx.dramevio.fragments.FragRoster;
import dramevio.mx.dramevio.fragments.FragSaldos;
import dramevio.mx.dramevio.fragments.FragScoreInd;
import dramevio.mx.dramevio.fragments.FragTablaPos;
import dramevio.mx.dramevio.listAdapters.EquiposAdapter;
import dramevio.mx.dramevio.navdrawer.CustomDrawerAdapter;
import dramevio.mx.dramevio.navdrawer.DrawerItem;

public class MyActivity extends AppCompatActivity {
    /**
     * Static reference set to the instance in onCreate, so it points at the most recently created
     * MyActivity.
     */
    public static Activity fa;
    /**
     * Active team id read from preferences on every CargaNavDrawer call; 0 means no team, which
     * skips the banner and the Inicio/ESTADÍSTICAS rows.
     */
    private int idAct;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private LinearLayout mDrawerLinear;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    List<DrawerItem> dataList;
    CustomDrawerAdapter adapter;
    EquiposDataSource datasource;
    List<Equipo> values;
    /**
     * Default triple: row 0, option 0, key "Z", which SelectItem treats as the dashboard and uses
     * to reset the selection.
     */
    private static int defpos = 0, defopcion = 0;
    private static String defclave = "Z";
    /**
     * Last selection; rows count every entry of dataList, headers included, and the key's first
     * character picks the branch in SelectItem.
     */
    private int ppos = defpos;
    private int oopcion = defopcion;
    private String cclave = defclave;
    /**
     * True only while cambiarEquipo rebuilds the drawer, so that rebuild does not change the
     * action bar title.
     */
    private boolean comesfrombanner;
    /**
     * When still true at the end of a menu build, CargaNavDrawer opens the dashboard; onCreate
     * clears it once the first build is done.
     */
    private boolean firstopen;
    private ActionBar actionBar;
    private String intent_text = "", intent_body = "";
    /**
     * When false, menu options 11 and 12 and the captain and privacy rows are left out of the
     * drawer.
     */
    boolean isPremium = true;
    /**
     * True while the drawer lists teams instead of the menu; back presses and cambiarEquipo branch
     * on it.
     */
    private Boolean listaEquipos = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar can be null depending on the theme, so every use of it below is guarded.
        actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setHomeAsUpIndicator(R.drawable.nav_drawer_icon);

        fa = this;
        setContentView(R.layout.activity_my);
        comesfrombanner = false;
        firstopen = true;
        // Opened here for the first drawer build; onResume opens it again and onPause closes it.
        datasource = new EquiposDataSource(getApplicationContext());
        datasource.open();
        boolean router = false;
        // The "openFrag" extra asks for a direct route; only "roster" and "saldo" are handled, and
        // any other value leaves router false, so the normal start path runs.
        if (getIntent().getStringExtra("openFrag")!=null&&!getIntent().getStringExtra("openFrag").isEmpty()) {
            String str = getIntent().getStringExtra("openFrag");
            switch (str) {
                case "roster":
                    // Clearing firstopen before CargaNavDrawer keeps it from ending in
                    // SelectItem(defpos, defclave, defopcion), which would cover the requested
                    // screen with the dashboard.
                    firstopen = false;
                    router = true;
                    // Row 7 and option 6 only set the checked row and title during the drawer
                    // build; toRoster then stores option 11 through SelectItem(7, "A", 11).
                    ppos = 7;
                    cclave = "A";
                    oopcion = 6;
                    CargaNavDrawer(ppos, cclave, oopcion);
                    toRoster();
                    break;
                case "saldo":
                    firstopen = false;
                    router = true;
                    // Same pattern as the roster route: toSaldo afterwards stores option 12
                    // through SelectItem(8, "A", 12).
                    ppos = 8;
                    cclave = "A";
                    oopcion = 7;
                    CargaNavDrawer(ppos, cclave, oopcion);
                    toSaldo();
                    break;
            }
        }
        if (!router){
            // After recreation, firstopen is cleared before the rebuild so the saved triple is
            // shown instead of forcing the dashboard.
            if (savedInstanceState != null) {
                firstopen = false;
                ppos = savedInstanceState.getInt("pos", defpos);
                cclave = savedInstanceState.getString("clave", defclave);
                oopcion = savedInstanceState.getInt("opcion", defopcion);
                CargaNavDrawer(ppos, cclave, oopcion);
            } else {
                // First plain launch: firstopen is still true, so this build ends by selecting the
                // dashboard, and only then is the flag cleared.
                CargaNavDrawer(defpos, defclave, defopcion);
                firstopen = false;
            }
        }
        // Handles a notification carried by the launch intent; later intents reach
        // showNotification through onNewIntent.
        showNotification(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read back in onCreate.
        savedInstanceState.putInt("pos", ppos);
        savedInstanceState.putInt("opcion", oopcion);
        savedInstanceState.putString("clave", cclave);
    }

    /**
     * Builds the drawer in one of two modes. Key "!" with more than one stored team lists the
     * other teams. Anything else builds the league menu and the fixed rows, checks row pos and may
     * retitle. Both modes install a new ActionBarDrawerToggle, which onPostCreate,
     * onOptionsItemSelected and onConfigurationChanged rely on.
     */
    protected void CargaNavDrawer(int pos, String clave, int opcion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Re-read on every call, so a team change made in another screen shows up on the next
        // rebuild.
        idAct = prefs.getInt(getResources().getString(R.string.pref_act_eid), 0);
        TextView bannerSub, bannerTxt, masInfo;
        LinearLayout masInfoCnt;
        bannerSub = findViewById(R.id.bannerSub);
        bannerTxt = findViewById(R.id.bannerTxt);
        masInfo = findViewById(R.id.masinfo);
        // Reset on every rebuild; cambiarEquipo sets "Menu" only after its list-mode rebuild, so
        // that label stays until the next rebuild.
        masInfo.setText("Cambiar equipo");
        masInfoCnt = findViewById(R.id.masinfocnt);
        ImageView cambiarIcon = findViewById(R.id.ic_cambiareq);
        cambiarIcon.setImageDrawable(getResources().getDrawable(R.drawable.cambio_eq));
        View masInfoEmpty = findViewById(R.id.masinfoempty);
        mTitle = getTitle();
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.navigation_drawer_list);
        mDrawerLinear = findViewById(R.id.navigation_drawer);
        // "!" comes from cambiarEquipo; with one team or none it falls to the menu branch, and the
        // row is reset to the default.
        if (clave.equals("!") && datasource.getAllEquipos().size()>1){
                listaEquipos = true;
                values = datasource.getAllEquipos();
                // Drops the active team so the list offers only the other teams; values is the
                // same list given to the adapter, so click positions index it directly.
                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i).geteID()==idAct){
                        values.remove(i);
                    }
                }
                EquiposAdapter adapter = new EquiposAdapter(getApplicationContext(), R.layout.row_equipo, values);
                mDrawerList.setAdapter(adapter);
                mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        clickEquipo(values.get(i),i);
                    }
                });
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeButtonEnabled(true);
                }
                // Closing the drawer while teams are listed rebuilds the menu from the saved
                // triple, so the next opening shows the menu again.
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
                    public void onDrawerClosed(View view) {
                        CargaNavDrawer(ppos, cclave, oopcion);
                        invalidateOptionsMenu();
                    }
                    public void onDrawerOpened(View drawerView) {
                        invalidateOptionsMenu();
                    }
                };
                mDrawerLayout.setDrawerListener(mDrawerToggle);
            }else {
                if (clave.equals("!"))
                    pos = defpos;
                listaEquipos = false;
                dataList = new ArrayList<>();
                // Menu JSON of the active team as written by clickEquipo; if the text is not a
                // JSON array, parsing throws, arr stays empty and only the fixed rows are added.
                String menu = prefs.getString(getString(R.string.pref_act_menu), "");
                Ou.t("menuact", menu);
                // Sport key given to every league row; SelectItem dispatches on its first
                // character.
                String deporte = prefs.getString(getString(R.string.pref_act_deporte), " ");

                if (idAct != 0) {
                    Equipo equipo = datasource.getEquipo(idAct);
                    CircleImageView iconEquipo = (CircleImageView) findViewById(R.id.bannerIcon);
                    try {
                        // Team picture is read from app_images beside the files directory as
                        // pic_<clave>_<eID>.jpg; a missing file throws FileNotFoundException, an
                        // IOException, so the launcher icon is shown instead.
                        File f = new File(getApplicationContext().getFilesDir().getParent() + "/app_images", "pic_" + equipo.getClave() + "_" + equipo.geteID() + ".jpg");
                        FileInputStream in = new FileInputStream(f);
                        Bitmap b = BitmapFactory.decodeStream(in);
                        in.close();
                        iconEquipo.setImageBitmap(b);
                    } catch (IOException ex) {
                        iconEquipo.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
                        ex.printStackTrace();
                    }
                    bannerTxt.setText(equipo.getNombre());
                    bannerSub.setText(equipo.getDiv()+" - "+equipo.getGrupo());
                    // The change-team control appears only when another team exists to switch to.
                    if (datasource.getAllEquipos().size()==1){
                        masInfoCnt.setVisibility(View.GONE);
                        masInfoEmpty.setVisibility(View.VISIBLE);
                    }else{
                        masInfoCnt.setVisibility(View.VISIBLE);
                        masInfoEmpty.setVisibility(View.GONE);
                    }
                    // Option 0 with the team's sport key opens the dashboard, and setTitle turns
                    // the title "Inicio" into the team name.
                    dataList.add(new DrawerItem("Inicio", R.drawable.listselectoricon, deporte, 0));
                    dataList.add(new DrawerItem("ESTADÍSTICAS"));
                }
                JSONArray arr = new JSONArray();
                try {
                    arr = new JSONArray(menu);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String op_croquis = "";
                boolean flag_croquis = false;
                // Each entry needs "etiqueta" and "op"; if reading fails, etiqueta stays "" and
                // the entry is skipped.
                for (int j = 0; j < arr.length(); j++) {
                    String etiqueta = "";
                    int op = 0, iconOp = 0;
                    try {
                        etiqueta = arr.getJSONObject(j).getString("etiqueta");
                        op = arr.getJSONObject(j).getInt("op");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!etiqueta.equals(" ") && !etiqueta.equals("") && !etiqueta.equals("na")) {
                        boolean add = true;
                        // Ops 1 to 5 are always added, 11 and 12 only when isPremium, and 20 is
                        // held for the map row under MÁS; other ops are dropped. Example:
                        // {"etiqueta":"Roster","op":11} becomes a roster row whose click calls
                        // SelectItem with option 11, which opens FragRoster.
                        switch (op) {
                            case 1:
                                iconOp = R.drawable.lsi_rol_juegos;
                                break;
                            case 2:
                                iconOp = R.drawable.lsi_resultados;
                                break;
                            case 3:
                                iconOp = R.drawable.lsi_tabla_posiciones;
                                break;
                            case 4:
                                iconOp = R.drawable.lsi_tabla_goleo;
                                break;
                            case 5:
                                iconOp = R.drawable.lsi_of_def;
                                break;
                            case 11:
                                if (isPremium) {
                                    iconOp = R.drawable.lsi_roster;
                                } else {
                                    iconOp = R.drawable.listselectoricon;
                                    add = false;
                                }
                                break;
                            case 12:
                                if (isPremium) {
                                    iconOp = R.drawable.lsi_cxc;
                                } else {
                                    iconOp = R.drawable.listselectoricon;
                                    add = false;
                                }
                                break;
                            case 20:
                                iconOp = R.drawable.listselectoricon;
                                flag_croquis = true;
                                // Only the label of the last op-20 entry is kept.
                                op_croquis = etiqueta;
                                add = false;
                                break;
                            default:
                                iconOp = R.drawable.listselectoricon;
                                add = false;
                                break;
                        }
                        if (add)
                            dataList.add(new DrawerItem(etiqueta, iconOp, deporte, op));

                    }
                }
                // Fixed rows use key "Z", so SelectItem starts activities for them: 1 my teams, 7
                // captain login, 8 privacy page, 6 map, 2 contact, 5 about.
                dataList.add(new DrawerItem("MÁS"));
                dataList.add(new DrawerItem("Mis Equipos", R.drawable.lsi_mis_eqs, "Z", 1));
                if (isPremium){
                    dataList.add(new DrawerItem("Soy Capitán/Entrenador", R.drawable.lsi_capitanes, "Z", 7));
                    dataList.add(new DrawerItem("Aviso de privacidad", R.drawable.ic_privacy_policy, "Z", 8));
                }
                if (flag_croquis)
                    dataList.add(new DrawerItem(op_croquis, R.drawable.lsi_mapas, "Z", 6));
                dataList.add(new DrawerItem("Contacto Liga", R.drawable.lsi_contacto, "Z", 2));
                dataList.add(new DrawerItem("Acerca de dramevio.sport", R.drawable.z_icon_smallgray, "Z", 5));

                adapter = new CustomDrawerAdapter(this, R.layout.row_drawer_item, dataList);

                mDrawerList.setAdapter(adapter);
                mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeButtonEnabled(true);
                }
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
                    public void onDrawerClosed(View view) {
                        invalidateOptionsMenu();
                    }

                    public void onDrawerOpened(View drawerView) {
                        invalidateOptionsMenu();
                    }
                };

                mDrawerLayout.setDrawerListener(mDrawerToggle);
                // pos indexes the whole dataList, section headers included.
                mDrawerList.setItemChecked(pos, true);

                // The title is set only after the first open and not during a banner-triggered
                // rebuild.
                if (!firstopen && !comesfrombanner && dataList.get(pos).getTitle() == null) {
                    setTitle(dataList.get(pos).getItemName());
                }
                if (firstopen)
                    SelectItem(defpos, defclave, defopcion);
            }
    }

    /**
     * Click handler of the change-team control: with more than one team it toggles the drawer
     * between the team list and the menu; otherwise it restores the control's label and icon and
     * goes to the dashboard.
     */
    public void cambiarEquipo(View v){
        TextView masInfo = findViewById(R.id.masinfo);
        ImageView cambiarIcon = findViewById(R.id.ic_cambiareq);
        if (datasource.getAllEquipos().size()>1) {
            comesfrombanner = true;
            if (!listaEquipos) {
                // Row 0 and option 0 are placeholders; only the key "!" matters here, and it asks
                // for list mode.
                CargaNavDrawer(0, "!", 0);
                listaEquipos = true;
                masInfo.setText("Menu");
                cambiarIcon.setImageDrawable(getResources().getDrawable(R.drawable.go_back));
            } else {
                // Returns to the menu for the saved selection; CargaNavDrawer resets the label to
                // "Cambiar equipo" and clears listaEquipos as well.
                CargaNavDrawer(ppos, cclave, oopcion);
                listaEquipos = false;
            }
            comesfrombanner = false;
        }else {
            masInfo.setText("Cambiar equipo");
            cambiarIcon.setImageDrawable(getResources().getDrawable(R.drawable.cambio_eq));
            SelectItem(defpos,defclave,defopcion);
        }
    }

    /**
     * Makes the chosen team active by copying all its fields into the preference keys that
     * CargaNavDrawer and the fragments read. apply updates the in-memory preferences at once, so
     * the menu rebuild that follows sees the new team. The rebuild happens when SelectItem closes
     * the drawer and the list-mode toggle's onDrawerClosed calls CargaNavDrawer.
     */
    private void clickEquipo(Equipo equipo, int position) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getString(R.string.pref_act_eid), equipo.geteID());
        editor.putString(getString(R.string.pref_act_clave), equipo.getClave());
        editor.putString(getString(R.string.pref_act_menu), equipo.getMenu());
        editor.putString(getString(R.string.pref_act_deporte), equipo.getIdDeporte());
        editor.putString(getString(R.string.pref_act_nombre), equipo.getNombre());
        editor.putString(getString(R.string.pref_act_dts), equipo.getDts());
        editor.putString(getString(R.string.pref_act_grupo), equipo.getGrupo());
        editor.putString(getString(R.string.pref_act_division), equipo.getDiv());
        editor.putString(getString(R.string.pref_act_torneo), equipo.getTor());
        editor.apply();
        // Reports the switch in the background; the result is not read.
        postcnt(equipo.getClave());
        Toast.makeText(this, "Cambio de equipo activo a: " + equipo.getNombre(), Toast.LENGTH_SHORT).show();
        mDrawerList.setItemChecked(position, true);
        listaEquipos = false;
        SelectItem(defpos,defclave,defopcion);
        ppos = defpos;
        oopcion = defopcion;
        cclave = defclave;
    }

    /**
     * Starts the logger task with the team key as its only parameter.
     */
    protected void postcnt(String clave) {
        logger nc = new logger();
        String[] params = {clave};
        nc.execute(params);
    }

    /**
     * Click handler: option 3 under "Z" opens the team detail screen read-only for the id stored
     * under "activo".
     */
    public void infoEquipo(View view) {
        SelectItem(0, "Z", 3);
    }

    /**
     * Dispatches first on the key's first character, then on the option. "Z" holds app-level
     * actions: option 0 resets the triple and opens the dashboard, and the others start
     * activities. "A"/"E", "B", "C" and "D" are sport keys with their own option sets: "B" lacks
     * 5, and "C" lacks 4 and 5. Example: toTablaPosiciones calls SelectItem(4, "A", 3), which
     * stores the triple, swaps in FragTablaPos, checks row 4, titles from row 4 and closes the
     * drawer.
     */
    public void SelectItem(int pos, String clave, int opcion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Fragment fragment;
        FragmentManager fragmentManager = getFragmentManager();
        boolean fragok = false;
        switch (clave.charAt(0)) {
            case 'Z':
                switch (opcion) {
                    case 0:
                        ppos = defpos;
                        oopcion = defopcion;
                        cclave = defclave;
                        fragment = new FragDashboard();
                        fragok = true;
                        break;
                    case 1:
                        // Activity cases leave fragok false, so the current fragment stays, but
                        // the row is still checked and titled and the drawer closed below.
                        startActivity(new Intent("dramevio.mx.dramevio.MISEQUIPOS"));
                        fragment = null;
                        break;
                    case 2:
                        startActivity(new Intent("dramevio.mx.dramevio.CONTACTO"));
                        fragment = null;
                        break;
                    case 3:
                        Intent intent = new Intent("dramevio.mx.dramevio.EQUIPODETAIL");
                        intent.putExtra("eID", prefs.getInt("activo", 0));
                        intent.putExtra("viewOnly", 1);
                        startActivity(intent);
                        fragment = null;
                        break;
                    case 4:
                        startActivity(new Intent("dramevio.mx.dramevio.FEEDBACK"));
                        fragment = null;
                        break;
                    case 5:
                        startActivity(new Intent("dramevio.mx.dramevio.ABOUT"));
                        fragment = null;
                        break;
                    case 6:
                        startActivity(new Intent("dramevio.mx.dramevio.CROQUIS"));
                        fragment = null;
                        break;
                    case 7:
                        startActivity(new Intent("dramevio.mx.dramevio.LOGINCAPITAN"));
                        fragment = null;
                        break;
                    case 8:
                        // Opens the privacy page from a string resource with ACTION_VIEW, so
                        // another app such as a browser handles it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacyPolicyLink))));
                        fragment = null;
                        break;
                    default:
                        fragment = null;
                        fragok = true;
                        break;
                }
                break;
            case 'A':
            case 'E':
                // The triple is stored before the option is checked, so it records the request
                // even when no fragment exists for it.
                ppos = pos;
                cclave = clave;
                oopcion = opcion;
                switch (opcion) {
                    case 0:
                        fragment = new FragDashboard();
                        fragok = true;
                        break;
                    case 1:
                        fragment = new FragRolJuegos();
                        fragok = true;
                        break;
                    case 2:
                        fragment = new FragResultados();
                        fragok = true;
                        break;
                    case 3:
                        fragment = new FragTablaPos();
                        fragok = true;
                        break;
                    case 4:
                        fragment = new FragScoreInd();
                        fragok = true;
                        break;
                    case 5:
                        fragment = new FragOfDef();
                        fragok = true;
                        break;
                    case 11:
                        fragment = new FragRoster();
                        fragok = true;
                        break;
                    case 12:
                        fragment = new FragSaldos();
                        fragok = true;
                        break;
                    default:
                        fragment = null;
                        fragok = true;
                        break;
                }
                break;
            case 'B':
                ppos = pos;
                cclave = clave;
                oopcion = opcion;
                switch (opcion) {
                    case 0:
                        fragment = new FragDashboard();
                        fragok = true;
                        break;
                    case 1:
                        fragment = new FragRolJuegos();
                        fragok = true;
                        break;
                    case 2:
                        fragment = new FragResultados();
                        fragok = true;
                        break;
                    case 3:
                        fragment = new FragTablaPos();
                        fragok = true;
                        break;
                    case 4:
                        fragment = new FragScoreInd();
                        fragok = true;
                        break;
                    case 11:
                        fragment = new FragRoster();
                        fragok = true;
                        break;
                    case 12:
                        fragment = new FragSaldos();
                        fragok = true;
                        break;
                    default:
                        fragment = null;
                        fragok = true;
                        break;
                }
                break;
            case 'C':
                ppos = pos;
                cclave = clave;
                oopcion = opcion;
                switch (opcion) {
                    case 0:
                        fragment = new FragDashboard();
                        fragok = true;
                        break;
                    case 1:
                        fragment = new FragRolJuegos();
                        fragok = true;
                        break;
                    case 2:
                        fragment = new FragResultados();
                        fragok = true;
                        break;
                    case 3:
                        fragment = new FragTablaPos();
                        fragok = true;
                        break;
                    case 11:
                        fragment = new FragRoster();
                        fragok = true;
                        break;
                    case 12:
                        fragment = new FragSaldos();
                        fragok = true;
                        break;
                    default:
                        fragment = null;
                        fragok = true;
                        break;
                }
                break;
            case 'D':
                ppos = pos;
                cclave = clave;
                oopcion = opcion;
                switch (opcion) {
                    case 0:
                        fragment = new FragDashboard();
                        fragok = true;
                        break;
                    case 1:
                        fragment = new FragRolJuegos();
                        fragok = true;
                        break;
                    case 2:
                        fragment = new FragResultados();
                        fragok = true;
                        break;
                    case 3:
                        fragment = new FragTablaPos();
                        fragok = true;
                        break;
                    case 4:
                        fragment = new FragScoreInd();
                        fragok = true;
                        break;
                    case 5:
                        fragment = new FragOfDef();
                        fragok = true;
                        break;
                    case 11:
                        fragment = new FragRoster();
                        fragok = true;
                        break;
                    case 12:
                        fragment = new FragSaldos();
                        fragok = true;
                        break;
                    default:
                        // unknown option for this sport: leave the screen as it is
                        return;
                }
                break;
            default:
                fragment = null;
                fragok = true;
                break;
        }

        if (fragok) {
            if (fragment == null) {
                // an option without a screen for this sport leaves the screen as it is, as for 'D'
                return;
            }
            // replace adds no back stack entry; back navigation is handled by onBackPressed
            // returning to the dashboard.
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }

        // pos must be a valid index into dataList, because the title is read from that row.
        mDrawerList.setItemChecked(pos, true);
        setTitle(dataList.get(pos).getItemName());
        mDrawerLayout.closeDrawer(mDrawerLinear);

    }

    public void agregaOtro(View v){
        startActivity(new Intent("dramevio.mx.dramevio.AGREGAREQUIPO"));
    }

    /**
     * Click handlers: the number is only the row to check and title from, while the key "A" and
     * the option choose the fragment.
     */
    public void toDashboard(View v) {
        SelectItem(defpos, defclave, defopcion);
    }

    public void toRolJuegos(View v) {
        SelectItem(2, "A", 1);
    }

    public void toResultados(View v) {
        SelectItem(3, "A", 2);
    }

    public void toTablaPosiciones(View v) {
        SelectItem(4, "A", 3);
    }

    /**
     * Used by onCreate's direct routes, as well as any other caller.
     */
    public void toRoster() {
        SelectItem(7, "A", 11);
    }

    public void toSaldo() {
        SelectItem(8, "A", 12);
    }

    /**
     * Null titles are ignored; "Inicio" is replaced by the active team's name, which needs the
     * data source open and idAct set by an earlier CargaNavDrawer call.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (title!=null) {
            if (title.equals("Inicio"))
                title = datasource.getEquipo(idAct).getNombre();
            mTitle = title;
            if (mTitle != null) {
                if (actionBar != null)
                    actionBar.setTitle(mTitle);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer icon in line with the restored drawer state; mDrawerToggle already
        // exists because onCreate always runs CargaNavDrawer, and both of its branches create the
        // toggle.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item goes to the toggle, which returns true only for the home or drawer
        // button.
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (listaEquipos){
            CargaNavDrawer(ppos,cclave,oopcion);
        }else {
            if (mDrawerLayout.isDrawerOpen(mDrawerLinear))
                mDrawerLayout.closeDrawer(mDrawerLinear);
            else {
                if (ppos != defpos) {
                    SelectItem(defpos, defclave, defopcion);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Each row supplies its own sport key and option id, so a click replays exactly the
            // triple that CargaNavDrawer built for it.
            Ou.t("beis", position + " " + dataList.get(position).getDeporte() + " " + dataList.get(position).getOpID());
            SelectItem(position, dataList.get(position).getDeporte(), dataList.get(position).getOpID());
        }
    }

    /**
     * Sends one GET to the activity log endpoint, with the team key as the tkn parameter, and
     * reports true only for HTTP 200; an IOException is logged and gives false.
     */
    public class logger extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                URL url = new URL(URLProvider.providesApiBaseUrl() + "log.activity.asp?tkn=" + params[0] + "&tso=1&ta=2");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                int code = urlConn.getResponseCode();
                if (code == 200) {
                    return true;
                } else {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    protected void onResume() {
        // Reopens the data source closed in onPause and rebuilds the drawer, so team or menu
        // changes made in other screens appear; firstopen is already false, so the current screen
        // is kept.
        super.onResume();
        datasource.open();
        Ou.t("myactivity","resume");
        CargaNavDrawer(ppos,cclave,oopcion);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Covers notification intents delivered to an already running instance.
        Ou.t("myactivity","newintent");
        showNotification(intent);
        super.onNewIntent(intent);
    }

    /**
     * The dialog is shown only when title, message and priority are all present and non-null;
     * priority must be decimal integer text for parseInt. The dialog is posted 400 ms later on the
     * Handler of the calling thread.
     */
    private void showNotification(Intent intent){
        if (intent.hasExtra("title") && intent.hasExtra("message") && intent.hasExtra("priority")){
            final String[] strings = {intent.getStringExtra("title"), intent.getStringExtra("message"), intent.getStringExtra("priority")};
            if (!(strings[0] == null || strings[1] == null || strings[2] == null)) {
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                DialogAlerta da = new DialogAlerta();
                                da.showDialog(MyActivity.this, strings[0], strings[1], Integer.parseInt(strings[2]));
                            }
                        },
                        400);
            }
        }
    }

    @Override
    protected void onPause() {
        // Closed before the superclass call; onResume reopens it, so database work between these
        // two callbacks needs the source reopened first.
        datasource.close();
        super.onPause();
    }

}
