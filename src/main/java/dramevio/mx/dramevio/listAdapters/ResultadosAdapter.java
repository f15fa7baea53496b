/*
 * Renders match results for the team stored as "activo" in the default shared preferences, one
 * Resultado per row. The constructor reads that team id and a dts string, opens an
 * EquiposDataSource and loads two Open Sans typefaces. getView reuses each row's ViewHolder and
 * chooses each score column's face and arrow from regular and tiebreak points. It colours the
 * status by its numeric code and labels the first or second leg. When the adapter is built with
 * row_res_volley it also fills up to five set scores, and it loads each rival logo through
 * ImageHelperModule using the active team's dts read from the database.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import dramevio.mx.dramevio.Helpers.FontHelperModule;
import dramevio.mx.dramevio.Helpers.ImageHelperModule;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Resultado;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.URLProvider;

public class ResultadosAdapter extends ArrayAdapter<Resultado>{

    /**
     * Opened in the constructor, before any getView call, because getView queries it on every row
     * for the active team's record.
     */
    private EquiposDataSource datasource;
    /**
     * eid falls back to 0 and dts to an empty string when the preferences hold no "activo" or
     * "dts" entry; dts only feeds the ViewHolder url.
     */
    private int eid;
    private String dts="";
    private int Resource;
    private LayoutInflater vi;
    private List<Resultado> ArrayListResultados;
    private Typeface semiBoldTypeface;
    private Typeface lightTypeface;
    /**
     * True only for row_res_volley, the one layout whose set views are looked up; since an adapter
     * has a single layout, every recycled row matches this flag.
     */
    private boolean volley=false;

    public ResultadosAdapter(Context context, int resource, List<Resultado> objects){
        super(context, resource, objects);

        if (resource==R.layout.row_res_volley){
            volley = true;
        }

        datasource = new EquiposDataSource(getContext().getApplicationContext());
        datasource.open();

        /* RECUPERAMOS EL ID DEL EQUIPO SELECCIONADO */
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        eid = settings.getInt("activo", 0);
        dts = settings.getString("dts","");
        /******************************************/

        ArrayListResultados = objects;
        Resource=resource;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lightTypeface = FontHelperModule.getOpenSansLightFont(getContext());
        semiBoldTypeface = FontHelperModule.getOpenSansSemiBoldFont(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Subviews are looked up once per inflated row and then read back from the tag on reuse.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.equipovs=(TextView)convertView.findViewById(R.id.resnomeq);
            holder.fecha=(TextView)convertView.findViewById(R.id.resfecha);
            holder.hora=(TextView)convertView.findViewById(R.id.reshora);
            holder.scorea=(TextView)convertView.findViewById(R.id.resscorea);
            holder.scoreb=(TextView)convertView.findViewById(R.id.resscoreb);
            holder.scoread=(TextView)convertView.findViewById(R.id.resscoread);
            holder.scorebd=(TextView)convertView.findViewById(R.id.resscorebd);
            holder.jornada=(TextView)convertView.findViewById(R.id.resjornada);
            holder.estatus=(TextView)convertView.findViewById(R.id.resestatus);
            holder.idavuelta=(TextView)convertView.findViewById(R.id.resiv);

            holder.img=(CircleImageView)convertView.findViewById(R.id.resimg);
            holder.arrowa=(ImageView)convertView.findViewById(R.id.resarrowa);
            holder.arrowb=(ImageView)convertView.findViewById(R.id.resarrowb);

            // The set views are looked up only for the volley layout. With any other layout these
            // holder fields stay null, and the set block near the end of getView never reads them
            // because it checks the same flag.
            if (volley){
                holder.set1score = (TextView)convertView.findViewById(R.id.row_res_volley_s1_score);
                holder.set1label = (TextView)convertView.findViewById(R.id.row_res_volley_s1_label);

                holder.set2score = (TextView)convertView.findViewById(R.id.row_res_volley_s2_score);
                holder.set2label = (TextView)convertView.findViewById(R.id.row_res_volley_s2_label);

                holder.set3score = (TextView)convertView.findViewById(R.id.row_res_volley_s3_score);
                holder.set3label = (TextView)convertView.findViewById(R.id.row_res_volley_s3_label);

                holder.set4score = (TextView)convertView.findViewById(R.id.row_res_volley_s4_score);
                holder.set4label = (TextView)convertView.findViewById(R.id.row_res_volley_s4_label);

                holder.set5score = (TextView)convertView.findViewById(R.id.row_res_volley_s5_score);
                holder.set5label = (TextView)convertView.findViewById(R.id.row_res_volley_s5_label);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The divider is hidden on the last row and explicitly shown on every other row. A
        // recycled view may have been the last row before, so both states must be set.
        if (position==ArrayListResultados.size()-1)
            convertView.findViewById(R.id.resdiv).setVisibility(View.GONE);
        else
            convertView.findViewById(R.id.resdiv).setVisibility(View.VISIBLE);

        // The tiebreak "/n" views appear only when regular points are level and at least one side
        // has tiebreak points. For example, 2-2 with tiebreaks 3 and 1 shows them, while 3-1 with
        // tiebreaks 4 and 0 hides them even though a branch below still writes their text.
        if (ArrayListResultados.get(position).getPuntos()==ArrayListResultados.get(position).getPuntosvs()
                &&(ArrayListResultados.get(position).getPdesempate()+ArrayListResultados.get(position).getPdesempatevs())>0) {
            holder.scoread.setVisibility(View.VISIBLE);
            holder.scorebd.setVisibility(View.VISIBLE);
        } else{
            holder.scoread.setVisibility(View.GONE);
            holder.scorebd.setVisibility(View.GONE);
        }

	   /*URL img rival*/
        holder.url= URLProvider.providesImageBaseUrl()+dts+"/equipos/eq_es_"+ArrayListResultados.get(position).getEquipovsID()+".jpg";

        /*Set image*/
        ImageHelperModule.setImage(getContext(), ImageHelperModule.ImageType.TEAM_LOGO, datasource.getEquipo(eid).getDts(),ArrayListResultados.get(position).getEquipovsID(), holder.img);

        // With a null family, setTypeface applies only the bold style to the default typeface.
        holder.jornada.setTypeface(null, Typeface.BOLD);

        // Without any tiebreak points, the regular points alone decide the layout.
        if (ArrayListResultados.get(position).getPdesempate() == 0 &&
                ArrayListResultados.get(position).getPdesempatevs() == 0) {
            // A regular-points draw puts both values in semibold and hides both arrows.
            if (ArrayListResultados.get(position).getPuntos() == ArrayListResultados.get(position).getPuntosvs()) {
                holder.scorea.setTypeface(semiBoldTypeface);
                holder.scorea.setText(String.valueOf(ArrayListResultados.get(position).getPuntos()));
                holder.arrowa.setVisibility(View.INVISIBLE);
                holder.scoreb.setTypeface(semiBoldTypeface);
                holder.scoreb.setText(String.valueOf(ArrayListResultados.get(position).getPuntosvs()));
                holder.arrowb.setVisibility(View.INVISIBLE);
            } else if (ArrayListResultados.get(position).getPuntos() > ArrayListResultados.get(position).getPuntosvs()) {
                holder.scorea.setTypeface(semiBoldTypeface);
                holder.scorea.setText(String.valueOf(ArrayListResultados.get(position).getPuntos()));
                holder.arrowa.setVisibility(View.VISIBLE);
                holder.scoreb.setTypeface(lightTypeface);
                holder.scoreb.setText(String.valueOf(ArrayListResultados.get(position).getPuntosvs()));
                holder.arrowb.setVisibility(View.INVISIBLE);
            } else {
                holder.scorea.setTypeface(lightTypeface);
                holder.scorea.setText(String.valueOf(ArrayListResultados.get(position).getPuntosvs()));
                holder.arrowa.setVisibility(View.INVISIBLE);
                holder.scoreb.setTypeface(semiBoldTypeface);
                holder.scoreb.setText(String.valueOf(ArrayListResultados.get(position).getPuntos()));
                holder.arrowb.setVisibility(View.VISIBLE);
            }
        } else if (ArrayListResultados.get(position).getPdesempate() == ArrayListResultados.get(position).getPdesempatevs()) {
            holder.scorea.setTypeface(semiBoldTypeface);
            holder.scorea.setText(String.valueOf(ArrayListResultados.get(position).getPuntos()));
            holder.scoread.setText("/" + ArrayListResultados.get(position).getPdesempate());
            holder.arrowa.setVisibility(View.INVISIBLE);
            holder.scoreb.setTypeface(semiBoldTypeface);
            holder.scoreb.setText(String.valueOf(ArrayListResultados.get(position).getPuntosvs()));
            holder.scorebd.setText("/" + ArrayListResultados.get(position).getPdesempatevs());
            holder.arrowb.setVisibility(View.INVISIBLE);
        } else if (ArrayListResultados.get(position).getPdesempate() > ArrayListResultados.get(position).getPdesempatevs()) {
            holder.scorea.setTypeface(semiBoldTypeface);
            holder.scorea.setText(String.valueOf(ArrayListResultados.get(position).getPuntos()));
            holder.scoread.setText("/" + ArrayListResultados.get(position).getPdesempate());
            holder.arrowa.setVisibility(View.VISIBLE);
            holder.scoreb.setTypeface(lightTypeface);
            holder.scoreb.setText(String.valueOf(ArrayListResultados.get(position).getPuntosvs()));
            holder.scorebd.setText("/" + ArrayListResultados.get(position).getPdesempatevs());
            holder.arrowb.setVisibility(View.INVISIBLE);
        } else {
            holder.scorea.setTypeface(lightTypeface);
            holder.scorea.setText(String.valueOf(ArrayListResultados.get(position).getPuntosvs()));
            holder.scoread.setText("/" + ArrayListResultados.get(position).getPdesempatevs());
            holder.arrowa.setVisibility(View.INVISIBLE);
            holder.scoreb.setTypeface(null, Typeface.BOLD);
            holder.scoreb.setTypeface(semiBoldTypeface);
            holder.scoreb.setText(String.valueOf(ArrayListResultados.get(position).getPuntos()));
            holder.scorebd.setText("/" + ArrayListResultados.get(position).getPdesempate());
            holder.arrowb.setVisibility(View.VISIBLE);
        }

        holder.jornada.setText(ArrayListResultados.get(position).getJornada());
        // The status text gets a space on each side.
        holder.estatus.setText(" "+ArrayListResultados.get(position).getEstatus()+" ");

        // Status codes 0, 3, 5 and 6 are red, 1 and 4 green, 2 naranja_oscuro, 7 the e7 colour,
        // and any other code black_text. The colour is set on every row so a recycled view never
        // keeps an old one.
        switch (ArrayListResultados.get(position).getEstatuscve()){
            case 0:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.red));
                break;
            case 1:
                holder.estatus.setTextColor(ContextCompat.getColor(
                        getContext().getApplicationContext(), R.color.green));
                break;
            case 2:
                holder.estatus.setTextColor(ContextCompat.getColor(
                        getContext().getApplicationContext(), R.color.naranja_oscuro));
                break;
            case 3:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.red));
                break;
            case 4:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.green));
                break;
            case 5:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.red));
                break;
            case 6:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.red));
                break;
            case 7:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.e7));
                break;
            default:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.black_text));
                break;
        }

        holder.equipovs.setText(ArrayListResultados.get(position).getEquipovs());

        // Leg 1 appends " - Ida" and leg 2 " - Vuelta". Every other value, including 0, clears the
        // text so a recycled row drops its old label.
        switch(ArrayListResultados.get(position).getIdavuelta()){
            case 0:
                holder.idavuelta.setText("");
                break;
            case 1:
                holder.idavuelta.setText(" - Ida");
                break;
            case 2:
                holder.idavuelta.setText(" - Vuelta");
                break;
            default:
                holder.idavuelta.setText("");
                break;
        }

        // The date gets a leading " - " and a trailing space, and the time a leading "/ ", so the
        // two read as one line after the jornada.
        holder.fecha.setText(" - "+ArrayListResultados.get(position).getFecha()+" ");
        holder.hora.setText("/ "+ArrayListResultados.get(position).getHora());

        // All ten set views are hidden first, because a recycled row may still show more sets than
        // the current result has.
        if (volley){
            holder.set5label.setVisibility(View.GONE);
            holder.set5score.setVisibility(View.GONE);
            holder.set4label.setVisibility(View.GONE);
            holder.set4score.setVisibility(View.GONE);
            holder.set3label.setVisibility(View.GONE);
            holder.set3score.setVisibility(View.GONE);
            holder.set2label.setVisibility(View.GONE);
            holder.set2score.setVisibility(View.GONE);
            holder.set1label.setVisibility(View.GONE);
            holder.set1score.setVisibility(View.GONE);

            // Intentional fall-through: show every set up to the set count
            switch (ArrayListResultados.get(position).getSetCount()){
                // Each case fills set n from index n-1 of getSetScore(), so a count of 3 fills
                // indexes 2, 1 and 0. getSetScore() must hold at least setCount entries. A count
                // above 5 or below 1 matches no numbered case and leaves every set hidden.
                case 5:
                    holder.set5score.setText(ArrayListResultados.get(position).getSetScore().get(4));
                    holder.set5score.setTypeface(semiBoldTypeface);
                    holder.set5label.setTypeface(lightTypeface);
                    holder.set5label.setVisibility(View.VISIBLE);
                    holder.set5score.setVisibility(View.VISIBLE);
                case 4:
                    holder.set4score.setText(ArrayListResultados.get(position).getSetScore().get(3));
                    holder.set4score.setTypeface(semiBoldTypeface);
                    holder.set4label.setTypeface(lightTypeface);
                    holder.set4label.setVisibility(View.VISIBLE);
                    holder.set4score.setVisibility(View.VISIBLE);
                case 3:
                    holder.set3score.setText(ArrayListResultados.get(position).getSetScore().get(2));
                    holder.set3score.setTypeface(semiBoldTypeface);
                    holder.set3label.setTypeface(lightTypeface);
                    holder.set3label.setVisibility(View.VISIBLE);
                    holder.set3score.setVisibility(View.VISIBLE);
                case 2:
                    holder.set2score.setText(ArrayListResultados.get(position).getSetScore().get(1));
                    holder.set2score.setTypeface(semiBoldTypeface);
                    holder.set2label.setTypeface(lightTypeface);
                    holder.set2label.setVisibility(View.VISIBLE);
                    holder.set2score.setVisibility(View.VISIBLE);
                case 1:
                    holder.set1score.setText(ArrayListResultados.get(position).getSetScore().get(0));
                    holder.set1score.setTypeface(semiBoldTypeface);
                    holder.set1label.setTypeface(lightTypeface);
                    holder.set1label.setVisibility(View.VISIBLE);
                    holder.set1score.setVisibility(View.VISIBLE);
                default: break;
            }
        }
        return convertView;
    }

    /**
     * Caches one row's subviews in its tag; the set fields are filled only for the volley layout.
     */
    static class ViewHolder {
        TextView equipovs;
        TextView fecha;
        TextView hora;
        TextView scorea;
        TextView scoread;
        TextView scoreb;
        TextView scorebd;
        TextView jornada;
        TextView estatus;
        TextView idavuelta;

        CircleImageView img;
        ImageView arrowa;
        ImageView arrowb;
        /**
         * The rival image URL built in getView; for example, dts "x" and rival id 7 give the base
         * URL plus "x/equipos/eq_es_7.jpg".
         */
        String url;

        TextView set1score;
        TextView set1label;
        TextView set2score;
        TextView set2label;
        TextView set3score;
        TextView set3label;
        TextView set4score;
        TextView set4label;
        TextView set5score;
        TextView set5label;
    }
}
