/*
 * Binds DrawerItem rows into a single row layout that holds both a header view and an entry view,
 * and shows one of them per item. A non-null title is the only test, used both for drawing and for
 * isEnabled.
 */
package dramevio.mx.dramevio.navdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import dramevio.mx.dramevio.R;

/**
 * Draws the drawer rows: a header row as a section title, an entry with its icon and name.
 * Headers cannot be picked.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {
    private final int layoutResID;

    public CustomDrawerAdapter(Context context, int layoutResID, List<DrawerItem> listItems) {
        super(context, layoutResID, listItems);
        this.layoutResID = layoutResID;
    }

    @Override
    public boolean isEnabled(int position) {
        // Example: an item built with DrawerItem(title) returns false; one built with the
        // four-argument constructor has a null title and returns true.
        return getItem(position).getTitle() == null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may have been either kind, so each branch below sets both views'
        // visibility; otherwise a reused header row would still show its old entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
        }
        DrawerItem item = getItem(position);
        TextView header = convertView.findViewById(R.id.drawer_header);
        View entry = convertView.findViewById(R.id.drawer_entry);
        if (item.getTitle() != null) {
            header.setText(item.getTitle());
            header.setVisibility(View.VISIBLE);
            entry.setVisibility(View.GONE);
        } else {
            ((TextView) convertView.findViewById(R.id.drawer_item_name)).setText(item.getItemName());
            ((ImageView) convertView.findViewById(R.id.drawer_icon)).setImageResource(item.getImgResID());
            header.setVisibility(View.GONE);
            entry.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
