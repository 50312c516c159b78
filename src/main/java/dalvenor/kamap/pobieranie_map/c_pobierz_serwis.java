/*
 * Android service that downloads every file of c_Opcje.pobierz_Opcje.pakiet_do_pobrania over HTTP
 * into Kamap/download on external storage. It then checks each file's size, moves the package
 * folder into Kamap/maps and unpacks an info.zip if one is there. onCreate takes a partial wake
 * lock and posts an ongoing notification. onStart starts the worker thread once. onDestroy deletes
 * the package's download folder, clears the flags, removes the notification and releases the wake
 * lock. During the download the worker updates the shared progress fields and broadcasts
 * ACTION_NEW_DATA after each chunk. When it finishes it calls wylacz_pobieranie, which stops the
 * service and leads to onDestroy.
 */
package dalvenor.kamap.pobieranie_map;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_pobierz_serwis extends Service {

	private String TAG = "ooo";
	private static final int NTF_ID = 764874;
	/**
	 * A Thread can be started only once. This flag keeps repeated startService calls on the same
	 * instance from starting pobierzTread again.
	 */
	private boolean isSetUp = false;
	private NotificationManager mNotificationManager;
	private PowerManager.WakeLock mWakeLock;
	public static final String KEY_BYTE_ARRAY_DATA = "org.me.mapa.key_marshalled_data";
	public static final String KEY_STRING_DESCRIPTION = "org.me.mapa.string_desc";
	public static final String ACTION_NEW_DATA = "org.me.mapa.action_new_data";
	/**
	 * Static, so other classes can check it. It is true from onCreate until onDestroy.
	 */
	public static boolean isRunning = false;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (!isSetUp) {
			pobierzTread.start();
			isSetUp = true;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate()");

		new c_Opcje(this.getApplicationContext());
		if (c_Opcje.odtwarzanie_odtwarzaj) {
			stopSelf();
		}

		PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running while the screen is off, so the transfer
		// continues. It is released in onDestroy.
		mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		mWakeLock.acquire();

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ntf = new Notification(R.drawable.ikona_download,
				"Pobieram mapę.", System.currentTimeMillis());
		// These flags keep the notification in the status bar and stop the user from clearing it.
		// Only the cancel in onDestroy removes it.
		ntf.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT; // Set
																					// persistent
																					// status
																					// bar
																					// notification
		Intent intt = new Intent(this, c_act_pobierz_stan_pobierania.class);
		// Tapping the notification opens the download-progress activity. SINGLE_TOP reuses that
		// activity if it is already on top.
		intt.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		ntf.setLatestEventInfo(this, "Kamap", "Pobieram mapy.",
				PendingIntent.getActivity(this, 0, intt,
						PendingIntent.FLAG_UPDATE_CURRENT));
		mNotificationManager.notify(NTF_ID, ntf);

		isRunning = true;
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy()");

		// After a successful move the package folder is already gone, so this only removes what is
		// left after a failed or stopped download.
		czysc();
		// Clearing this lets a later wlacz_pobieranie start the service again.
		c_Opcje.pobierz_Opcje.serwis_dziala = false;
		czysc();
		isSetUp = false;
		isRunning = false;
		mNotificationManager.cancel(NTF_ID);
		mWakeLock.release();

		super.onDestroy();
	}

	private void czysc() {
		// czyscimy katalog download
		try {
			String katalog_bazowy = Environment.getExternalStorageDirectory()
					+ "/Kamap/download";
			String katalog = katalog_bazowy
					+ c_Opcje.pobierz_Opcje.pakiet_do_pobrania.PackagePath;

			// A PackagePath that resolves outside the download folder deletes nothing. An empty
			// PackagePath resolves to the base folder itself, which passes the check, so the whole
			// download folder is removed.
			if (w_katalogu(katalog_bazowy, katalog)) {
				DeleteRecursive(new File(katalog));
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Canonical paths resolve "..". For example, base /sd/Kamap/download with path
	 * /sd/Kamap/download/../maps gives /sd/Kamap/maps, which fails. Adding the separator keeps
	 * /sd/Kamap/downloadX from counting as inside /sd/Kamap/download.
	 */
	private boolean w_katalogu(String katalog_bazowy, String sciezka)
			throws IOException {
		String baza = new File(katalog_bazowy).getCanonicalPath();
		String pelna = new File(sciezka).getCanonicalPath();
		return pelna.equals(baza) || pelna.startsWith(baza + File.separator);
	}

	/**
	 * Deletes children first, because File.delete removes a directory only when it is empty.
	 */
	void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * Runs the download off the main thread. pobieraj_pliki handles its own errors, so this catch
	 * only covers anything that escapes them.
	 */
	Thread pobierzTread = new Thread() {
		@Override
		public void run() {

			try {
				pobieraj_pliki();

			} catch (Throwable e) {
			}
		}
	};

	void pobieraj_pliki() {
		try {
			c_Opcje.pobierz_Opcje.przerwij_pobieranie = false;
			c_Opcje.pobierz_Opcje.pobieranie_zakonczone = false;
			c_Opcje.pobierz_Opcje.pobieranie_trwa = true;
			int liczba_plikow = 0;
			c_pobierz_Opcje.c_pakiet pakiet = c_Opcje.pobierz_Opcje.pakiet_do_pobrania;
			String katalog_karty = Environment.getExternalStorageDirectory()
					+ "/Kamap/download";
			String katalog_mapy = katalog_karty + pakiet.PackagePath;
			String katalog_map_docelowy = Environment
					.getExternalStorageDirectory() + "/Kamap/maps";
			// Paths are checked before any network or disk work. The package folder must lie under
			// both download and maps, and each file must lie under the package folder.
			boolean sciezki_poprawne = w_katalogu(katalog_karty, katalog_mapy)
					&& w_katalogu(katalog_map_docelowy, katalog_map_docelowy
							+ pakiet.PackagePath);
			// Stops checking at the first file that fails, because sciezki_poprawne is then false.
			for (c_pobierz_Opcje.c_file plik : pakiet.pliki) {
				if (!sciezki_poprawne)
					break;
				sciezki_poprawne = w_katalogu(katalog_mapy, katalog_mapy
						+ plik.FileName);
			}
			if (!sciezki_poprawne) {
				c_Opcje.pobierz_Opcje.przerwij_pobieranie = true;
			}
			File plik_katalog_mapy = new File(katalog_mapy);
			if (sciezki_poprawne && plik_katalog_mapy.isDirectory() == false) {
				// mkdir creates only the last folder level, so Kamap/download must already exist.
				plik_katalog_mapy.mkdir();
			}
			c_Opcje.pobierz_Opcje.wielkosc_pobrana = 0;
			c_Opcje.pobierz_Opcje.start_czasu_pobierania = System
					.currentTimeMillis();
			liczba_plikow = (int) pakiet.pliki.size();

			int skopiowanych = 0;
			// kopiuje pliki
			if (c_Opcje.pobierz_Opcje.przerwij_pobieranie == false)
				for (c_pobierz_Opcje.c_file plik : pakiet.pliki) {

					// The URL is plain concatenation. With address "srv/", PackagePath "pl" and
					// FileName "/a.map" it becomes "srv/pl/a.map", so the separators must come
					// from the list data. The loop stops at the first file that fails.
					if (pobierz_plik(
							c_Opcje.pobierz_Opcje.adres_serwisu_z_mapami
									+ pakiet.PackagePath + plik.FileName,
							katalog_mapy + plik.FileName, plik.Size) == false) {
						c_Opcje.pobierz_Opcje.przerwij_pobieranie = true;
						break;
					} else {
						skopiowanych++;
					}
				}
			// sprawdzamy czy skopiowane zgadzaja sie rozmiarem
			if (c_Opcje.pobierz_Opcje.przerwij_pobieranie == false) {
				// A second check, against the length on disk, after pobierz_plik has already
				// compared byte counts.
				for (c_pobierz_Opcje.c_file plik : pakiet.pliki) {
					File dysk_plik = new File(katalog_mapy + plik.FileName);
					if (dysk_plik.length() != plik.Size) {
						c_Opcje.pobierz_Opcje.przerwij_pobieranie = true;
						break;
					}
				}
			}
			// Both conditions must hold. A file that failed breaks the loop early, which leaves
			// skopiowanych below liczba_plikow.
			if ((c_Opcje.pobierz_Opcje.przerwij_pobieranie == false)
					&& (skopiowanych == liczba_plikow)) {
				// przenosimy pobrany pakiet do katalogu map
				Log.d("Pobieranie", "Wszedlem w kopiowanie!!!!");
				File plik_katalog_mapy_docelowy = new File(
						Environment.getExternalStorageDirectory() + "/Kamap/maps");
				if (plik_katalog_mapy_docelowy.isDirectory() == false
						|| plik_katalog_mapy_docelowy.exists() == false
						|| plik_katalog_mapy_docelowy.canWrite() == false) {
					plik_katalog_mapy_docelowy.mkdir();
				}

				if (przesun_katalog(Environment.getExternalStorageDirectory()
						+ "/Kamap/download", pakiet.PackagePath,
						Environment.getExternalStorageDirectory() + "/Kamap/maps") == false) {

					c_Opcje.pobierz_Opcje.przerwij_pobieranie = true;
				}
			} else {
				// On success pobieranie_trwa stays true until wylacz_pobieranie below sets it
				// false.
				c_Opcje.pobierz_Opcje.pobieranie_trwa = false;
			}

			c_Opcje.pobierz_Opcje.pobieranie_zakonczone = true;
			c_Opcje opcje = new c_Opcje();
			opcje.ReadMaps();
			// This stops the service, so onDestroy runs and cleans up the download folder.
			c_Opcje.pobierz_Opcje.wylacz_pobieranie();
		} catch (Throwable t) {

			// Any exception marks the download as stopped and shuts the service down the same way
			// as a normal finish.
			c_Opcje.pobierz_Opcje.przerwij_pobieranie = true;
			c_Opcje.pobierz_Opcje.pobieranie_trwa = false;
			c_Opcje.pobierz_Opcje.wylacz_pobieranie();

		}
	}

	/**
	 * Returns true only when the response was 200 and the number of bytes written equals wielkosc.
	 * Any other outcome sets przerwij_pobieranie, except when all five requests fail.
	 */
	boolean pobierz_plik(String adres_zrodlowy, String adres_docelowy,
			Long wielkosc) {
		boolean wynik = false;
		HttpClient client = null;
		FileOutputStream f = null;

		try {
			c_Opcje.pobierz_Opcje.katalog_pobieranie = Environment
					.getExternalStorageDirectory()
					+ "/Kamap/download"
					+ c_Opcje.pobierz_Opcje.pakiet_do_pobrania.PackagePath;

			// Both timeouts are in milliseconds: 5 s to connect and 5 s of silence while reading.
			int timeoutConnection = 5000;
			int timeoutSocket = 5000;
			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams
					.setSoTimeout(httpParameters, timeoutSocket);

			client = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(adres_zrodlowy);
			HttpResponse response = null;
			HttpEntity entity = null;
			InputStream in = null;
			boolean czy_jest_stream = false;
			// do 5 prob pobrania odpowiedzi 200
			for (int i = 0; i < 5; i++) {
				try {
					// Up to five attempts. A non-200 body is consumed so the connection can be
					// reused, and exceptions just move on to the next attempt. Five 404 responses
					// in a row return false.
					response = client.execute(httpget);
					entity = response.getEntity();
					in = entity.getContent();
					StatusLine sl = response.getStatusLine();
					int sc = sl.getStatusCode();
					if (sc == 200) {
						czy_jest_stream = true;
						break;
					}
					entity.consumeContent();
				} catch (Throwable t) {
				}
			}

			if (czy_jest_stream == false) {
				wynik = false;
				return wynik;
			}
			// Opens the destination file and truncates any earlier partial copy.
			f = new FileOutputStream(new File(adres_docelowy));

			byte[] buffer = new byte[1024];
			int len1 = 0;
			int suma_len = 0;

			if (c_Opcje.pobierz_Opcje.przerwij_pobieranie == true) {
				f.close();
				return false;
			}
			// read returns -1 at end of stream, which ends the loop. Each chunk is at most 1024
			// bytes, so a 10 MB file sends about 10240 broadcasts.
			while ((len1 = in.read(buffer)) > 0) {
				f.write(buffer, 0, len1);
				suma_len += len1;
				c_Opcje.pobierz_Opcje.wielkosc_pobrana += len1;

				Intent intent = new Intent(ACTION_NEW_DATA);

				sendBroadcast(intent);

				if (c_Opcje.pobierz_Opcje.przerwij_pobieranie == true) {
					f.close();
					return false;
				}
			}
			f.close();
			// wielkosc is unboxed for the comparison. suma_len is an int, so this byte count holds
			// only for files below 2 GB.
			if (suma_len != wielkosc) {
				c_Opcje.pobierz_Opcje.przerwij_pobieranie = true;
				return false;
			} else {
				return true;
			}

		} catch (Throwable t) {
			c_Opcje.pobierz_Opcje.przerwij_pobieranie = true;
			wynik = false;
		} finally {
			// Runs on every return path. Closing f again after an earlier close does nothing more,
			// and shutting down the connection manager frees the HTTP connection.
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
				}
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return wynik;
	}

	/**
	 * Moves each entry from zrodlo+katalog into cel+katalog by rename and returns false at the
	 * first rename that fails, leaving entries already moved in place. The result of the info.zip
	 * unpack does not change the return value.
	 */
	boolean przesun_katalog(String zrodlo, String katalog, String cel) {
		boolean wynik = false;
		try {
			File cel_katalog = new File(cel + katalog);
			if (cel_katalog.isDirectory() == false
					|| cel_katalog.exists() == false
					|| cel_katalog.canWrite() == false) {
				cel_katalog.mkdir();
			}
			File katalog_zrodlowy = new File(zrodlo + katalog);
			// renameTo works only within one filesystem. Here both folders are under the same
			// external storage root.
			for (File tmp : katalog_zrodlowy.listFiles()) {
				String nazwa = tmp.getName();
				if (!tmp.renameTo(new File(cel_katalog + "/" + nazwa))) {
					return false;
				}
			}
			// The source folder is removed only after every entry has been renamed.
			DeleteRecursive(katalog_zrodlowy);

			// jesli jest plik info.zip to go rozkompresowujemy
			String splik_info_zip = cel + katalog + "/info.zip";
			File plik_info_zip = new File(splik_info_zip);
			if (plik_info_zip.exists() == true) {
				unpackZip(cel + katalog + "/", "info.zip");
			}

			wynik = true;

		} catch (Throwable t) {
			wynik = false;
		}
		return wynik;
	}

	/**
	 * Extracts every entry of path+zipname into path and returns false on any exception. Files
	 * already written stay in place.
	 */
	private boolean unpackZip(String path, String zipname) {
		InputStream is = null;
		ZipInputStream zis = null;
		FileOutputStream fout = null;
		boolean wynik = false;
		try {

			is = new FileInputStream(path + zipname);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;
			String katalog_docelowy = new File(path).getCanonicalPath()
					+ File.separator;

			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();

				// pomijamy wpisy wychodzace poza katalog docelowy
				if (!new File(path + filename).getCanonicalPath().startsWith(
						katalog_docelowy)) {
					zis.closeEntry();
					continue;
				}

				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) {
					File fmd = new File(path + filename);
					fmd.mkdirs();
					continue;
				}

				// Creates the parent folders for entries whose folders are not listed separately
				// in the archive.
				new File(path + filename).getParentFile().mkdirs();
				// Overwrites any existing file with the same name.
				fout = new FileOutputStream(path + filename);

				while ((count = zis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
				}

				fout.close();
				zis.closeEntry();
			}

			zis.close();
			wynik = true;
		} catch (Throwable e) {
			wynik = false;
			e.printStackTrace();
		} finally {
			try {
				if (fout != null)
					fout.close();
			} catch (IOException e) {
			}
			try {
				if (zis != null)
					zis.close();
				else if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		return wynik;
	}
}
