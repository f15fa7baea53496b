/*
 * Shows the team's balance from the server, as a summary with an optional list of detail rows.
 * onCreateView inflates the layout and starts an AsyncCxC load built from stored preferences.
 * onStart starts another load whenever the view already exists. Each load shows a blocking dialog,
 * registers itself in cargas, and requests and parses the balance in the background. It then
 * either fills the summary views or shows one panel: captain login, suspended, no data or no
 * connection. The menu toggles between summary and detail list through showlist, and the last
 * load's haydetalle and escapitan decide which toggle items appear.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Saldo;
import dramevio.mx.dramevio.classes.SaldoDetalleItem;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.listAdapters.SaldoDetalleAdapter;

/**
 * Fragment que muestra el saldo del equipo (Cuentas por Cobrar)
 * 
 */

public class FragSaldos extends Fragment{

	View rootView;
	SharedPreferences sharedPreferences;
	Boolean showlist = false; // si debe mostrar la lista o los campos
	/**
	 * Set by a successful load to whether the balance has any detail rows; only when true does the
	 * menu pick between the two toggle items.
	 */
	Boolean haydetalle = false;
	/**
	 * Becomes true after the first view creation, so onStart starts a fresh load.
	 */
	boolean created = false;
	/**
	 * Written by the background load: true only when a balance was parsed, false on every other
	 * path; when false the menu hides both toggle items.
	 */
	boolean escapitan = false;
	/**
	 * The loads still running; onStop ends them, and onStart loads again.
	 */
	ArrayList<AsyncCxC> cargas = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Without this the fragment never gets onCreateOptionsMenu or onOptionsItemSelected calls.
		setHasOptionsMenu(true);
		
		rootView = inflater.inflate(R.layout.lay_cxc, container, false);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()); // clase que almacena las preferencias
		// Missing preferences fall back to "" or 0; an empty auth token makes the task treat the
		// user as not a captain and skip the request.
		AsyncCxC asyncCxc = new AsyncCxC(sharedPreferences.getString(getString(R.string.pref_act_clave), ""),
				sharedPreferences.getInt(getString(R.string.pref_act_eid), 0),
				sharedPreferences.getString(getString(R.string.pref_act_nombre), ""),
				sharedPreferences.getString(getString(R.string.pref_act_torneo), ""),
				sharedPreferences.getString(getString(R.string.pref_act_division), ""),
				sharedPreferences.getString(getString(R.string.pref_auth_tkn), ""));
		asyncCxc.execute();
		
		created = true;
		return  rootView;
	}

	@Override
	public void onStart(){
		super.onStart();
		// Re-reads the preferences on each start, so a token or team stored since the last load is
		// used.
		if(this.created){
			AsyncCxC asyncCxc = new AsyncCxC(sharedPreferences.getString(getString(R.string.pref_act_clave), ""),
					sharedPreferences.getInt(getString(R.string.pref_act_eid), 0),
					sharedPreferences.getString(getString(R.string.pref_act_nombre), ""),
					sharedPreferences.getString(getString(R.string.pref_act_torneo), ""),
					sharedPreferences.getString(getString(R.string.pref_act_division), ""),
					sharedPreferences.getString(getString(R.string.pref_auth_tkn), ""));
			asyncCxc.execute();
		}

	}


	@Override
	public void onStop() {
		// The loads and their dialogs end with the screen, while the dialogs' windows are still there.
		for (AsyncCxC carga : cargas) {
			carga.cancel(true);
			carga.pDialog.dismiss();
		}
		// Cancelled tasks never reach onPostExecute, where a task removes itself, so the list is
		// emptied here.
		cargas.clear();
		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.saldo, menu);
		MenuItem lista = menu.findItem(R.id.cxc_a_lista);
		MenuItem regular = menu.findItem(R.id.cxc_a_regular);
		// With detail rows, only the item that leads to the other mode shows: in summary mode
		// (showlist false) "lista" shows and "regular" hides, and the reverse in list mode.
		if(haydetalle){
			regular.setVisible(this.showlist);
			lista.setVisible(!this.showlist);
		}
		
		// Runs after the detail check, so a non-captain or failed load hides both items whatever
		// haydetalle says.
		if(!escapitan){
			regular.setVisible(false);
			lista.setVisible(false);
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		ListView detalle = (ListView) rootView.findViewById(R.id.cxc_lv_detalle);
		LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.cxc_ll_bottom_info);

		// Handle item selection
		switch (item.getItemId()) {
		// Shows the detail list in place of the summary; invalidateOptionsMenu rebuilds the menu
		// so the opposite toggle appears.
		case R.id.cxc_a_lista:
			this.showlist = true;
			detalle.setVisibility(View.VISIBLE);
			parent.setVisibility(View.GONE);
			getActivity().invalidateOptionsMenu();
			return true;
		case R.id.cxc_a_regular:
			this.showlist = false;
			parent.setVisibility(View.VISIBLE);
			detalle.setVisibility(View.GONE);
			getActivity().invalidateOptionsMenu();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	
	/**
	 * Loads one balance: shows the dialog, fetches and parses in the background, then updates the
	 * views and menu on the UI thread.
	 */
	private class AsyncCxC extends AsyncTask<Void, Void, Boolean>{
		
		ProgressDialog pDialog;

		HttpsURLConnection urlConnection;
		String token;
		/**
		 * Error flags set in the background; onPostExecute reads them to choose which panel to
		 * show.
		 */
		boolean err500 = false;
		boolean err_susp = false;
		boolean err_vac = false;
		/**
		 * Starts true and turns false for an empty auth token or a server answer with code 10;
		 * false leads to the captain login panel.
		 */
		boolean capitan = true;
		
		int equipo_id; 
		String equipo_nombre;
		String torneo;
		String categoria;
		String a_tkn;
		
		/**
		 * Filled in doInBackground and read only in onPostExecute after a true result.
		 */
		Saldo saldo = new Saldo();
		
		AsyncCxC(String token, int equipo_id, String equipo_nombre, String torneo, String categoria, String a_tkn){
			this.token = token;
			this.equipo_id = equipo_id;
			this.equipo_nombre = equipo_nombre;
			this.torneo = torneo;
			this.categoria = categoria;
			this.a_tkn = a_tkn;
			
			// With no token, doInBackground skips the network and returns false, so the login
			// panel shows.
			if(a_tkn.equals("")){
				this.capitan = false;
			}
		}
		
		
		@Override
		protected void onPreExecute(){
			pDialog = new ProgressDialog(FragSaldos.this.getActivity());
			pDialog.setMessage("Conectando...");
			// The dialog blocks the screen until onPostExecute, or onStop, dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
			// Registering here lets onStop cancel this task and dismiss its dialog.
			cargas.add(this);
			// The content stays hidden until a successful result shows it again.
			rootView.findViewById(R.id.cxc_ll_content).setVisibility(View.GONE);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			ArrayList<SaldoDetalleItem> detalleItems = new ArrayList<>();
			StringBuilder responseBuilder = new StringBuilder();
			
			if(capitan){
				try {
					URL requestURL;
					// GET request with the team key and id in the query; the auth token travels in
					// the Access-Token header.
					requestURL = new URL(URLProvider.providesBaseUrl() + "cxc/saldo.asp?tkn="+this.token+"&equipo_id="+this.equipo_id);
					Ou.t("request", requestURL.toString());

					urlConnection = (HttpsURLConnection) requestURL.openConnection();
					urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					urlConnection.setRequestProperty("Access-Token", a_tkn);
					urlConnection.setRequestMethod("GET");

					urlConnection.connect();

					Ou.t("saldos response", urlConnection.getResponseCode() + " - " + urlConnection.getResponseMessage());
					
					if(urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK){
						
						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						// The body is decoded as ISO-8859-1 and its lines are joined with no
						// separator before JSON parsing.
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859-1"));
						String line;
						while ((line = reader.readLine()) != null) {
							responseBuilder.append(line);
						}
						
						String jsonString = responseBuilder.toString();
						Ou.t("response", jsonString);
						
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(jsonString);
							// An empty object sets err_vac, which shows the "no data" panel.
							if(jsonObject.length() > 0){
								// A "saldo" key marks a balance; "vencido" is read only when
								// situacion is "atraso". Any other missing key throws
								// JSONException, caught below, so the load returns false with no
								// flag set and the no-connection panel shows.
								if(jsonObject.has("saldo")){ // objeto normal
									saldo.setSaldo(jsonObject.getString("saldo"));
									saldo.setSituacion(jsonObject.getString("situacion"));
									if(saldo.getSituacion().equals("atraso")){
										saldo.setVencido(jsonObject.getString("vencido"));
									}
									saldo.setCargos(jsonObject.getString("cargos"));
									saldo.setDescuentos(jsonObject.getString("descuentos"));
									saldo.setPagos(jsonObject.getString("pagos"));
									
									JSONObject jsonObjectUltimoPago = jsonObject.getJSONObject("ultimo_pago");
									saldo.setUltimo_fecha(jsonObjectUltimoPago.getString("fecha"));
									saldo.setUltimo_monto(jsonObjectUltimoPago.getString("monto"));
									saldo.setUltimo_concepto(jsonObjectUltimoPago.getString("concepto"));
									saldo.setUltimo_referencia(jsonObjectUltimoPago.getString("referencia"));
									
									JSONArray listaDetalles = jsonObject.getJSONArray("detalle");
									SaldoDetalleItem itemDetalle;
									JSONObject detalle;
									
									for(int i=0; i<listaDetalles.length(); i++){
										itemDetalle = new SaldoDetalleItem();
										detalle = listaDetalles.getJSONObject(i);
										itemDetalle.setFecha(detalle.getString("fecha"));
										itemDetalle.setTipo(detalle.getString("tipo"));
										itemDetalle.setConcepto(detalle.getString("concepto"));
										itemDetalle.setMonto(detalle.getString("monto"));
										itemDetalle.setReferencia(detalle.getString("referencia"));
										detalleItems.add(itemDetalle);
									}
									
									saldo.setDetalleItems(detalleItems);
									// Set just before the only true return, for the menu rebuilt
									// in onPostExecute.
									escapitan = true;
									return true;
								}else{
									// Code 10 marks the user as not a captain; other codes fall
									// through to false with no flag, so the no-connection panel
									// shows.
									if(jsonObject.has("code") && jsonObject.getInt("code") == 10){
										capitan = false;
									}
								}
							}else{
								err_vac = true;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else if(urlConnection.getResponseCode() == 500){
						this.err500 = true;
					}else if(urlConnection.getResponseCode() == 401){
						this.err_susp = true;
					}
					
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
					urlConnection.disconnect();
				}
			}
			
			// Every path except a parsed balance ends here: no token, error status, bad JSON or an
			// exception.
			escapitan = false;
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result){
			// Removes itself so a later onStop doesn't try to cancel a finished task.
			cargas.remove(this);
			// Rebuilds the menu with the escapitan value this load set.
			getActivity().invalidateOptionsMenu();
			ListView listavacia = (ListView) rootView.findViewById(R.id.cxc_lv_detalle);
			// The list starts hidden on every load, with the summary shown; only the menu toggle
			// shows the list.
			listavacia.setVisibility(View.GONE);
			rootView.findViewById(R.id.cxc_ll_bottom_info).setVisibility(View.VISIBLE);
			showlist = false;
			LinearLayout susp = (LinearLayout) rootView.findViewById(R.id.susp);
			LinearLayout noconexion = (LinearLayout) rootView.findViewById(R.id.sinconexion);
			LinearLayout nohaydatos = (LinearLayout) rootView.findViewById(R.id.nohaydatos);
			LinearLayout nocapitan = (LinearLayout) rootView.findViewById(R.id.sincapitan);
			
			// Clears every error panel before filling the summary.
			if(result){
				// Suspension
				nocapitan.setVisibility(View.GONE);
				susp.setVisibility(View.GONE);
				nohaydatos.setVisibility(View.GONE);
				// No conexion
				noconexion.setVisibility(View.GONE);
				
				((TextView)rootView.findViewById(R.id.cxc_tv_equipo)).setText(equipo_nombre);
				((TextView)rootView.findViewById(R.id.cxc_tv_info_equipo)).setText(torneo+" - "+categoria);
				
				((TextView)rootView.findViewById(R.id.cxc_tv_saldo)).setText(saldo.getSaldo());
				((TextView)rootView.findViewById(R.id.cxc_tv_cargos)).setText(saldo.getCargos());
				((TextView)rootView.findViewById(R.id.cxc_tv_pagos)).setText(saldo.getPagos());
				((TextView)rootView.findViewById(R.id.cxc_tv_descuentos)).setText(saldo.getDescuentos());
				
				TextView atraso = (TextView)rootView.findViewById(R.id.cxc_tv_atraso);
				// Only the "atraso" situation shows the overdue label and amount; otherwise both
				// are hidden again, since views keep state from earlier loads.
				if(saldo.getSituacion().equals("atraso")){
					atraso.setVisibility(View.VISIBLE);
					TextView vencido = (TextView)rootView.findViewById(R.id.cxc_tv_vencido);
					vencido.setText("Saldo vencido: "+saldo.getVencido());
					vencido.setVisibility(View.VISIBLE);
				}else{
					atraso.setVisibility(View.GONE);
					rootView.findViewById(R.id.cxc_tv_vencido).setVisibility(View.GONE);
				}
				
				((TextView)rootView.findViewById(R.id.cxc_tv_fecha)).setText(saldo.getUltimo_fecha());
				((TextView)rootView.findViewById(R.id.cxc_tv_monto)).setText(saldo.getUltimo_monto());
				((TextView)rootView.findViewById(R.id.cxc_tv_concepto)).setText(saldo.getUltimo_concepto());
				((TextView)rootView.findViewById(R.id.cxc_tv_ref)).setText(saldo.getUltimo_referencia());
				

				rootView.findViewById(R.id.cxc_ll_content).setVisibility(View.VISIBLE);
				
				// The menu is rebuilt again now that haydetalle is known, so the list toggle
				// appears only when rows exist.
				haydetalle = saldo.getDetalleItems().size() > 0;
				getActivity().invalidateOptionsMenu();
				
				// The adapter is set even though the list stays hidden until the toggle is chosen.
				listavacia.setAdapter(new SaldoDetalleAdapter(getActivity(), R.layout.row_detalle_saldo, saldo.getDetalleItems()));

				// sin concepto no se muestra el detalle del ultimo pago
				if(saldo.getUltimo_concepto().length() == 0){
					rootView.findViewById(R.id.last_payment_detail).setVisibility(View.GONE);
				}else{
					rootView.findViewById(R.id.last_payment_detail).setVisibility(View.VISIBLE);
				}
			} else {
				// For a captain, one panel shows in this order: suspended first, then no data,
				// else no connection.
				rootView.findViewById(R.id.cxc_ll_content).setVisibility(View.GONE);
				
				if(!capitan){ // no es capitan
					// The button opens the captain login through the action string
					// "dramevio.mx.dramevio.LOGINCAPITAN".
					nocapitan.setVisibility(View.VISIBLE);
					Button btSoyCapitan = (Button) rootView.findViewById(R.id.saldo_btn_soycapitan);
					btSoyCapitan.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent("dramevio.mx.dramevio.LOGINCAPITAN");
							startActivity(i);
						}
					});
				}else { // si es capitan
					// Error de Conexion
					if(err500){
						((TextView)rootView.findViewById(R.id.err_conexion)).setText(getActivity().getResources().getString(R.string.err_ser));
					}else{
						((TextView)rootView.findViewById(R.id.err_conexion)).setText(getActivity().getResources().getString(R.string.err_con));
					}
					if(err_susp){
						nohaydatos.setVisibility(View.GONE);
						susp.setVisibility(View.VISIBLE);
						noconexion.setVisibility(View.GONE);
					}else if(err_vac){
						nohaydatos.setVisibility(View.VISIBLE);
						noconexion.setVisibility(View.GONE);
						susp.setVisibility(View.GONE);
					}else{
						nohaydatos.setVisibility(View.GONE);
						noconexion.setVisibility(View.VISIBLE);
						susp.setVisibility(View.GONE);
					}
				}
			}
			// Dismissed last, on every path, after the views are settled.
			pDialog.dismiss();
		}
		
	}

}
