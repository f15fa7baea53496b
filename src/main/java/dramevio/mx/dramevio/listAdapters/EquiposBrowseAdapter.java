/*
 * Binds a list of Equipo objects to rows of a caller-supplied layout, each showing a circular team
 * image, the team name and a division-group line. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag. It then has Universal Image Loader fetch the image from a URL
 * made of the base image URL, the team's getDts() value and its geteID() value.
 */
package dramevio.mx.dramevio.listAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.extras.URLProvider;

public class EquiposBrowseAdapter extends ArrayAdapter<Equipo>{

    int Resource;
    Context context;
    LayoutInflater vi;
    List<Equipo> ArrayListEquipos;

    public EquiposBrowseAdapter(Context context, int resource,List<Equipo> objects) {
        super(context, resource, objects);
        ArrayListEquipos=objects;
        Resource=resource;
        this.context=context;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a freshly inflated row looks up its three subviews; a recycled row gets them back
        // from its tag, so any layout passed as resource must contain ivImage, eqName and eqCat.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.imageView = (CircleImageView) convertView.findViewById(R.id.ivImage);
            holder.tvNombre = (TextView) convertView.findViewById(R.id.eqName);
            holder.tvCat = (TextView) convertView.findViewById(R.id.eqCat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // One placeholder drawable covers loading, an empty URI and failure, so a recycled row
        // shows the placeholder instead of keeping the previous team's picture while the new one
        // loads.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon)
                .showImageForEmptyUri(R.drawable.browse_no_icon)
                .showImageOnFail(R.drawable.browse_no_icon)
                .cacheInMemory(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
        // For example, getDts() "x" and geteID() 12 give the base URL followed by
        // "x/equipos/eq_es_12.jpg".
        imageLoader.displayImage(URLProvider.providesImageBaseUrl()+ArrayListEquipos.get(position).getDts()+"/equipos/eq_es_"+ArrayListEquipos.get(position).geteID()+".jpg",
                holder.imageView,options);



        holder.tvNombre.setText(ArrayListEquipos.get(position).getNombre());
        // The second line is the division, a spaced hyphen, then the group, e.g. "Primera - B".
        holder.tvCat.setText(ArrayListEquipos.get(position).getDiv() + " - " + ArrayListEquipos.get(position).getGrupo());



        return convertView;
    }

    static class ViewHolder {
        public CircleImageView imageView;
        public TextView tvNombre;
        public TextView tvCat;
    }
}
