package dramevio.mx.dramevio.Networking;

/**
 * Subclasses append endpoint paths, so each base URL ends with a slash. The system property
 * dramevio.server, when set, replaces the origin of baseAPIUrl.
 */
abstract class DramevioAPI {

    public static final String TAG = "DramevioApi";
    String baseAPIUrl = System.getProperty("dramevio.server", "https://console.leaguehub.example") + "/api/v0/";
    public String baseImageUrl = "https://console.leaguehub.example/";
    public String baseAuthenticationUrl = "https://console.leaguehub.example/api/v1/";
}
