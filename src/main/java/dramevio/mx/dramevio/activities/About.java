/*
 * Shows the installed app's version name on an about screen with an up button in the action bar.
 * It also opens the feedback screen through an implicit intent action when its click handler is
 * called.
 */
package dramevio.mx.dramevio.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import dramevio.mx.dramevio.R;

public class About extends AppCompatActivity {

    /**
     * Holds the package's versionName once onCreate has run, or "?" when the package lookup fails.
     */
    String version = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Acerca de la aplicación");
        setContentView(R.layout.lay_about);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        PackageInfo pInfo = null;
        try {
            // Flags 0 asks for no extra package details, since only versionName is read.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version= "?";
        }

        TextView ver = (TextView) findViewById(R.id.about_ver);

        ver.setText("Versión: "+version);
    }

    /**
     * Has the single-View signature Android needs for a click handler bound from a layout.
     */
    public void toFeedback(View v){
        Intent feedback = new Intent("dramevio.mx.dramevio.FEEDBACK");
        startActivity(feedback);
    }

}
