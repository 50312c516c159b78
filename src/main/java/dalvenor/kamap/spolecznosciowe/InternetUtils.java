package dalvenor.kamap.spolecznosciowe;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import dalvenor.kamap.dialog.c_dialog;
import dalvenor.kamap_pro.R;

/**
 * Metody narzedziowe dla aktywnosci the_map
 */
public final class InternetUtils {

	/**
	 * To sie nie instancjonuje
	 */
	private InternetUtils() {
	}

	/**
	 * Pobierz stan polaczenia sieciowego
	 *
	 * @param context
	 *            the_map.this
	 * @return stan sieci (online/offline)
	 */
	public static boolean isOnline(Context context) {

		// pobierz manager polaczen sieciowych
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// pobierz stan sieci (online/offline)
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// jezeli istnieje polaczenie
		if (netInfo != null && netInfo.isConnected()) {
			// A network that exists but is not yet connected counts as offline.
			// getActiveNetworkInfo returns null when there is no default network.
			return true;
		}

		// polaczenie nie istnieje
		return false;
	}

	/**
	 * Wyswietlenie dymka z informacja o braku polaczenia z internetem
	 *
	 * @param context
	 *            the_map.this
	 */
	public static void showConnectHint(Context context) {
		// Toast must be shown from a thread with a Looper, normally the UI thread.
		Toast.makeText(context, R.string.internet_connection_hint, Toast.LENGTH_LONG).show();
	}

	/**
	 * Wyswietlenie okna dialogowego z informacja o braku polaczenia z internetem
	 *
	 * @param context
	 *            the_map.this
	 */
	public static void showConnectDialog(Context context) {
		// The context must be able to host a dialog, as with the activity named in the javadoc.
		c_dialog.dialogInformacyjnyTytul(
				context,
				context.getString(R.string.internet_brak_polaczenia_tytul),
				context.getString(R.string.internet_brak_polaczenia_opis));
	}
}
