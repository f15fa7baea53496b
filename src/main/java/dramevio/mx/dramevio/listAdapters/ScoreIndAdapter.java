/*
 * Shows an individual ranking in which each ScoreIndividual is either a section header
 * (description set) or a player row with position, name, team, score, games and optional
 * percentage and at-bat figures. The active team id is read once from the "activo" preference.
 * getView highlights rows of that team and colors the divider of the row just before one. Each
 * inflated layout holds both a header and an item container, and getView shows one and hides the
 * other per position.
 */
package dramevio.mx.dramevio.listAdapters;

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

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.ScoreIndividual;
import dramevio.mx.dramevio.db.EquiposDataSource;

public class ScoreIndAdapter extends ArrayAdapter<ScoreIndividual> {

    List<ScoreIndividual> ArrayListScores;
    Typeface osb;
    Typeface osl;
    int Resource;
    LayoutInflater li;
    /**
     * Active team id from default shared preferences, 0 when unset; it is compared with each
     * item's eID.
     */
    int eid;
    Context context;

    public ScoreIndAdapter(Context context, int resource, List<ScoreIndividual> objects) {
        super(context, resource, objects);
        new EquiposDataSource(this.getContext().getApplicationContext()).open();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        eid = prefs.getInt("activo", 0);
        ArrayListScores= objects;
        Resource = resource;
        this.context =context;
        li = (LayoutInflater) context.getSystemService("layout_inflater");
        osl = Typeface.createFromAsset(this.getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Light.ttf");
        osb = Typeface.createFromAsset(this.getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = li.inflate(Resource, null);
            holder = new ViewHolder();
            holder.pos = (TextView) convertView.findViewById(R.id.scoreindpos);
            holder.nombre = (TextView) convertView.findViewById(R.id.scoreindjugador);
            holder.equipo = (TextView) convertView.findViewById(R.id.scoreindequipo);
            holder.score = (TextView) convertView.findViewById(R.id.scoreindscore);
            holder.labelscore = (TextView) convertView.findViewById(R.id.scoreindlabelscore);
            holder.juegos = (TextView) convertView.findViewById(R.id.scoreindjuegos);
            holder.labeljuegos = (TextView) convertView.findViewById(R.id.scoreindlabeljuegos);
            holder.header = (TextView) convertView.findViewById(R.id.scoreindtitle);
            holder.layhead = (LinearLayout) convertView.findViewById(R.id.scoreindhead);
            holder.layitem = (LinearLayout) convertView.findViewById(R.id.scoreinditem);
            holder.div = convertView.findViewById(R.id.div);
            holder.laypor = (LinearLayout) convertView.findViewById(R.id.cntPrbeis);
            holder.layvb = (LinearLayout) convertView.findViewById(R.id.cntVBbeis);
            holder.vb = (TextView) convertView.findViewById(R.id.vbBeis);
            holder.por = (TextView) convertView.findViewById(R.id.prBeis);
            holder.labelvb = (TextView) convertView.findViewById(R.id.label_vbBeis);
            holder.labelpor = (TextView) convertView.findViewById(R.id.label_prBeis);

            convertView.setTag(holder);

        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Both optional blocks are hidden first and shown only when the item carries the value, so
        // a recycled row never keeps figures from another player.
        holder.laypor.setVisibility(View.GONE);
        holder.layvb.setVisibility(View.GONE);

        ScoreIndividual item = ArrayListScores.get(position);
        if(item.getPorcentaje()!=null){
            holder.laypor.setVisibility(View.VISIBLE);
            holder.por.setText(item.getPorcentaje());
            holder.labelpor.setText(item.getLabelPorcentaje());
        }
        if(item.getVecesAlBat()!=null) {
            holder.layvb.setVisibility(View.VISIBLE);
            holder.vb.setText(item.getVecesAlBat());
            holder.labelvb.setText(item.getLabelVecesalbat());
        }





        // A null description marks a player row. Any non-null description turns the whole row into
        // a header showing just that text.
        if(item.getDescripcion()==null){

            if(item.geteID()==eid){
                holder.layitem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.list_highlight_gris));
                holder.div.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.primario));
            }
            else {
                // The bounds check keeps get(position+1) from running on the last row. Example
                // with eid 5 and eIDs [3, 5]: row 0 gets the primario divider and a white
                // background, and row 1 gets the grey highlight. Only the divider line belongs to
                // this else; the white background below is set for every row not of the active
                // team.
                if(position<ArrayListScores.size()-1 && ArrayListScores.get(position+1).geteID()==eid){
                    holder.div.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primario));
                }
                else
                holder.div.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grislineadiv));
                holder.layitem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }
            // Fonts are reapplied on each bind: osb for position and score, osl for games and the
            // two optional figures.
            holder.pos.setTypeface(osb);
            holder.score.setTypeface(osb);
            holder.juegos.setTypeface(osl);
            holder.por.setTypeface(osl);
            holder.vb.setTypeface(osl);

            holder.pos.setText(item.getPos());
            holder.nombre.setText(item.getNombre());
            holder.equipo.setText(item.getEquipo());
            holder.score.setText(item.getScore());
            holder.labelscore.setText(item.getLabelScore());
            holder.juegos.setText(item.getJuegos());
            holder.labeljuegos.setText(item.getLabelJuegos());

            holder.layhead.setVisibility(View.GONE);
            holder.layitem.setVisibility(View.VISIBLE);
        }
        else{
            // Header rows leave the item views untouched; they stay hidden until the view is
            // rebound to a player row.
            holder.header.setText(item.getDescripcion());
            holder.layhead.setVisibility(View.VISIBLE);
            holder.layitem.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached child views of one row, set as the row's tag so findViewById runs only when a layout
     * is inflated.
     */
    static class ViewHolder {
        public LinearLayout layitem,layhead,laypor,layvb;
        public TextView pos,nombre,equipo,score,labelscore,juegos,labeljuegos,header,por,vb,labelpor,labelvb;
        public View div;
    }

}
