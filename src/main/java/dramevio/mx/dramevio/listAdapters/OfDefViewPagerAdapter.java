/*
 * Builds a two-page pager of ranking lists, with offense on page 0 and defense on page 1. Each
 * page is a ListView fed by a RankAdapter over its own list. Pages are inflated on demand in
 * instantiateItem, added to the pager's container, and removed again in destroyItem. Each list is
 * scrolled to the team position passed to the constructor.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Rank;

public class OfDefViewPagerAdapter extends PagerAdapter
{

	/**
	 * One-based list positions to scroll to on the offense and defense pages; a value of zero or
	 * below leaves that list at the top.
	 */
	private int teamPosOf;
	private int teamPosDef;
	private Context mContext;
	private ArrayList<Rank> ranksDef;
	private ArrayList<Rank> ranksOf;
	private String deporte;
	
	public OfDefViewPagerAdapter(final Context context,
			final ArrayList<Rank> ranksOf,
			final ArrayList<Rank> ranksDef,
			final int teamPosOf,
			final int teamPosDef,
            final String deporte)
	{
		this.mContext = context;
		this.ranksOf = ranksOf;
		this.ranksDef = ranksDef;
		this.teamPosOf = teamPosOf;
		this.teamPosDef = teamPosDef;
        this.deporte = deporte;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return (view == object);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position)
	{
		ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.fragment_page_layout, collection, false);

		RankAdapter rankAdapter;
        int resource = R.layout.row_rank_info;
        // A sport code of "E" switches every row on both pages to the row_rank_tocho layout; any
        // other code uses row_rank_info.
        if(deporte.equals("E")){
            resource = R.layout.row_rank_tocho;
        }
        if(position==0){
            rankAdapter = new RankAdapter(layout.getContext(), resource, ranksOf);
        }else{
            rankAdapter = new RankAdapter(layout.getContext(), resource, ranksDef);
        }
		ListView rankListview = (ListView)layout.findViewById(R.id.list);
		rankListview.setAdapter(rankAdapter);
		// The positions are one-based while setSelection takes an index, so a teamPosOf of 3
		// selects index 2.
		if(position==0 && this.teamPosOf > 0)
		{
			rankListview.setSelection(this.teamPosOf-1);
		}
		else if(position==1 && this.teamPosDef > 0)
		{
			rankListview.setSelection(this.teamPosDef-1);
		}
		collection.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount()
	{
		return 2;
	}
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		if(position==0)
		{
			return "Ofensiva";
		}
		return "Defensiva";
	}

}
