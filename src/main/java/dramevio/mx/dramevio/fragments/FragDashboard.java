/*
 * Shows the active team's dashboard. onCreateView reads the team from shared preferences and
 * starts DashboardAsync, which parses the response into resumenes and avisos off the main thread.
 * It leaves error flags in the fragment's fields so that onPostExecute can pick a panel. A delayed
 * Handler and onDestroyView both cancel the task, and a cancelled task toasts instead of drawing.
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
import dramevio.mx.dramevio.classes.Aviso;
import dramevio.mx.dramevio.classes.Resumen;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.listAdapters.AvisosAdapter;
import dramevio.mx.dramevio.listAdapters.ResumenAdapter;

/**
 * The dashboard ("Inicio"): the active team's summary per stage and group, and the league's
 * notices. One request is fired each time the view is created; its buttons lead to the schedule,
 * results, standings and the add-team screen through MyActivity's handlers.
 */
public class FragDashboard extends Fragment {
	/**
	 * Kept so that onPostExecute, which runs after onCreateView has returned, can find the result
	 * views.
	 */
	View rootView;
	int eID;
	String clave;
	/**
	 * connTO (ms) is both the HTTP connect timeout and the delay after which the task is cancelled
	 * from the main thread; resTO is the socket read timeout.
	 */
	int connTO = 15000;
	int resTO = 10000;
	int status = 0;
	/**
	 * Set on the background thread and read by onPostExecute; both stay false on a 200 response or
	 * an exception.
	 */
	boolean err_susp = false;
	boolean err500 = false;
	ArrayList<Resumen> resumenes = new ArrayList<Resumen>();
	ArrayList<Aviso> avisos = new ArrayList<Aviso>();
	/**
	 * Kept in a field so that both the timeout runnable and onDestroyView can cancel the same
	 * task.
	 */
	DashboardAsync da;

	@Override
	public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) {
		rootView = i.inflate(R.layout.lay_dashboard, c, false);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		eID = sharedPref.getInt("activo", 0);
		clave = sharedPref.getString("clave_act", "");
		da = new DashboardAsync();
		// Example: key FUT1 and team 12 give ...stats.json.asp?op=0&tkn=FUT1&eid=12; with no team
		// active, the defaults give tkn= and eid=0.
		da.execute(URLProvider.providesApiBaseUrl() + "stats.json.asp?op=0&tkn=" + clave + "&eid=" + eID);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// If the task has already finished, cancel has no effect and onCancelled is not
				// called; otherwise it interrupts the request, and onCancelled runs instead of
				// onPostExecute.
				da.cancel(true);
			}
		}, connTO);
		((TextView) rootView.findViewById(R.id.nombreEquipo)).setText(sharedPref.getString("nom_act", ""));
		((TextView) rootView.findViewById(R.id.infoEquipo)).setText(sharedPref.getString("div_act", "") + " - " + sharedPref.getString("grp_act", ""));
		rootView.findViewById(R.id.susp).setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The request and its dialog end with the screen, while the dialog's window is still there.
		da.cancel(true);
		// pDialog is never null here, because onPreExecute ran inside execute() on the main
		// thread; dismissing an already closed dialog does nothing.
		da.pDialog.dismiss();
		super.onDestroyView();
	}

	public class DashboardAsync extends AsyncTask<String, Void, Boolean> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Conectando...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
				HttpConnectionParams.setSoTimeout(httpParameters, resTO);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpResponse response = client.execute(new HttpPost(params[0]));
				status = response.getStatusLine().getStatusCode();
				// Only a 200 is parsed. A 500 or a 401 sets its flag, and any other code returns
				// false with no flag set, which onPostExecute shows as a connection error.
				if (status == 200) {
					JSONObject reader = new JSONObject(EntityUtils.toString(response.getEntity()));
					// A missing key or a wrong type throws JSONException, caught below, so the
					// whole load fails even if some entries were already added.
					JSONArray resumen_array = reader.getJSONArray("resumen");
					for (int i = 0; i < resumen_array.length(); i++) {
						JSONObject o = resumen_array.getJSONObject(i);
						Resumen r = new Resumen();
						r.setEtapa(o.getString("etapa"));
						r.setGrupo(o.getString("grupo"));
						r.setPtsreg(o.getString("ptsreg"));
						r.setPtsadm(o.getString("ptsadm"));
						r.setPts(o.getString("pts"));
						r.setPtsTag(o.getString("ptsTag"));
						r.setRacha(o.getString("racha"));
						r.setColorRacha(o.getString("colorRacha"));
						r.setFlagEmp(o.getInt("flagEmp"));
						r.setFlagAdm(o.getInt("flagAdm"));
						r.setJj(o.getString("jj"));
						r.setJg(o.getString("jg"));
						r.setJe(o.getString("je"));
						r.setEg(o.getString("eg"));
						r.setEp(o.getString("ep"));
						r.setJp(o.getString("jp"));
						r.setAf(o.getString("af"));
						r.setAc(o.getString("ac"));
						r.setAfTag(o.getString("afTag"));
						r.setAcTag(o.getString("acTag"));
						resumenes.add(r);
					}
					JSONArray avisos_array = reader.getJSONArray("avisos");
					for (int i = 0; i < avisos_array.length(); i++) {
						JSONObject o = avisos_array.getJSONObject(i);
						Aviso a = new Aviso();
						a.setResumen(o.getString("resumen"));
						a.setPosted(o.getString("posted"));
						a.setPrioridad(o.getInt("prioridad"));
						avisos.add(a);
					}
					// True even when both arrays are empty; onPostExecute turns that case into the
					// no-data panel.
					return true;
				} else if (status == 500) {
					err500 = true;
				} else if (status == 401) {
					err_susp = true;
				}
			} catch (IOException | JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			ListView resumenList = (ListView) rootView.findViewById(R.id.resumenlistview);
			ListView avisosList = (ListView) rootView.findViewById(R.id.avisoslistview);
			((TextView) rootView.findViewById(R.id.err_conexion)).setText(getActivity().getResources().getString(err500 ? R.string.err_ser : R.string.err_con));
			LinearLayout sin_con = (LinearLayout) rootView.findViewById(R.id.sinconexion);
			LinearLayout sin_res = (LinearLayout) rootView.findViewById(R.id.nohaydatos);
			LinearLayout sin_serv = (LinearLayout) rootView.findViewById(R.id.susp);
			// Example: a 401 shows only the suspended panel; a 200 with no entries shows only the
			// no-data panel; a 200 with notices but no summaries shows just the notices list.
			boolean vacio = resumenes.isEmpty() && avisos.isEmpty();
			sin_serv.setVisibility(!result && err_susp ? View.VISIBLE : View.GONE);
			sin_con.setVisibility(!result && !err_susp ? View.VISIBLE : View.GONE);
			sin_res.setVisibility(result && vacio ? View.VISIBLE : View.GONE);
			resumenList.setVisibility(result && !resumenes.isEmpty() ? View.VISIBLE : View.GONE);
			avisosList.setVisibility(result && !avisos.isEmpty() ? View.VISIBLE : View.GONE);
			if (result) {
				resumenList.setAdapter(new ResumenAdapter(getActivity(), R.layout.row_resumen, resumenes));
				avisosList.setAdapter(new AvisosAdapter(getActivity(), R.layout.row_aviso, avisos));
			}
		}

		@Override
		protected void onCancelled() {
			pDialog.dismiss();
			// Cancellation can come from onDestroyView, after which the fragment may be detached
			// and getActivity() returns null.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "Error de Conexion", Toast.LENGTH_SHORT).show();
			}
			super.onCancelled();
		}
	}
}
