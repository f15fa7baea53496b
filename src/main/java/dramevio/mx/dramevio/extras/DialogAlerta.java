/*
 * Builds and shows custom Android dialogs on a given Activity: one-button notices coloured by a
 * priority number, and two-button confirmations that close themselves before running the caller's
 * listener. Each public method creates a new Dialog and removes its title bar. It then makes the
 * window background transparent, inflates a layout and fills the views it finds by id. Last, it
 * wires click listeners and shows the dialog. The class keeps no fields, so calls share no state.
 * showDialog depends on setColorForAlertDialog, which both tints the icon and returns the colour
 * it used.
 */
package dramevio.mx.dramevio.extras;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dramevio.mx.dramevio.R;

public class DialogAlerta {
    public void showDialog(Activity activity, String titulo, String mensaje, int prioridad) {
        final Dialog dialog = new Dialog(activity);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added to the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable means back or a tap outside closes the dialog without calling any of
        // the listeners set below.
        dialog.setCancelable(true);
        // Replacing the default window frame with a transparent one leaves only the layout's own
        // background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this layout being set first; before it, the lookups
        // find nothing.
        dialog.setContentView(R.layout.alert_dialog);
        TextView titulo_not = (TextView) dialog.findViewById(R.id.aviso_not_titulo);
        titulo_not.setText(titulo);
        TextView texto_not = (TextView) dialog.findViewById(R.id.aviso_not_mensaje);
        texto_not.setText(mensaje);
        ImageView img = (ImageView) dialog.findViewById(R.id.aviso_not_img);
        // The returned colour is reused for the button and the separator, so the icon, the button
        // and the line all share one priority colour.
        int color = setColorForAlertDialog(activity, prioridad, img);
        Button aceptar = (Button) dialog.findViewById(R.id.aviso_not_boton);
        // SRC_ATOP paints the colour only over the button drawable's existing pixels, so its shape
        // and transparency stay as they are.
        aceptar.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View separador = dialog.findViewById(R.id.aviso_separator);
        separador.setBackgroundColor(color);
        dialog.show();
    }

    /**
     * Maps prioridad 1, 2 and 3 to blue1, naranja and red. Any other value, including 0 or a
     * negative, falls to primario. It tints img as a side effect before returning the colour; for
     * example, prioridad 2 tints the icon naranja and returns that same colour.
     */
    public int setColorForAlertDialog(Activity activity, int prioridad, ImageView img) {
        // This 0 is always overwritten, because the default branch covers every value not matched
        // by a case.
        int color = 0;
        switch (prioridad) {
            case 1:
                color = ContextCompat.getColor(activity, R.color.blue1);
                break;
            case 2:
                color = ContextCompat.getColor(activity, R.color.naranja);
                break;
            case 3:
                color = ContextCompat.getColor(activity, R.color.red);
                break;
            default:
                color = ContextCompat.getColor(activity, R.color.primario);
        }
        img.setColorFilter(color);
        return color;
    }


    /**
     * A variant built on alert_dialog_new in which priority picks four things: the icon, the icon
     * tint, the button colour and a rounded button background. It has no separator, and the
     * dismiss target is a LinearLayout rather than a Button.
     */
    public void showDialogNew(Activity activity, String titulo, String mensaje, int prioridad){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog_new);
        TextView titulo_not = (TextView) dialog.findViewById(R.id.aviso_not_titulo);
        titulo_not.setText(titulo);
        TextView texto_not = (TextView) dialog.findViewById(R.id.aviso_not_mensaje);
        texto_not.setText(mensaje);
        ImageView img = (ImageView) dialog.findViewById(R.id.aviso_not_img);
        int color = 0, color_img = 0;
        Drawable drawable_top = null, icono = null;
        // For example, prioridad 3 gives the red rounded background, the aviso_prioridad_3 icon,
        // and red2 as both the tint and the button colour.
        switch (prioridad){
            case 1:
                drawable_top = ContextCompat.getDrawable(activity, R.drawable.roundcorner_5_topright_blue);
                color_img = ContextCompat.getColor(activity, R.color.blue1new);
                color = ContextCompat.getColor(activity, R.color.blue1);
                icono = ContextCompat.getDrawable(activity, R.drawable.aviso_prioridad_1);
                break;
            case 2:
                drawable_top = ContextCompat.getDrawable(activity, R.drawable.roundcorner_5_topright_orange);
                color_img = ContextCompat.getColor(activity, R.color.naranja);
                color = ContextCompat.getColor(activity, R.color.naranja);
                icono = ContextCompat.getDrawable(activity, R.drawable.aviso_prioridad_2);
                break;
            case 3:
                drawable_top = ContextCompat.getDrawable(activity, R.drawable.roundcorner_5_topright_red);
                color_img = ContextCompat.getColor(activity, R.color.red2);
                color = ContextCompat.getColor(activity, R.color.red2);
                icono = ContextCompat.getDrawable(activity, R.drawable.aviso_prioridad_3);
                break;
            // A value outside 1 to 3 reuses the priority 1 icon with a white tint and the primary
            // rounded background.
            default:
                drawable_top = ContextCompat.getDrawable(activity, R.drawable.roundcorner_5_topright_primary);
                color_img = ContextCompat.getColor(activity, R.color.white);
                color = ContextCompat.getColor(activity, R.color.white);
                icono = ContextCompat.getDrawable(activity, R.drawable.aviso_prioridad_1);
        }
        img.setImageDrawable(icono);
        // The tint is applied after the icon is set, so it colours the drawable just installed.
        img.setColorFilter(color_img);
        LinearLayout btn = (LinearLayout) dialog.findViewById(R.id.aviso_not_btn_ll);
        btn.setBackgroundColor(color);
        btn.setBackground(drawable_top);
        // The whole button row takes the tap, and it only dismisses the dialog.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A two-button confirmation: aviso_not_boton1 only closes, while aviso_not_boton2 closes and
     * then runs action. action must be non-null, or the second button throws on tap after the
     * dialog has already closed.
     */
    public void eliminarDialog(Activity activity, String titulo, View.OnClickListener action) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog_two);
        TextView titulo_not = (TextView) dialog.findViewById(R.id.aviso_not_titulo);
        titulo_not.setText(titulo);
        Button cancel = (Button) dialog.findViewById(R.id.aviso_not_boton1);
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };
        View.OnClickListener actionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the dialog is already gone when action runs, even if
                // action opens another screen or throws.
                dialog.dismiss();
                action.onClick(view);
            }
        };
        cancel.setOnClickListener(cancelListener);
        Button eliminar = (Button) dialog.findViewById(R.id.aviso_not_boton2);
        eliminar.setOnClickListener(actionListener);
        dialog.show();
    }

    /**
     * Same flow as eliminarDialog, but uses alert_dialog_three and takes both button labels from
     * the caller.
     */
    public void aceptarCancelarDialog(Activity activity, String titulo, String textoBoton, String textoCancel, View.OnClickListener action) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog_three);
        TextView titulo_not = (TextView) dialog.findViewById(R.id.aviso_not_titulo);
        titulo_not.setText(titulo);
        Button cancel = (Button) dialog.findViewById(R.id.aviso_not_boton1);
        cancel.setText(textoCancel);
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };
        View.OnClickListener actionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                action.onClick(view);
            }
        };
        cancel.setOnClickListener(cancelListener);
        Button eliminar = (Button) dialog.findViewById(R.id.aviso_not_boton2);
        eliminar.setText(textoBoton);
        eliminar.setOnClickListener(actionListener);
        dialog.show();
    }

    /**
     * Both buttons run a caller callback after dismissing: aviso_not_boton2 runs action and
     * aviso_not_boton1, labelled textoCancel, runs action2. titulo must be non-null, since isEmpty
     * is called on it.
     */
    public void cambiarEliminarDialog(Activity activity, String titulo, String textoBoton, String textoCancel, View.OnClickListener action, View.OnClickListener action2) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog_three);
        TextView titulo_not = (TextView) dialog.findViewById(R.id.aviso_not_titulo);
        // An empty titulo hides the title view; GONE also frees its space in the layout, so no
        // blank band is left above the buttons.
        if (!titulo.isEmpty()) {
            titulo_not.setText(titulo);
        } else titulo_not.setVisibility(View.GONE);
        Button button = (Button) dialog.findViewById(R.id.aviso_not_boton1);
        button.setText(textoCancel);
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };
        View.OnClickListener actionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                action.onClick(view);
            }
        };
        // The first button gets its own wrapper that calls action2, so both choices report back to
        // the caller.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                action2.onClick(view);
            }
        });
        Button eliminar = (Button) dialog.findViewById(R.id.aviso_not_boton2);
        eliminar.setText(textoBoton);
        eliminar.setOnClickListener(actionListener);
        dialog.show();
    }
}
