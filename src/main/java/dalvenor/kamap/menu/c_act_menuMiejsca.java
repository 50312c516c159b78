/*
 * Shows a three-row list menu and routes the user to route screens, passing exit requests back up
 * the activity stack. Creating it constructs `c_Opcje` with the application context and may start
 * the playback view. It then builds one `RowData` per title/detail pair and binds them through
 * `CustomAdapter`, which reuses rows through `ViewHolder`. Rows 0 and 1 start child activities
 * with request code 1111, and `onActivityResult` finishes this screen with result code 1 when a
 * child reports `wyjdz` = `tak`. `onResume` and `onPause` bracket a temporary GPS start and stop.
 */
package dalvenor.kamap.menu;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.sciezka.c_act_trasy_komputer;
import dalvenor.kamap.sciezka.c_act_trasy_otworz;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_menuMiejsca extends ListActivity {
    private LayoutInflater mInflater;
    /**
     * Rows backing the adapter, one per entry of `title`, in the same order, so list positions
     * match the cases in `onListItemClick`.
     */
    private Vector<RowData> data;
    /**
     * Holds the row most recently built in the `onCreate` loop, which adds it to `data` right
     * after building it.
     */
    RowData rd;
    String [] title;
    String [] detail;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_menu);
        new c_Opcje(this.getApplicationContext());
        // jesli trzeba odtwarzac, uruchom odtwarzanie
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() == true) {
            startActivity(new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class));
        }

        // tytuły I komentarze
        title=new String[] { getString(R.string.miejsca_miejsca),
                getString(R.string.miejsca_trasy),
                getString(R.string.miejsca_wyszukaj) };
        // Must have at least as many entries as `title`, because the loop below indexes both
        // arrays up to `title.length`.
        detail=new String[] { getString(R.string.miejsca_miejsca_opis),
                getString(R.string.miejsca_trasy_opis),
                getString(R.string.miejsca_wyszukaj_opis) };
        // wypelnij menu
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new Vector<RowData>();
        // Pairs `title[i]` with `detail[i]`; with three titles this yields rows 0, 1 and 2.
        for (int i = 0; i < title.length; i++) {
            try {
                rd = new RowData( title[i], detail[i]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            data.add(rd);
        }
        // The base `ArrayAdapter` is given `list_menutxt` and `R.id.title`, but `getView` is
        // overridden below, so both text views are filled there.
        CustomAdapter adapter = new CustomAdapter(this,
                R.layout.list_menutxt, R.id.title, data);
        setListAdapter(adapter);
        // Type-to-filter uses each row's `toString`, so typed text is matched against the title
        // and detail joined by a space.
        getListView().setTextFilterEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startuj GPS tymczasowo
        c_Opcje.gpsOpcje.startGPSTymczasowo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // zakoncz czasowe startowanie GPS-a
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back finishes with result code 1111 and `funkcja` = `nic` but no `wyjdz` extra, then
        // still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent dane = new Intent();
            dane.putExtra("funkcja","nic");
            setResult(1111, dane);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets result code 1 with `wyjdz` = `tak` and `funkcja` = `nic`, the extras `onActivityResult`
     * checks before finishing in turn.
     */
    void wyjdz() {
        Intent dane = new Intent();
        dane.putExtra("wyjdz", "tak");
        dane.putExtra("funkcja","nic");
        setResult(1, dane);
        finish();
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        // Position 0 opens `c_act_trasy_otworz` and position 1 opens `c_act_trasy_komputer`.
        // Position 2 calls `nowa_trasa`, whose body is empty.
        switch (position) {
            case 0:
                otworz_trase();
                break;
            case 1:
                komputer_trasy();
                break;
            case 2:
                nowa_trasa();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Handles only request 1111, the code both launchers use. For example, a child result
            // with `wyjdz` = `tak` and no `funkcja` makes this activity finish with code 1 and
            // `funkcja` = `nic`. Any other `wyjdz` value leaves the menu open.
            if (requestCode == (int) 1111) {
                String wyn = data.getStringExtra("wyjdz");
                if ((wyn != null) && (wyn.compareTo("tak") == 0)) {
                    Intent dane = new Intent();
                    dane.putExtra("wyjdz", "tak");
                    String funkcja = data.getStringExtra("funkcja");
                    if (funkcja != null) {
                        dane.putExtra("funkcja", funkcja);
                    } else {
                        dane.putExtra("funkcja", "nic");
                    }
                    setResult(1, dane);
                    finish();
                }
            }
        } catch (Throwable e) {
            Intent dane = new Intent();
            dane.putExtra("wyjdz", "tak");
            dane.putExtra("funkcja","nic");
            setResult(1, dane);
            finish();
        }
    }

    public void otworz_trase() {
        Intent intent = new Intent(this.getApplicationContext(), c_act_trasy_otworz.class);
        startActivityForResult(intent, 1111);
    }

    public void komputer_trasy() {
        Intent intent = new Intent(this.getApplicationContext(), c_act_trasy_komputer.class);
        startActivityForResult(intent, 1111);
    }

    public void nowa_trasa()
    {

    }

    /**
     * Plain title/detail pair; the adapter reads its fields directly, and `toString` feeds the
     * list's text filter.
     */
    private class RowData {
        protected String mTitle="";
        protected String mDetail="";

        RowData(String title, String detail) {
            mTitle = title;
            mDetail = detail;
            }
        @Override
        public String toString() {
            return mTitle + " " + mDetail;
        }
    }

    /**
     * Looks up each text view lazily and only once per row view, so recycled rows skip repeated
     * `findViewById` calls.
     */
    private class ViewHolder {
        private View mRow;
        private TextView title = null;
        private TextView detail = null;
        public ViewHolder(View row) {
            mRow = row;
        }
        public TextView gettitle() {
            if (null == title) {
                title = (TextView) mRow.findViewById(R.id.title);
            }
            return title;
        }
        public TextView getdetail() {
            if (null == detail) {
                detail = (TextView) mRow.findViewById(R.id.detail);
            }
            return detail;
        }
    }

    private class CustomAdapter extends ArrayAdapter<RowData> {

        public CustomAdapter(Context context, int resource,
                             int textViewResourceId, List<RowData> objects) {
            super(context, resource, textViewResourceId, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            RowData rowData = getItem(position);
            // A new row is inflated only when there is no recycled view; its holder is stored as
            // the view's tag so that later reuse finds it.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.list_menutxt, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            TextView title = holder.gettitle();
            title.setText(rowData.mTitle );
            TextView detail;
            if (rowData.mDetail != "") {
                detail = holder.getdetail();
                detail.setText(rowData.mDetail);
            } else {
                detail = holder.getdetail();
                detail.setText(rowData.mDetail);

                // When the row has no detail text, the title gets 10-pixel top and bottom padding
                // and is centred vertically. The detail view's height is set to 0 so that it takes
                // no space.
                title.setPadding(0, 10, 0, 10);
                title.setGravity(Gravity.CENTER_VERTICAL);

                detail.setHeight(0);
            }
            return convertView;
        }
    }
}
