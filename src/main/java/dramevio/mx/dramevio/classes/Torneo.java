/*
 * Pairs a tournament name with its int tID through plain getters and setters.
 */
package dramevio.mx.dramevio.classes;

public class Torneo {
	private String nombre;
	private int tID;
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public int gettID() {
		return tID;
	}
	public void settID(int tID) {
		this.tID = tID;
	}
}
