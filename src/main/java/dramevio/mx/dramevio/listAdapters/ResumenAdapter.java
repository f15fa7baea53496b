/*
 * Binds Resumen summaries to rows of a caller-supplied layout. Each row shows stage and group,
 * points, streak, games played, won, tied and lost, and two totals with their own labels. getView
 * reuses a ViewHolder that setViewHolderSubviews builds once per inflated row and stores in the
 * row's tag. It then shows or hides optional blocks from values on the Resumen: regular and
 * administrative points, tiebreak wins and losses, and tied games.
 */
package dramevio.mx.dramevio.listAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Resumen;

public class ResumenAdapter extends ArrayAdapter<Resumen> {
    private List<Resumen> resumenList;
    private LayoutInflater viewInflater;

    int Resource;
    Context context;

    public ResumenAdapter(Context context, int resource, List<Resumen> objects) {
        super(context, resource, objects);
        resumenList = objects;
        Resource = resource;
        this.context = context;
        viewInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;

        // The item is read before the view is prepared and is used by every binding step below.
        Resumen resumen = resumenList.get(position);

        // A recycled row already carries its holder in its tag; only a new inflation walks the
        // layout through setViewHolderSubviews.
        if (convertView != null) {
            holder = (ViewHolder)convertView.getTag();
        } else {
            convertView = viewInflater.inflate(Resource, null);
            holder = setViewHolderSubviews(convertView);
            convertView.setTag(holder);
        }

        // The bottom margin view is hidden on the last row only and restored on others, since a
        // recycled view may have been the last row.
        if (position==resumenList.size()-1)
            convertView.findViewById(R.id.rrmarginbot).setVisibility(View.GONE);
        else
            convertView.findViewById(R.id.rrmarginbot).setVisibility(View.VISIBLE);

        // For example, getEtapa() "1" and getGrupo() "B" produce "Etapa: 1 - B".
        holder.etapaGrupo.setText("Etapa: " + resumen.getEtapa() + " - " + resumen.getGrupo());

        // Only a flag of exactly 1 shows the regular and administrative point blocks. Any other
        // value hides them and skips setting their text.
        if (resumen.getFlagAdm() == 1) {
            holder.cntPtsReg.setVisibility(View.VISIBLE);
            holder.cntPtsAdm.setVisibility(View.VISIBLE);
            holder.ptsreg.setText(resumen.getPtsreg());
            holder.ptsadm.setText(resumen.getPtsadm());
        } else {
            holder.cntPtsReg.setVisibility(View.GONE);
            holder.cntPtsAdm.setVisibility(View.GONE);
        }

        // The tiebreak won and lost blocks follow the same rule: they are shown only when the flag
        // is exactly 1.
        if (resumen.getFlagEmpates() == 1) {
            holder.cntEG.setVisibility(View.VISIBLE);
            holder.cntEP.setVisibility(View.VISIBLE);
            holder.eg.setText(resumen.getEmpatesGanados());
            holder.ep.setText(resumen.getEmpatesPerdidos());
        } else {
            holder.cntEG.setVisibility(View.GONE);
            holder.cntEP.setVisibility(View.GONE);
        }

        // Only the code "G" colours the streak green and every other code gives red.
        // getColorRacha() must not be null, since equals is called on it.
        if(resumen.getColorRacha().equals("G"))
            holder.racha.setTextColor(getContext().getResources().getColor(R.color.green));
        else
            holder.racha.setTextColor(getContext().getResources().getColor(R.color.red));

        holder.racha.setText(resumen.getRacha());
        holder.pts.setText(resumen.getPts());
        holder.ptsTag.setText(resumen.getPtsTag());
        holder.jj.setText(resumen.getJj());
        holder.jg.setText(resumen.getJg());
        // The value "na" hides the tied-games block; any other value, even an empty one, shows it
        // with that text.
        if(!resumen.getJuegosEmpatados().equals("na")) {
            holder.cntJE.setVisibility(View.VISIBLE);
            holder.je.setText(resumen.getJuegosEmpatados());
        } else
            holder.cntJE.setVisibility(View.GONE);

        holder.jp.setText(resumen.getJp());
        holder.af.setText(resumen.getAf());
        holder.ac.setText(resumen.getAc());
        holder.afTag.setText(resumen.getAfTag());
        holder.acTag.setText(resumen.getAcTag());

        return convertView;
    }

    /**
     * Looks up every subview the binding code uses, so the layout must contain all these ids; it
     * runs only for newly inflated rows.
     */
    private ViewHolder setViewHolderSubviews(View v){
        ViewHolder holder = new ViewHolder();

        holder.etapaGrupo = (TextView)v.findViewById(R.id.resultadoRecienteEtapaGrupo);

        holder.ptsreg = (TextView)v.findViewById(R.id.resultadoRecientePuntosRegularValue);
        holder.ptsadm = (TextView)v.findViewById(R.id.resultadoRecientePuntosAdministrativosValue);
        holder.pts = (TextView)v.findViewById(R.id.resultadoRecientePuntosValue);
        holder.ptsTag=(TextView)v.findViewById(R.id.resultadoRecientePuntosTag);
        holder.racha = (TextView)v.findViewById(R.id.resultadoRecienteRachaValue);
        holder.jj = (TextView)v.findViewById(R.id.resultadoRecienteJuegosJugadosValue);
        holder.jg = (TextView)v.findViewById(R.id.resultadoRecienteJuegosGanadosValue);
        holder.je = (TextView)v.findViewById(R.id.resultadoRecienteJuegosEmpatadosValue);
        holder.eg = (TextView)v.findViewById(R.id.resultadoRecienteEmpatesGanadosValue);
        holder.ep = (TextView)v.findViewById(R.id.resultadoRecienteEmpatesPerdidosValue);
        holder.jp = (TextView)v.findViewById(R.id.rrjpval);
        holder.af = (TextView)v.findViewById(R.id.rrafval);
        holder.ac = (TextView)v.findViewById(R.id.rracval);
        holder.afTag = (TextView)v.findViewById(R.id.rraftag);
        holder.acTag = (TextView)v.findViewById(R.id.rractag);

        holder.cntEG = (LinearLayout)v.findViewById(R.id.rrcnteg);
        holder.cntEP = (LinearLayout)v.findViewById(R.id.rrcntep);
        holder.cntJE = (LinearLayout)v.findViewById(R.id.row_resumen_cntJE);
        holder.cntPtsAdm = (LinearLayout)v.findViewById(R.id.rrcntptsadm);
        holder.cntPtsReg = (LinearLayout)v.findViewById(R.id.rrcntptsreg);
        return holder;
    }

    /**
     * Holds one row's text fields plus the five container layouts whose visibility getView
     * toggles.
     */
    static class ViewHolder{
        TextView etapaGrupo;
        TextView ptsreg;
        TextView ptsadm;
        TextView pts;
        TextView ptsTag;
        TextView racha;
        TextView jj;
        TextView jg;
        TextView je;
        TextView eg;
        TextView ep;
        TextView jp;
        TextView af;
        TextView ac;
        TextView afTag;
        TextView acTag;

        LinearLayout cntEG;
        LinearLayout cntEP;
        LinearLayout cntJE;
        LinearLayout cntPtsAdm;
        LinearLayout cntPtsReg;
    }
}
