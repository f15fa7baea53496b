package dramevio.mx.dramevio.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Rank;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.listadapters.RankAdapter;

/**
 * Shows the standings for the active team and scrolls the list to the header of the group that
 * contains that team.
 */
public class FragTablaPos extends Fragment {

    int connTO = 15000;           // Tiempo limite para Conexión
    int resTO = 10000;           // Tiempo limite para respuesta
    View rootView;               //Root View del fragment

    /**
     * Each request clears this list at the start of doInBackground before refilling it.
     */
    ArrayList <Rank> ranks = new ArrayList<>();//Contenedor de la tabla de posiciones
    ResultadosAsync rsa;
    int status = 0;              //Status Code Retornado por el servidor
    int eID;                     //Equipo ID de usuario actual
    /**
     * Index in ranks of the first row whose equipoID matches eID. 0 means no match yet. Index 0 is
     * always a group header, so it can never be a real match.
     */
    int myPos = 0;               //Posición del usuario en la tabla
    /**
     * Counts the rows added, headers and teams alike, so it is one past the index of the last row
     * added.
     */
    int cnt = 0;
    /**
     * One past the index of the header of the user's group. 0 means the user's team was not found.
     */
    int headPos = 0;             //Posición del encabezado de mi división
    /**
     * Value of cnt just after the current group's header was added, which is the header's index
     * plus one.
     */
    int cnthead = 0;
    String clave;                //Clave del usuario actual
    String deporte = "";         //Tipo de Deporte
    boolean err500=false;        //Si (true) > hubo error de servidor
    boolean err_susp = false;    //Si (true) > El usuario está suspendido (error 401)

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        //Crea el view del fragment con el layout
        rootView = inflater.inflate(R.layout.lay_tabla_pos, container, false);

        //Inicializar Valores
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Each of these defaults to 0 or "" when the preference has never been stored.
        eID = spref.getInt("activo", 0);
        clave = spref.getString("clave_act", "");
        deporte = spref.getString("dep_act", "");

        //Crear Task
        rsa = new ResultadosAsync();
        // The token and team id go in the query string. The request is a POST with no body.
        rsa.execute(URLProvider.providesApiBaseUrl() + "stats.json.asp?op=3&tkn=" + clave + "&eid=" + eID);
        // Cancels the task after connTO (15 s) whether or not it is still running. Once cancelled,
        // onCancelled runs instead of onPostExecute. The HTTP timeouts could add up to 25 s, so
        // this 15 s limit cuts a slow response off first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                rsa.cancel(true);
            }
        }, connTO);

        //Setear Información del Equipo Seleccionado
        ((TextView) rootView.findViewById(R.id.nombreEquipo)).setText(spref.getString("nom_act", ""));
        ((TextView) rootView.findViewById(R.id.infoEquipo)).setText(spref.getString("div_act", "") + " - " + spref.getString("grp_act", ""));

        //Oculta error de suspendido por default (Solo se habilita cuando el servidor regresa error 401)
        rootView.findViewById(R.id.susp).setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The request and its dialog end with the screen, while the dialog's window is still there.
        rsa.cancel(true);
        rsa.pDialog.dismiss();
        super.onDestroyView();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //|////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////|//
    //| ASYNC TASK - Regresa todos los resultados.                                                                                                 |//
    //|            - myPos = Posición del Usuario Activo en el arreglo                                                                             |//
    //|            - ranks = Contenedor de toda la tabla                                                                                           |//
    //|            - status = Actualizado con el código de status retornado por el servidor                                                        |//
    //|////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////|//
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class ResultadosAsync extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            // Not cancelable. It closes only in onPostExecute, onCancelled or onDestroyView.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... urls) {

            //Conexión al Servidor
            try {

                //Limpiar tabla de la solicitud anterior
                ranks.clear();

                //Parámetros de Conexión HTTP
                HttpParams httpParameters = new BasicHttpParams();
                // connTO limits how long connecting may take. resTO limits how long to wait for
                // data once connected.
                HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
                HttpConnectionParams.setSoTimeout(httpParameters, resTO);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(urls[0]);

                //Intento de Conexión
                HttpResponse response = client.execute(httppost);
                status = response.getStatusLine().getStatusCode();

                //Si el status fue 200 (OK)
                if(status==200) {

                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    String nom, etq1, etq2, etq3, etq4, etq5;
                    String dt1, dt2, dt3, dt4, dt5;
                    String pos;
                    // This local shadows the field. The user's team is read through
                    // FragTablaPos.this.eID below.
                    int eID;

                    JSONObject jObject = new JSONObject(data);
                    JSONArray jArrayGrupos = jObject.getJSONArray("grupos");

                    //Variables de paso
                    JSONObject oneObject;
                    JSONObject oneObject2;

                    // Each group adds one header row followed by its team rows. Example: two
                    // groups of 3 teams give indices 0 (header), 1–3, 4 (header), 5–7.
                    for (int i = 0; i < jArrayGrupos.length(); i++) {

                        Rank header = new Rank();

                        //variables de paso
                        oneObject = jArrayGrupos.getJSONObject(i);

                        //Crear Header
                        header.setHeader(oneObject.getString("grupo"));
                        // The five labels come from the group and are copied into every row of
                        // that group. A missing key throws JSONException, which leaves ranks
                        // partly filled and returns false.
                        etq1 = oneObject.getString("etiqueta-1");
                        etq2 = oneObject.getString("etiqueta-2");
                        etq3 = oneObject.getString("etiqueta-3");
                        etq4 = oneObject.getString("etiqueta-4");
                        etq5 = oneObject.getString("etiqueta-5");

                        //Agregar Header
                        ranks.add(header);
                        cnt++;
                        cnthead = cnt;

                        //Recorrer Grupos
                        JSONArray jArray2 = oneObject.getJSONArray("lista-body");

                        for (int j = 0; j < jArray2.length(); j++) {

                            //variables de paso
                            oneObject2 = jArray2.getJSONObject(j);

                            //Crear registro
                            Rank rank = new Rank();
                            dt1 = oneObject2.getString("d1");
                            dt2 = oneObject2.getString("d2");
                            dt3 = oneObject2.getString("d3");
                            dt4 = oneObject2.getString("d4");
                            dt5 = oneObject2.getString("d5");
                            nom = oneObject2.getString("nom-equipo");
                            eID = oneObject2.getInt("equipoID");
                            pos = oneObject2.getString("rank");

                            //Agregar registro
                            rank.setDt1(dt1); rank.setDt1label(etq1);
                            rank.setDt2(dt2); rank.setDt2label(etq2);
                            rank.setDt3(dt3); rank.setDt3label(etq3);
                            rank.setDt4(dt4); rank.setDt4label(etq4);
                            rank.setDt5(dt5); rank.setDt5label(etq5);
                            rank.setNom(nom);
                            rank.seteID(eID);
                            rank.setPos(pos);
                            ranks.add(rank);
                            cnt++;

                            if(oneObject2.getInt("equipoID") == FragTablaPos.this.eID) {
                                // Only the first matching row is kept, even if the team appears in
                                // more than one group.
                                if(myPos == 0) {
                                    // cnt was already incremented for this row, so cnt - 1 is its
                                    // index. Example: the second group's header is at 4 and the
                                    // team is at 6, giving myPos 6 and headPos 5.
                                    myPos = cnt - 1;
                                    headPos = cnthead;
                                }
                            }

                        }
                    }
                    // Returns true even when "grupos" is empty. onPostExecute then shows the
                    // no-data panel.
                    return true;

                }else{

                    //Error 500
                    if(status == 500){
                        err500 = true;

                        //Error 401
                    }else if(status == 401){
                       err_susp = true;
                    }
                }

            } catch (IOException | JSONException e) {
                //Error Conexión
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();

            //Datos Generales
            ListView lv = (ListView) rootView.findViewById(R.id.ranklist);
            LinearLayout susp = (LinearLayout) rootView.findViewById(R.id.susp);
            LinearLayout sincon = (LinearLayout) rootView.findViewById(R.id.sinconexion);
            LinearLayout nohaydatos = (LinearLayout) rootView.findViewById(R.id.nohaydatos);

            //Setear Mensaje de Error de Conexión
            if(err500){
                //si Status == 500 entonces error de servidor
                ((TextView) rootView.findViewById(R.id.err_conexion)).setText(getActivity().getResources().getString(R.string.err_ser));
            }else{
                //De lo contrario, error de conexión
                ((TextView) rootView.findViewById(R.id.err_conexion)).setText(getActivity().getResources().getString(R.string.err_con));
            }

            if (result) {
                //Conexión Exitosa
                if(ranks.size() == 0){
                    //No hay información Disponible
                    susp.setVisibility(View.GONE);
                    sincon.setVisibility(View.GONE);
                    nohaydatos.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }else {
                    //Hay información disponible
                    susp.setVisibility(View.GONE);
                    sincon.setVisibility(View.GONE);
                    nohaydatos.setVisibility(View.GONE);
                    RankAdapter adapter;
                    // Sport "E" uses the tocho row layout. Every other value, including "", uses
                    // the normal one.
                    if (deporte.equals("E")) {
                        //Adaptador especial para tocho
                        adapter = new RankAdapter(rootView.getContext(), R.layout.row_rank_tocho, ranks);
                    } else {
                        //Adptador de información normal
                        adapter = new RankAdapter(rootView.getContext(), R.layout.row_rank_info, ranks);
                    }
                    lv.setAdapter(adapter);
                    // headPos - 1 is the header's own index, so the user's group header scrolls to
                    // the top. With 0 the list stays at the first row.
                    if (headPos > 0) {lv.setSelection(headPos - 1);}
                }
            } else {

                //Status 401 - El usuario está suspendido
                if(err_susp){
                    sincon.setVisibility(View.GONE); susp.setVisibility(View.VISIBLE);
                    nohaydatos.setVisibility(View.GONE); lv.setVisibility(View.GONE);

                //Otro status diferente de 200 - Error por conexión
                }else {
                    sincon.setVisibility(View.VISIBLE); susp.setVisibility(View.GONE);
                    nohaydatos.setVisibility(View.GONE); lv.setVisibility(View.GONE);
                }
            }
        }
        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute, so none of the panel visibilities are changed here.
            pDialog.dismiss();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Error de Conexion", Toast.LENGTH_SHORT).show();
            }
            super.onCancelled();
        }
    }
}
