/*
 * Loads the sketch (croquis) list for the saved activation key from the API and lets the user go
 * from groups to a group's items to one sketch's detail. onCreate reads the key and the dts path
 * segment from default shared preferences and starts CroquisAsync. Its background step fills
 * croquises with one list per non-empty group. Its UI step shows a no-data panel, a single group's
 * items, or a list of groups. setGrupo and verCroquis go one level down, onBackPressed rebuilds
 * the list from croquises, and the map menu item opens a map activity for the active sketch.
 */
package dramevio.mx.dramevio.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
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
import dramevio.mx.dramevio.classes.GrupoCroquis;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.listAdapters.CroquisAdapter;
import dramevio.mx.dramevio.listAdapters.CroquisGruposAdapter;

public class Croquis extends AppCompatActivity {

	String dts;
	int status;
	/**
	 * Outer list has one entry per response group and each inner list holds that group's sketches;
	 * empty groups are never added, so get(0) on any inner list is valid.
	 */
	ArrayList<ArrayList<dramevio.mx.dramevio.classes.Croquis>>  croquises;
	/**
	 * Last sketch opened by verCroquis; the map menu action reads its fields.
	 */
	dramevio.mx.dramevio.classes.Croquis activo;
	/**
	 * True while the detail view is shown; onBackPressed uses it to choose between returning to
	 * the list and finishing the activity.
	 */
	boolean enUnCroquis=false;
	/**
	 * Both timeouts are in milliseconds: 10 s to connect, then 5 s of socket inactivity while
	 * reading.
	 */
	int connTO = 10000;
	int resTO = 5000;
	/**
	 * Set only on an HTTP 500 and never cleared; onPostExecute uses it to pick the server-error
	 * text over the connection-error text.
	 */
	boolean err500=false;
	/**
	 * Assigned in onCreateOptionsMenu; verCroquis and onBackPressed toggle its visibility.
	 */
	MenuItem linkGoogleMaps;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_croquis);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Sent as the tkn query parameter; an empty string is used when nothing was saved.
		String clave_act = sPref.getString("clave_act", "");
		// Path segment placed between the image base URL and "/General/" when building thumbnail
		// URLs.
		dts = sPref.getString("dts", "");
		croquises=new ArrayList<>();

		new CroquisAsync(this).execute(URLProvider.providesApiBaseUrl() + "get.json.asp?tr=7&tkn=" + clave_act);
	}

	/**
	 * pos is a row of the group list, which is built in croquises order, so tapping the third
	 * group row gives pos 2 and shows croquises.get(2).
	 */
	private void setGrupo(int pos){
		final ListView listView = (ListView) findViewById(R.id.lvCroquis);
		final LinearLayout head = (LinearLayout) findViewById(R.id.head_croquis);
		final TextView grupo = (TextView) findViewById(R.id.nombreCroquis);
		// Every item in a group carries the same group name, so the first item supplies the
		// header.
		grupo.setText(croquises.get(pos).get(0).getGrupo());
		head.setVisibility(View.VISIBLE);

		listView.setAdapter(new CroquisAdapter(getApplicationContext(), R.layout.row_croquis, croquises.get(pos)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adp, View v, int pos2,
					long arg3) {
				// pos from the enclosing call picks the group and pos2 picks the sketch within it.
				verCroquis((croquises.get(pos).get(pos2)));
			}
		});	
	}
	
	/**
	 * Swaps the list for the scrolling detail view, fills it from croq and records croq as activo
	 * for the map action.
	 */
	private void verCroquis(dramevio.mx.dramevio.classes.Croquis croq){
		enUnCroquis=true;
		activo=croq;
		
		final ListView listView=(ListView) findViewById(R.id.lvCroquis);
		final ScrollView contenedorCroquis=(ScrollView) findViewById(R.id.cnt_croquis);
		
		listView.setVisibility(View.GONE);
		contenedorCroquis.setVisibility(View.VISIBLE);
		
		// The map action is offered only when the coordinates string is non-empty.
		if(!croq.getCoordenadas().isEmpty()){
			linkGoogleMaps.setVisible(true);
		}
		
		final TextView descripcion=(TextView) findViewById(R.id.desc_croquis);
		String desc=croq.getDatos_ubicacion();
		descripcion.setText(desc);
		
		final LinearLayout head = (LinearLayout) findViewById(R.id.head_croquis);
		head.setVisibility(View.VISIBLE);
		
		final TextView nombre=(TextView) findViewById(R.id.nombreCroquis);
		nombre.setText(croq.getDescripcion());
		nombre.setVisibility(View.VISIBLE);
		
		final TextView grupo=(TextView) findViewById(R.id.grupoCroquis);
		grupo.setText(croq.getGrupo());
		grupo.setVisibility(View.VISIBLE);
		
		final ImageView imageView = (ImageView) findViewById(R.id.ivCroquis);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.browse_no_icon)
			.showImageForEmptyUri(R.drawable.browse_no_icon)
			.showImageOnFail(R.drawable.browse_no_icon)
			.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory(true)
			.build();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The URL is image base + dts + "/General/" + thumbnail, e.g. dts "abc" and thumbnail
		// "x.png" give base + "abc/General/x.png".
		ImageLoader.getInstance().displayImage(URLProvider.providesImageBaseUrl() + dts + "/General/" + croq.getThumbnail(), imageView,defaultOptions);
		// Long press saves the shown sketch image to external storage
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				// The same file name is used on every long press, so each save overwrites the
				// previous one.
				File file = new File(Environment.getExternalStorageDirectory() + File.separator 
						+ "croquis" + File.separator, "prueba.png");
				FileOutputStream strem=null;
				try {
					// Parent folders are created first; if opening the stream fails, strem stays
					// null and nothing is written.
					file.getParentFile().mkdirs();
					strem = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				// When the view has no drawing cache the bitmap is null and no PNG is written, but
				// the stream is still closed.
				Bitmap bitmap=imageView.getDrawingCache();
				if(bitmap != null && strem != null){
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, strem);
				}
				if(strem != null){
					try {
						strem.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		// Leaving a detail always returns to the top-level list built from croquises, even if the
		// sketch was opened from within one group.
		if(enUnCroquis){
			enUnCroquis=false;
			linkGoogleMaps.setVisible(false);
			
			final ScrollView contenedorCroquis=(ScrollView) findViewById(R.id.cnt_croquis);
			contenedorCroquis.setVisibility(View.GONE);
			
			final ListView listView=(ListView) findViewById(R.id.lvCroquis);
			final LinearLayout layoutsincon = (LinearLayout) findViewById(R.id.sinconexion);
			final LinearLayout nohaydatos = (LinearLayout) findViewById(R.id.nohaydatos);
			final LinearLayout head = (LinearLayout) findViewById(R.id.head_croquis);
			final TextView nombre=(TextView) findViewById(R.id.nombreCroquis);
			final TextView grupo=(TextView) findViewById(R.id.grupoCroquis);
			
			// Same three cases as onPostExecute, chosen by the number of groups.
			if(croquises.size()==0){
				layoutsincon.setVisibility(View.GONE);
				nohaydatos.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				head.setVisibility(View.GONE);

			}else if(croquises.size()==1){
				// One group: its items are listed directly and its name goes in the header.
				listView.setVisibility(View.VISIBLE);
				layoutsincon.setVisibility(View.GONE);
				nohaydatos.setVisibility(View.GONE);
				head.setVisibility(View.VISIBLE);
				nombre.setText(croquises.get(0).get(0).getGrupo());
				grupo.setVisibility(View.GONE);
				listView.setAdapter(new CroquisAdapter(getApplicationContext(), R.layout.row_croquis, croquises.get(0)));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adp, View v, int pos,
							long arg3) {
						verCroquis((croquises.get(0).get(pos)));
					}
				});	
				
			}else{
				listView.setVisibility(View.VISIBLE);
				head.setVisibility(View.GONE);
				grupo.setVisibility(View.GONE);
				ArrayList<GrupoCroquis> array=new ArrayList<>();
				
				for(int x=0; x<croquises.size(); x++){
					// Each row gets the group's name and its item count, e.g. a group "A" with 3
					// sketches becomes ("A", 3).
					array.add(new GrupoCroquis(croquises.get(x).get(0).getGrupo(), croquises.get(x).size()));
				}
				layoutsincon.setVisibility(View.GONE);
				nohaydatos.setVisibility(View.GONE);
				listView.setAdapter(new CroquisGruposAdapter(getApplicationContext(), R.layout.row_grupos_croquis, array));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adp, View v, int pos,
							long arg3) {
						setGrupo(pos);
						
				    }
				});	
			}
			
		}else{
		// Not in a detail view, so the default back handling runs.
		super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.croquis_menu, menu);
		// The item starts hidden and is shown by verCroquis for sketches with coordinates.
		linkGoogleMaps=menu.findItem(R.id.gotoGoogleMap);
		linkGoogleMaps.setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.gotoGoogleMap) {
			// Starts the activity registered for this custom action, passing location, description
			// and group of activo.
			Intent googlemap=new Intent("dramevio.mx.dramevio.GOOGLEMAP");
			googlemap.putExtra("lat", activo.getLat());
			googlemap.putExtra("lng", activo.getLng());
			googlemap.putExtra("desc", activo.getDescripcion());
			googlemap.putExtra("grupo", activo.getGrupo());
			startActivity(googlemap);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes the request URL as its single parameter; the result is true only when the server
	 * answers 200 and the body parses.
	 */
	public class CroquisAsync extends AsyncTask<String, Void, Boolean>{

		ProgressDialog pDialog;
		
		public CroquisAsync(Croquis croquis) {
			// The dialog is tied to the activity so it can be shown from onPreExecute on the UI
			// thread.
			pDialog=new ProgressDialog(croquis);
		}
		
		@Override
		protected void onPreExecute() {
			pDialog.setMessage("Conectando...");
			// Not cancelable, so it stays up until onPostExecute or onCancelled dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Clearing first keeps a repeated run from appending to the previous groups.
				croquises.clear();
				HttpParams dft_params = new BasicHttpParams();
				HttpConnectionParams
				.setConnectionTimeout(dft_params, connTO);
				HttpConnectionParams.setSoTimeout(dft_params, resTO);
				DefaultHttpClient cliente = new DefaultHttpClient(dft_params);
				HttpPost peticion = new HttpPost(params[0]);
				HttpResponse respuesta = cliente.execute(peticion);
				status = respuesta.getStatusLine().getStatusCode();
				
				if(status==200){
					String strresp=EntityUtils.toString(respuesta.getEntity());
					
					JSONObject result=new JSONObject(strresp);
					// Expects {"croquis":[{"grupo":..., "items":[{croquis_id, descripcion,
					// datos_ubicacion, thumbnail, coordenadas}]}]}; any missing key throws
					// JSONException and the task returns false.
					JSONArray jcroquises=result.getJSONArray("croquis");
					
					for(int i=0; i<jcroquises.length(); i++){
						String grupo=jcroquises.getJSONObject(i).getString("grupo");
						JSONArray item=jcroquises.getJSONObject(i).getJSONArray("items");
						ArrayList<dramevio.mx.dramevio.classes.Croquis> croquisesGrupo=new ArrayList<dramevio.mx.dramevio.classes.Croquis>();
						for(int y=0; y<item.length(); y++){
							
							JSONObject croquisObj=item.getJSONObject(y);
							dramevio.mx.dramevio.classes.Croquis croquis = new dramevio.mx.dramevio.classes.Croquis();
							croquis.setId(croquisObj.getInt("croquis_id"));
							croquis.setDescripcion(croquisObj.getString("descripcion"));
							croquis.setDatos_ubicacion(croquisObj.getString("datos_ubicacion"));
							croquis.setThumbnail(croquisObj.getString("thumbnail"));
							croquis.setCoordenadas(croquisObj.getString("coordenadas"));
							// The group name is copied into each sketch so later views can read it
							// from any item.
							croquis.setGrupo(grupo);
							croquisesGrupo.add(croquis);
						}
						// Groups with no items are dropped, which is what lets callers use get(0)
						// on every group.
						if(!croquisesGrupo.isEmpty()){
							croquises.add(croquisesGrupo);
						}
					}
					return true;
				}else if(status==500){
					err500=true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			final ListView listView=(ListView) findViewById(R.id.lvCroquis);
			final TextView sin_conexion=(TextView) findViewById(R.id.err_conexion);
			// The error text is set before the outcome is checked; it is only seen when the
			// failure branch shows the panel.
			if(err500){
				sin_conexion.setText(getResources().getString(R.string.err_ser));
			}else{
				sin_conexion.setText(getResources().getString(R.string.err_con));
			}
			final LinearLayout layoutsincon = (LinearLayout) findViewById(R.id.sinconexion);
			final LinearLayout nohaydatos = (LinearLayout) findViewById(R.id.nohaydatos);
			
			if(result){
				final LinearLayout head = (LinearLayout) findViewById(R.id.head_croquis);
				final TextView nombre=(TextView) findViewById(R.id.nombreCroquis);
				final TextView grupo=(TextView) findViewById(R.id.grupoCroquis);
				
				// Zero groups after a successful parse shows the no-data panel.
				if(croquises.size()==0){
					layoutsincon.setVisibility(View.GONE);
					nohaydatos.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					head.setVisibility(View.GONE);
					
				}else if(croquises.size()==1){
					Ou.t("croquiserr size", "" + croquises.size());
					Ou.t("croquiserr get_0_size", "" + croquises.get(0).size());
					Ou.t("croquiserr get_0_tostring", croquises.get(0).toString());
					Ou.t("croquiserr tostring", croquises.toString());
					Ou.t("croquiserr get_0_get_0_tostring", croquises.get(0).get(0).toString());
					
					// Single group: its items are listed directly with the group name in the
					// header.
					listView.setVisibility(View.VISIBLE);
					layoutsincon.setVisibility(View.GONE);
					nohaydatos.setVisibility(View.GONE);
					head.setVisibility(View.VISIBLE);
					nombre.setText(croquises.get(0).get(0).getGrupo());
					grupo.setVisibility(View.GONE);
					listView.setAdapter(new CroquisAdapter(getApplicationContext(), R.layout.row_croquis, croquises.get(0)));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adp, View v, int pos,
								long arg3) {
							verCroquis((croquises.get(0).get(pos)));
						}
					});	
					
				}else{
					// Several groups: a list of group rows is shown and tapping one calls
					// setGrupo.
					listView.setVisibility(View.VISIBLE);
					head.setVisibility(View.GONE);
					grupo.setVisibility(View.GONE);
					ArrayList<GrupoCroquis> array=new ArrayList<GrupoCroquis>();
					
					for(int x=0; x<croquises.size(); x++){
						array.add(new GrupoCroquis(croquises.get(x).get(0).getGrupo(), croquises.get(x).size()));
					}
					layoutsincon.setVisibility(View.GONE);
					nohaydatos.setVisibility(View.GONE);
					listView.setAdapter(new CroquisGruposAdapter(getApplicationContext(), R.layout.row_grupos_croquis, array));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adp, View v, int pos,
								long arg3) {
							setGrupo(pos);
							
					    }
					});	
				}
				
			}else{
				// Failure from any cause shows the connection-error panel and hides the list.
				layoutsincon.setVisibility(View.VISIBLE);
				nohaydatos.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onCancelled() {
			// The dialog is dismissed here because onPostExecute does not run after cancellation.
			pDialog.dismiss();
			Toast.makeText(getParent(), "Error de Conexion", Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}
	}
	
}
