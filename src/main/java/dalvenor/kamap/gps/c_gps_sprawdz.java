/*
 * Checks whether the GPS location provider is enabled. When it is off, shows a dialog that can
 * either open the system location settings or be dismissed. The context supplies the location
 * service and starts the settings screen, while the activity owns the dialog. Callers normally use
 * gpsCheckStart, which runs the check and shows the dialog only when needed.
 */
package dalvenor.kamap.gps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_act_kamap;

public class c_gps_sprawdz {

    /**
     * Used for the system service lookup and for launching the settings screen.
     */
    Context contekst;
    /**
     * Activity used as the owner of the alert dialog.
     */
    c_act_kamap okno;

    public c_gps_sprawdz(Context con, c_act_kamap ok) {
        contekst = con;
        okno = ok;
    }


    public void gpsCheckStart() {
        if (checkGpsStatus() == 0)
            createGpsDisabledAlert();
    }

    /**********************************************
     *
     * zwraca 1 gdy gps wlaczony, 0 gdy wylaczony
     */
    public int checkGpsStatus() {
        // The provider state is read fresh on every call, so nothing is cached between checks.
        LocationManager locman = (LocationManager) contekst.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsStatus = locman.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gpsStatus)
            return 1;
        else
            return 0;
    }

    /**********************************************
     *
     * wyswietla okno "włacz alert"
     */
    private void createGpsDisabledAlert() {
        // Built on the activity rather than the plain context so the dialog attaches to a window.
        AlertDialog.Builder builder = new AlertDialog.Builder(okno);
        builder
                .setMessage(R.string.gps_jest_wylaczony)
                .setCancelable(false)
                .setPositiveButton(R.string.wlacz_gps,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                showGpsOptions();
                            }
                        }
                );
        // Cancel only closes the dialog, and GPS stays off.
        builder.setNegativeButton(R.string.anuluj,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                }
        );
        builder.create().show();
    }

    private void showGpsOptions() {
        Intent gpsOptionsIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The status is not rechecked after the user returns from the settings screen.
        contekst.startActivity(gpsOptionsIntent);
    }


}
