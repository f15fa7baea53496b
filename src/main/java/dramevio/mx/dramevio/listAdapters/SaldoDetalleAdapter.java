/*
 * Shows balance movements (SaldoDetalleItem) as rows with date, type, concept, reference and
 * amount, each copied as-is from the item's getters into a row inflated from the resource id given
 * to the constructor. Child views are found once per inflated row and kept in a ViewHolder tag, so
 * recycled rows only rebind text.
 */
package dramevio.mx.dramevio.listAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.SaldoDetalleItem;

public class SaldoDetalleAdapter extends ArrayAdapter<SaldoDetalleItem> {
    private int Resource;
    private LayoutInflater vi;
    private List<SaldoDetalleItem> detalles;

    public SaldoDetalleAdapter(Context context, int textViewResourceId, List<SaldoDetalleItem> objects) {
        super(context, textViewResourceId, objects);
        detalles = objects;
        Resource = textViewResourceId;
        vi = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list has none to recycle; otherwise the cached
        // holder is reused. All five texts are rewritten below, so no value from an earlier
        // position remains.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.fecha = (TextView) convertView.findViewById(R.id.saldo_detalle_fecha);
            holder.tipo = (TextView) convertView.findViewById(R.id.saldo_detalle_tipo);
            holder.concepto = (TextView) convertView.findViewById(R.id.saldo_detalle_concepto);
            holder.referencia = (TextView) convertView.findViewById(R.id.saldo_detalle_referencia);
            holder.monto = (TextView) convertView.findViewById(R.id.saldo_detalle_monto);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        holder.fecha.setText(detalles.get(position).getFecha());
        holder.tipo.setText(detalles.get(position).getTipo());
        holder.concepto.setText(detalles.get(position).getConcepto());
        holder.referencia.setText(detalles.get(position).getReferencia());
        holder.monto.setText(detalles.get(position).getMonto());

        return convertView;
    }

    /**
     * References to the five text views of one row, stored as the row's tag.
     */
    static class ViewHolder {
        TextView fecha;
        TextView tipo;
        TextView concepto;
        TextView referencia;
        TextView monto;
    }
}
