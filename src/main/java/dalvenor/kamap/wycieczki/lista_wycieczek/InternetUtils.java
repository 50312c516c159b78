package dalvenor.kamap.wycieczki.lista_wycieczek;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import dalvenor.kamap_pro.R;

/**
 * Helpers for checking the internet connection.
 */

public final class InternetUtils {

    // Suppress default constructor for noninstantiability
    private InternetUtils() { }

    /**
     * Checks the network connection.
     *
     * @param context The context to send in.
     * @return Online status.
     */
    public static boolean isOnline(Context context) {

        // Requires Context.CONNECTIVITY_SERVICE access.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return (netInfo != null && netInfo.isConnected());
    }

    public static void showConnectHint(Context context) {
        Toast.makeText(context, R.string.internet_connection_hint, Toast.LENGTH_LONG)
                .show();
    }
}
