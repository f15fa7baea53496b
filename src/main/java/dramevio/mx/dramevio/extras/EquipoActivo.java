/*
 * Saves an Equipo as the active team in SharedPreferences, so other code can read its fields back
 * later. The flags also decide whether to record the team's clave as recently added and whether to
 * stamp the refresh time. One overload resolves key names from string resources and writes to the
 * default preferences file. The other writes to caller-supplied preferences under fixed literal
 * keys. Both collect every change on one editor and save it with apply.
 */
package dramevio.mx.dramevio.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;

public class EquipoActivo {

    /**
     * Writes nine team fields plus the optional entries, using key names taken from string
     * resources.
     */
    public static void cambiar(Context context, Equipo team, boolean updateRefresh, boolean addReciente){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if(addReciente) {
            editor.putString(context.getResources().getString(R.string.pref_add_reciente), team.getClave());
        }
        if(updateRefresh) {
            // Stores wall-clock time in epoch milliseconds, as returned by
            // System.currentTimeMillis.
            editor.putLong(context.getResources().getString(R.string.pref_last_team_refresh), System.currentTimeMillis());
        }
        editor.putInt(context.getResources().getString(R.string.pref_act_eid), team.geteID());
        editor.putString(context.getResources().getString(R.string.pref_act_clave), team.getClave());
        editor.putString(context.getResources().getString(R.string.pref_act_menu), team.getMenu());
        editor.putString(context.getResources().getString(R.string.pref_act_dts), team.getDts());
        editor.putString(context.getResources().getString(R.string.pref_act_nombre), team.getNombre());
        editor.putString(context.getResources().getString(R.string.pref_act_deporte), team.getIdDeporte());
        editor.putString(context.getResources().getString(R.string.pref_act_grupo), team.getGrupo());
        editor.putString(context.getResources().getString(R.string.pref_act_division), team.getDiv());
        editor.putString(context.getResources().getString(R.string.pref_act_torneo), team.getTor());
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // reporting nothing if the write fails.
        editor.apply();
    }

    /**
     * Writes eight team fields plus the optional entries to the given preferences under literal
     * key names.
     */
    public static void cambiar(SharedPreferences pref, Equipo team, boolean updateRefresh, boolean addReciente){
        SharedPreferences.Editor editor = pref.edit();
        if(addReciente) {
            editor.putString("add_reciente", team.getClave());
        }
        if(updateRefresh) {
            editor.putLong("lastrefresh", System.currentTimeMillis());
        }
        editor.putInt("activo", team.geteID());
        editor.putString("clave_act", team.getClave());
        editor.putString("menu_act", team.getMenu());
        editor.putString("dts", team.getDts());
        editor.putString("nom_act", team.getNombre());
        editor.putString("dep_act", team.getIdDeporte());
        editor.putString("grp_act", team.getGrupo());
        editor.putString("div_act", team.getDiv());
        editor.apply();
    }

}
