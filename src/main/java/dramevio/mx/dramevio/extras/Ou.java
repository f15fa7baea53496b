package dramevio.mx.dramevio.extras;

// Debug logging hooks; they do nothing in this build.
public class Ou {
    /**
     * Arguments are still evaluated at every call site, even though nothing is recorded.
     */
    public static void e(String metodo, String error){}

    public static void entra(int nivel){}

    public static void f(int valor){}

    public static void f(String valor){}

    public static void f(boolean valor){}

    public static void t(String tag, int valor){}

    public static void t(String tag, String valor){}

    public static void t(String tag, boolean valor){}
}
