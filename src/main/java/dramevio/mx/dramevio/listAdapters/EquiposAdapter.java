/*
 * Lists the user's teams with a picture, name, club and division-group. The row of the team stored
 * in the "activo" preference is highlighted. The constructor reads that team id and configures the
 * Universal Image Loader singleton. getView reads each picture from a local file and falls back to
 * browse_no_icon. It colours the divider and background by comparing the current row, and the row
 * after it, with the active id.
 */
package dramevio.mx.dramevio.listAdapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;

public class EquiposAdapter extends ArrayAdapter<Equipo> {

    /**
     * Active team id, read once at construction from "activo" with default 0. It is compared with
     * each Equipo's geteID to choose highlight colours.
     */
    int eID = 0;
    LayoutInflater vi;
    int Resource;
    List<Equipo> ArrayListEquipos;
    Context context;

    public EquiposAdapter(Context context, int textViewResourceId, List<Equipo> objects) {
        super(context, textViewResourceId, objects);
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.eID = spref.getInt("activo", 0);
        this.ArrayListEquipos = objects;
        this.Resource = textViewResourceId;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The loader threads run at Thread.NORM_PRIORITY - 2, that is 5 - 2 = 3, below normal UI
        // work. Disk cache files are named by MD5 and capped at 50 MiB. LIFO serves the most
        // recently requested image first, and only one size of each image is kept in memory.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config.build());

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon)
                .showImageForEmptyUri(R.drawable.browse_no_icon)
                .showImageOnFail(R.drawable.browse_no_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New row views are inflated and their six child views cached in a holder. Recycled ones
        // take the holder from the tag.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.imageView = (CircleImageView) convertView.findViewById(R.id.ivImage);
            holder.tvNombre = (TextView) convertView.findViewById(R.id.eqName);
            holder.tvCat = (TextView) convertView.findViewById(R.id.eqCat);
            holder.nomLiga = (TextView) convertView.findViewById(R.id.renomliga);
            holder.div = convertView.findViewById(R.id.lineadiv);
            holder.bg = (RelativeLayout) convertView.findViewById(R.id.eqbg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // The picture sits in "app_images" next to the app's files directory. Clave "ABC" with
            // eID 12 gives pic_ABC_12.jpg.
            File imageFile = new File(getContext().getApplicationContext().getFilesDir().getParent() + "/app_images", "pic_" + ArrayListEquipos.get(position).getClave() + "_" + ArrayListEquipos.get(position).geteID() + ".jpg");
            InputStream inputStream = new FileInputStream(imageFile);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            holder.imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.browse_no_icon);
            holder.imageView.setImageBitmap(bitmap);
            e.printStackTrace();
        }

        holder.tvNombre.setText(ArrayListEquipos.get(position).getNombre());
        holder.nomLiga.setText(ArrayListEquipos.get(position).getClub());
        holder.tvCat.setText(ArrayListEquipos.get(position).getDiv() + " - " + ArrayListEquipos.get(position).getGrupo());

        // On the active team's row both the divider and the background are highlighted.
        if (eID == ArrayListEquipos.get(position).geteID()) {
            holder.div.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.primario));
            holder.bg.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.list_highlight_gris));
        } else {
            // The position < size - 1 check keeps get(position + 1) inside the list on the last
            // row. With the active team at index 3, row 2 also gets a primario divider, so the
            // highlighted row is framed above and below.
            if(((position < ArrayListEquipos.size()-1) && (eID == ArrayListEquipos.get(position+1).geteID()))){
                holder.div.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.primario));
            }else {
                // Both colours are set in every branch because recycled rows may still carry the
                // highlight from another position.
                holder.div.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.grislineadiv));
            }
            holder.bg.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.white));
        }

        return convertView;

    }

    static class ViewHolder {
        public CircleImageView imageView;
        public TextView tvNombre;
        public TextView nomLiga;
        public TextView tvCat;
        public View div;
        public RelativeLayout bg;
    }
}
