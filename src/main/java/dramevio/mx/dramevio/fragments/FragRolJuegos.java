/*
 * Loads the active team's game schedule from the stats API and shows it as a list, or as one of
 * three notice panels. onCreateView reads the team id and key from the default shared preferences
 * and starts RolJuegosAsync with the request URL. It also posts a cancel of that task for connTO
 * milliseconds later. The task fills the fragment's resultados list and sets status, err500 and
 * err_susp off the UI thread, and onPostExecute reads them on the UI thread to choose what to
 * show. onDestroyView cancels the task and dismisses its dialog, so it depends on onCreateView
 * having created rja.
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
import dramevio.mx.dramevio.classes.RolJuego;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.listAdapters.RolJuegosAdapter;

public class FragRolJuegos extends Fragment{

	View rootView;
	int eID;
	String clave;
	/**
	 * connTO (15000 ms) is both the HTTP connection timeout and the delay before the task is
	 * cancelled outright; resTO is the socket read timeout.
	 */
	int connTO = 15000;
	int resTO = 10000;
	/**
	 * Only doInBackground writes these: err500 on HTTP 500 and err_susp on 401; nothing here
	 * resets them to false.
	 */
	int status = 0;
	boolean err_susp = false;
	boolean err500 = false;
	
	/**
	 * Each instance has its own list. The background task clears it before the fetch, and the
	 * adapter is given this same list.
	 */
	ArrayList<RolJuego> resultados = new ArrayList<RolJuego>();
	RolJuegosAsync rja;
	
    @Override
	public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b){
        rootView = i.inflate(R.layout.lay_rol_juegos, c, false);
        
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// Falls back to 0 and "" when no active team has been stored.
		eID = sharedPref.getInt("activo", 0);
		clave = sharedPref.getString("clave_act", "");
		
		rja = new RolJuegosAsync();
		// Every parameter goes in the query string: op=1, the stored key as tkn and the team id as
		// eid.
		rja.execute(URLProvider.providesApiBaseUrl()+"stats.json.asp?op=1&tkn="+ clave+"&eid="+eID);
		Handler handler = new Handler();
		// Whatever happens, the whole request gets connTO milliseconds: if the task has already
		// finished, the cancel does nothing; otherwise onCancelled runs instead of onPostExecute,
		// so no panel is shown, only a toast.
		handler.postDelayed(new Runnable() {

		   public void run() {
			   rja.cancel(true);
		    }
		}, connTO);
		
		((TextView)rootView.findViewById(R.id.nombreEquipo)).setText(sharedPref.getString("nom_act", ""));
    	((TextView)rootView.findViewById(R.id.infoEquipo)).setText(sharedPref.getString("div_act", "")+" - "+sharedPref.getString("grp_act", ""));
    	// The suspension panel stays hidden until an answer with status 401.
    	rootView.findViewById(R.id.susp).setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The request and its dialog end with the screen, while the dialog's window is still there.
		rja.cancel(true);
		rja.pDialog.dismiss();
		super.onDestroyView();
	}

    public class RolJuegosAsync extends AsyncTask<String, Void, Boolean> {
    	 
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled by the user; onPostExecute, onCancelled or
			// onDestroyView dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Conectando...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Clearing first keeps a rerun from appending to games already in the list.
				resultados.clear();
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
				HttpConnectionParams.setSoTimeout(httpParameters, resTO);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(params[0]);
				
				HttpResponse response = client.execute(post);

				status = response.getStatusLine().getStatusCode();
				if (status == 200) {
					String resp_body = EntityUtils
							.toString(response.getEntity());

					JSONObject reader = new JSONObject(resp_body);

					// A missing "lista-juegos-body" key throws JSONException, so the task returns
					// false and the connection panel is shown.
					JSONArray juegos_array = reader
							.getJSONArray("lista-juegos-body");
					
					
					for (int i = 0; i < juegos_array.length(); i++) {
						RolJuego juego_info = new RolJuego();
	
						JSONObject resultado_ind = juegos_array.getJSONObject(i);
						juego_info.setFecha(resultado_ind.getString("fecha"));
						juego_info.setHora(resultado_ind.getString("hora"));
						juego_info.setCancha(resultado_ind.getString("cancha"));
						juego_info.setEquipovs(resultado_ind.getString("equipovs"));
						juego_info.setJornada(resultado_ind.getString("jornada"));
						juego_info.setEstatus(resultado_ind.getString("estatus"));
						// If any field is missing, the whole parse aborts with false, even though
						// the games added before it stay in resultados.
						juego_info.setIdEquipoVs(resultado_ind.getInt("equipovsID"));
						juego_info.setIdaVuelta(resultado_ind.getInt("tipo2leg"));
						juego_info.setNumStatus(resultado_ind.getInt("codigost"));
						
						resultados.add(juego_info);
	
					}
					return true;

				} else {
					// Any other non-200 status leaves both flags false, which leads to the generic
					// connection panel.
					if(status == 500){
						err500 = true;
					}else if(status == 401){
						err_susp = true;
					}
					return false;
				}

			} catch (IOException | JSONException e) {
				e.printStackTrace();
				return false;
			}

		}
		 
		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			
			ListView list = (ListView)rootView.findViewById(R.id.roljuegoslistview);

			// The error text is set on every result, because it is only seen when the sinconexion
			// panel is visible.
			if(err500){
				((TextView)rootView.findViewById(R.id.err_conexion)).setText(getActivity().getResources().getString(R.string.err_ser));
			}else{
				((TextView)rootView.findViewById(R.id.err_conexion)).setText(getActivity().getResources().getString(R.string.err_con));
			}
			LinearLayout sin_con = (LinearLayout)rootView.findViewById(R.id.sinconexion);
			LinearLayout sin_res = (LinearLayout)rootView.findViewById(R.id.nohaydatos);
			LinearLayout sin_serv = (LinearLayout)rootView.findViewById(R.id.susp);
			
			// The outcomes are: 200 with an empty array shows nohaydatos, 200 with 3 games shows
			// the list, 401 shows susp, and 500, any other status, an IO error or a JSON error
			// shows sinconexion.
			if(result == true){
				
				if(resultados.size() == 0){
					sin_serv.setVisibility(View.GONE);
					sin_con.setVisibility(View.GONE);
					sin_res.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				}else{
					sin_serv.setVisibility(View.GONE);
					sin_con.setVisibility(View.GONE);
					sin_res.setVisibility(View.GONE);
					list.setAdapter(new RolJuegosAdapter(getActivity(),R.layout.row_rol_juegos,resultados));
					list.setVisibility(View.VISIBLE);
				}
			}else{
				if(err_susp){
					sin_serv.setVisibility(View.VISIBLE);
					sin_con.setVisibility(View.GONE);
					sin_res.setVisibility(View.GONE);
					list.setVisibility(View.GONE);
				}else{
					sin_serv.setVisibility(View.GONE);
					sin_con.setVisibility(View.VISIBLE);
					sin_res.setVisibility(View.GONE);
					list.setVisibility(View.GONE);
				}

			}
		}
		 
		@Override
		protected void onCancelled() {
			// Reached when the timed cancel or onDestroyView stops the task before it finishes.
			// The toast is skipped once the fragment is detached.
			pDialog.dismiss();
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "Error de Conexion",
						Toast.LENGTH_SHORT).show();
			}
			super.onCancelled();
		}
	}
}
