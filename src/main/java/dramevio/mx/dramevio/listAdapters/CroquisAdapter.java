/*
 * Lists Croquis entries as rows with a thumbnail and a description. Each thumbnail URL is built
 * from the image base URL, the "dts" preference, the "/General/" folder and the entry's thumbnail
 * name. The image is loaded through the Universal Image Loader singleton. While loading, for an
 * empty URI and on failure, the row shows browse_no_icon with rounded corners.
 */
package dramevio.mx.dramevio.listAdapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Croquis;
import dramevio.mx.dramevio.extras.URLProvider;

public class CroquisAdapter extends ArrayAdapter<Croquis> {

    LayoutInflater vi;
    int Resource;
    List<Croquis> ArrayListCroquis;
    Context context;
    /**
     * Read once in the constructor, so a later change to the "dts" preference is not seen by this
     * adapter.
     */
    String dts;

    public CroquisAdapter(Context context, int resource, List<Croquis> objects) {
        super(context, resource, objects);
        this.ArrayListCroquis = objects;
        this.Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        dts = spref.getString("dts", "");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row view is inflated and its ImageView and TextView are cached in a holder only when
        // there is nothing to recycle.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.tvNombre = (TextView) convertView.findViewById(R.id.crName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The placeholder is the same for loading, empty URI and failure.
        // RoundedBitmapDisplayer(10) rounds the corners with a radius of 10 pixels. cacheInMemory
        // keeps decoded bitmaps in memory for rows shown again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon)
                .showImageForEmptyUri(R.drawable.browse_no_icon)
                .showImageOnFail(R.drawable.browse_no_icon)
                .displayer(new RoundedBitmapDisplayer(10))
                .cacheInMemory(true)
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, and here it is given the library's default
        // configuration before each display.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
        // A thumbnail named "a.jpg" becomes base URL + dts + "/General/a.jpg". displayImage binds
        // the request to this ImageView, so a recycled row shows the image for its current
        // position.
        imageLoader.displayImage(URLProvider.providesImageBaseUrl() + dts + "/General/" + ArrayListCroquis.get(position).getThumbnail(), holder.imageView, options);

        holder.tvNombre.setText(ArrayListCroquis.get(position).getDescripcion());

        return convertView;

    }

    static class ViewHolder {
        public ImageView imageView;
        public TextView tvNombre;
    }
}
