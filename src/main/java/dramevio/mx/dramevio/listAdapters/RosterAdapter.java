/*
 * Binds Jugador entries to roster rows that show a photo, name, position, number and a status
 * badge. The constructor sets up the shared ImageLoader singleton and the display options. getView
 * then loads each player's photo by URL through that loader into the row's circular image. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Jugador;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;

class RosterAdapter extends ArrayAdapter<Jugador>
{
	private List<Jugador> ArrayListJugadores;
	int Resource;
	Context context;
	Typeface osl;
	private LayoutInflater li;
	private DisplayImageOptions options;

	
	RosterAdapter(final Context context, final int resource, final List<Jugador> objects) {

		super(context, resource, objects);
        
        // The loader is a process-wide singleton configured here with below-normal thread priority
        // and LIFO order, so the most recently requested photos, those of rows just scrolled into
        // view, load first.
        final ImageLoaderConfiguration.Builder configurationBuilder = new ImageLoaderConfiguration.Builder(context);
		configurationBuilder.threadPriority(Thread.NORM_PRIORITY - 2);
		configurationBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);

		ImageLoader.getInstance().init(configurationBuilder.build());
     
     
		// The same placeholder drawable is used while loading, for an empty URL and on failure;
		// with both caches off, every bind fetches the photo again.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.usuario) // resource or drawable
        .showImageForEmptyUri(R.drawable.usuario) // resource or drawable
        .showImageOnFail(R.drawable.usuario) // resource or drawable
        .cacheInMemory(false)
        .cacheOnDisk(false)
        .considerExifParams(true)
        .build();
     
		this.ArrayListJugadores = objects;
		this.Resource = resource;
		this.context = context;
		this.li =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		osl = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Light.ttf");
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) 
	{
		final ViewHolder holder;
		Jugador jugador;

		
		if (convertView == null)
		{
			convertView = li.inflate(Resource, null);
			holder = new ViewHolder();
			holder.image = (CircleImageView) convertView.findViewById(R.id.roster_image);
			holder.image_info = (CircleImageView) convertView.findViewById(R.id.roster_image_info);
			holder.nombre = (TextView) convertView.findViewById(R.id.roster_nombre);
			holder.posicion = (TextView) convertView.findViewById(R.id.roster_posicion);
			holder.numero = (TextView) convertView.findViewById(R.id.roster_numero);
			holder.spacer = convertView.findViewById(R.id.roster_spacer);
			convertView.setTag(holder);
		}
		else
		{	
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		jugador = ArrayListJugadores.get(position); 
		
		holder.numero.setTypeface(osl);
		holder.posicion.setTypeface(osl);

		// The spacer shows only under the last row; every other row hides it again because a
		// recycled view may have been the last one.
		if(position == ArrayListJugadores.size()-1){
			holder.spacer.setVisibility(View.VISIBLE);
		}else{
			holder.spacer.setVisibility(View.GONE);
		}



		// The photo file name depends on status_auth_new. For player 42, a value of exactly 1
		// gives "usuarios/usrt_42.jpg" under the image base URL, and any other value gives
		// "usuarios/usr_42.jpg".
		String prefijoautenticacion = "usr_";

		if( ArrayListJugadores.get(position).getStatus_auth_new()==1)
		{
			prefijoautenticacion = "usrt_";
		}

		ImageLoader.getInstance().displayImage(URLProvider.providesImageBaseUrl() 
	    		+ "usuarios/" + prefijoautenticacion + ArrayListJugadores.get(position).getjID()
	    		+ ".jpg", holder.image, options);
		
		holder.nombre.setText(jugador.getNombre() + " " + jugador.getApellido());
		holder.posicion.setText(jugador.getPosicion());
		holder.numero.setText(jugador.getNumero());

		// The badge is reset to visible first because the final else branch hides it, and this
		// view may be reused for a player who needs one.
		holder.image_info.setVisibility(View.VISIBLE);

		Ou.t("jugador", jugador.getNombre() + " " + jugador.getStatus_auth_reactivate() + " " + jugador.getStatus_auth_inactivate());

		// The badge follows a priority order: a new player gets the gray clock, otherwise a
		// pending inactivation gets the red one, otherwise a pending reactivation gets the green
		// one. Any value above 0 counts, so a new-status of 2 shows the gray clock but still uses
		// the usr_ photo prefix.
		if( jugador.getStatus_auth_new() > 0 )
		{
			holder.image_info.setImageResource(R.drawable.reloj_gris);
		}
		else if(jugador.getStatus_auth_inactivate() > 0)
		{
			holder.image_info.setImageResource(R.drawable.reloj_rojo);
		}
		else if(jugador.getStatus_auth_reactivate() > 0)
		{
			Ou.t("aqui", "aqui");
			holder.image_info.setImageResource(R.drawable.reloj_verde);
		}
		else
		{
			holder.image_info.setVisibility(View.GONE);
		}


		return convertView;
	}


	static class ViewHolder
	{
		CircleImageView image;
		CircleImageView image_info;
		TextView nombre;
		TextView posicion;
		TextView numero;
		View spacer;
	}

}
