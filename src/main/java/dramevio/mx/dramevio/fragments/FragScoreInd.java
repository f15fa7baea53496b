/*
 * Shows individual player rankings grouped by category. onCreateView reads the team key and id
 * from preferences, starts ResultadosAsync with the stats URL, and posts a timer that cancels the
 * task after connTO milliseconds. The task fills scores as one flat list, with a header item for
 * each category followed by its player items, which ScoreIndAdapter renders. onPostExecute shows
 * the list or a no-data, suspended or no-connection panel; onCancelled covers the timer and
 * onDestroyView. The error flags are fields of the fragment, set in the background and read
 * afterwards.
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
import dramevio.mx.dramevio.classes.ScoreIndividual;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.listAdapters.ScoreIndAdapter;

/**
 * Fragment de resultados individuales, se subdivide de acuerdo a la categoria
 *
 */
public class FragScoreInd extends Fragment {
	
	View rootView;
	String clave;
	int eID;
	/**
	 * Each request clears this list first.
	 */
	ArrayList<ScoreIndividual> scores = new ArrayList<>();
	ResultadosAsync resultadosTask;
	/**
	 * Used both as the client's connect timeout and as the delay of the cancel timer.
	 */
	int connTO = 15000;
	/**
	 * Socket read timeout; connect plus read can reach 25000 ms, so the 15000 ms timer can cancel
	 * a response still being read.
	 */
	int resTO = 10000;
	int status = 0;
	/**
	 * Set by the task and never reset, so they decide which error panel shows.
	 */
	boolean err500 = false;
	boolean err_susp = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.lay_tab_gol, container, false);

		// obtiene las preferencias que se necesitan
		SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()); // clase que almacena las preferencias
		eID = sharedPreferences.getInt("activo", 0);
		clave = sharedPreferences.getString("clave_act", "");
		
		// URL
		resultadosTask = new ResultadosAsync();
		// op=4 selects individual scores; the key and team id go in the query string.
		String url = 
				URLProvider.providesApiBaseUrl() + 
				"stats.json.asp?op=4&tkn=" + 
				clave + 
				"&eid=" + 
				eID;

		resultadosTask.execute(url);
		Ou.t("url resultados individuales", url);
		
		// Fires once at connTO; if the task has already finished, cancel has no effect and
		// onCancelled doesn't run.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                resultadosTask.cancel(true);
            }
        }, connTO);
		
		
		// encabezado con informacion del equipo
		((TextView)rootView.findViewById(R.id.nombreEquipo)).setText(sharedPreferences.getString("nom_act", "")); // obtiene el nombre del equipo
		((TextView)rootView.findViewById(R.id.infoEquipo)).setText(sharedPreferences.getString("div_act", "")+" - "+sharedPreferences.getString("grp_act", "")); // division y grupo del equipo
		// The suspended panel starts hidden until a 401 answer shows it.
		rootView.findViewById(R.id.susp).setVisibility(View.GONE);
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The request and its dialog end with the screen, while the dialog's window is still there.
		resultadosTask.cancel(true);
		resultadosTask.pDialog.dismiss();
		super.onDestroyView();
	}
	
	public class ResultadosAsync extends AsyncTask<String, Void, Boolean> {

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(FragScoreInd.this.getActivity());
			pDialog.setMessage("Conectando...");
			// Not cancelable, so only onPostExecute or onCancelled removes it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... urls) {

			try {
				scores.clear();
				HttpResponse response = null;
				String jsonInString = "";

				// http client
				BasicHttpParams params = new BasicHttpParams(); // para timeout
				HttpConnectionParams.setConnectionTimeout(params, connTO);
				HttpConnectionParams.setSoTimeout(params, resTO);
				HttpClient httpClient = new DefaultHttpClient(params);

				// post
				HttpPost httpPost = new HttpPost(urls[0]);
				// A POST with no body; all parameters are in the URL.
				response = httpClient.execute(httpPost);

				status = response.getStatusLine().getStatusCode();

				if(status == 200){
					jsonInString = EntityUtils.toString(response.getEntity());
					JSONObject jobj = new JSONObject(jsonInString);
					// A missing "scores" array throws JSONException, giving false with no flags,
					// so the no-connection panel shows.
					JSONArray listaScores = jobj.getJSONArray("scores");
					// para debug
					Ou.t("json", jsonInString);
					
					for(int i=0; i<listaScores.length(); i++){
						
						// The category header carries only its description; its labels are copied
						// into each player item.
						ScoreIndividual cabecera = new ScoreIndividual();
						Boolean hasPc = false;
						Boolean hasVb = false;
						
						JSONObject catRatings = listaScores.getJSONObject(i);
						cabecera.setDescripcion(catRatings.getString("descripcion"));
						
						String labelJuegos = catRatings.getString("etiqueta-jj"); // jj
						String labelScore = catRatings.getString("etiqueta-score"); // etiqueta rating
						
						// The pc and vb columns are optional per category; players get those
						// values only when the category has the label.
						String labelPc = null;
						String labelVb = null;
						if (catRatings.has("etiqueta-pc")) { // pc
							hasPc = true;
							labelPc = catRatings.getString("etiqueta-pc");
						}
						
						if (catRatings.has("etiqueta-vb")) { // vb
							hasVb = true;
							labelVb = catRatings.getString("etiqueta-vb");
						}
						
						// Added before its players so the list reads category first, then its
						// rows.
						scores.add(cabecera);
						JSONArray listaJugadores = catRatings.getJSONArray("lista-body");
						
						for(int j=0; j<listaJugadores.length(); j++){
							JSONObject catJugadores = listaJugadores.getJSONObject(j);
							ScoreIndividual scoreInd = new ScoreIndividual();
							scoreInd.setLabelJuegos(labelJuegos);
							scoreInd.setLabelScore(labelScore);
							scoreInd.setNombre(catJugadores.getString("nom-jugador"));
							scoreInd.setEquipo(catJugadores.getString("nom-equipo"));
							scoreInd.seteID(catJugadores.getInt("equipoID"));
							scoreInd.setjID(catJugadores.getInt("jugadorID"));
							scoreInd.setPos(catJugadores.getString("ranking"));
							scoreInd.setJuegos(catJugadores.getString("jj"));
							scoreInd.setScore(catJugadores.getString("val-score"));
							
							if (hasPc) {
								Ou.t("has", "pc");
								scoreInd.setLabelPorcentaje(labelPc);
								// Drops the first character of the pc value, e.g. "x45" becomes
								// "45"; an empty value stays empty.
								String pc = catJugadores.getString("pc");
								scoreInd.setPorcentaje(pc.isEmpty() ? pc : pc.substring(1));
							}
							if (hasVb) {
								Ou.t("has", "vb");
								scoreInd.setLabelVecesalbat(labelVb);
								scoreInd.setVecesAlBat(catJugadores.getString("vb"));
							}
							
							scores.add(scoreInd);
						}
						
					}
					return true;
				}else if(status == 401){
					err_susp = true;
				}else if(status == 500){
					err500 = true;
				}

			} catch (IOException | JSONException e) {
				e.printStackTrace();
			} 
			return false;
		}

		@Override
		protected void onPostExecute(Boolean resultado) {
			pDialog.dismiss();
			ListView rv = (ListView) rootView.findViewById(R.id.scoreindlist);
			if(err500){
				((TextView)rootView.findViewById(R.id.err_conexion)).setText(getActivity().getResources().getString(R.string.err_ser));
			}else{
				((TextView)rootView.findViewById(R.id.err_conexion)).setText(getActivity().getResources().getString(R.string.err_con));
			}
			LinearLayout susp = (LinearLayout) rootView.findViewById(R.id.susp);
			LinearLayout noconexion = (LinearLayout) rootView.findViewById(R.id.sinconexion);
			LinearLayout nohaydatos = (LinearLayout) rootView.findViewById(R.id.nohaydatos);

			if(resultado){ // peticion exitosa
				// Each category adds a header, so the list is empty only when the "scores" array
				// is empty.
				if(scores.size() == 0){ // no hay datos
					noconexion.setVisibility(View.GONE);
					nohaydatos.setVisibility(View.VISIBLE);
					rv.setVisibility(View.GONE);
					susp.setVisibility(View.GONE);
				}else{ // hay datos
					noconexion.setVisibility(View.GONE);
					nohaydatos.setVisibility(View.GONE);
					susp.setVisibility(View.GONE);
					rv.setAdapter(new ScoreIndAdapter(rootView.getContext(), R.layout.row_score_ind, scores));
				}
			} else { // Error de conexion
				// Suspension takes precedence; otherwise the connection panel shows with the text
				// chosen above.
				if(err_susp){
					susp.setVisibility(View.VISIBLE);
					noconexion.setVisibility(View.GONE);
				}else{
					noconexion.setVisibility(View.VISIBLE);
					susp.setVisibility(View.GONE);
				}
				nohaydatos.setVisibility(View.GONE);
				rv.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Runs instead of onPostExecute when the timer fires during the request, or the screen
		 * goes away, so the dialog must be dismissed here too; the toast needs the screen.
		 */
		@Override
		protected void onCancelled(){
			pDialog.dismiss();
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "Error de Conexion", Toast.LENGTH_SHORT).show();
			}
			super.onCancelled();
		}
	}
	
}
