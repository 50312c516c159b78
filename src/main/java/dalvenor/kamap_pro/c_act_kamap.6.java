package dalvenor.kamap_pro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import dalvenor.kamap.c_act_legenda;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;
import dalvenor.kamap.dialog.c_dialog;
import dalvenor.kamap.miejsca.c_act_miesca_opis_miesca;
import dalvenor.kamap.pobieranie_map.c_act_pobierz_start;

public class c_act_kamap extends AppCompatActivity implements RotationUpdateDelegate {
    c_act_kamap ja;
    c_act_kamap act_kamap;
    LinearLayout linearLayout_button_3d;
    LinearLayout linearLayout_button_aparat;
    LinearLayout linearLayout_button_aparat_wyswietlanie;
    LinearLayout linearLayout_button_info;
    LinearLayout linearLayout_button_legenda;
    LinearLayout linearLayout_button_sloneczko;
    Sterowanie sterowanie;
    WidokMapa widok;
    boolean podpowiedzDlugieWyswietlone = false;

    // Difference of two angles in degrees, wrapped into the range -180..180
    double roznica_katow(double sourceA, double targetA) {
        // Expects both angles within 0..360 so one wrap is enough; e.g. 350 and 10 give 340, which
        // wraps to -20.
        double a = sourceA - targetA;
        if (a > 180.0) {
            a += -360.0;
        }
        if (a < -180.0) {
            a += 360.0;
        }
        return a;
    }

    /**
     * Wraps once only, so input should lie in -360..720; 370 gives 10 and -30 gives 330. Exactly
     * 360 is returned unchanged, not as 0.
     */
    double normalizaca_kata(double k) {
        if (k > 360.0) {
            k -= 360.0;
        }
        return k < 0.0 ? k + 360.0 : k;
    }

    private void zapytaj_pobierz_mape() {
        // The install prompt appears only when Mapy holds exactly one entry. Otherwise the hint is
        // offered at most once per activity instance, through the podpowiedzDlugieWyswietlone
        // flag.
        if (c_Opcje.Mapy.size() == 1) {
            String tekst = "Zainstaluj map\u0119 w programie KaMap.\n\nW celu instalacji wejd\u017a do Menu->Mapy->Pobierz map\u0119.\nMo\u017cesz r\u00f3wnie\u017c nacisn\u0105\u0107 guzik \"Pobierz map\u0119\"\n\u017byczymy udanego u\u017cytkowania.\n";
            final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
            // Feature 1 is Window.FEATURE_NO_TITLE; Android requires it to be requested before
            // setContentView.
            dialog.requestWindowFeature(1);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(true);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
            ((TextView) dialog.findViewById(R.id.TextView_temat)).setText("Zainstaluj map\u0119");
            TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
            TextView_wiadomosc.setText(tekst);
            ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
            Button button_left = (Button) dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.mapa_pobierz_mape);
            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(c_act_kamap.this.getApplicationContext(), c_act_pobierz_start.class);
                    c_act_kamap.this.startActivity(intent);
                    dialog.dismiss();
                }
            });
            Button button_right = (Button) dialog.findViewById(R.id.button_right);
            button_right.setText(R.string.anuluj);
            button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // 8 is View.GONE, so the icon takes no space in the dialog.
            img.setVisibility(8);
        } else if (!podpowiedzDlugieWyswietlone) {
            podpowiedzDlugieWyswietlone = true;
            c_dialog.dialogInformacyjnyTytulNiePokazuj(ja, getString(R.string.podpowiedz_tytul),
                    getString(R.string.podpowiedz_info_podpowiedzi), "podpowiedz_info_podpowiedzi");
        }
    }

    public void wyswietl_info_miejsca() {
        // Sorting is done before the places screen is launched.
        c_Opcje.miejsca.sortuj_po_odleglosci();
        Intent intent = new Intent(getApplicationContext(), c_act_miesca_opis_miesca.class);
        // Request code 1111 is also used by wyswietl_legende, so a result cannot tell the two
        // screens apart by code.
        startActivityForResult(intent, 1111);
    }

    public void pokaz_guzik_menu_podreczne_info() {
        if (c_Opcje.miejsca.dostepne) {}
    }

    public void pokaz_guzik_info() {
        // The info button is shown only when places are available and drawing of places is
        // enabled.
        if (c_Opcje.miejsca.dostepne && c_Opcje.rysuj_miejsca) {
            linearLayout_button_info.setVisibility(0);
        } else {
            linearLayout_button_info.setVisibility(8);
        }
        pokaz_guzik_menu_podreczne_info();
    }

    public void schowaj_guzik_info() {
        linearLayout_button_info.setVisibility(8);
    }

    public void wyswietl_legende() {
        Intent intent = new Intent(getApplicationContext(), c_act_legenda.class);
        startActivityForResult(intent, 1111);
    }

    boolean legenda_dostepna() {
        // Checks for legenda.png in the selected map's folder on every call; c_Opcje.wybranaMapa
        // must be set.
        return new File(c_Opcje.wybranaMapa.sciezka + "/legenda.png").exists();
    }

    public void pokaz_guzik_legenda() {
        if (legenda_dostepna()) {
            linearLayout_button_legenda.setVisibility(0);
        } else {
            linearLayout_button_legenda.setVisibility(8);
        }
    }

    public void schowaj_guzik_legenda() {
        linearLayout_button_legenda.setVisibility(8);
    }

    public void pokaz_guzik_usypiania() {
        if (c_Opcje.usypiaj) {
            linearLayout_button_sloneczko.setVisibility(0);
        } else {
            linearLayout_button_sloneczko.setVisibility(8);
        }
    }

    public void schowaj_guzik_usypiania() {
        linearLayout_button_sloneczko.setVisibility(8);
    }

    public void pokaz_guzik_3d() {
        linearLayout_button_3d.setVisibility(0);
    }

    public void schowaj_guzik_3d() {
        linearLayout_button_3d.setVisibility(8);
    }

    public void pokaz_guzik_aparat() {
        linearLayout_button_aparat.setVisibility(0);
    }

    public void schowaj_guzik_aparat() {
        linearLayout_button_aparat.setVisibility(8);
    }

    public void pokaz_guzik_aparat_wyswietlanie() {
        linearLayout_button_aparat_wyswietlanie.setVisibility(0);
    }

    public void czyscWidoki() {
        // The stop-drawing flag is set before the view and controls are cleared.
        widok.zatrzymaj_rysowanie = true;
        widok.czysc();
        sterowanie.czysc();
    }

    // Shows the GPS hint unless the user chose not to see it again; returns true when shown
    private boolean dialogGPS() {
        boolean wynik = false;
        // Mode 0 is MODE_PRIVATE. Any stored value other than "checked", including no value, shows
        // the dialog.
        if (!getSharedPreferences("MyPrefsFile2", 0).getString("skipMessage_dialogGPS", "NOT checked").equals("checked")) {
            final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
            dialog.requestWindowFeature(1);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(true);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
            ((TextView) dialog.findViewById(R.id.TextView_temat)).setText(R.string.dialog_gps_tytul);
            ((TextView) dialog.findViewById(R.id.TextView_wiadomosc)).setText(R.string.dialog_gps_tekst);
            ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
            Button button_left = (Button) dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.dalej);
            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button button_right = (Button) dialog.findViewById(R.id.button_right);
            button_right.setText(R.string.d3_act_nie_pokazuj);
            button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = c_act_kamap.this.getSharedPreferences("MyPrefsFile2", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("skipMessage_dialogGPS", "checked");
                    // commit writes synchronously, so the skip choice is stored before the dialog
                    // closes.
                    editor.commit();
                    dialog.dismiss();
                }
            });
            dialog.show();
            img.setVisibility(8);
            // True means the dialog was shown, not that the user confirmed anything.
            wynik = true;
        }
        return wynik;
    }

    // Shows the route editing hint unless the user chose not to see it again; returns true when shown
    private boolean dialogEdycjaTrasy() {
        boolean wynik = false;
        // The key spelling "skipMessage_eydcjatrasy" must stay identical here and in the write
        // below, or the skip choice is never read back.
        if (!getSharedPreferences("MyPrefsFile2", 0).getString("skipMessage_eydcjatrasy", "NOT checked")
                .equals("checked")) {
            final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
            dialog.requestWindowFeature(1);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(true);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
            ((TextView) dialog.findViewById(R.id.TextView_temat)).setText(R.string.dialog_EdycjaTrasy_tytul);
            ((TextView) dialog.findViewById(R.id.TextView_wiadomosc)).setText(R.string.dialog_EdycjaTrasy_tekst);
            ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
            Button button_left = (Button) dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.dalej);
            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button button_right = (Button) dialog.findViewById(R.id.button_right);
            button_right.setText(R.string.d3_act_nie_pokazuj);
            button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = c_act_kamap.this.getSharedPreferences("MyPrefsFile2", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("skipMessage_eydcjatrasy", "checked");
                    editor.commit();
                    dialog.dismiss();
                }
            });
            dialog.show();
            img.setVisibility(8);
            wynik = true;
        }
        return wynik;
    }

    // Screen density, clamped to 0.5..5.0
    double pobierz_DIP() {
        // Reads through act_kamap rather than this, so that field must be assigned before the
        // first call. A density of 0.3 becomes 0.5 and 6.0 becomes 5.0.
        double dip = act_kamap.getResources().getDisplayMetrics().density;
        if (dip < 0.5) {
            dip = 0.5;
        }
        if (dip > 5.0) {
            dip = 5.0;
        }
        return dip;
    }

    @Override
    public void onAccuracy() {
        // The calibration hint is considered only when GPS, map rotation and compass are all
        // enabled.
        if (c_Opcje.gpsOpcje.gpsWlacz && c_Opcje.ObracajMape && c_Opcje.kompasWlacz) {
            dialog_kalibracji();
        }
    }

    // Compass calibration hint, shown at most once every 20 minutes
    private void dialog_kalibracji() {
        long obecny_czas = System.currentTimeMillis();
        // 1200000 ms is 20 minutes. The timestamp lives in c_Opcje and is set before the dialog is
        // built, so repeated accuracy callbacks within that window show nothing more, even from
        // another instance of this activity.
        if (obecny_czas - c_Opcje.czas_kalibracji >= 1200000L) {
            c_Opcje.czas_kalibracji = obecny_czas;
            final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
            dialog.requestWindowFeature(1);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(true);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
            ((TextView) dialog.findViewById(R.id.TextView_temat)).setText(R.string.kompas_kalibracja_tytul);
            ((TextView) dialog.findViewById(R.id.TextView_wiadomosc)).setText(R.string.kompas_kalibracja);
            ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
            img.setImageDrawable(getResources().getDrawable(R.drawable.calibrate_compass));
            Button button_left = (Button) dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.dalej);
            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button button_right = (Button) dialog.findViewById(R.id.button_right);
            button_right.setText(R.string.d3_act_nie_pokazuj);
            button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            });
            dialog.show();
            // The right button has an empty listener and is hidden after show, so only the left
            // button can close the dialog, besides cancelling.
            button_right.setVisibility(8);
        }
    }

    private class Watek_wyszukiwanie_zdjec extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs off the UI thread. Every Throwable is caught, so onPostExecute still runs
                // and shows the photo button even when building the list failed.
                c_Opcje.galeryOpcje.getPhotoList();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so touching views here is allowed.
            c_act_kamap.this.pokaz_guzik_aparat_wyswietlanie();
            c_act_kamap.this.widok.invalidate();
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onProgressUpdate(Void... values) {}
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does the same as onPostExecute: shows the photo-display button and redraws the map
            // view.
            pokaz_guzik_aparat_wyswietlanie();
            widok.invalidate();
        }
    }
}
