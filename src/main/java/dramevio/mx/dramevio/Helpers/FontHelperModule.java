/*
 * Loads the Open Sans Light and Semibold typefaces from the app's bundled font assets, building a
 * new Typeface through the application context's AssetManager on each call.
 */
package dramevio.mx.dramevio.Helpers;

import android.content.Context;
import android.graphics.Typeface;

public final class FontHelperModule {

    public static Typeface getOpenSansLightFont(Context context) {
        return Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/OpenSans-Light.ttf");
    }

    public static Typeface getOpenSansSemiBoldFont(Context context) {
        return Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");
    }
}
