/*
 * Fills each row of a notice list with one Aviso, reusing row views through a ViewHolder kept in
 * the view's tag. The title comes from getResumen and the date from getPosted. The priority picks
 * the colour of a side strip and an icon. The divider line is hidden only on the last row, so the
 * list ends without a trailing separator.
 */
package dramevio.mx.dramevio.listAdapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Aviso;

public class AvisosAdapter extends ArrayAdapter<Aviso> {
    private LayoutInflater layoutInflater;
    int Resource;
    /**
     * Same list given to the constructor and to ArrayAdapter, so getView reads items by the same
     * position the adapter reports.
     */
    private List<Aviso> mAvisoList;
    Context context;

    public AvisosAdapter(Context context, int resource, List<Aviso> objects) {
        super(context, resource, objects);

        this.context = context;
        this.mAvisoList = objects;
        this.Resource = resource;
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated and its child views are looked up once and stored in a holder tag.
        // A recycled row skips the findViewById calls and takes the holder back from its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(Resource, null);
            holder = new ViewHolder();
            holder.titulo = (TextView) convertView.findViewById(R.id.aviso_titulo);
            holder.prioridad = convertView.findViewById(R.id.aviso_prioridad);
            holder.fecha = (TextView) convertView.findViewById(R.id.aviso_fecha);
            holder.prioridad_img = (ImageView) convertView.findViewById(R.id.aviso_prioridad_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //SETEAR TITULO
        holder.titulo.setText(mAvisoList.get(position).getResumen());
        //SETEAR FECHA
        holder.fecha.setText(mAvisoList.get(position).getPosted());
        //LINEA DIVISIÓN
        if(position == mAvisoList.size()-1){
            // The last row hides its divider, for example position 4 when the list has 5 notices.
            convertView.findViewById(R.id.aviso_div).setVisibility(View.GONE);
        }else{
            // This is set again on every other row because a recycled view may still carry the
            // GONE state from an earlier last row.
            convertView.findViewById(R.id.aviso_div).setVisibility(View.VISIBLE);
        }

        //DETERMINAR COLOR SEGÚN LA PRIORIDAD
        int color = ContextCompat.getColor(getContext().getApplicationContext(), R.color.primario);
        // These are the defaults for any priority outside 1 to 3, for example 0: primario colour
        // with the priority-2 icon.
        Drawable icono = ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.aviso_prioridad_2);
        int pri = mAvisoList.get(position).getPrioridad();
        // Priority 1 gives blue1, 2 gives naranja and 3 gives red, each with its own icon.
        switch (pri) {
            case 1:
                icono = ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.aviso_prioridad_1);
                color = ContextCompat.getColor(getContext().getApplicationContext(), R.color.blue1);
                break;
            case 2:
                icono = ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.aviso_prioridad_2);
                color = ContextCompat.getColor(getContext().getApplicationContext(), R.color.naranja);
                break;
            case 3:
                icono = ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.aviso_prioridad_3);
                color = ContextCompat.getColor(getContext().getApplicationContext(), R.color.red);
                break;
        }
        holder.prioridad.setBackgroundColor(color);
        holder.prioridad_img.setImageDrawable(icono);

        return convertView;

    }

    static class ViewHolder {
        public TextView titulo;
        public TextView fecha;
        ImageView prioridad_img;
        View prioridad;
    }
}
