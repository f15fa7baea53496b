package dramevio.mx.dramevio.extras;

/**
 * Every base ends with a slash, so relative paths append directly.
 */
public class URLProvider {
    public static String providesBaseUrl() { return "https://backend.example/api/v1/"; }

    public static String providesApiBaseUrl() { return "https://backend.example/api/v1/app/"; }

    public static String providesImageBaseUrl() { return "https://backend.example/images/"; }
}
