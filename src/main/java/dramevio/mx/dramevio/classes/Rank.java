/*
 * Plain holder with no logic. Five value/label pairs (dt1 to dt5) let one row shape serve tables
 * with different columns, each value kept as text next to its own caption.
 */
package dramevio.mx.dramevio.classes;

/**
 * One row of a standings or offense/defense table. A group header carries only header; a team row leaves header null.
 */
public class Rank {
    /**
     * Non-null only on a group header, so a reader can use header != null to tell a header from a
     * team row.
     */
    private String header;
    /**
     * pos is text, not an int, and is kept exactly as set.
     */
    private String pos;
    private String nom;
    /**
     * Stays 0 on header rows, which never set it.
     */
    private int eID;
    /**
     * Values and their labels are all strings, so numbers are shown as given and nothing here
     * parses or totals them.
     */
    private String dt1;
    private String dt1label;
    private String dt2;
    private String dt2label;
    private String dt3;
    private String dt3label;
    private String dt4;
    private String dt4label;
    private String dt5;
    private String dt5label;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public int geteID() {
        return eID;
    }

    public void seteID(int eID) {
        this.eID = eID;
    }

    public String getDt1() {
        return dt1;
    }

    public void setDt1(String dt1) {
        this.dt1 = dt1;
    }

    public String getDt1label() {
        return dt1label;
    }

    public void setDt1label(String dt1label) {
        this.dt1label = dt1label;
    }

    public String getDt2() {
        return dt2;
    }

    public void setDt2(String dt2) {
        this.dt2 = dt2;
    }

    public String getDt2label() {
        return dt2label;
    }

    public void setDt2label(String dt2label) {
        this.dt2label = dt2label;
    }

    public String getDt3() {
        return dt3;
    }

    public void setDt3(String dt3) {
        this.dt3 = dt3;
    }

    public String getDt3label() {
        return dt3label;
    }

    public void setDt3label(String dt3label) {
        this.dt3label = dt3label;
    }

    public String getDt4() {
        return dt4;
    }

    public void setDt4(String dt4) {
        this.dt4 = dt4;
    }

    public String getDt4label() {
        return dt4label;
    }

    public void setDt4label(String dt4label) {
        this.dt4label = dt4label;
    }

    public String getDt5() {
        return dt5;
    }

    public void setDt5(String dt5) {
        this.dt5 = dt5;
    }

    public String getDt5label() {
        return dt5label;
    }

    public void setDt5label(String dt5label) {
        this.dt5label = dt5label;
    }
}
