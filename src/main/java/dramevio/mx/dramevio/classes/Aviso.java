/*
 * Plain holder filled by FragDashboard from each object of the response's "avisos" array, with
 * resumen and posted read as strings and prioridad read with getInt, then handed as a list to
 * AvisosAdapter.
 */
package dramevio.mx.dramevio.classes;

/**
 * One league notice shown on the dashboard; prioridad 1, 2 or 3 picks its colour.
 */
public class Aviso {
    private String resumen;
    private String posted;
    private int prioridad;

    public String getResumen() {
        return resumen;
    }

    public void setResumen(String resumen) {
        this.resumen = resumen;
    }

    public String getPosted() {
        return posted;
    }

    public void setPosted(String posted) {
        this.posted = posted;
    }

    public int getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(int prioridad) {
        this.prioridad = prioridad;
    }
}
