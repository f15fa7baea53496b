/*
 * Shows a team's offensive and defensive ranking tables. onCreateView reads the active team id,
 * token and sport from default shared preferences, starts ResultadosAsync against the stats
 * endpoint with op=5, and fills the team name and division labels. The task shows a progress
 * dialog, then downloads and parses JSON on a background thread into two flat lists, ranks and
 * ranksdef, where each group adds a header Rank followed by its row Ranks. onPostExecute then
 * shows one of the status panels or, when there is data, hands both lists and the header positions
 * to OfDefViewPagerAdapter for a tabbed pager. onDestroyView cancels the task and closes the
 * dialog.
 */
package dramevio.mx.dramevio.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Rank;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.listadapters.OfDefViewPagerAdapter;

public class FragOfDef extends Fragment {

    /**
     * Team id read from the "activo" preference, 0 when unset; rows whose equipoID equals it mark
     * the team's own position in each list.
     */
    int eID;
    String clave;
    View rootView;

    /**
     * Index of the team's first row in ranks and ranksdef. 0 means not found yet; a match at 0 is
     * impossible because index 0 always holds a group header, so a real match is at least 1.
     */
    int myPos=0, myPosDef=0;
    /**
     * Running counters used while parsing: cnt is the number of entries added so far, and cnthead
     * is cnt right after the latest header was added, which is the index of that group's first
     * row. headPos and headPosDef keep the cnthead of the group that holds the team.
     */
    int cnt=0, headPos=0, headPosDef=0, cnthead=0;

    /**
     * Each load clears these lists before refilling them.
     */
    ArrayList<Rank> ranks = new ArrayList<>();
    ArrayList<Rank> ranksdef = new ArrayList<>();
    ResultadosAsync myAsync;

    /**
     * Set by doInBackground from the HTTP status (500 and 401) and read by onPostExecute to choose
     * the error text and whether the suspended panel replaces the no-connection one.
     */
    boolean err500 = false, err_susp = false;
    String deporte="";

    public FragOfDef() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lay_of_def, container, false);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        eID= sp.getInt("activo",0);
        clave = sp.getString("clave_act","");
        deporte = sp.getString("dep_act","");
        myAsync = new ResultadosAsync();
        // Token and team id go into the query string; the parsed result is handled by
        // ResultadosAsync back on the UI thread.
        myAsync.execute(URLProvider.providesApiBaseUrl() + "stats.json.asp?op=5&tkn=" + clave + "&eid=" + eID);

        ((TextView) rootView.findViewById(R.id.nombreEquipo)).setText(sp.getString("nom_act",""));
        ((TextView) rootView.findViewById(R.id.infoEquipo)).setText(sp.getString("div_act","")+" - "+sp.getString("grp_act",""));

        rootView.findViewById(R.id.susp).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The request and its dialog end with the screen, while the dialog's window is still there.
        myAsync.cancel(true);
        myAsync.pDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Inner class so it can write the fragment's lists and flags and reach rootView and
     * getActivity(); doInBackground returns true only when a 200 response parsed completely.
     */
    public class ResultadosAsync extends AsyncTask<String, Void, Boolean> {
        HttpURLConnection urlConnection;ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Conectando...");
            // The user cannot dismiss the dialog. It is closed only in onPostExecute, onCancelled
            // or onDestroyView.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... originalURL) {
            StringBuilder result = new StringBuilder();
            try {
                // Both lists are emptied before the request, so rows from an earlier load are not
                // kept.
                ranks.clear();
                ranksdef.clear();

                URL url = new URL(originalURL[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Any non-200 status skips parsing; only 401 and 500 set a flag, and other codes
                // return false with both flags unset, which shows the no-connection panel.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Lines are joined without newlines; JSON treats line breaks between tokens as
                    // whitespace, so the parse is unaffected.
                    JSONObject object = new JSONObject(result.toString());
                    // Expected shape: ofensiva.grupos and defensiva.grupos, each group with grupo,
                    // etiqueta-1 to etiqueta-5 and a lista-body array; any missing key throws
                    // JSONException and the load fails.
                    JSONArray myAry = object.getJSONObject("ofensiva").getJSONArray("grupos");

                    JSONObject jsonObject;
                    for (int i = 0; i < myAry.length(); i++) {
                        // A header Rank carries only the group name; it is followed in the same
                        // list by one Rank per team row, so the adapter gets a flat list of mixed
                        // header and row entries.
                        Rank current_rank = new Rank(); //header
                        jsonObject = myAry.getJSONObject(i);
                        current_rank.setHeader(jsonObject.getString("grupo"));

                        String inf_d1 = jsonObject.getString("etiqueta-1");
                        String inf_d2 = jsonObject.getString("etiqueta-2");
                        String inf_d3 = jsonObject.getString("etiqueta-3");
                        String inf_d4 = jsonObject.getString("etiqueta-4");
                        String inf_d5 = jsonObject.getString("etiqueta-5");

                        // Example: the first header goes to index 0, making cnt 1 and cnthead 1; a
                        // second group's header after two rows lands at index 3, making cnt and
                        // cnthead 4.
                        ranks.add(current_rank); cnt++; cnthead=cnt;

                        //BODY
                        JSONArray myAry2 = jsonObject.getJSONArray("lista-body");
                            for (int j = 0; j < myAry2.length(); j++) {
                                JSONObject currentObject = myAry2.getJSONObject(j);
                                Rank myRank = new Rank();
                                // Each row stores its five values together with its group's five
                                // column labels, so it can be rendered without looking back at its
                                // header.
                                myRank.setDt1(currentObject.getString("d1")); myRank.setDt1label(inf_d1);
                                myRank.setDt2(currentObject.getString("d2")); myRank.setDt2label(inf_d2);
                                myRank.setDt3(currentObject.getString("d3")); myRank.setDt3label(inf_d3);
                                myRank.setDt4(currentObject.getString("d4")); myRank.setDt4label(inf_d4);
                                myRank.setDt5(currentObject.getString("d5")); myRank.setDt5label(inf_d5);
                                myRank.setNom(currentObject.getString("nom-equipo"));
                                myRank.seteID(currentObject.getInt("equipoID"));
                                myRank.setPos(currentObject.getString("rank"));
                                ranks.add(myRank); cnt++;
                                // Example: the team is in the second row of the first group; after
                                // that row is added cnt is 3, so myPos becomes 2 and headPos 1.
                                // The myPos == 0 test keeps only the first match if the team
                                // appears in several groups.
                                if (currentObject.getInt("equipoID")==eID && myPos == 0) {
                                    myPos = cnt-1; headPos = cnthead;
                                }
                            }
                    }
                    // Counters restart so that defensive indexes count from 0 in ranksdef,
                    // separately from the offensive list.
                    cnt = 0; cnthead = 0;
                    JSONArray myAry3 = object.getJSONObject("defensiva").getJSONArray("grupos");

                    for (int i = 0; i < myAry3.length(); i++) {

                        Rank current_rank = new Rank(); //header
                        jsonObject = myAry3.getJSONObject(i);
                        current_rank.setHeader(jsonObject.getString("grupo"));
                        String inf_d1 = jsonObject.getString("etiqueta-1");
                        String inf_d2 = jsonObject.getString("etiqueta-2");
                        String inf_d3 = jsonObject.getString("etiqueta-3");
                        String inf_d4 = jsonObject.getString("etiqueta-4");
                        String inf_d5 = jsonObject.getString("etiqueta-5");
                        ranksdef.add(current_rank); cnt++; cnthead=cnt;

                        //BODY
                        JSONArray myAry2 = jsonObject.getJSONArray("lista-body");
                        for (int j = 0; j < myAry2.length(); j++) {
                            JSONObject currentObject = myAry2.getJSONObject(j);
                            Rank myRank = new Rank();
                            myRank.setDt1(currentObject.getString("d1")); myRank.setDt1label(inf_d1);
                            myRank.setDt2(currentObject.getString("d2")); myRank.setDt2label(inf_d2);
                            myRank.setDt3(currentObject.getString("d3")); myRank.setDt3label(inf_d3);
                            myRank.setDt4(currentObject.getString("d4")); myRank.setDt4label(inf_d4);
                            myRank.setDt5(currentObject.getString("d5")); myRank.setDt5label(inf_d5);
                            myRank.setNom(currentObject.getString("nom-equipo"));
                            myRank.seteID(currentObject.getInt("equipoID"));
                            myRank.setPos(currentObject.getString("rank"));
                            ranksdef.add(myRank); cnt++;
                            // Same rule as the offensive pass, recorded in myPosDef and
                            // headPosDef.
                            if (currentObject.getInt("equipoID")==eID && myPosDef == 0) {
                                myPosDef = cnt-1; headPosDef=cnthead;
                            }
                        }
                    }
                    return true;
                } else {
                    if (urlConnection.getResponseCode() == 401) {
                        err_susp = true;
                    }
                    if (urlConnection.getResponseCode() == 500) {
                        err500 = true;
                    }
                }
            } catch (IOException | JSONException e) {
                // Network and parse errors are only logged; the task then returns false, and the
                // no-connection panel is shown unless a flag was set.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            LinearLayout lstSusp = rootView.findViewById(R.id.susp);
            LinearLayout lstSinConexion = rootView.findViewById(R.id.sinconexion);
            LinearLayout lstNoHayDatos = rootView.findViewById(R.id.nohaydatos);
            LinearLayout tabs = rootView.findViewById(R.id.llOfDefTabs);
            // The error text is set on every outcome: err_ser after a 500, err_con for anything
            // else.
            if (err500) {
                TextView miError = rootView.findViewById(R.id.err_conexion);
                miError.setText(getActivity().getResources().getString(R.string.err_ser));
            } else {
                TextView miError = rootView.findViewById(R.id.err_conexion);
                miError.setText(getActivity().getResources().getString(R.string.err_con));
            }
            if (result) {
                // Only the offensive list is checked, so a response with no offensive groups shows
                // the no-data panel even if defensive groups exist.
                if (ranks.size() == 0) {
                    //SIN DATOS LISTA VACIA
                    lstSusp.setVisibility(View.GONE);
                    lstSinConexion.setVisibility(View.GONE);
                    lstNoHayDatos.setVisibility(View.VISIBLE);
                    tabs.setVisibility(View.GONE);
                } else {
                    //TODO OK - DATOS EN LA BASE
                    lstSusp.setVisibility(View.GONE);
                    lstSinConexion.setVisibility(View.GONE);
                    lstNoHayDatos.setVisibility(View.GONE);
                    tabs.setVisibility(View.VISIBLE);

                    TabLayout tabLayout = rootView.findViewById(R.id.tabsOfDef);
                    ViewPager viewPager = rootView.findViewById(R.id.viewPagerOfDef);
                    // Both lists and the header positions of the team's groups go to the pager
                    // adapter, along with the sport read from preferences.
                    OfDefViewPagerAdapter tabAdapter = new OfDefViewPagerAdapter(getActivity(), ranks, ranksdef, headPos, headPosDef, deporte);
                    viewPager.setAdapter(tabAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                }
            } else {
                //ERROR DE CONEXION
                lstNoHayDatos.setVisibility(View.GONE);
                tabs.setVisibility(View.GONE);
                // A 401 shows the suspended panel; every other failure shows the no-connection
                // panel.
                if (err_susp) {
                    lstSinConexion.setVisibility(View.GONE);
                    lstSusp.setVisibility(View.VISIBLE);
                } else {
                    lstSinConexion.setVisibility(View.VISIBLE);
                    lstSusp.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Runs instead of onPostExecute once the task is cancelled. The dialog must be closed here
         * too; the toast needs the screen.
         */
        @Override
        protected void onCancelled() {
            pDialog.dismiss();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
            super.onCancelled();
        }
    }
}
