package dramevio.mx.dramevio.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The scanner library's capture screen under the app's name; AgregarEquipo hands it to
 * IntentIntegrator.setCaptureActivity, and its result comes back to AgregarEquipo.onActivityResult.
 */
public class QRScanner extends CaptureActivity {
}
