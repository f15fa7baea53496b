/*
 * Plain get/set holder with no logic. Every field is independent, so setting a name, the position
 * text or any flag never updates another field. The ints (jID, posicionID and the six flags) stay
 * 0 until set.
 */
package dramevio.mx.dramevio.classes;

/**
 * One roster player as the roster list and the player editor read it. Text fields start empty, so a new player can be checked before anything is typed.
 */
public class Jugador {
    private int jID;
    private String nombre = "";
    private String apellido = "";
    /**
     * fecha_nac and numero are text kept exactly as set; no date or number parsing happens here.
     */
    private String fecha_nac = "";
    private String numero = "";
    private String posicion = "";
    /**
     * Kept apart from the posicion text; a caller changing the position must set both, as neither
     * setter touches the other.
     */
    private int posicionID;
    /**
     * nombre_nuevo and apellido_nuevo are held beside the current names, not in place of them;
     * getNombre keeps returning the old value whatever is stored here.
     */
    private String nombre_nuevo = "";
    private String apellido_nuevo = "";
    /**
     * Stored as ints, not booleans, so any value the caller sets is kept as given; nothing here
     * limits them to 0 and 1.
     */
    private int nombre_pendiente;
    private int apellido_pendiente;
    /**
     * The four status_ fields are separate ints with no rule between them in this class, so any
     * combination of values can be set.
     */
    private int status_auth_new;
    private int status_auth_inactivate;
    private int status_auth_reactivate;
    private int status_inactivo;

    public int getjID() {
        return jID;
    }

    public void setjID(int jID) {
        this.jID = jID;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getFecha_nac() {
        return fecha_nac;
    }

    public void setFecha_nac(String fecha_nac) {
        this.fecha_nac = fecha_nac;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getPosicion() {
        return posicion;
    }

    public void setPosicion(String posicion) {
        this.posicion = posicion;
    }

    public int getPosicionID() {
        return posicionID;
    }

    public void setPosicionID(int posicionID) {
        this.posicionID = posicionID;
    }

    public String getNombre_nuevo() {
        return nombre_nuevo;
    }

    public void setNombre_nuevo(String nombre_nuevo) {
        this.nombre_nuevo = nombre_nuevo;
    }

    public String getApellido_nuevo() {
        return apellido_nuevo;
    }

    public void setApellido_nuevo(String apellido_nuevo) {
        this.apellido_nuevo = apellido_nuevo;
    }

    public int getNombre_pendiente() {
        return nombre_pendiente;
    }

    public void setNombre_pendiente(int nombre_pendiente) {
        this.nombre_pendiente = nombre_pendiente;
    }

    public int getApellido_pendiente() {
        return apellido_pendiente;
    }

    public void setApellido_pendiente(int apellido_pendiente) {
        this.apellido_pendiente = apellido_pendiente;
    }

    public int getStatus_auth_new() {
        return status_auth_new;
    }

    public void setStatus_auth_new(int status_auth_new) {
        this.status_auth_new = status_auth_new;
    }

    public int getStatus_auth_inactivate() {
        return status_auth_inactivate;
    }

    public void setStatus_auth_inactivate(int status_auth_inactivate) {
        this.status_auth_inactivate = status_auth_inactivate;
    }

    public int getStatus_auth_reactivate() {
        return status_auth_reactivate;
    }

    public void setStatus_auth_reactivate(int status_auth_reactivate) {
        this.status_auth_reactivate = status_auth_reactivate;
    }

    public int getStatus_inactivo() {
        return status_inactivo;
    }

    public void setStatus_inactivo(int status_inactivo) {
        this.status_inactivo = status_inactivo;
    }
}
