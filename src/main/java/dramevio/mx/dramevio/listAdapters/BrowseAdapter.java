/*
 * Shows each string of the given list as the single text of a row, inflating the layout once per
 * row view and reusing it through a ViewHolder.
 */
package dramevio.mx.dramevio.listAdapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import dramevio.mx.dramevio.R;

public class BrowseAdapter extends ArrayAdapter<String> {

    int eID = 0;
    LayoutInflater vi;
    int Resource;
    List<String> ArrayListStrings;
    Context context;

    public BrowseAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Read once from the "activo" preference when the adapter is built, with 0 when it is
        // missing.
        this.eID = spref.getInt("activo", 0);
        this.ArrayListStrings = objects;
        this.Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Rows are inflated only when no recycled view is offered. Otherwise the cached TextView
        // is taken from the tag.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.tvNombre = (TextView) convertView.findViewById(R.id.itemNme);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The text comes straight from the list at the same position.
        holder.tvNombre.setText(ArrayListStrings.get(position));

        return convertView;

    }

    static class ViewHolder {
        public TextView tvNombre;
    }
}
