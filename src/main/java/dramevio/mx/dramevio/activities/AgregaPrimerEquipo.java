/*
 * Prompt screen for adding a first team. It sets the title's font, keeps a static reference to
 * itself, and opens the add-team screen through an implicit action when its button is tapped.
 */
package dramevio.mx.dramevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dramevio.mx.dramevio.Helpers.FontHelperModule;
import dramevio.mx.dramevio.R;

public class AgregaPrimerEquipo extends Activity{
	
	/**
	 * Set to the most recently created instance so other code can reach this activity, for example
	 * to finish it.
	 */
	public static Activity fa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_agregar_primer_equipo);

		TextView tmp = findViewById(R.id.agregaEqTtl);
		tmp.setTypeface(FontHelperModule.getOpenSansLightFont(getBaseContext()));

		fa=this;
	}
	

	/**
	 * Click handler with the View signature required for a layout binding.
	 */
	public void clickBoton(View v){
		Intent agregaEquipo = new Intent("dramevio.mx.dramevio.AGREGAREQUIPO");
		startActivity(agregaEquipo);
		
	}
	
	@Override
    public void onBackPressed() {

        super.onBackPressed();

    }
}
