/*
 * Describes one scheduled game as plain fields: date, hour, cancha, rival name and id, jornada,
 * status text and number, and the idaVuelta value. Six of these values have a matching ttl string,
 * such as fecha with ttlFecha and hora with ttlHora, held separately with no code tying a value to
 * its ttl field. No method checks or converts anything.
 */
package dramevio.mx.dramevio.classes;

public class RolJuego {
    /**
     * Date, hour and the ttl strings are free text, and no format is parsed or enforced.
     */
    private String fecha;
    private String hora;
    private String cancha;
    private String equipovs;
    /**
     * Starts at 0 explicitly, the same value an int field gets anyway, so an unset rival id reads
     * as 0.
     */
    private int idEquipoVs = 0;
    private String jornada;
    private String estatus;
    /**
     * Kept apart from estatus: setting one does not update the other, so callers must set both.
     */
    private int numStatus;
    private int idaVuelta;
    private String ttlFecha;
    private String ttlHora;
    private String ttlCancha;
    private String ttlEquipoVs;
    private String ttlJornada;
    private String ttlEstatus;

    public int getNumStatus() {
        return numStatus;
    }

    public void setNumStatus(int numStatus) {
        this.numStatus = numStatus;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getCancha() {
        return cancha;
    }

    public void setCancha(String cancha) {
        this.cancha = cancha;
    }

    public String getEquipovs() {
        return equipovs;
    }

    public void setEquipovs(String equipovs) {
        this.equipovs = equipovs;
    }

    public String getJornada() {
        return jornada;
    }

    public void setJornada(String jornada) {
        this.jornada = jornada;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public int getIdaVuelta() {
        return idaVuelta;
    }

    /**
     * The parameter is named tipoJuego, but it is stored unchanged in idaVuelta and returned by
     * getIdaVuelta.
     */
    public void setIdaVuelta(int tipoJuego) {
        this.idaVuelta = tipoJuego;
    }

    public String getTtlFecha() {
        return ttlFecha;
    }

    public void setTtlFecha(String ttlFecha) {
        this.ttlFecha = ttlFecha;
    }

    public String getTtlHora() {
        return ttlHora;
    }

    public void setTtlHora(String ttlHora) {
        this.ttlHora = ttlHora;
    }

    public String getTtlCancha() {
        return ttlCancha;
    }

    public void setTtlCancha(String ttlCancha) {
        this.ttlCancha = ttlCancha;
    }

    public String getTtlEquipoVs() {
        return ttlEquipoVs;
    }

    public void setTtlEquipoVs(String ttlEquipoVs) {
        this.ttlEquipoVs = ttlEquipoVs;
    }

    public String getTtlJornada() {
        return ttlJornada;
    }

    public void setTtlJornada(String ttlJornada) {
        this.ttlJornada = ttlJornada;
    }

    public String getTtlEstatus() {
        return ttlEstatus;
    }

    public void setTtlEstatus(String ttlEstatus) {
        this.ttlEstatus = ttlEstatus;
    }

    public int getIdEquipoVs() {
        return idEquipoVs;
    }

    public void setIdEquipoVs(int idEquipoVs) {
        this.idEquipoVs = idEquipoVs;
    }
}
