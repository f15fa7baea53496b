/*
 * Lists the active team's match results. onCreateView reads the team id, token and sport from
 * default shared preferences, starts ResultadosAsync against the stats endpoint with op=2, and
 * arms a Handler timer that cancels the task after connTO milliseconds. The task shows a progress
 * dialog, posts the request with Apache HttpClient on a background thread and parses the
 * resultados array into the fragment's resultados list. onPostExecute then shows the suspended,
 * no-connection or no-data panel or sets a row adapter on the list view; after a cancel,
 * onCancelled runs in its place. onDestroyView cancels the task and closes its dialog.
 */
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Resultado;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.listAdapters.ResultadosAdapter;

public class FragResultados extends Fragment {

    int eID;
    String clave, deporte;
    View rootView;
    /**
     * Milliseconds; used both as the HttpClient connect timeout and as the delay of the cancel
     * timer, so the whole task, not just the connect, gets 15 s.
     */
    int connTO = 15000;
    /**
     * Socket read timeout in milliseconds while waiting for response data.
     */
    int resTO = 10000;
    ArrayList<Resultado> resultados = new ArrayList<>();
    ResultadosAsync task;
    /**
     * Last HTTP status, 0 until a response arrives; 500 and 401 set the flags below, which
     * onPostExecute reads.
     */
    int status = 0;
    boolean err500 = false, err_susp = false;

    public FragResultados() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lay_resultados, container, false);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Preference keys come from string resources here, while the team name and division below
        // use literal keys.
        eID= sp.getInt(getString(R.string.pref_act_eid),0);
        clave = sp.getString(getString(R.string.pref_act_clave),"");
        deporte = sp.getString(getString(R.string.pref_act_deporte),"");

        task = new ResultadosAsync();
        task.execute(URLProvider.providesApiBaseUrl() + "stats.json.asp?op=2&tkn=" + clave + "&eid=" + eID);
        // the token is left out of the logged request
        Ou.t("request", URLProvider.providesApiBaseUrl()  + "stats.json.asp?op=2&tkn=***&eid=" + eID);

        // Example: a request still running 15000 ms after the view is created is cancelled, so
        // onCancelled shows a toast instead of filling the list. If the task has already finished,
        // cancel has no effect. The Handler is bound to the calling thread's looper, here the main
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.cancel(true);
            }
        }
                , connTO);

        ((TextView) rootView.findViewById(R.id.nombreEquipo)).setText(sp.getString("nom_act",""));
        ((TextView) rootView.findViewById(R.id.infoEquipo)).setText(sp.getString("div_act","")+" - "+sp.getString("grp_act",""));

        rootView.findViewById(R.id.susp).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The request and its dialog end with the screen, while the dialog's window is still there.
        task.cancel(true);
        task.pDialog.dismiss();
        super.onDestroyView();
    }

    public class ResultadosAsync extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                // Emptied before the request, so results from an earlier load are not kept.
                resultados.clear();
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connTO);
                HttpConnectionParams.setSoTimeout(httpParams, resTO);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpResponse response ;

                // A POST with no body; token and team id travel in the query string.
                HttpPost post = new HttpPost(urls[0]);

                response = client.execute(post);
                status = response.getStatusLine().getStatusCode();

                // Only a 200 is parsed; 500 sets err500, 401 sets err_susp, and any other status
                // returns false with neither flag set.
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    JSONObject myWSObject = new JSONObject(data);
                    // Each key read below must be present with the right type, or JSONException
                    // fails the whole load; only the set fields are optional.
                    JSONArray myAry = myWSObject.getJSONArray("resultados");

                    for (int i = 0; i < myAry.length(); i++) {
                        Resultado current_result = new Resultado();
                        JSONObject jsonObject = myAry.getJSONObject(i);
                        current_result.setFecha(jsonObject.getString("fecha"));
                        current_result.setHora(jsonObject.getString("hora"));
                        current_result.setEquipovs(jsonObject.getString("equipovs"));
                        current_result.setEquipovsID(jsonObject.getInt("equipovsID"));
                        current_result.setJornada(jsonObject.getString("jornada"));
                        current_result.setEstatus(jsonObject.getString("estatus"));
                        current_result.setPuntos(jsonObject.getInt("puntos"));
                        current_result.setPuntosvs(jsonObject.getInt("puntosvs"));
                        current_result.setPdesempate(jsonObject.getInt("pdesempate"));
                        current_result.setPdesempatevs(jsonObject.getInt("pdesempatevs"));
                        current_result.setEstatuscve(jsonObject.getInt("codigost"));
                        current_result.setIdavuelta(jsonObject.getInt("tipo2leg"));

                        // Set scores are read only when sets_count exists, taking exactly that
                        // many strings from sets_data. Example: sets_count 3 reads indexes 0 to 2,
                        // and a sets_data with only two entries makes get throw JSONException,
                        // failing the load.
                        if (jsonObject.has("sets_count")) {
                            current_result.setSetCount(jsonObject.getInt("sets_count"));
                            JSONArray myAry2 = jsonObject.getJSONArray("sets_data");
                            ArrayList<String> myArrayList = new ArrayList<>();
                            for (int j=0;j<current_result.getSetCount();j++){
                                myArrayList.add(j,(String) myAry2.get(j));
                            }
                            current_result.setSetScore(myArrayList);
                        }
                        resultados.add(current_result);
                    }
                    return true;
                } else {
                    if (status == 500) {
                        err500 = true;
                    } else if (status == 401) {
                        err_susp = true;
                    }
                }
            } catch (IOException | JSONException e) {
                // Errors are only logged; the task returns false, and the no-connection panel
                // shows unless a flag was set.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            ListView listaResultados = (ListView) rootView.findViewById(R.id.resultadoslistview);
            // The error text is chosen on every outcome: err_ser after a 500, err_con otherwise.
            if (err500) {
                TextView miError = rootView.findViewById(R.id.err_conexion);
                miError.setText(getActivity().getResources().getString(R.string.err_ser));
            } else {
                TextView miError = rootView.findViewById(R.id.err_conexion);
                miError.setText(getActivity().getResources().getString(R.string.err_con));
            }
            LinearLayout lstSusp = (LinearLayout) rootView.findViewById(R.id.susp);
            LinearLayout lstSinConexion = (LinearLayout) rootView.findViewById(R.id.sinconexion);
            LinearLayout lstNoHayDatos = (LinearLayout) rootView.findViewById(R.id.nohaydatos);

            if (result) {
                // A 200 response with an empty resultados array is not an error and shows the
                // no-data panel.
                if (resultados.size() == 0) {
                    //SIN RESULTADOS QUE MOSTRAR PERO SIN ERROR
                    lstSusp.setVisibility(View.GONE);
                    lstSinConexion.setVisibility(View.GONE);
                    lstNoHayDatos.setVisibility(View.VISIBLE);
                    listaResultados.setVisibility(View.GONE);
                } else {
                    //TODO OK - MOSTRAR RESULTADOS
                    lstSusp.setVisibility(View.GONE);
                    lstSinConexion.setVisibility(View.GONE);
                    lstNoHayDatos.setVisibility(View.GONE);
                    // deporte equal to "C" selects the row_res_volley layout and any other value
                    // row_res_simple; both use the same adapter class.
                    listaResultados.setAdapter(deporte.equals("C") ?
                            new ResultadosAdapter(rootView.getContext(), R.layout.row_res_volley, resultados) :
                            new ResultadosAdapter(rootView.getContext(), R.layout.row_res_simple, resultados));
                }
            } else {
                //ERROR DE CONEXION
                if (err_susp) {
                    // A 401 shows the suspended panel and every other failure shows the
                    // no-connection panel; the list is hidden either way.
                    lstSusp.setVisibility(View.VISIBLE);
                    lstSinConexion.setVisibility(View.GONE);
                    lstNoHayDatos.setVisibility(View.GONE);
                    listaResultados.setVisibility(View.GONE);
                } else {
                    lstSinConexion.setVisibility(View.VISIBLE);
                    lstSusp.setVisibility(View.GONE);
                    lstNoHayDatos.setVisibility(View.GONE);
                    listaResultados.setVisibility(View.GONE);
                }
            }
        }

        /**
         * After the timer cancels the task, or the screen goes away, this runs instead of
         * onPostExecute. The views keep their inflated state and only a toast is shown, while the
         * screen is still there.
         */
        @Override
        protected void onCancelled() {
            pDialog.dismiss();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Error de Conexion", Toast.LENGTH_SHORT).show();
            }
            super.onCancelled();
        }
    }


}
