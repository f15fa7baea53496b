/*
 * Binds Rank entries to rows of a ranking list. An entry with a header string shows only a section
 * title; any other entry shows position, name, team logo and five value/label pairs. The row of
 * the team stored under the "activo" preference is highlighted, and so is the divider of the row
 * just above it. Rows are recycled through a ViewHolder kept in the view's tag, so every getView
 * call resets each typeface, color and visibility that an earlier bind may have changed.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import dramevio.mx.dramevio.Helpers.FontHelperModule;
import dramevio.mx.dramevio.Helpers.ImageHelperModule;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Rank;
import dramevio.mx.dramevio.db.EquiposDataSource;

public class RankAdapter extends ArrayAdapter<Rank>
{
	private List<Rank> ArrayListRank;
	int Resource;
	Context context;
	ImageHelperModule imageHelperModule = new ImageHelperModule();
	Typeface osl;
    private Typeface osb;
	private LayoutInflater layoutInflater;

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * adapter's context here. The constructor then opens this source before any row queries it.
     */
    private EquiposDataSource dataSource = new EquiposDataSource(getContext().getApplicationContext());
    private int equipoID;
	
	public RankAdapter(final Context context, final int resource, final List<Rank> objects) {

		super(context, resource, objects);
        dataSource.open();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The team to highlight; when nothing is stored it is 0, so only rows whose team ID is 0
        // match.
        equipoID = preferences.getInt("activo",0);

		this.ArrayListRank = objects;
		this.Resource = resource;
		this.context = context;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		osl = FontHelperModule.getOpenSansLightFont(context);
        osb = FontHelperModule.getOpenSansSemiBoldFont(context);

	}
		
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		
		final ViewHolder holder;
        Rank rank;

        // A new row view gets its subviews looked up once and cached in a ViewHolder, while a
        // recycled one reuses the holder from its tag.
        if (convertView==null)
		{
			// inflate the layout
			convertView = layoutInflater.inflate(Resource, null);
			
			// well set up the ViewHolder
			holder = new ViewHolder();
			holder.icon = (CircleImageView) convertView.findViewById(R.id.rankicon);
			holder.rankhead = (LinearLayout) convertView.findViewById(R.id.rankhead);
			holder.rankitem = (LinearLayout) convertView.findViewById(R.id.rankitem);
			holder.rankline = (View) convertView.findViewById(R.id.rankline);
			holder.header = (TextView) convertView.findViewById(R.id.ranktitle);
			holder.pos = (TextView) convertView.findViewById(R.id.rankpos);
			holder.nom = (TextView) convertView.findViewById(R.id.ranknombre);
			holder.dt1 = (TextView) convertView.findViewById(R.id.rank1);
			holder.dt1label = (TextView) convertView.findViewById(R.id.rank1label);
			holder.dt2 = (TextView) convertView.findViewById(R.id.rank2);
			holder.dt2label = (TextView) convertView.findViewById(R.id.rank2label);
			holder.dt3 = (TextView) convertView.findViewById(R.id.rank3);
			holder.dt3label = (TextView) convertView.findViewById(R.id.rank3label);
			holder.dt4 = (TextView) convertView.findViewById(R.id.rank4);
			holder.dt4label = (TextView) convertView.findViewById(R.id.rank4label);
			holder.dt5 = (TextView) convertView.findViewById(R.id.rank5);
			holder.dt5label = (TextView) convertView.findViewById(R.id.rank5label);
			
			// store the holder with the view.
			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		rank = ArrayListRank.get(position);
		
		if(rank.getHeader() == null){
			
			// This runs before the highlight branch, so the pos typeface chosen there stands.
			setCellTypefaces(holder);
			
			if(rank.geteID()== equipoID) {
                holder.rankitem.setBackgroundColor(getContext().getResources().getColor(R.color.list_highlight_gris));
                holder.rankline.setBackgroundColor(getContext().getResources().getColor(R.color.primario));
                holder.pos.setTypeface(osb);
            }else{
				// The divider of the row directly above the active team is also drawn in the
				// primary color, so that team is framed on both sides; with the team at index 4,
				// rows 3 and 4 both get it. The size check keeps the last row from reading past
				// the end of the list.
				if(position < ArrayListRank.size()-1 && ArrayListRank.get(position+1).geteID()== equipoID){
                    holder.rankline.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primario));
                }else{
                    holder.rankline.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grislineadiv));
                }
                holder.pos.setTypeface(osl);
                holder.rankitem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }

            // The logo lookup combines the active team's getDts value with this row's team ID, and
            // it queries the data source on every bind.
            ImageHelperModule.setImage(context, ImageHelperModule.ImageType.TEAM_LOGO, dataSource
                    .getEquipo(equipoID).getDts(),  ArrayListRank.get(position)
                    .geteID(), holder.icon);
			
			holder.pos.setText(rank.getPos());
            holder.nom.setText(rank.getNom());
            // The first two values end in " | " to separate them from the next pair, so a dt1 of
            // "12" shows as "12 | "; dt3 to dt5 get no separator.
            holder.dt1.setText(String.format("%s | ",rank.getDt1()));
            holder.dt1label.setText(String.format("%s ",rank.getDt1label()));
            holder.dt2.setText(String.format("%s | ",rank.getDt2()));
            holder.dt2label.setText(String.format("%s ",rank.getDt2label()));
            holder.dt3.setText(rank.getDt3());
            holder.dt3label.setText(String.format("%s ",rank.getDt3label()));
            holder.dt4.setText(rank.getDt4());
            holder.dt4label.setText(rank.getDt4label());
            holder.dt5.setText(rank.getDt5());
            holder.dt5label.setText(rank.getDt5label());

			// Each row shows only one of its two sections, and both branches set both, because a
			// recycled view may come from the other kind of entry.
			holder.rankhead.setVisibility(View.GONE);
			holder.rankitem.setVisibility(View.VISIBLE);
        }else{
			holder.header.setText(rank.getHeader());
			holder.header.setTypeface(osb);
			holder.rankhead.setVisibility(View.VISIBLE);
			holder.rankitem.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's subviews so findViewById runs only when a row is first inflated; header rows
	 * and data rows share the same layout and holder.
	 */
	static class ViewHolder
	{	
		public CircleImageView icon;
		LinearLayout rankhead, rankitem;
		View rankline;
		public TextView header;
		TextView pos;
		TextView nom;
		TextView dt1;
		TextView dt1label;
		TextView dt2;
		TextView dt2label;
		TextView dt3;
		TextView dt3label;
		TextView dt4;
		TextView dt4label;
		TextView dt5;
		TextView dt5label;
	}
	
	
	/**
	 * Restores a data row's default typefaces, light for position and dt4 and semibold for the
	 * other values, which undoes whatever a previous bind of a recycled view set.
	 */
	private void setCellTypefaces(final ViewHolder holder)
	{
		holder.pos.setTypeface(osl);
		holder.dt1.setTypeface(osb);
		holder.dt2.setTypeface(osb);
		holder.dt3.setTypeface(osb);
		holder.dt4.setTypeface(osl);
		holder.dt5.setTypeface(osb);
	}

	


}
