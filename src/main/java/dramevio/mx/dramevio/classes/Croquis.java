/*
 * Plain get/set holder for one venue map. Latitude and longitude are not stored; they are parsed
 * again from the coordenadas text on every getLat or getLng call, so a later setCoordenadas
 * changes both results at once.
 */
package dramevio.mx.dramevio.classes;

/**
 * One venue map of a group. coordenadas holds "lat,lng"; getLat and getLng read it, and an empty
 * or unreadable value gives 0.
 */
public class Croquis {
    private int id;
    private String descripcion;
    private String datos_ubicacion;
    private String thumbnail;
    /**
     * Starts as "" so split has a string to work on before any value is set; "".split(",") gives
     * one empty part, which fails to parse and yields 0.
     */
    private String coordenadas = "";
    private String grupo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDatos_ubicacion() {
        return datos_ubicacion;
    }

    public void setDatos_ubicacion(String datos_ubicacion) {
        this.datos_ubicacion = datos_ubicacion;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCoordenadas() {
        return coordenadas;
    }

    public void setCoordenadas(String coordenadas) {
        this.coordenadas = coordenadas;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public double getLat() {
        return coordenada(0);
    }

    public double getLng() {
        return coordenada(1);
    }

    /**
     * Example: " 19.4, -99.1" splits into " 19.4" and " -99.1", each trimmed and parsed; "19.4"
     * alone has no index 1, so getLng returns 0.
     */
    private double coordenada(int i) {
        String[] partes = coordenadas.split(",");
        try {
            return Double.parseDouble(partes[i].trim());
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }
}
