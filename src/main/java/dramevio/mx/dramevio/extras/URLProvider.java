package dramevio.mx.dramevio.extras;

/**
 * Every base ends with a slash, so relative paths append directly. The system property
 * dramevio.server, when set, replaces the origin (e.g. https://localhost:8443).
 */
public class URLProvider {
    static String origin() { return System.getProperty("dramevio.server", "https://backend.example"); }

    public static String providesBaseUrl() { return origin() + "/api/v1/"; }

    public static String providesApiBaseUrl() { return origin() + "/api/v1/app/"; }

    public static String providesImageBaseUrl() { return origin() + "/images/"; }
}
