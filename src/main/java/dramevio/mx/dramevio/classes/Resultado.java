/*
 * Plain holder with no logic. Scores come as int pairs, puntos/puntosvs and
 * pdesempate/pdesempatevs, which default to 0. The set scores sit in a list that stays null until
 * setSetScore is called.
 */
package dramevio.mx.dramevio.classes;

import java.util.ArrayList;

/**
 * One played game of the active team, with its score and, for volleyball, the set scores.
 */
public class Resultado {
    /**
     * fecha and hora are plain text; no date parsing or check happens here.
     */
    private String fecha;
    private String hora;
    private String equipovs;
    private int equipovsID;
    private String jornada;
    /**
     * The estatus text and estatuscve are stored separately; setting one leaves the other
     * unchanged.
     */
    private String estatus;
    private int puntos;
    private int puntosvs;
    private int pdesempate;
    private int pdesempatevs;
    private int estatuscve;
    private int idavuelta;
    /**
     * setCount is its own int and is not derived from setScore's size, so the two can disagree if
     * a caller sets only one.
     */
    private int setCount;
    /**
     * setSetScore is this list's setter, not a set. It stores the caller's list itself, and
     * getSetScore returns that same list, so later changes by either side show through.
     */
    private ArrayList<String> setScore;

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

    public String getEquipovs() {
        return equipovs;
    }

    public void setEquipovs(String equipovs) {
        this.equipovs = equipovs;
    }

    public int getEquipovsID() {
        return equipovsID;
    }

    public void setEquipovsID(int equipovsID) {
        this.equipovsID = equipovsID;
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

    public int getPuntos() {
        return puntos;
    }

    public void setPuntos(int puntos) {
        this.puntos = puntos;
    }

    public int getPuntosvs() {
        return puntosvs;
    }

    public void setPuntosvs(int puntosvs) {
        this.puntosvs = puntosvs;
    }

    public int getPdesempate() {
        return pdesempate;
    }

    public void setPdesempate(int pdesempate) {
        this.pdesempate = pdesempate;
    }

    public int getPdesempatevs() {
        return pdesempatevs;
    }

    public void setPdesempatevs(int pdesempatevs) {
        this.pdesempatevs = pdesempatevs;
    }

    public int getEstatuscve() {
        return estatuscve;
    }

    public void setEstatuscve(int estatuscve) {
        this.estatuscve = estatuscve;
    }

    public int getIdavuelta() {
        return idavuelta;
    }

    public void setIdavuelta(int idavuelta) {
        this.idavuelta = idavuelta;
    }

    public int getSetCount() {
        return setCount;
    }

    public void setSetCount(int setCount) {
        this.setCount = setCount;
    }

    public ArrayList<String> getSetScore() {
        return setScore;
    }

    public void setSetScore(ArrayList<String> setScore) {
        this.setScore = setScore;
    }
}
