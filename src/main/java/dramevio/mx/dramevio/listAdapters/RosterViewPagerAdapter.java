/*
 * Builds a pager with an active roster page and, only when the inactive list is not empty, an
 * inactive roster page, each a ListView fed by a RosterAdapter. The iscap flag decides whether
 * tapping a row opens the player editor and whether the page footer is shown. Page views are
 * inflated in instantiateItem, added to the container and removed in destroyItem.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Jugador;
import dramevio.mx.dramevio.extras.Ou;

public class RosterViewPagerAdapter extends PagerAdapter
{

    private Context mContext;
    private ArrayList<Jugador> activos;
    private ArrayList<Jugador> inactivos;
    private Boolean iscap;

    public RosterViewPagerAdapter(final Context context,
                              final ArrayList<Jugador> activos,
                              final ArrayList<Jugador> inactivos, final Boolean iscap)
    {
        this.mContext = context;
        this.activos = activos;
        this.inactivos = inactivos;
        this.iscap = iscap;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return (view == object);
    }

    /**
     * Page 0 lists activos and page 1 lists inactivos. The click listener reads from the same list
     * using the tapped row index, so that index maps straight to the player shown.
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.fragment_page_roster, collection, false);

        final RosterAdapter rosterAdapter;
        if(position==0){
            rosterAdapter = new RosterAdapter(layout.getContext(), R.layout.row_roster, activos);
        }else{
            rosterAdapter = new RosterAdapter(layout.getContext(), R.layout.row_roster, inactivos);
        }

        final ListView lv =(ListView)layout.findViewById(R.id.list);
        lv.setAdapter(rosterAdapter);

        // When iscap is true, a tap opens the editor for that row's player and the footer stays as
        // the layout defines it. When iscap is false, rows ignore taps and the footer is hidden
        // below.
        if(iscap) {
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (position == 0) {
                        clickJugador(activos.get(i), lv.getContext());
                    } else {
                        clickJugador(inactivos.get(i), lv.getContext());
                    }
                }
            });

        }

        if(!iscap){
            LinearLayout footerroster = (LinearLayout) layout.findViewById(R.id.footerroster);
            footerroster.setVisibility(View.GONE);
        }

        /**
         * Inactive page: hide the gray legend and show the pending reactivation legend
         */
        if(position == 1){
            ImageView roster_legend_gray_img = (ImageView) layout.findViewById(R.id.roster_legend_gray_img);
            TextView roster_legend_gray_text = (TextView) layout.findViewById(R.id.roster_legend_gray_text);
            roster_legend_gray_img.setVisibility(View.GONE);
            roster_legend_gray_text.setVisibility(View.GONE);

            ImageView roster_legend_red_img = (ImageView) layout.findViewById(R.id.roster_legend_red_img);
            TextView roster_legend_red_text = (TextView) layout.findViewById(R.id.roster_legend_red_text);
            // The red legend slot is reused for the green clock, which matches the badge
            // RosterAdapter draws for a pending reactivation.
            roster_legend_red_img.setImageResource(R.drawable.reloj_verde);
            roster_legend_red_text.setText("Reactivación pendiente");
        }

        collection.addView(layout);
        return layout;
    }

    /**
     * Tap a user
     * @param item
     */
    private void clickJugador(Jugador item, final Context context)
    {

        // Starts whatever activity answers this custom action, passing the player's jID and, as
        // "temp", the status_auth_new value that RosterAdapter also uses for the gray badge and
        // the photo prefix.
        Intent intent = new Intent("dramevio.mx.dramevio.JUGADOREDIT");
        intent.putExtra("jID", item.getjID());
        intent.putExtra("temp", item.getStatus_auth_new());
        context.startActivity(intent);
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount()
    {
        Ou.t("getcount", "" + inactivos.size());
        // With no inactive players only page 0 exists, so the inactive page and its title are
        // never built; any other size gives two pages.
        if(inactivos.size() == 0) {
            return 1;
        }else{
            return 2;
        }
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Every position other than 0 gets the inactive page's title.
        if(position==0)
        {
            return "Activos";
        }
        return "Inactivos";
    }

}
