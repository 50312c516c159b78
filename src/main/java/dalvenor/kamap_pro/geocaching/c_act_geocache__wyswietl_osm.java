/*
 * Shows the user's position, the recorded path and the planned route on an offline vector map,
 * with buttons to recenter, toggle the data connection, switch GPS and leave for the menu.
 * onCreate reads both paths from the shared static c_Opcje settings and thins them into point
 * lists with przepisz_sciezke. It builds the map only when the Poland.map file exists on external
 * storage. updateLoc then redraws the route polygon, the path polyline and the position marker.
 * Leaving always finishes the activity with result code 1, and the "funkcja" extra tells the
 * caller whether to open the menu.
 */
package dalvenor.kamap_pro.geocaching;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.mapsforge.GenericMapView;
import org.osmdroid.bonuspack.mapsforge.MapsForgeTileProvider;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polygon;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.rejestraca.c_szyfruj;

/**
 * mapView and mapViewController stay null when the map file is missing, so every map call made
 * outside onCreate depends on that file having been found.
 */
public class c_act_geocache__wyswietl_osm extends Activity {
	MapView mapView;

	IMapController mapViewController;
	// ---------- Items Array
	ArrayList<OverlayItem> overlayItemArray;
	c_sciezka sciezka, trasa;
	MapView genericMapView;
	Polyline polyline;
	Polygon polygon_trasa;
	Marker marker_pozycja;
	final Handler mHandler = new Handler();
	int czas_odswiezenia_kompasu = 2000;
	Button button_gps;
	/**
	 * These fields are never read in this class, because updateLoc and setOverlayLoc declare their
	 * own locals with the same names.
	 */
	double dl = 0, szer = 0;
	/**
	 * Holds the full point count of the last path passed to przepisz_sciezke, not the thinned
	 * count.
	 */
	int liczba_punkow_sciezki = 0;
	c_szyfruj szyfruj;
	boolean mapy_offline = false;
	c_act_geocache__wyswietl_osm ja;
	List<GeoPoint> geoPointsArray_sciezka = new ArrayList<GeoPoint>();
	List<GeoPoint> geoPointsArray_trasa = new ArrayList<GeoPoint>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.osm_mapsforge_podstawa);
		ja = this;
		// ustawienia glowne
		new c_Opcje(getApplicationContext());
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
			startActivity(new Intent(getApplicationContext(),
					c_act_odtwarzanie_widok.class));
		}
		szyfruj = new c_szyfruj(getApplicationContext());

		sciezka = c_Opcje.gpsOpcje.sciezka;
		trasa = c_Opcje.gpsOpcje.trasa;
		final Button mySatelliteButton = (Button) this
				.findViewById(R.id.button_satelite);
		mySatelliteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap flips the flag, and its new value is passed straight to
				// setUseDataConnection. It starts false, so the map begins with the data
				// connection off.
				if (mapy_offline) {
					mapy_offline = false;
				} else {
					mapy_offline = true;
				}
				if (mapView != null) {
					mapView.setUseDataConnection(mapy_offline);
				}
			}
		});
		Button button_pozycja = (Button) this
				.findViewById(R.id.button_pozycja);
		button_pozycja.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Guards the case where the map file was missing, since updateLoc would otherwise
				// use the null mapView.
				if (mapViewController == null) {
					return;
				}
				mapViewController
						.setCenter(new GeoPoint(
								c_Opcje.mapaSzerokosc,
								c_Opcje.mapaDlugosc));
				updateLoc();
			}
		});

		Button button_menu = (Button) this.findViewById(R.id.button_menu);
		button_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				wyjdz_menu();
			}
		});
		// Opcje gps
		button_gps = (Button) this.findViewById(R.id.button_gps);
		button_gps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				stop_start_GPS();
			}
		});
		// poczatek mapsforge
		String path = Environment.getExternalStorageDirectory().getPath() + "/Kamap/maps/Poland.map";

		File mapFile = new File(path);
		// Without the file no overlays are created and updateLoc is not called, so the screen
		// keeps only its buttons.
		if (mapFile.exists()) {

			MapsForgeTileProvider mfProvider = new MapsForgeTileProvider(
					new SimpleRegisterReceiver(this), mapFile);

			GenericMapView genericMap = (GenericMapView) this
					.findViewById(R.id.openmapview);
			genericMap.setTileProvider(mfProvider);

			mapView = genericMap.getMapView();

			mapView.setBuiltInZoomControls(true);
			mapViewController = mapView.getController();
			// The map opens at zoom 11, centred on the stored map position. The user can zoom only
			// between 8 and 20.
			mapViewController.setZoom(11);
			mapViewController.setCenter(new GeoPoint(c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc));
			mapView.setTilesScaledToDpi(true);
			mapView.setTileSource(TileSourceFactory.MAPNIK);
			mapView.setUseDataConnection(mapy_offline);
			mapView.setMultiTouchControls(true);
			mapView.setMinZoomLevel(8);
			mapView.setMaxZoomLevel(20);
			overlayItemArray = new ArrayList<OverlayItem>();
			DefaultResourceProxyImpl defaultResourceProxyImpl = new DefaultResourceProxyImpl(
					this);
			// The item list is shared with the overlay by reference, so anything later placed in
			// overlayItemArray is picked up by its draw method.
			MyItemizedIconOverlay myItemizedIconOverlay = new MyItemizedIconOverlay(
					overlayItemArray, null, defaultResourceProxyImpl);
			mapView.getOverlays().add(myItemizedIconOverlay);
			// -------ScaleBar
			final ScaleBarOverlay myScaleBarOverlay = new ScaleBarOverlay(this);
			mapView.getOverlays().add(myScaleBarOverlay);
			// Both lists must be filled before updateLoc, which hands them to the polygon and the
			// polyline.
			przepisz_sciezke(sciezka, geoPointsArray_sciezka);
			przepisz_sciezke(trasa, geoPointsArray_trasa);
			updateLoc();
		}

	}

	private void updateLoc() {
		final double szer;
		final double dl;
		// A GPS fix is used only when one exists and GPS is switched on. Otherwise the saved map
		// centre is used, so the map never centres on a stale fix while GPS is off.
		if (c_Opcje.gpsOpcje.gpsUstalonePolozenie() && c_Opcje.gpsOpcje.gpsWlacz) 
		{
			szer = c_Opcje.gpsOpcje.sz_gpsOpcje;
			dl = c_Opcje.gpsOpcje.dl_gpsOpcje;
		}
		else {
			szer = c_Opcje.mapaSzerokosc;
			dl = c_Opcje.mapaDlugosc;
		}
		GeoPoint locGeoPoint = new GeoPoint(szer, dl);
		mapViewController.setCenter(locGeoPoint);
		// The overlays from the previous call are removed by reference before new ones are added,
		// so repeated calls do not stack duplicates. On the first call these fields are still
		// null.
		mapView.getOverlays().remove(polygon_trasa);
		mapView.getOverlays().remove(polyline);
		mapView.getOverlays().remove(marker_pozycja);
		// trasa
		Polygon ksztalt_polygon = new Polygon(this);
		polygon_trasa = ksztalt_polygon;
		ksztalt_polygon.setPoints(geoPointsArray_trasa);
		// This is ARGB with alpha 0x12 out of 0xFF, so the route area is almost transparent and
		// only the red outline stands out.
		ksztalt_polygon.setFillColor(0x12121212);
		ksztalt_polygon.setStrokeColor(Color.RED);
		ksztalt_polygon.setStrokeWidth(2.0f);
		mapView.getOverlays().add(ksztalt_polygon);
		// sciezka
		Polyline ksztalt = new Polyline(this);
		polyline = ksztalt;
		ksztalt.setPoints(geoPointsArray_sciezka);
		// Alpha 0x66 gives a semi-transparent red line, 8 pixels wide, for the recorded path.
		ksztalt.setColor(0x66FF0000);
		ksztalt.setWidth(8.0f);
		mapView.getOverlays().add(ksztalt);
		setOverlayLoc((double) szer, (double) dl);
		mapView.invalidate();
	}

	private void setOverlayLoc(double szer, double dl) {
		final GeoPoint overlocGeoPoint = new GeoPoint(szer, dl);
		// Clearing the shared list empties what MyItemizedIconOverlay.draw reads, so its extra
		// bitmap is painted only if some code has put an item in the list.
		overlayItemArray.clear();
		// wypelnienie bieżącej pozycji
		Marker startMarker = new Marker(mapView);
		marker_pozycja = startMarker;
		startMarker.setPosition(overlocGeoPoint);
		startMarker.setSnippet("Tytul");
		startMarker.setSubDescription("Tresc");
		Drawable icon2 = this.getResources().getDrawable(R.drawable.man);
		Drawable icon1 = this.getResources().getDrawable(R.drawable.man2);

		startMarker.setImage(icon2);
		startMarker.setIcon(icon1);
		// Anchoring at (0.5, 1.0) puts the bottom centre of the icon on the coordinate, so the
		// figure stands on the point.
		startMarker.setAnchor(0.5f, 1.0f);
		mapView.getOverlays().add(startMarker);
	}

	/**
	 * Item overlay that paints the first shared item as a centred bitmap and answers every single
	 * tap with a toast.
	 */
	private class MyItemizedIconOverlay extends
			ItemizedIconOverlay<OverlayItem> {
		public MyItemizedIconOverlay(
				List<OverlayItem> pList,
				ItemizedIconOverlay.OnItemGestureListener<OverlayItem> pOnItemGestureListener,
				ResourceProxy pResourceProxy) {
			super(pList, pOnItemGestureListener, pResourceProxy);
		}

		@Override
		public void draw(Canvas canvas, MapView mapview, boolean shadow) {
			super.draw(canvas, mapview, shadow);

			// Only the first item is drawn. Its geographic point is projected to screen pixels,
			// and the bitmap is offset by half its width and height so it is centred there. The
			// resource is decoded again on every redraw.
			if (!overlayItemArray.isEmpty()) {

				IGeoPoint in = overlayItemArray.get(0).getPoint();

				Point out = new Point();
				mapview.getProjection().toPixels(in, out);

				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.man);
				canvas.drawBitmap(bm, out.x - bm.getWidth() / 2, out.y
						- bm.getHeight() / 2, null);
			}
		}
		@Override
		public boolean onSingleTapUp(MotionEvent event, MapView mapView) {
			// Returning true consumes the tap, so the map does not pass it on to other handlers.
			Toast.makeText(getApplicationContext(),
					R.string.sciezka_brak_sciezki,
			Toast.LENGTH_LONG).show();
			return true;
		}
	}
	/**
	 * Przepisanie z klasy sciezki do listy wspolrzednych do wyszwietlenia
	 * 
	 * @param sciezka
	 *            - klasa sciezki
	 * @param geoPointsArray
	 *            - lista wyników
	 */
	public void przepisz_sciezke(c_sciezka sciezka,
			List<GeoPoint> geoPointsArray) {
		// Nothing happens when either argument is null, and in that case liczba_punkow_sciezki
		// keeps its old value.
		if ((sciezka != null) && (geoPointsArray != null)) {
			geoPointsArray.clear();
			// pomi starts at 5, so the first point passes the modulo test, then indices 5, 10 and
			// so on. For example, 12 points give indices 0, 5 and 10, so 3 points are kept.
			int mod_var = 5;
			int pomi = mod_var;
			// tylko co piaty punkt, poczawszy od pierwszego
			for (c_sciezka.punkt_sciezki punkt : sciezka.sciezka) {
				if (pomi % mod_var == 0) {
					// Degrees are scaled by 1E6 and truncated to int microdegrees for the int
					// GeoPoint constructor. For example, 52.2297 becomes 52229700.
					geoPointsArray.add(new GeoPoint((int) (punkt.szerokosc * 1E6), 
							(int)(punkt.dlugosc * 1E6)));
				}
				pomi = pomi + 1;
			}
			liczba_punkow_sciezki = sciezka.sciezka.size();
		}
	}

	/**
	 * Przepisanie z klasy sciezki do listy wspolrzednych do wyszwietlenia
	 * --------- będą doklejane wspolrzedne tras
	 * 
	 * @param sciezka
	 *            - klasa sciezki
	 * @param geoPointsArray
	 *            - lista wyników
	 * @return prawdę - jesli były zmiany
	 */
	public boolean dopisz_sciezke(c_sciezka sciezka,
			List<GeoPoint> geoPointsArray) {
		boolean b = false;
		if (sciezka != null) {
			// The target list's length is treated as the number of points already copied, and only
			// the points after that index are appended, with no thinning. The target list is not
			// checked for null. The method returns true only when at least one point was added.
			if (sciezka.sciezka.size() > geoPointsArray.size()) {
				int i = geoPointsArray.size();
				for (; i < sciezka.sciezka.size(); i++) {
					geoPointsArray.add(new GeoPoint((int)(sciezka.sciezka.get(i).szerokosc * 1E6),
							(int)(sciezka.sciezka.get(i).dlugosc * 1E6)));
				}
				b = true;
			}
		}
		return b;

	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// wyjdz finishes the activity, but the key is still passed to the superclass
			// afterwards.
			wyjdz();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			wyjdz_menu();
		}
		return super.onKeyDown(keyCode, event);
	}
	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// GPS is started while the map is visible and stopped again in onPause, so the activity
		// does not hold GPS in the background.
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}

	@Override
	protected void onPause() {
		// Always call the superclass method first
		super.onPause();
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	public void stop_start_GPS() {
		// The button label always shows the action the next tap will perform.
		if (c_Opcje.gpsOpcje.gpsWlacz) {
			c_Opcje.gpsOpcje.wylaczGPS();
			button_gps.setText("GPS START");
		} else {
			// The dialog does not block, so wlaczGPS runs at once even while the user is being
			// asked to enable the provider.
			gpsCheckStart();
			c_Opcje.gpsOpcje.wlaczGPS();
			button_gps.setText("GPS STOP");
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	public void sprawdz_GPS() {
		if (c_Opcje.gpsOpcje.gpsWlacz) {
			button_gps.setText("GPS STOP");
		} else {
			button_gps.setText("GPS START");
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	public void gpsCheckStart() {
		if (checkGpsStatus() == 0) {
			createGpsDisabledAlert();
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	public int checkGpsStatus() {
		LocationManager locationManager;
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Returns 0 when the GPS provider is disabled in system settings and 1 when it is enabled.
		// gpsCheckStart tests only for 0.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return 0;
		} else {
			return 1;
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	private void createGpsDisabledAlert() {
		// The dialog cannot be dismissed by touching outside it, so the user must either open the
		// location settings or cancel.
		AlertDialog.Builder gpsDisabledAlertBuilder = new AlertDialog.Builder(
				this);
		gpsDisabledAlertBuilder
				.setMessage(R.string.gps_jest_wylaczony)
				.setCancelable(false)
				.setPositiveButton(R.string.wlacz_gps,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								showGpsOptions();
							}
						});
		gpsDisabledAlertBuilder.setNegativeButton(R.string.anuluj,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog gpsDisabledAlert = gpsDisabledAlertBuilder.create();
		gpsDisabledAlert.show();
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	private void showGpsOptions() {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	void wyjdz() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		// pokaz_google is cleared here and set in wyjdz_menu, and both return result 1. Only the
		// "funkcja" extra tells the caller whether to open the menu.
		c_Opcje.pokaz_google = false;
		setResult(1, dane);
		finish();
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	void wyjdz_menu() {
		c_Opcje.pokaz_google = true;
		// pokazanie menu
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "pokaz_menu");
		setResult(1, dane);
		finish();

	}
}
