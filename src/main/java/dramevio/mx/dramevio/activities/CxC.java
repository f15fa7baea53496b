/*
 * Shows the account balance for the team stored in default shared preferences. onCreate reads that
 * team's key, id, name, tournament, division and auth token, then starts an AsyncCxC task. The
 * task shows a blocking progress dialog and fetches a JSON balance over HTTPS on a background
 * thread. It fills a Saldo with totals, the last payment and detail rows, then on the UI thread
 * writes them into the layout and sets the detail list's adapter. The haydetalle and showlist
 * flags are shared between the task and the options menu, which switches between the summary block
 * and the detail list.
 */
package dramevio.mx.dramevio.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Saldo;
import dramevio.mx.dramevio.classes.SaldoDetalleItem;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;
import dramevio.mx.dramevio.listAdapters.SaldoDetalleAdapter;

public class CxC extends AppCompatActivity {

    /**
     * Set in onPostExecute to whether the response held any detail rows. While it is false,
     * onCreateOptionsMenu leaves both menu items as the saldo menu resource defines them.
     */
    Boolean haydetalle = false;
    /**
     * True while the detail list is on screen instead of the summary block. The two menu items
     * flip it, and each menu rebuild reads it.
     */
    Boolean showlist = false;
    /**
     * Kept as a field so onDestroy can cancel the load and close the task's dialog.
     */
    AsyncCxC request;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_cxc);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setTitle("Saldo");
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)  actionBar.setDisplayHomeAsUpEnabled(true);

        // Missing preferences fall back to empty strings and team id 0, and the task is still
        // started with those values.
        request = new AsyncCxC(
                sharedPreferences.getString(getString(R.string.pref_act_clave), ""),
                sharedPreferences.getInt(getString(R.string.pref_act_eid), 0),
                sharedPreferences.getString(getString(R.string.pref_act_nombre), ""),
                sharedPreferences.getString(getString(R.string.pref_act_torneo), ""),
                sharedPreferences.getString(getString(R.string.pref_act_division), ""),
                sharedPreferences.getString(getString(R.string.pref_auth_tkn), "")
        );
        request.execute();
    }

    @Override
    protected void onDestroy() {
        // The load ends with the screen (onCreate loads again), and its dialog closes while its
        // window is still there.
        request.cancel(true);
        request.pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.saldo, menu);

        // Both items come from the saldo menu. Once detail rows exist, exactly one of them is made
        // visible.
        MenuItem item_show_list   = menu.findItem(R.id.cxc_a_lista);
        MenuItem item_show_regular   = menu.findItem(R.id.cxc_a_regular);

        //verificamos el estado en el que se esta mostrando la lista y cambiamos el icono de acuerdo al estado
        if (haydetalle) {
            // When showlist is true the item that returns to the summary is shown and the list
            // item hidden; when it is false the reverse holds, so the menu offers the view that is
            // not on screen.
            if (showlist) {
                item_show_regular.setVisible(showlist);
                item_show_list.setVisible(!showlist);
            } else {
                item_show_regular.setVisible(showlist);
                item_show_list.setVisible(!showlist);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Views are looked up on every click. Each item swaps which of the list and the summary
        // block is visible.
        ListView   lv_list = (ListView) findViewById(R.id.cxc_lv_detalle);
        LinearLayout ll_bottom_info = (LinearLayout) findViewById(R.id.cxc_ll_bottom_info);

        switch (item.getItemId()) {
            case R.id.cxc_a_lista:
                showlist = true;
                lv_list.setVisibility(View.VISIBLE);
                ll_bottom_info.setVisibility(View.GONE);
                // Rebuilding the menu makes onCreateOptionsMenu run again with the new showlist,
                // which swaps the visible item.
                invalidateOptionsMenu();
                return true;
            case R.id.cxc_a_regular:
                showlist = false;
                ll_bottom_info.setVisibility(View.VISIBLE);
                lv_list.setVisibility(View.GONE);
                invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the balance off the UI thread. doInBackground returns true only when the response is a
     * non-empty JSON object holding every required key. In that case onPostExecute fills the
     * screen from the saldo field.
     */
    private class AsyncCxC extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pDialog;
        /**
         * Written by doInBackground and read by onPostExecute. AsyncTask runs these two steps in
         * order, so the UI thread sees the filled object.
         */
        Saldo saldo = new Saldo();
        String token;
        int equipo_id;
        String equipo_nombre;
        String torneo;
        String categoria;
        String a_tkn;

        /**
         * Held as a field so the finally block in doInBackground can disconnect it.
         */
        HttpsURLConnection urlConnection;

        AsyncCxC(String token, int equipo_id, String equipo_nombre, String torneo, String categoria, String a_tkn) {
            this.token          = token;
            this.equipo_id      = equipo_id;
            this.equipo_nombre  = equipo_nombre;
            this.torneo         = torneo;
            this.categoria      = categoria;
            this.a_tkn          = a_tkn;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be dismissed by the user. It closes in onPostExecute, or in
            // onDestroy if the screen goes away first.
            pDialog = new ProgressDialog(CxC.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
            // The content block stays hidden until a successful load, so empty fields are never
            // shown while waiting.
            LinearLayout    ll_content      = (LinearLayout) findViewById(R.id.cxc_ll_content);
            ll_content.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            ArrayList<SaldoDetalleItem> items = new ArrayList<SaldoDetalleItem>();

            StringBuilder result = new StringBuilder();

            try {
                // The team key and id go in the query string; the auth token is sent separately in
                // the Access-Token header.
                URL url = new URL(URLProvider.providesBaseUrl() + "cxc/saldo.asp?tkn=" + token + "&equipo_id=" + equipo_id);
                urlConnection = (HttpsURLConnection) url.openConnection();

                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Access-Token", a_tkn);
                urlConnection.setRequestMethod("GET");

                urlConnection.connect();

                // Any status other than 200 skips parsing and the method ends with false.
                int status = urlConnection.getResponseCode();

                if (status == HttpsURLConnection.HTTP_OK) {

                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    // The body is decoded as ISO-8859-1. Lines are joined without separators,
                    // which JSON parsing does not need.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859-1"));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    String json = result.toString();

                    Ou.t("response", json);

                    try {
                        JSONObject response = new JSONObject(json);

                        // An empty object {} is treated as failure and falls through to return
                        // false.
                        if (response.length() > 0) {

                            saldo.setSaldo(response.getString("saldo"));
                            saldo.setSituacion(response.getString("situacion"));
                            // vencido is read only when situacion is "atraso". Otherwise it stays
                            // unset, and onPostExecute hides its view.
                            if(saldo.getSituacion().equals("atraso"))
                                saldo.setVencido(response.getString("vencido"));
                            saldo.setCargos(response.getString("cargos"));
                            saldo.setDescuentos(response.getString("descuentos"));
                            saldo.setPagos(response.getString("pagos"));

                            // Every other key, including ultimo_pago and its four fields, is
                            // required. A missing key throws JSONException, which the catch below
                            // logs, and the result is false.
                            JSONObject ultimo_pago = response.getJSONObject("ultimo_pago");
                            saldo.setUltimo_fecha(ultimo_pago.getString("fecha"));
                            saldo.setUltimo_monto(ultimo_pago.getString("monto"));
                            saldo.setUltimo_concepto(ultimo_pago.getString("concepto"));
                            saldo.setUltimo_referencia(ultimo_pago.getString("referencia"));

                            // Each element of detalle becomes one SaldoDetalleItem, in array
                            // order. An empty array gives an empty list, which later leaves
                            // haydetalle false.
                            JSONArray detalle = response.getJSONArray("detalle");
                            for (int i = 0; i < detalle.length(); i++) {
                                SaldoDetalleItem item = new SaldoDetalleItem();

                                JSONObject sdObj = detalle.getJSONObject(i);
                                item.setFecha(sdObj.getString("fecha"));
                                item.setTipo(sdObj.getString("tipo"));
                                item.setConcepto(sdObj.getString("concepto"));
                                item.setMonto(sdObj.getString("monto"));
                                item.setReferencia(sdObj.getString("referencia"));

                                items.add(item);
                            }
                            saldo.setDetalleItems(items);
                            return true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Network, cast and other errors are only logged, and the method returns false.
                e.printStackTrace();
            }
            finally {
                urlConnection.disconnect();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // The list is hidden after every load, so the summary block appears first.
            ListView   lv_list = (ListView) findViewById(R.id.cxc_lv_detalle);
            lv_list.setVisibility(View.GONE);

            if(success) {
                TextView        tv_equipo       = (TextView) findViewById(R.id.cxc_tv_equipo);
                TextView        tv_info_equipo  = (TextView) findViewById(R.id.cxc_tv_info_equipo);
                TextView        tv_saldo        = (TextView) findViewById(R.id.cxc_tv_saldo);
                TextView        tv_cargos       = (TextView) findViewById(R.id.cxc_tv_cargos);
                TextView        tv_pagos        = (TextView) findViewById(R.id.cxc_tv_pagos);
                TextView        tv_descuentos   = (TextView) findViewById(R.id.cxc_tv_descuentos);
                LinearLayout    ll_content      = (LinearLayout) findViewById(R.id.cxc_ll_content);
                TextView        tv_atraso       = (TextView) findViewById(R.id.cxc_tv_atraso);
                TextView        tv_vencido      = (TextView)findViewById(R.id.cxc_tv_vencido);
                TextView        tv_fecha        = (TextView)findViewById(R.id.cxc_tv_fecha);
                TextView        tv_monto        = (TextView)findViewById(R.id.cxc_tv_monto);
                TextView        tv_concepto     = (TextView)findViewById(R.id.cxc_tv_concepto);
                TextView        tv_ref          = (TextView)findViewById(R.id.cxc_tv_ref);


                tv_equipo.setText(equipo_nombre);
                // Tournament and division are joined with " | ", for example "T1" and "D2" show as
                // "T1 | D2".
                tv_info_equipo.setText(torneo + " | " + categoria);
                tv_saldo.setText(saldo.getSaldo());
                tv_cargos.setText(saldo.getCargos());
                tv_pagos.setText(saldo.getPagos());
                tv_descuentos.setText(saldo.getDescuentos());

                // The overdue label and amount appear only for situacion "atraso"; in every other
                // case both are hidden.
                if(saldo.getSituacion().equals("atraso")) {
                    tv_atraso.setVisibility(View.VISIBLE);
                    tv_vencido.setText(saldo.getVencido());
                    tv_vencido.setVisibility(View.VISIBLE);
                } else {
                    tv_atraso.setVisibility(View.GONE);
                    tv_vencido.setVisibility(View.GONE);
                }

                tv_fecha.setText(saldo.getUltimo_fecha());
                tv_monto.setText(saldo.getUltimo_monto());
                tv_concepto.setText(saldo.getUltimo_concepto());
                tv_ref.setText(saldo.getUltimo_referencia());


                ll_content.setVisibility(View.VISIBLE);
                // The flag is set before the menu rebuild so the list item appears only when there
                // are rows to show.
                haydetalle = saldo.getDetalleItems().size() > 0;
                invalidateOptionsMenu();

                // The adapter is set even when the list is empty; the list stays hidden until the
                // menu item is chosen.
                lv_list.setAdapter(new SaldoDetalleAdapter(CxC.this, R.layout.row_detalle_saldo, saldo.getDetalleItems()));

            } else {
                // On failure only the dialog closes below, and the content block stays hidden,
                // leaving the screen blank.
                LinearLayout    ll_content      = (LinearLayout) findViewById(R.id.cxc_ll_content);
                ll_content.setVisibility(View.GONE);
            }
            pDialog.dismiss();
        }
    }
}
