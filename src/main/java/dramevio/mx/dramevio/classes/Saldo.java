/*
 * Plain holder with no logic. Every amount, every date and the situacion are strings kept exactly
 * as set, so no arithmetic or formatting happens here; the movements sit in a list of
 * SaldoDetalleItem.
 */
package dramevio.mx.dramevio.classes;

import java.util.ArrayList;

/**
 * The team balance: totals, situation and last payment as the server formats them, plus the movements.
 */
public class Saldo {
    /**
     * saldo is not computed from cargos, descuentos and pagos; each is set on its own, and nothing
     * checks that they agree.
     */
    private String saldo;
    private String situacion;
    private String vencido;
    private String cargos;
    private String descuentos;
    private String pagos;
    /**
     * The four ultimo_ fields are set one by one, and nothing here keeps them consistent with each
     * other.
     */
    private String ultimo_fecha;
    private String ultimo_monto;
    private String ultimo_concepto;
    private String ultimo_referencia;
    /**
     * Null until setDetalleItems is called. The setter keeps the caller's list itself and the
     * getter hands back that same list, so edits on either side are shared.
     */
    private ArrayList<SaldoDetalleItem> detalleItems;

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getSituacion() {
        return situacion;
    }

    public void setSituacion(String situacion) {
        this.situacion = situacion;
    }

    public String getVencido() {
        return vencido;
    }

    public void setVencido(String vencido) {
        this.vencido = vencido;
    }

    public String getCargos() {
        return cargos;
    }

    public void setCargos(String cargos) {
        this.cargos = cargos;
    }

    public String getDescuentos() {
        return descuentos;
    }

    public void setDescuentos(String descuentos) {
        this.descuentos = descuentos;
    }

    public String getPagos() {
        return pagos;
    }

    public void setPagos(String pagos) {
        this.pagos = pagos;
    }

    public String getUltimo_fecha() {
        return ultimo_fecha;
    }

    public void setUltimo_fecha(String ultimo_fecha) {
        this.ultimo_fecha = ultimo_fecha;
    }

    public String getUltimo_monto() {
        return ultimo_monto;
    }

    public void setUltimo_monto(String ultimo_monto) {
        this.ultimo_monto = ultimo_monto;
    }

    public String getUltimo_concepto() {
        return ultimo_concepto;
    }

    public void setUltimo_concepto(String ultimo_concepto) {
        this.ultimo_concepto = ultimo_concepto;
    }

    public String getUltimo_referencia() {
        return ultimo_referencia;
    }

    public void setUltimo_referencia(String ultimo_referencia) {
        this.ultimo_referencia = ultimo_referencia;
    }

    public ArrayList<SaldoDetalleItem> getDetalleItems() {
        return detalleItems;
    }

    public void setDetalleItems(ArrayList<SaldoDetalleItem> detalleItems) {
        this.detalleItems = detalleItems;
    }
}
