/*
 * Loads the active team's roster over HTTPS and shows active and inactive players in a tabbed
 * pager, plus an add button whose action depends on whether the server reports the user as
 * captain. onCreateView only inflates the layout and reads the team key and id from the default
 * shared preferences. onStart calls init, which reads the auth token, resets the error flags and
 * runs a new RosterAsync; onStop cancels that task, so the roster reloads each time the screen
 * comes back. The task parses into its own two lists and sets the fragment's is_capitan, err500
 * and err_susp, which onPostExecute reads on the UI thread to pick the visible panel and set up
 * the button.
 */
package dramevio.mx.dramevio.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Jugador;
import dramevio.mx.dramevio.extras.DialogAlerta;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.listadapters.RosterViewPagerAdapter;

public class FragRoster extends Fragment{
	
	View rootView;
	
	/**
	 * These three are saved from onCreateView but nothing else in this class reads them.
	 */
	LayoutInflater mInflater;
	ViewGroup mContainer;
	Bundle mSavedState;
	
	SharedPreferences sharedPreferences;
	
	String clave;
	int eID;
	boolean err500 = false;
	boolean err_susp = false;
	/**
	 * Set only when a response parses; init does not reset it.
	 */
	boolean is_capitan = false;
	RosterAsync ra;
	
	/**
	 * Read from the preference whose key is the pref_auth_tkn string resource, with "" when it is
	 * absent.
	 */
	String auth_tkn;

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mSavedState){
		this.mInflater = mInflater;
		this.mContainer = mContainer;
		this.mSavedState = mSavedState;
		
		rootView = mInflater.inflate(R.layout.lay_roster, mContainer, false);
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		eID = sharedPreferences.getInt("activo", 0);
		clave = sharedPreferences.getString("clave_act", "");

		return rootView;
	}
	
	/**
	 * Opens the same JUGADOREDIT action that the captain's add button starts.
	 */
	private void agregaJugador() {
		Intent jugadoredit = new Intent(
				"dramevio.mx.dramevio.JUGADOREDIT");
		startActivity(jugadoredit);
	}
	
	private void init(){
		Ou.t("init", "here");
		// The token is read again on each load, so a token saved while the screen was stopped is
		// used on the next onStart.
		auth_tkn = sharedPreferences.getString(getResources().getString(R.string.pref_auth_tkn), "");
		// each load shows the errors of its own answer
		err500 = false;
		err_susp = false;
		ra = new RosterAsync();
		// The arguments are in a fixed order: args[0] is the key for the URL, args[1] the team id
		// as text for the body, and args[2] the token for the Access-Token header.
		ra.execute(clave,eID+"",auth_tkn);
		((TextView) rootView.findViewById(R.id.nombreEquipo))
        .setText(sharedPreferences.getString("nom_act", ""));
		((TextView) rootView.findViewById(R.id.infoEquipo))
        .setText(sharedPreferences.getString("div_act", "") + " - "
                + sharedPreferences.getString("grp_act", ""));
		// The suspension panel stays hidden until a load gets a 401.
		rootView.findViewById(R.id.susp).setVisibility(View.GONE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// An AsyncTask can run only once, which is why init builds a new RosterAsync on every
		// start.
		init();
	}

	@Override
	public void onStop() {
		// The load and its dialog end with the screen, while the dialog's window is still there;
		// onStart loads again.
		ra.cancel(true);
		ra.pDialog.dismiss();
		super.onStop();
	}
	
    public class RosterAsync extends AsyncTask<String, Void, Boolean> {
	 	
    	HttpsURLConnection urlConnection;
    	ProgressDialog pDialog;
    	/**
    	 * Each task has fresh lists, so a reload starts empty instead of adding players to the
    	 * previous roster.
    	 */
    	ArrayList<Jugador> activostemp = new ArrayList<Jugador>();
	    ArrayList<Jugador> inactivostemp = new ArrayList<Jugador>();

    	@Override
	    protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity());
	        pDialog.setMessage("Conectando...");
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }
		 
		@Override
		protected Boolean doInBackground(String... args) {
	        StringBuilder result = new StringBuilder();
	        try {
		        // The key goes in the query string, while the team id travels in the form-encoded
		        // POST body written below.
		        URL url = new URL(URLProvider.providesBaseUrl() + "roster/roster_list.asp?tkn="+args[0]);
		        Ou.t("request roster", URLProvider.providesBaseUrl() + "roster/roster_list.asp?tkn="+args[0]);
		        
		        urlConnection = (HttpsURLConnection) url.openConnection();
		        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		        urlConnection.setRequestProperty("Access-Token", args[2]);
		        urlConnection.setRequestMethod("POST");
		        Ou.t("request method", "POST");
		        
		        // The body must be written before the response is read. Getting the output stream
		        // already opens the connection, so the later connect() has nothing left to do.
		        OutputStream os = urlConnection.getOutputStream();
	            os.write(("equipo_id="+args[1]).getBytes("UTF-8"));
	            os.close();
	            Ou.t("output stream", "equipo_id="+args[1]);
		        
				urlConnection.connect();
				if(urlConnection.getResponseCode()==200){
					BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // The response is decoded as ISO-8859-1, and its lines are joined without
                    // separators, which does not change the meaning of the JSON.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"ISO8859-1"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    String r = result.toString();
                    Ou.t("response", r);
                    try {
                        JSONObject jsonobj = new JSONObject(r);
                        // An empty object {} skips parsing and falls through to false, so it shows
                        // the connection panel rather than the no-data one.
                        if(jsonobj.length() > 0){
                        	// Captain only when the value is exactly 1; a missing is_capitan
                        	// throws JSONException, and the load counts as failed.
                        	is_capitan = jsonobj.getInt("is_capitan") == 1;
                        	JSONObject jugadores = jsonobj.getJSONObject("jugadores");
                        	// "activos" is required, while "inactivos" is read only when present;
                        	// each player needs nombre.first/last and the three status integers.
                        	JSONArray activos = jugadores.getJSONArray("activos");
                        	for(int i = 0; i < activos.length(); i++){
                        		JSONObject ind = activos.getJSONObject(i);
                        		Jugador act = new Jugador();
                        		act.setjID(ind.getInt("jugador_id"));
                        		act.setNombre(ind.getJSONObject("nombre").getString("first"));
                        		act.setApellido(ind.getJSONObject("nombre").getString("last"));
                        		act.setFecha_nac(ind.getString("fecha_nacimiento"));
                        		act.setNumero(ind.getString("jersey"));
                        		act.setPosicion(ind.getString("posicion"));
                        		act.setStatus_auth_new(ind.getJSONObject("status").getInt("auth_new"));
                        		act.setStatus_auth_inactivate(ind.getJSONObject("status").getInt("auth_inactivate"));
                        		act.setStatus_auth_reactivate(ind.getJSONObject("status").getInt("auth_reactivate"));
                        		activostemp.add(act);
                        	}
                        	if(jugadores.has("inactivos")){
                        		Ou.t("hasinactivos", "si");
                        		JSONArray inactivos = jugadores.getJSONArray("inactivos");
                        		for(int i = 0; i < inactivos.length(); i++){
                            		JSONObject ind = inactivos.getJSONObject(i);
                            		Jugador inact = new Jugador();
                            		inact.setjID(ind.getInt("jugador_id"));
                            		inact.setNombre(ind.getJSONObject("nombre").getString("first"));
                            		inact.setApellido(ind.getJSONObject("nombre").getString("last"));
                            		inact.setFecha_nac(ind.getString("fecha_nacimiento"));
                            		inact.setNumero(ind.getString("jersey"));
                            		inact.setPosicion(ind.getString("posicion"));
                            		inact.setStatus_auth_new(ind.getJSONObject("status").getInt("auth_new"));
                            		inact.setStatus_auth_inactivate(ind.getJSONObject("status").getInt("auth_inactivate"));
                            		inact.setStatus_auth_reactivate(ind.getJSONObject("status").getInt("auth_reactivate"));
                            		inactivostemp.add(inact);
                            	}
                        	}
                        	return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}else{
					// Status 500 sets err500 and 401 sets err_susp; any other status sets neither.
					if(urlConnection.getResponseCode() == 500){
						Ou.t("code", urlConnection.getResponseCode()+"");
						err500 = true;
					}else{
						if(urlConnection.getResponseCode() == 401){
							Ou.t("code", urlConnection.getResponseCode()+"");
							err_susp = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		 
		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			final LinearLayout sin_serv = (LinearLayout)rootView.findViewById(R.id.susp);
			LinearLayout sin_con = (LinearLayout)rootView.findViewById(R.id.sinconexion);
			LinearLayout sin_res = (LinearLayout)rootView.findViewById(R.id.nohaydatos);
			LinearLayout tabs = (LinearLayout)rootView.findViewById(R.id.roster_ll_tabs);
			
			// Every panel is hidden first, so each branch below only has to show its own.
			sin_serv.setVisibility(View.GONE);
			sin_con.setVisibility(View.GONE);
			sin_res.setVisibility(View.GONE);
			tabs.setVisibility(View.GONE);
			
			// The error text is set on every result; it is seen only when sinconexion is visible.
			if(err500){
				((TextView)rootView.findViewById(R.id.err_conexion))
				.setText(getActivity().getResources().getString(R.string.err_ser));
			}else{
				((TextView)rootView.findViewById(R.id.err_conexion))
				.setText(getActivity().getResources().getString(R.string.err_con));
			}
			final ImageView edit_ros = (ImageView)rootView.findViewById(R.id.roster_btn_add);
			if(result){
				edit_ros.setVisibility(View.VISIBLE);
				// For example, 0 active and 0 inactive players shows nohaydatos, while 5 active
				// and 0 inactive shows the pager with its tab strip hidden.
				if(activostemp.size() == 0 && inactivostemp.size() == 0){
		    		sin_serv.setVisibility(View.GONE);
		    		sin_con.setVisibility(View.GONE);
		    		sin_res.setVisibility(View.VISIBLE);
		    		tabs.setVisibility(View.GONE);
		    		Ou.t("emp","ty");
		    	}else{
		    		sin_serv.setVisibility(View.GONE);
		    		sin_con.setVisibility(View.GONE);
		    		sin_res.setVisibility(View.GONE);
		    		tabs.setVisibility(View.VISIBLE);
		    		
		    		TabLayout tabLayout = (TabLayout)rootView.findViewById(R.id.roster_tabs);
			    	if(inactivostemp.size() == 0){
			    		Ou.t("tabs", "gone");
			    		tabLayout.setVisibility(View.GONE);
			    	}else{
			    		tabLayout.setVisibility(View.VISIBLE);
			    	}
		    		ViewPager viewpager = (ViewPager)rootView.findViewById(R.id.roster_viewpager);
		    		Ou.t("view ", "here");
		    		
		    		// The pager gets both task lists and the captain flag, so whatever the adapter
		    		// shows comes from this single load.
		    		viewpager.setAdapter(new RosterViewPagerAdapter(getActivity(), activostemp, inactivostemp, is_capitan));
		    		
		    		Ou.t("view","2");
			    	
		    		tabLayout.setupWithViewPager(viewpager);
		    	}
				// The click listener is replaced on each successful load, so it follows the latest
				// is_capitan. A captain goes straight to JUGADOREDIT; anyone else gets an alert
				// whose passed listener opens the LOGINCAPITAN action.
				if(is_capitan){
					Ou.t("cambia", "onclick edit");
					edit_ros.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
					    	Intent jugadoredit = new Intent(
									"dramevio.mx.dramevio.JUGADOREDIT");
							startActivity(jugadoredit);
						}
					});
				}else{
					Ou.t("cambia", "onclick dialog");
					edit_ros.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							DialogAlerta da = new DialogAlerta();
							da.aceptarCancelarDialog(getActivity(), 
									"Esta opci\u00f3n es s\u00f3lo para capitanes/entrenadores.", 
									"Soy capit\u00e1n/entrenador", 
									"Cancelar", new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent datos = new Intent(
													"dramevio.mx.dramevio.LOGINCAPITAN");
											startActivity(datos);
										}
									});
						}
					});
				}
			}else{
				Ou.t("here", "here");
				// On failure the add button is hidden along with the roster views.
				edit_ros.setVisibility(View.GONE);
				tabs.setVisibility(View.GONE);
				sin_res.setVisibility(View.GONE);
				
				// A 401 shows the suspension panel; 500 and every other failure show sinconexion
				// with the text chosen above.
				if(err_susp){
					sin_con.setVisibility(View.GONE);
					sin_serv.setVisibility(View.VISIBLE);
				}else{
					sin_con.setVisibility(View.VISIBLE);
					sin_serv.setVisibility(View.GONE);
				}
				
			}
		}
		 
		@Override
		protected void onCancelled() {
			// Reached when onStop cancels a load that is still running. The toast is skipped when
			// the fragment is no longer attached.
			pDialog.dismiss();
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "Error",
						Toast.LENGTH_SHORT).show();
			}
			super.onCancelled();
		}
	}
}
