package dramevio.mx.dramevio.classes;

import dramevio.mx.dramevio.extras.DebugLog;

/**
 * Plain holder for one team row; each field maps to a column of the equipos table through
 * EquiposDataSource. Fields are package-private, so classes in this package can set them without
 * going through the setters.
 */
public class Equipo {
	/**
	 * Row key in the equipos table, and the only field that equals compares.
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

	/**
	 * Returns only nombre, so any text rendering of a team shows the name alone, or null when it
	 * is unset.
	 */
	@Override
	public String toString() {
		return nombre;
	}

	/**
	 * Two teams are equal when their eID values match; all other fields are ignored.
	 */
	@Override
	public boolean equals(Object o) {

		if (o == this) return true;
		if (!(o instanceof Equipo)) {
			return false;
		}

		Equipo e = (Equipo) o;
		if(e.geteID() != this.eID){
			return false;
		}
		return true;
	}
	/**
	 * Logs every field in declaration order under one tag. The "" + prefix turns a null field into
	 * the text "null" instead of throwing.
	 */
	public void printInfo(){
		DebugLog.logTaggedString("infoequipo",""+this.eID);
		DebugLog.logTaggedString("infoequipo",""+this.nombre);
		DebugLog.logTaggedString("infoequipo",""+this.dts);
		DebugLog.logTaggedString("infoequipo",""+this.clave);
		DebugLog.logTaggedString("infoequipo",""+this.club);
		DebugLog.logTaggedString("infoequipo",""+this.clubURL);
		DebugLog.logTaggedString("infoequipo",""+this.grupo);
		DebugLog.logTaggedString("infoequipo",""+this.div);
		DebugLog.logTaggedString("infoequipo",""+this.divID);
		DebugLog.logTaggedString("infoequipo",""+this.tor);
		DebugLog.logTaggedString("infoequipo",""+this.torID);
		DebugLog.logTaggedString("infoequipo",""+this.menu);
		DebugLog.logTaggedString("infoequipo",""+this.idDeporte);
		DebugLog.logTaggedString("infoequipo",""+this.nomDeporte);
	}
}
