/*
 * Renders scheduled games (RolJuego) as list rows with opponent, date, time, round, field, status
 * and leg, plus the opponent's logo. The constructor reads the active team id and a "dts" string
 * from default shared preferences and opens a team data source. getView fills a recycled row
 * through a cached ViewHolder and picks text colors from the game's numeric status via setAllBlack
 * or setAlreadyPlayedColors. getView indexes the same list passed to super, so positions match the
 * adapter's items.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import dramevio.mx.dramevio.Helpers.FontHelperModule;
import dramevio.mx.dramevio.Helpers.ImageHelperModule;
import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.RolJuego;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.URLProvider;

public class RolJuegosAdapter extends ArrayAdapter<RolJuego> {
    private String dts="";
    /**
     * Field initializers run right after super(...), so getContext() already returns the
     * constructor's context. The constructor opens this source, and getView looks up the active
     * team in it.
     */
    private EquiposDataSource datasource = new EquiposDataSource(this.getContext().getApplicationContext());
    /**
     * This ArrayList is used by the custom ArrayAdapter
     */
    private List<RolJuego> ArrayListResultados;
    Context context;
    /**
     *  Fonts to attach to text views
     */
    Typeface osl;
    private Typeface osb;
    private LayoutInflater vi;
    int Resource;
    private int eid;

    public RolJuegosAdapter(Context context, int textViewResourceId, List<RolJuego> objects) {
        super(context, textViewResourceId, objects);
        datasource.open();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Active team id, 0 when the "activo" preference is unset.
        eid = prefs.getInt("activo", 0);
        dts = prefs.getString("dts","");
        ArrayListResultados = objects;
        Resource = textViewResourceId;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService("layout_inflater");
        osl = FontHelperModule.getOpenSansLightFont(getContext());
        osb = FontHelperModule.getOpenSansSemiBoldFont(getContext());
    }

    /**
     * Colors for a game not marked as played: opponent, date and time in black_text_new, round,
     * field and status in gris_new, and leg in secundario. All seven texts are set so a recycled
     * row drops the colors of its previous status.
     */
    private void setAllBlack(ViewHolder holder){
        holder.equipovs.setTextColor(ContextCompat.getColor(context, R.color.black_text_new));
        holder.fecha.setTextColor(ContextCompat.getColor(context, R.color.black_text_new));
        holder.hora.setTextColor(ContextCompat.getColor(context, R.color.black_text_new));
        holder.jornada.setTextColor(ContextCompat.getColor(context, R.color.gris_new));
        holder.cancha.setTextColor(ContextCompat.getColor(context, R.color.gris_new));
        holder.estatus.setTextColor(ContextCompat.getColor(context, R.color.gris_new));
        holder.idavuelta.setTextColor(ContextCompat.getColor(context, R.color.secundario));

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.equipovs = (TextView) convertView.findViewById(R.id.rjeq);
            holder.fecha = (TextView) convertView.findViewById(R.id.rjfe);
            holder.hora = (TextView) convertView.findViewById(R.id.rjhor);
            holder.jornada = (TextView) convertView.findViewById(R.id.rjjor);
            holder.cancha = (TextView) convertView.findViewById(R.id.rjcan);
            holder.estatus = (TextView) convertView.findViewById(R.id.rjes);
            holder.idavuelta = (TextView) convertView.findViewById(R.id.rjiv);
            holder.cnt = (RelativeLayout) convertView.findViewById(R.id.cnt_rol);
            holder.img =(CircleImageView) convertView.findViewById(R.id.rjimg);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Only the final row hides its divider. The others restore it explicitly because a
        // recycled view may come from the last position.
        if(position==ArrayListResultados.size()-1){
            convertView.findViewById(R.id.rol_div).setVisibility(View.GONE);
        }
        else {
            convertView.findViewById(R.id.rol_div).setVisibility(View.VISIBLE);
        }

        holder.pos = position;
        // For opponent 7 this gives base + dts + "/equipos/eq_es_7.jpg".
        holder.url = URLProvider.providesImageBaseUrl()+dts+"/equipos/eq_es_"+ArrayListResultados.get(position).getIdEquipoVs()+".jpg";
        holder.id = ArrayListResultados.get(position).getIdEquipoVs();
        holder.numstatus = ArrayListResultados.get(position).getNumStatus();
        // The placeholder is set first so a recycled row does not keep the previous game's logo
        // before ImageHelperModule sets this opponent's.
        holder.img.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.browse_no_icon));

        // The dts passed here comes from the active team's database record, not from the "dts"
        // preference used for holder.url.
        ImageHelperModule.setImage(context,ImageHelperModule.ImageType.TEAM_LOGO,datasource.getEquipo(eid).getDts(),ArrayListResultados.get(position).getIdEquipoVs(),holder.img);

        holder.hora.setTypeface(osb);
        holder.jornada.setTypeface(null, Typeface.BOLD);
        holder.idavuelta.setTypeface(null,Typeface.BOLD);

        holder.equipovs.setText(ArrayListResultados.get(position).getEquipovs());
        holder.fecha.setText(ArrayListResultados.get(position).getFecha());
        holder.hora.setText(ArrayListResultados.get(position).getHora());
        holder.jornada.setText(ArrayListResultados.get(position).getJornada());
        holder.cancha.setText(" | " + ArrayListResultados.get(position).getCancha()+" | ");
        holder.estatus.setText(ArrayListResultados.get(position).getEstatus());
        // Leg 1 appends " | Ida" and 2 appends " | Vuelta". 0 and any other value clear the text,
        // so no stale label stays on a recycled row.
        switch (ArrayListResultados.get(position).getIdaVuelta()){
            case 0:
                holder.idavuelta.setText("");
                break;
            case 1:
                holder.idavuelta.setText(" | Ida");
                break;
            case 2:
                holder.idavuelta.setText(" | Vuelta");
                break;
            default:
                holder.idavuelta.setText("");
                break;

        }
        // Status 1 greys every text. Statuses 2 and 3 apply the baseline and then turn the status
        // red, so setAllBlack must come first. For 0 and unknown values the status is set to
        // black_text, but setAllBlack runs after it and leaves the status in gris_new.
        switch (holder.numstatus)
        {
            case 0:
                holder.estatus.setTextColor(ContextCompat.getColor(context, R.color.black_text));
                setAllBlack(holder);
                break;
            case 1:
                setAlreadyPlayedColors(holder);
                break;
            case 2:
                setAllBlack(holder);
                holder.estatus.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
            case 3:
                setAllBlack(holder);
                holder.estatus.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
            default:
                holder.estatus.setTextColor(ContextCompat.getColor(context, R.color.black_text));
                setAllBlack(holder);
                break;


        }

        return convertView;
    }

    /**
     * Light grey for the same seven texts that setAllBlack colors, so switching a recycled row
     * between the two leaves no mixed colors.
     */
    private void setAlreadyPlayedColors(ViewHolder holder){
        holder.estatus.setTextColor(ContextCompat.getColor(context, R.color.gristextoclaro));
        holder.equipovs.setTextColor(ContextCompat.getColor(context, R.color.gristextoclaro));
        holder.fecha.setTextColor(ContextCompat.getColor(context, R.color.gristextoclaro));
        holder.hora.setTextColor(ContextCompat.getColor(context, R.color.gristextoclaro));
        holder.jornada.setTextColor(ContextCompat.getColor(context, R.color.gristextoclaro));
        holder.cancha.setTextColor(ContextCompat.getColor(context, R.color.gristextoclaro));
        holder.idavuelta.setTextColor(ContextCompat.getColor(context, R.color.gristextoclaro));
    }

    /**
     * Child views of one row, kept in its tag. pos, url, id and numstatus are overwritten on every
     * bind.
     */
    static class ViewHolder {
        public TextView jornada,fecha,estatus;
        RelativeLayout cnt;
        TextView equipovs,hora,cancha,idavuelta;
        public String url;
        int pos,numstatus;
        public CircleImageView img;
        public int id;
    }

}
