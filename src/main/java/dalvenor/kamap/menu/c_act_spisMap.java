/*
 * Lists the maps found by c_Opcje and, on a tap, asks c_Opcje to load the chosen map, then closes
 * with result 1111 so the caller exits with "funkcja" set to "zaladuj_mape". onCreate runs
 * ReadMaps first and reads the titles through CzytajDane only when it returns 1; the error codes
 * -1, -2 and -3 each show their own dialog, and no adapter is set. Rows are RowData objects kept
 * in the data vector and drawn by CustomAdapter, whose ViewHolder caches the two TextViews of each
 * recycled row view. Replies from child activities and the back key follow the same result rules
 * as c_act_menuWymiana.
 */
package dalvenor.kamap.menu;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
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

import java.util.List;
import java.util.Vector;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_spisMap extends ListActivity {
  String[] title;
  String[] detail;
  RowData rd;
  private LayoutInflater mInflater;
  /**
   * Backing list of the adapter, filled in the order CzytajDane returns the titles.
   */
  private Vector<RowData> data;
  int widthh;
  Boolean hasErrors = false;
  c_Opcje opcje;
  String dir = Environment.getExternalStorageDirectory().getPath() + "/";

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.list_menu);

    // The instance is discarded; the constructor is called only for its effect with the
    // application context, before the static c_Opcje checks.
    new c_Opcje(getApplicationContext());

    if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
      Intent intent = new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class);
      startActivity(intent);
    }

    opcje = new c_Opcje();
    // ReadMaps must run before CzytajDane is called in the else branch. A return value other than
    // 1, -1, -2 or -3 shows no dialog and leaves the list without an adapter.
    int wynik = opcje.ReadMaps(); // wczytujemy sobie mapy.
    if (wynik != 1) { // jakis blad ze wczytywaniem map
      if (wynik == -1) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Nie znaloziono mapy");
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
      String[] title = opcje.CzytajDane();
      // Every detail is set to the empty string, so each row takes the compact one-line form
      // chosen in getView.
      detail = new String[title.length];
      int i = 0;
      for (i = 0; i < title.length; i++) {
        detail[i] = "";
      }
      //*****************************************************************
      mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      data = new Vector<RowData>();
      // Rows are added in the order CzytajDane returns them. onListItemClick uses the row's
      // position in this vector as the map index.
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
      // Text filtering can change which row sits at a given list position, which is why
      // onListItemClick looks the row up again in data.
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
      // ArrayAdapter's filter matches typed text against this string: the title, a space, then the
      // detail.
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

      // A null convertView means a new row view is inflated and given a ViewHolder as its tag; a
      // recycled view reuses the holder already stored on it.
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.list_menutxt, null);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }

      holder = (ViewHolder) convertView.getTag();
      title = holder.gettitle();
      title.setText(rowData.mTitle);

      // With an empty detail, the detail view is collapsed to height 0 and the title is centred
      // vertically with 10 px of padding above and below.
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
       * Each findViewById runs once per row view and is then cached in the holder.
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

    // RowData does not override equals, so indexOf finds the very row object that the filtered
    // adapter returned; if the row is not in data the result is -1, and that value goes to c_Opcje
    // unchanged.
    int indeks = this.data.indexOf(getListAdapter().getItem(position));
    // While the chosen map cannot be loaded yet, a toast asks the user to wait and the list stays
    // open.
    if (c_Opcje.sprawdz_czy_mozesz_zaladowac(indeks)) {
      c_Opcje.zaladujMape(indeks);

      Intent data = new Intent();
      data.putExtra("wyjdz", "tak");
      data.putExtra("funkcja", "zaladuj_mape");
      // Result 1111 with "wyjdz" set to "tak" lets a parent using the forwarding check close as
      // well and pass "zaladuj_mape" upward.
      setResult(1111, data);
      finish();
    } else // klikamy na mapie ktora sie jeszcze nie zaladowala
    {
      Toast.makeText(getApplicationContext(), R.string.mapa_zaczekaj_na_otwarcie, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // requestCode to wartosc ktora podales przy wywolaniu. Ktos ja odeslal
    // obsluz ja.
    // resultCode to to co ci ktoren odeslal.
    super.onActivityResult(requestCode, resultCode, data);
    try {
      // A child reply with "wyjdz" set to "tak" is forwarded with result 1. A null data Intent
      // throws here and ends in the catch block, which closes with "funkcja" set to "nic".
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
    // Paired with stopGPSTymczasowo in onPause, so the GPS runs only while the list is in front.
    c_Opcje.gpsOpcje.startGPSTymczasowo();
  }

  @Override
  protected void onPause() {
    super.onPause();
    c_Opcje.gpsOpcje.stopGPSTymczasowo();
  }

  //*********************************************************************************************
  public void wybierz_mape() {
    // Opens another instance of this list; its reply comes back to onActivityResult under request
    // code 1111.
    Intent intent1 = new Intent(getApplicationContext(), c_act_spisMap.class);
    startActivityForResult(intent1, 1111);
  }

  public void pobierz_mape() {
  }
}
