/*
 * Lists the maps found by c_Opcje and deletes the files of the map the user picks, after a
 * confirmation dialog. The list is built as in c_act_spisMap. onListItemClick maps the tapped row
 * back to an index into c_Opcje.Mapy. It refuses the base map and the map now in use by closing
 * with result 1111; otherwise it stores the index in w_pozycja and opens the dialog. The dialog's
 * delete button removes the description, map and calibration files, rereads the maps, may remove
 * the map's folder, and closes with "wyjdz" set to "nie". The GPS runs only between onResume and
 * onPause.
 */
package dalvenor.kamap.menu;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Vector;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_usunMapa extends ListActivity {
  String[] title;
  String[] detail;
  RowData rd;
  private LayoutInflater mInflater;
  private Vector<RowData> data;
  int widthh;
  Boolean hasErrors = false;
  c_Opcje opcje;
  /**
   * Carries the index from onListItemClick to the dialog callbacks, which read c_Opcje.Mapy at
   * that index.
   */
  int w_pozycja;   // pozycja mapy ktora chcemy skasowac
  String dir = Environment.getExternalStorageDirectory().getPath() + "/";

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.list_menu);

    // The instance is discarded; the constructor is called only for its effect with the
    // application context, before the static c_Opcje calls.
    new c_Opcje(getApplicationContext());

    if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
      Intent intent = new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class);
      startActivity(intent);
    }

    opcje = new c_Opcje();
    // CzytajDane in the else branch is reached only after ReadMaps returned 1; codes other than 1,
    // -1, -2 and -3 show nothing and set no adapter.
    int wynik = opcje.ReadMaps(); // wczytujemy sobie mapy. Moze nie mozemy ich wczytac?
    if (wynik != 1) { // jakis blad ze wczytywaniem map
      if (wynik == -1) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Nie znaloziono \u015bladu");
        ad.setMessage("Nie wykryto w twoim urz\u0105dzeniu pami\u0119ci zewn\u0119trzej.");
        ad.setPositiveButton("OK", null);
        ad.show();
        hasErrors = true;
      }
      if (wynik == -2) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Brak dost\u0119pu");
        ad.setMessage("Aplikacja nie by\u0142a w stanie przeczyta\u0107 \u017cadnych plik\u00f3w z pami\u0119ci zewn\u0119trznej.");
        ad.setPositiveButton("OK", null);
        ad.show();
        hasErrors = true;
      }
      if (wynik == -3) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Brak plik\u00f3w map");
        ad.setMessage("Nie odnaleziono \u017cadnej mapy");
        ad.setPositiveButton("OK", null);
        ad.show();
        Log.e("Mapy", "Nie odnaleziono \u017cadnej mapy");
        hasErrors = true;
      }
    } else {
      String[] title = opcje.CzytajDane();   // te dane czytamy juz po wczytaniu!
      // Every detail is the empty string, so every row takes the compact branch in getView.
      detail = new String[title.length];
      int i = 0;
      for (i = 0; i < title.length; i++) {
        detail[i] = "";
      }
      //*****************************************************************
      mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      data = new Vector<RowData>();
      // Rows must keep the same order as c_Opcje.Mapy, because onListItemClick uses a row's index
      // in data directly as an index into that list.
      for (i = 0; i < title.length; i++) {
        try {
          rd = new RowData(title[i], detail[i]);
        } catch (ParseException e) {
          e.printStackTrace();
        }
        data.add(rd);
      }

      CustomAdapter adapter = new CustomAdapter(this, R.layout.list_menutxt, R.id.title, data);
      setListAdapter(adapter);
      // Filtering changes list positions, which is why onListItemClick maps the position back
      // through data.
      getListView().setTextFilterEnabled(true);
    }
  }
  //###################################################
  private class RowData {
    protected String mTitle;
    protected String mDetail;

    RowData(String title, String detail) {
      mTitle = title;
      mDetail = detail;
    }

    @Override
    public String toString() {
      // ArrayAdapter's filter matches typed text against this string.
      return mTitle + " " + mDetail;
    }
  }

  //==========================================================
  private class CustomAdapter extends ArrayAdapter<RowData> {

    public CustomAdapter(Context context, int resource, int textViewResourceId, List<RowData> objects) {
      super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      RowData rowData = getItem(position);

      ViewHolder holder = null;
      TextView title = null;
      TextView detail = null;

      // A new row view gets its ViewHolder as its tag; a recycled view reuses the one already
      // stored on it.
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.list_menutxt, null);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }

      holder = (ViewHolder) convertView.getTag();
      title = holder.gettitle();
      title.setText(rowData.mTitle);

      // For an empty detail, the detail view is collapsed to height 0 and the title gets 10 px of
      // padding with vertical centring.
      if (rowData.mDetail != "") {
        detail = holder.getdetail();
        detail.setText(rowData.mDetail);
      } else {
        detail = holder.getdetail();
        detail.setText(rowData.mDetail);
        title.setPadding(0, 10, 0, 10);
        title.setGravity(android.view.Gravity.CENTER_VERTICAL);
        detail.setHeight(0);
      }
      return convertView;
    }

    private class ViewHolder {
      private View mRow;
      private TextView title = null;
      private TextView detail = null;

      public ViewHolder(View row) {
        mRow = row;
      }

      /**
       * Each view lookup runs once per row view and is then cached.
       */
      public TextView gettitle() {
        if (title == null) {
          title = (TextView) mRow.findViewById(R.id.title);
        }
        return title;
      }

      public TextView getdetail() {
        if (detail == null) {
          detail = (TextView) mRow.findViewById(R.id.detail);
        }
        return detail;
      }
    }

  }

  //===============================================================
  public void onListItemClick(ListView parent, View v, int position, long id) {
    // Replaces the list position with the row's index in data, so the code below indexes
    // c_Opcje.Mapy correctly even when text filtering has hidden rows.
    position = data.indexOf(parent.getItemAtPosition(position));

    // Maps are matched by the plik_mapy file name alone, not by folder. The base map is checked
    // first, so a map that is both base and in use gets the base-map message.
    if (c_Opcje.bazowaMapa.plik_mapy.equals(c_Opcje.Mapy.get(position).plik_mapy)) {
      // poniewaz ta mapa jest nasza mapa bazowa, nic nie zrobimy, a tylko sie wyjdzie
      Toast.makeText(getApplicationContext(), R.string.mapa_skasuj_usun_podstawowa, Toast.LENGTH_LONG).show();

      Intent data = new Intent();
      data.putExtra("wyjdz", "tak");
      data.putExtra("funkcja", "zaladuj_mape");
      setResult(1111, data);
      finish();
    }
    // to nie jest mapa bazowa, to jakas inna mapa
    else {
      // czy nie klikamy na aktualnie uzywana mape
      if (c_Opcje.wybranaMapa.plik_mapy.equals(c_Opcje.Mapy.get(position).plik_mapy)) {
        // poniewaz ta mapa jest aktualnie uzywana, nic nie zrobimy, a tylko sie wyjdzie
        Toast.makeText(getApplicationContext(), R.string.mapa_skasuj_usun_uzywana, Toast.LENGTH_LONG).show();

        Intent data = new Intent();
        data.putExtra("wyjdz", "tak");
        data.putExtra("funkcja", "zaladuj_mape");
        setResult(1111, data);
        finish();
      } else {
        // klikamy na usuwana mape
        w_pozycja = position;
        // pokaze sie dialog potwierdzenia
        createUsunDialog();

      }
    }
  }

  //############################################================
  private void createUsunDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // setCancelable(false) means the dialog can only be left through one of its two buttons.
    builder.setMessage("Czy chcesz skasowa\u0107 map\u0119 " + c_Opcje.Mapy.get(w_pozycja).nazwa + "?").setCancelable(false)
        .setPositiveButton(R.string.mapa_skasuj_buton, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            try {
              // All deletions and the folder check share one try block; any exception skips the
              // remaining steps and the toast, but the activity still closes with the result
              // below.
              c_Opcje.Mapa w_mapa = c_Opcje.Mapy.get(w_pozycja);
              File plk;
              // Each of the three files is deleted by its own name under w_mapa.sciezka.
              // File.delete returns false rather than throwing when a file is missing, so the
              // later files are still tried.
              plk = new File(w_mapa.sciezka + "/" + w_mapa.plik_opisu);
              plk.delete();

              plk = new File(w_mapa.sciezka + "/" + w_mapa.plik_mapy);
              plk.delete();
              plk = new File(w_mapa.sciezka + "/" + w_mapa.plik_kalibracji);
              plk.delete();

              // no to sprawdz mi czy katalog ktory usunales jesli nie jest /maps
              // to czy go skasowac
              c_Opcje opcje = new c_Opcje();
              // Rereads the map list from storage now that the files are gone; the result is not
              // checked. w_mapa was taken before this call, so it still describes the deleted map.
              opcje.ReadMaps();      // to czyta sobie aktualne mapki
              // no to sprawdz czy katalog nadrzedny /kamap
              String pp = w_mapa.sciezka.substring(0, w_mapa.sciezka.length() - 2);
              // musze znac /kamap lub /maps

              String nad_katalog = w_mapa.sciezka.substring(pp.lastIndexOf('/'), w_mapa.sciezka.length() - 1);

              // nad_katalog is the last folder name of sciezka with its leading slash: for
              // "/sdcard/kamap/foo/", pp is "/sdcard/kamap/fo", its last '/' is at index 13, and
              // substring(13, 17) gives "/foo". The folder is removed only when that name is
              // neither "/maps" nor "/kamap" in any letter case, and File.delete removes a folder
              // only when it is empty.
              if (!nad_katalog.toLowerCase().equals("/maps") && !nad_katalog.toLowerCase().equals("/kamap")) {
                File ff = new File(w_mapa.sciezka);
                ff.delete();
              }
              // Reached only if nothing above threw.
              Toast.makeText(getApplicationContext(), R.string.mapa_skasuj_skasowana, Toast.LENGTH_LONG).show();

            } catch (Throwable e) {
            }
            // no to juz po usunieciu mapy robimy tez odskok
            Intent data = new Intent();
            // "wyjdz" is "nie", so the forwarding check in onActivityResult of these menu
            // activities does not pass the result further up, although "funkcja" still asks for
            // "zaladuj_mape".
            data.putExtra("wyjdz", "nie");
            data.putExtra("funkcja", "zaladuj_mape");
            setResult(1111, data);
            finish();
          }
        });
    builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // Cancel only dismisses the dialog; the list stays open, and w_pozycja keeps its value
        // until the next tap overwrites it.
        dialog.cancel();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // requestCode to wartosc ktora podales przy wywolaniu. Ktos ja odeslal
    // obsluz ja.
    // resultCode to to co ci ktoren odeslal.
    super.onActivityResult(requestCode, resultCode, data);
    try {
      // A child reply with "wyjdz" set to "tak" is forwarded with result 1 and its "funkcja", or
      // "nic" if it sent none. A null data Intent throws here and ends in the catch block, which
      // also closes with "funkcja" set to "nic".
      if (requestCode == 1111) {
        String wyn = data.getStringExtra("wyjdz");
        // przenies to co od niego do mnie
        if (wyn != null && wyn.compareTo("tak") == 0) {
          Intent dane = new Intent();
          dane.putExtra("wyjdz", "tak");
          String funkcja = data.getStringExtra("funkcja");
          // to przenies tobie
          if (funkcja != null)
            dane.putExtra("funkcja", funkcja);
          else
            dane.putExtra("funkcja", "nic");

          setResult(1, dane);
          finish();
        }
      }
    } catch (Throwable e) {
      Intent dane = new Intent();
      dane.putExtra("wyjdz", "tak");
      dane.putExtra("funkcja", "nic");
      setResult(1, dane);
      finish();
    }
  }

  //*********************************************************
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back closes only this list: result 1111 carries no "wyjdz" flag.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent dane = new Intent();
      dane.putExtra("funkcja", "nic");
      setResult(1111, dane);
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  // #######################################################
  @Override
  protected void onResume() {
    super.onResume();
    // Paired with stopGPSTymczasowo in onPause.
    c_Opcje.gpsOpcje.startGPSTymczasowo();
  }

  @Override
  protected void onPause() {
    super.onPause();
    c_Opcje.gpsOpcje.stopGPSTymczasowo();
  }

  //*********************************************************************************************
  public void wybierz_mape() {
    // Opens the c_act_spisMap list, not this deletion list; its reply arrives in onActivityResult
    // under request code 1111.
    Intent intent1 = new Intent(getApplicationContext(), c_act_spisMap.class);
    startActivityForResult(intent1, 1111);
  }

  public void pobierz_mape() {
  }
}
