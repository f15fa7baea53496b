/*
 * Plain holder with no logic. Four shown values, juegos, score, porcentaje and vecesAlBat, are
 * each paired with a label field, all as strings, so a row carries its own captions and no number
 * is parsed here.
 */
package dramevio.mx.dramevio.classes;

/**
 * One row of the individual leaders. A category header carries only descripcion.
 */
public class ScoreIndividual {
    /**
     * On a header row only this is set, so its other strings stay null and eID and jID stay 0.
     */
    private String descripcion;
    /**
     * pos is text, not a number, and is stored as set.
     */
    private String pos;
    private String nombre;
    private String equipo;
    /**
     * eID and jID are ints kept beside the equipo and nombre texts; they are set separately, and
     * nothing checks that they match.
     */
    private int eID;
    private int jID;
    private String juegos;
    private String labelJuegos;
    private String score;
    private String labelScore;
    private String porcentaje;
    private String labelPorcentaje;
    /**
     * The label's setter is spelled setLabelVecesalbat, with a lower-case b unlike setVecesAlBat,
     * and callers must use that exact spelling.
     */
    private String vecesAlBat;
    private String labelVecesalbat;

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEquipo() {
        return equipo;
    }

    public void setEquipo(String equipo) {
        this.equipo = equipo;
    }

    public int geteID() {
        return eID;
    }

    public void seteID(int eID) {
        this.eID = eID;
    }

    public int getjID() {
        return jID;
    }

    public void setjID(int jID) {
        this.jID = jID;
    }

    public String getJuegos() {
        return juegos;
    }

    public void setJuegos(String juegos) {
        this.juegos = juegos;
    }

    public String getLabelJuegos() {
        return labelJuegos;
    }

    public void setLabelJuegos(String labelJuegos) {
        this.labelJuegos = labelJuegos;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getLabelScore() {
        return labelScore;
    }

    public void setLabelScore(String labelScore) {
        this.labelScore = labelScore;
    }

    public String getPorcentaje() {
        return porcentaje;
    }

    public void setPorcentaje(String porcentaje) {
        this.porcentaje = porcentaje;
    }

    public String getLabelPorcentaje() {
        return labelPorcentaje;
    }

    public void setLabelPorcentaje(String labelPorcentaje) {
        this.labelPorcentaje = labelPorcentaje;
    }

    public String getVecesAlBat() {
        return vecesAlBat;
    }

    public void setVecesAlBat(String vecesAlBat) {
        this.vecesAlBat = vecesAlBat;
    }

    public String getLabelVecesalbat() {
        return labelVecesalbat;
    }

    public void setLabelVecesalbat(String labelVecesalbat) {
        this.labelVecesalbat = labelVecesalbat;
    }
}
