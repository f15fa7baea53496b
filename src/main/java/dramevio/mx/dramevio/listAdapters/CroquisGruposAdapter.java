/*
 * Shows each GrupoCroquis as a row with its label, its count and a singular or plural word for
 * locations, reusing row views through a ViewHolder.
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
import dramevio.mx.dramevio.classes.GrupoCroquis;

public class CroquisGruposAdapter extends ArrayAdapter<GrupoCroquis> {

    private LayoutInflater mLayoutInflater;
    int Resource;
    private List<GrupoCroquis> ALGCroquis;
    Context context;

    public CroquisGruposAdapter(Context context, int resource, List<GrupoCroquis> objects) {
        super(context, resource, objects);

        this.ALGCroquis = objects;
        this.Resource = resource;
        this.context = context;
        mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflation and the three findViewById lookups happen only for a new row. Recycled rows
        // reuse the holder from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(Resource, null);
            holder = new ViewHolder();
            holder.tvNombre = (TextView) convertView.findViewById(R.id.grName);
            holder.tvNum = (TextView) convertView.findViewById(R.id.crGrNum);
            holder.tvLbl = (TextView) convertView.findViewById(R.id.crGrLbl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GrupoCroquis g = ALGCroquis.get(position);
        holder.tvNombre.setText(g.getLabel());
        // Appending "" turns the int into a String. Without it, setText(int) would treat the count
        // as a string resource id.
        holder.tvNum.setText(g.getCnt() + "");
        // Only a count of exactly 1 uses the singular word, padded with spaces. Any other count,
        // including 0, gets "ubicaciones".
        if(g.getCnt() == 1){
            holder.tvLbl.setText(" ubicaci\u00f3n ");
        }else{
            holder.tvLbl.setText("ubicaciones");
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvNombre;
        TextView tvNum;
        TextView tvLbl;
    }
}
