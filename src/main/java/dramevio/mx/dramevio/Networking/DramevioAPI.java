package dramevio.mx.dramevio.Networking;

/**
 * Subclasses append endpoint paths, so each base URL ends with a slash.
 */
abstract class DramevioAPI {

    public static final String TAG = "DramevioApi";
    String baseAPIUrl = "https://console.leaguehub.example/api/v0/";
    public String baseImageUrl = "https://console.leaguehub.example/";
    public String baseAuthenticationUrl = "https://console.leaguehub.example/api/v1/";
}
