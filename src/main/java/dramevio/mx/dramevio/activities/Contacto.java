/*
 * Contact form for the active team's league. onCreate reads the active team id, an access token
 * and the last saved user name from default shared preferences. It then loads the team to show its
 * league logo and club name. The send menu item copies the fields and starts contactoAsync, which
 * posts them to contacto.asp and returns the server's message. A success message saves the name
 * and opens the main screen.
 */
package dramevio.mx.dramevio.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.Helpers.FontHelperModule;
import dramevio.mx.dramevio.Helpers.ImageHelperModule;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;

public class Contacto extends AppCompatActivity {
	
	/**
	 * Active team id from preference "activo", defaulting to 0; it is sent as the eid query
	 * parameter.
	 */
	int eID;
	String nombre="",email="",tel="",comentario="";
	String tkn,nomOld;
	/**
	 * Connection and socket-read timeouts in milliseconds, applied to the HTTP client.
	 */
	int connTO=5000,resTO=5000;
	/**
	 * Keeps the running send so onDestroy can cancel it.
	 */
	contactoAsync envio;
	
	EditText enombre,eemail,etel,ecomentario;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_contacto);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		eID= pref.getInt("activo",0);
		tkn = pref.getString("clave_act","");
		nomOld= pref.getString("nombre_usuario","");
		// The data source is opened, queried and closed at once; the returned team is only read
		// afterwards.
		EquiposDataSource dataSource= new EquiposDataSource(getApplicationContext());
		dataSource.open();
		Equipo actual= dataSource.getEquipo(eID);
		dataSource.close();
		
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
		
		ImageView liga = findViewById(R.id.contacto_icon);

		ImageHelperModule.setImage(getBaseContext(), ImageHelperModule.ImageType.LEAGUE_LOGO,actual.getDts(),0,liga);
		enombre= findViewById(R.id.contactonombre);

		// Pre-fills the name saved by the last successful send.
		if(!nomOld.equals("")){
			enombre.setText(nomOld);
		}

		eemail= findViewById(R.id.contactoemail);
		etel= findViewById(R.id.contactotel);
		ecomentario= findViewById(R.id.contactocomentario);
		Typeface boldFont = FontHelperModule.getOpenSansSemiBoldFont(getBaseContext());

		TextView ligaID= findViewById(R.id.contactonomliga);
		TextView enombretitle= findViewById(R.id.contactonombretitle);
		TextView ecomentariotitle= findViewById(R.id.contactocomentariotitle);
		TextView eemailtitle= findViewById(R.id.contactoemailtitle);
		TextView etelTitle=findViewById(R.id.contactoteltitle);

		ligaID.setText(actual.getClub());
		enombretitle.setTypeface(boldFont);
		ecomentariotitle.setTypeface(boldFont);
		eemailtitle.setTypeface(boldFont);
		etelTitle.setTypeface(boldFont);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.contacto, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.enviar) {
			// The fields are copied on the UI thread before the task starts, because
			// doInBackground reads these copies and not the views.
			nombre=enombre.getText().toString();
			email=eemail.getText().toString();
			tel=etel.getText().toString();
			comentario=ecomentario.getText().toString();
			
			Ou.t("url", URLProvider.providesApiBaseUrl() +"contacto.asp?tkn="+tkn+"&eid="+eID);
			
			envio = new contactoAsync();
			// Builds the URL as the API base plus contacto.asp?tkn=<token>&eid=<id>; for team 7 it
			// ends in "&eid=7".
			envio.execute(new String[]{URLProvider.providesApiBaseUrl() +"contacto.asp?tkn="+tkn+"&eid="+eID});
			return true;
		}


		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// A send still running ends with the screen, and its dialog closes while its window is
		// still there.
		if (envio != null) {
			envio.cancel(true);
			envio.progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	
	
	/**
	 * onPreExecute shows a blocking dialog on the UI thread. doInBackground posts the form and
	 * turns the reply into a message. onPostExecute closes the dialog and acts on that message.
	 */
	private class contactoAsync extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Contacto.this);
			progressDialog.setMessage("Enviando...");

			// Not cancelable, so the user can't dismiss the dialog while the request is in flight.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... uri) {
			try {
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, connTO);
				HttpConnectionParams.setSoTimeout(params, resTO);
				HttpClient client = new DefaultHttpClient(params);
				HttpPost post = new HttpPost(uri[0]);

				List<NameValuePair> pairs = new ArrayList<>();

				pairs.add(new BasicNameValuePair("fNombre", nombre));
				pairs.add(new BasicNameValuePair("fEmail", email));
				pairs.add(new BasicNameValuePair("fTelefono", tel));
				pairs.add(new BasicNameValuePair("fComentario", comentario));

				// Sends the four fields as an application/x-www-form-urlencoded body under the
				// names fNombre, fEmail, fTelefono and fComentario.
				post.setEntity(new UrlEncodedFormEntity(pairs));

				HttpResponse response = client.execute(post);

				int statusCode = response.getStatusLine().getStatusCode();

				Ou.t("poststatus", statusCode+"");
				String json = EntityUtils.toString(response.getEntity());

				Ou.t("json",json);

				// Only a 200 reply is parsed, and it must be a JSON object with a string
				// "mensaje"; any other status falls through to the generic error.
				if(statusCode==200){

					JSONObject jsonRes= new JSONObject(json);
					return jsonRes.getString("mensaje");


				}

			} catch (IOException e) {
				e.printStackTrace();


			} catch (JSONException e) {
				e.printStackTrace();


			}
			// Non-200 replies, I/O failures and JSON failures all yield this message, so
			// onPostExecute always gets text to show.
			return "Error en la conexión";
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			Toast.makeText(Contacto.this,result,Toast.LENGTH_SHORT).show();
			
			// Success is detected by the words "recibido" or "exito" in the server's message. The
			// local error text contains neither, so the form stays open for another try.
			if(result.contains("recibido")||result.contains("exito")){

				SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor= pref.edit();

				// Stored so the name field is pre-filled next time.
				editor.putString("nombre_usuario",nombre);
				editor.apply();

				Intent actividad = new Intent("dramevio.mx.dramevio.MYACTIVITY");
				startActivity(actividad);
				// Finishing removes the form, so back from the main screen does not return to it.
				finish();
			}
		}
	}
	
}
