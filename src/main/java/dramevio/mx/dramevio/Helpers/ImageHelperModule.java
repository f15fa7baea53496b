/*
 * Builds logo URLs from a league id, and a team id for team logos, on the image base URL that
 * URLProvider supplies, then loads them into an ImageView through Glide. Both loaders show the
 * same drawable while loading and when loading fails. setImage picks the loader by ImageType.
 * clearCache empties Glide's memory cache on the calling thread and its disk cache on a background
 * thread.
 */
package dramevio.mx.dramevio.Helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.extras.URLProvider;

public class ImageHelperModule {

    public enum ImageType {
        TEAM_LOGO, LEAGUE_LOGO
    }

    /**
     * For example, league id "abc" and team id 7 give base + "abc/equipos/eq_es_7.jpg"; a null
     * teamId is appended as the text "null".
     */
    static String provideTeamLogoUrl(String leagueId, Integer teamId) {
        StringBuilder urlString = new StringBuilder();
        urlString.append(URLProvider.providesImageBaseUrl()).append(leagueId).append("/equipos/eq_es_");
        urlString.append(teamId).append(".jpg");

        return urlString.toString();
    }

    static String provideLeagueLogoUrl(String leagueId) {
        StringBuilder urlString = new StringBuilder();
        urlString.append(URLProvider.providesImageBaseUrl()).append(leagueId).append("/logo_principal.jpg");

        return urlString.toString();
    }

    /**
     * The id is read only for TEAM_LOGO; for LEAGUE_LOGO the identificator alone selects the logo.
     */
    public static void setImage(Context context, ImageType type, String identificator, Integer id, ImageView imageView) {

        switch (type) {

            case TEAM_LOGO:
                setTeamLogoImage(context, identificator, id, imageView);
                break;

            case LEAGUE_LOGO:
                setLeagueLogoImage(context, identificator, imageView);
                break;

            default:
                break;

        }
    }

    private static void setTeamLogoImage(Context context, String leagueId, Integer teamId, ImageView imageView) {
        String url = provideTeamLogoUrl(leagueId, teamId);
        // The disk cache keeps the transformed result rather than the source image, and
        // dontAnimate shows the image without a crossfade.
        Glide.with(context).load(url).placeholder(R.drawable.browse_no_icon).error(R.drawable.browse_no_icon)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().into(imageView);
    }

    private static void setLeagueLogoImage(Context context, String identificator, ImageView imageView) {
        String url = provideLeagueLogoUrl(identificator);
        Glide.with(context).load(url).placeholder(R.drawable.browse_no_icon).error(R.drawable.browse_no_icon)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().into(imageView);
    }

    public static void clearCache(final Context context) {
        // This method must be called on the main thread.
        Glide.get(context).clearMemory();
        // This method must be called on a background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        });
    }
}
