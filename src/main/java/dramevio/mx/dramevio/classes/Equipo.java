/*
 * Holds one team's record: an int eID, a name, and strings and ids for dts, clave, club, grupo,
 * div, tor, menu and deporte. Two instances are equal when their eID matches, whatever their other
 * fields hold. EquiposDataSource copies each field to and from one column of the equipos table,
 * and printInfo passes every field to Ou.t.
 */
package dramevio.mx.dramevio.classes;

import dramevio.mx.dramevio.extras.Ou;

public class Equipo {
	/**
	 * Defaults to 0 until seteID is called, and equals and hashCode depend only on this value.
	 */
	int eID;
	String nombre;
	String dts;
	String clave;
	String club;
	String clubURL;
	String grupo;
	String div;
	int divID;
	String tor;
	int torID;
	String menu;
	String idDeporte;
	String nomDeporte;

	public String getIdDeporte() {
		return idDeporte;
	}

	public void setIdDeporte(String idDeporte) {
		this.idDeporte = idDeporte;
	}

	public String getNomDeporte() {
		return nomDeporte;
	}

	public void setNomDeporte(String nomDeporte) {
		this.nomDeporte = nomDeporte;
	}

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getDts() {
		return dts;
	}

	public void setDts(String dts) {
		this.dts = dts;
	}

	public String getClub() {
		return club;
	}

	public void setClub(String club) {
		this.club = club;
	}

	public String getClubURL() {
		return clubURL;
	}

	public void setClubURL(String clubURL) {
		this.clubURL = clubURL;
	}

	public String getDiv() {
		return div;
	}

	public void setDiv(String div) {
		this.div = div;
	}

	public int getDivID() {
		return divID;
	}

	public void setDivID(int divID) {
		this.divID = divID;
	}

	public String getTor() {
		return tor;
	}

	public void setTor(String tor) {
		this.tor = tor;
	}

	public int getTorID() {
		return torID;
	}

	public void setTorID(int torID) {
		this.torID = torID;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int geteID() {
		return eID;
	}

	public void seteID(int eID) {
		this.eID = eID;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	@Override
	public String toString() {
		// Returns nombre unchanged, so the result is null when no name was set.
		return nombre;
	}

	@Override
	public boolean equals(Object o) {

		if (o == this) return true;
		if (!(o instanceof Equipo)) {
			return false;
		}

		Equipo e = (Equipo) o;
		// Only the ids are compared, so two records with id 7 but different names are equal.
		if(e.geteID() != this.eID){
			return false;
		}
		return true;
	}

	/**
	 * Matches equals: teams with the same eID hash alike.
	 */
	@Override
	public int hashCode() {
		return eID;
	}
	public void printInfo(){
		// Passes each field to Ou.t in declaration order under the tag infoequipo. Joining with
		// the empty string turns null fields into the text null and ints into their digits.
		Ou.t("infoequipo",""+this.eID);
		Ou.t("infoequipo",""+this.nombre);
		Ou.t("infoequipo",""+this.dts);
		Ou.t("infoequipo",""+this.clave);
		Ou.t("infoequipo",""+this.club);
		Ou.t("infoequipo",""+this.clubURL);
		Ou.t("infoequipo",""+this.grupo);
		Ou.t("infoequipo",""+this.div);
		Ou.t("infoequipo",""+this.divID);
		Ou.t("infoequipo",""+this.tor);
		Ou.t("infoequipo",""+this.torID);
		Ou.t("infoequipo",""+this.menu);
		Ou.t("infoequipo",""+this.idDeporte);
		Ou.t("infoequipo",""+this.nomDeporte);
	}
}
