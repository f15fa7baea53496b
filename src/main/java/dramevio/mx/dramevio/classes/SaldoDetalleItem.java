/*
 * Plain holder with no logic whose five fields, including monto and fecha, are strings stored as
 * given. Nothing here parses an amount or a date, and all fields stay null until set.
 */
package dramevio.mx.dramevio.classes;

/**
 * One movement of the team balance.
 */
public class SaldoDetalleItem {
    private String fecha;
    /**
     * tipo is free text here; no check limits which values it may hold.
     */
    private String tipo;
    private String concepto;
    private String referencia;
    private String monto;

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }
}
