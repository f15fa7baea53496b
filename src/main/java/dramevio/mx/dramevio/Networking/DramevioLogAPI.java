/*
 * Reports a session's activity code to the log endpoint with a blocking GET, and returns whether
 * the call finished without an IOException.
 */
package dramevio.mx.dramevio.Networking;

import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class DramevioLogAPI extends DramevioAPI {

    public Boolean logSession(String authenticationToken, String activityCode) {

        String url = baseAPIUrl + "log.activity.asp?tkn=" + authenticationToken + "&tso=1&ta=" + activityCode;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        try {
            // The response is never inspected, so any HTTP status returns true; execute blocks
            // until the server answers.
            client.newCall(request).execute();
            Log.i(TAG, "Successfully logged session.");
            return true;

        } catch (IOException e) {
            Log.e(TAG, "IOException");
            return false;
        }
    }
}
