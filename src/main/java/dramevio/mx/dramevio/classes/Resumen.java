/*
 * Carries one standings summary as plain values with no logic: etapa, grupo, several point fields,
 * racha and its color, two int flags, and the counts jj, jg, je, eg, ep, jp, af and ac. Every
 * count and point value is stored as a String, so any arithmetic or ordering needs parsing first,
 * and an unset field stays null. Each value is written and read through its own accessor pair, and
 * nothing checks one field against another.
 */
package dramevio.mx.dramevio.classes;

public class Resumen {
    private String etapa;

    private String grupo;

    private String ptsreg;

    private String ptsadm;

    private String pts;

    /**
     * ptsTag, afTag and acTag are separate strings beside pts, af and ac, and nothing here keeps
     * each pair in step.
     */
    private String ptsTag;

    private String racha;

    private String colorRacha;

    /**
     * Both int flags default to 0 when never set, and no range is enforced on them.
     */
    private int flagEmp;

    private int flagAdm;

    private String jj;

    private String jg;

    private String je;

    private String eg;

    private String ep;

    private String jp;

    private String af;

    private String ac;

    private String afTag;

    private String acTag;

    public String getEtapa() {
        return etapa;
    }

    public void setEtapa(String etapa) {
        this.etapa = etapa;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public String getPtsreg() {
        return ptsreg;
    }

    public void setPtsreg(String ptsreg) {
        this.ptsreg = ptsreg;
    }

    public String getPtsadm() {
        return ptsadm;
    }

    public void setPtsadm(String ptsadm) {
        this.ptsadm = ptsadm;
    }

    public String getPts() {
        return pts;
    }

    public void setPts(String pts) {
        this.pts = pts;
    }

    public String getPtsTag() {
        return ptsTag;
    }

    public void setPtsTag(String ptsTag) {
        this.ptsTag = ptsTag;
    }

    public String getRacha() {
        return racha;
    }

    public void setRacha(String racha) {
        this.racha = racha;
    }

    public String getColorRacha() {
        return colorRacha;
    }

    public void setColorRacha(String colorRacha) {
        this.colorRacha = colorRacha;
    }

    /**
     * Reads flagEmp, whose setter is named setFlagEmp, so search for both names when renaming.
     */
    public int getFlagEmpates() {
        return flagEmp;
    }

    public void setFlagEmp(int flagEmp) {
        this.flagEmp = flagEmp;
    }

    public int getFlagAdm() {
        return flagAdm;
    }

    public void setFlagAdm(int flagAdm) {
        this.flagAdm = flagAdm;
    }

    public String getJj() {
        return jj;
    }

    public void setJj(String jj) {
        this.jj = jj;
    }

    public String getJg() {
        return jg;
    }

    public void setJg(String jg) {
        this.jg = jg;
    }

    /**
     * Returns je. The getters for je, eg and ep are named differently from their setters setJe,
     * setEg and setEp.
     */
    public String getJuegosEmpatados() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
    }

    public String getEmpatesGanados() {
        return eg;
    }

    public void setEg(String eg) {
        this.eg = eg;
    }

    public String getEmpatesPerdidos() {
        return ep;
    }

    public void setEp(String ep) {
        this.ep = ep;
    }

    public String getJp() {
        return jp;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    public String getAf() {
        return af;
    }

    public void setAf(String af) {
        this.af = af;
    }

    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getAfTag() {
        return afTag;
    }

    public void setAfTag(String afTag) {
        this.afTag = afTag;
    }

    public String getAcTag() {
        return acTag;
    }

    public void setAcTag(String acTag) {
        this.acTag = acTag;
    }
}
