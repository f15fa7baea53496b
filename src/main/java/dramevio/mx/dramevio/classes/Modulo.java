package dramevio.mx.dramevio.classes;

/**
 * One module of a multi-module league: its name, image folder and the key that replaces the league key.
 */
public class Modulo {
    private String nombre;
    private String dts;
    private String token;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDts() {
        return dts;
    }

    public void setDts(String dts) {
        this.dts = dts;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
