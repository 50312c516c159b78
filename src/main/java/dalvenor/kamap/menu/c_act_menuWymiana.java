/*
 * Shows a two-entry menu whose entries open a send screen and a fetch screen, both with request
 * code 1111, and passes an exit request from either of them up to the activity that opened this
 * one. onCreate sets up c_Opcje, may put the playback view on top, builds the RecyclerView list
 * and posts a one-time hint half a second later. The GPS is started in onResume and stopped in
 * onPause, so it runs only while this screen is in front. The back key and the action-bar up arrow
 * both close the menu with result 1111 and no "wyjdz" flag.
 */
package dalvenor.kamap.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import dalvenor.kamap.dialog.c_dialog;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import android.support.v7.widget.DividerItemDecoration;
import dalvenor.kamap.spolecznosciowe.SocialMenuAdapter;
import dalvenor.kamap.spolecznosciowe.SocialMenuItem;
import dalvenor.kamap.wymiana.c_act_wymiana_pobierz;
import dalvenor.kamap.wymiana.c_act_wymiana_wyslij;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_menuWymiana extends AppCompatActivity implements SocialMenuAdapter.OnItemClickListener {

  /**
   * Holds this activity so the delayed Runnable in onCreate can hand it to the dialog; inside the
   * anonymous Runnable, this refers to the Runnable instead.
   */
  c_act_menuWymiana ja;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.social_activity);
    ja=this;

    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null){
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
    }
    // The new instance is discarded; the constructor is called only for its effect with the
    // application context, before the static c_Opcje calls below and in onResume.
    new c_Opcje(getApplicationContext());

    // When c_Opcje says playback should run, the playback view is started on top, and the menu is
    // still built underneath it.
    if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
      Intent intent = new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class);
      startActivity(intent);
    }

    // tworzymy liste pozycji menu
    SocialMenuItem[] menuImageItems = {
        new SocialMenuItem(getString(R.string.wymiana_wyslij), getString(R.string.wymiana_wyslij_opis)),
        new SocialMenuItem(getString(R.string.wymiana_pobierz), getString(R.string.wymiana_pobierz_opis))
    };

    // The order of menuImageItems decides what onItemClick does: position 0 is send, position 1 is
    // fetch.
    SocialMenuAdapter adapter = new SocialMenuAdapter(menuImageItems);
    adapter.setOnItemClickListener(this);
    RecyclerView socialImageMenu = (RecyclerView) findViewById(R.id.socialImageMenu);
    socialImageMenu.setHasFixedSize(true);
    socialImageMenu.setAdapter(adapter);
    // 1 = lista pionowa
    socialImageMenu.addItemDecoration(new DividerItemDecoration(this, 1));
    socialImageMenu.setLayoutManager(new LinearLayoutManager(this));

    // The flag is cleared before the dialog is shown, so the hint appears at most once while
    // c_Opcje.pokazInfoMenuWymiana stays false, even if onCreate runs again.
    Runnable rrr=new Runnable() {
      public void run() {
        if (c_Opcje.pokazInfoMenuWymiana) {
          c_Opcje.pokazInfoMenuWymiana=false;
          c_dialog.dialogInformacyjnyTytulNiePokazuj(ja, getString(R.string.podpowiedz_tytul),
              getString(R.string.podpowiedz_InfoMenuWymiana), "pokazInfoMenuWymiana");
        }
      }
    };
    Handler handler = new Handler();
    // new Handler() here is bound to the main thread, so the hint runs there 500 ms after onCreate
    // has returned.
    handler.postDelayed(rrr,500);
  }
  //==================================================== obsluga menu ====================================================
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_c_act_menu, menu);
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    boolean rr = true;
    // The up arrow enabled in onCreate arrives as android.R.id.home and leaves the same way as the
    // back key; any other item goes to the default handling.
    switch (item.getItemId()) {
      case android.R.id.home:
        wyjdz_cofnij();
        rr = true;
        break;
      default:
        rr = super.onOptionsItemSelected(item);
        break;
    }
    return rr;
  }

  @Override
  public void onItemClick(View itemView, int position) {
    // Any position other than 0 or 1 does nothing.
    switch (position) {
      case 0:
        wysylanie();
        break;

      case 1:
        odbieranie();
        break;
    }
  }

  //-------------------------------------------------------
  public void wysylanie() {
    Intent intent = new Intent(getApplicationContext(), c_act_wymiana_wyslij.class);
    // Request code 1111 is how onActivityResult recognises a reply from the send or fetch screen.
    startActivityForResult(intent, 1111);
  }

  //-------------------------------------------------------
  public void odbieranie() {
    Intent intent = new Intent(getApplicationContext(), c_act_wymiana_pobierz.class);
    startActivityForResult(intent, 1111);
  }

  //##########################################################
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // requestCode to wartosc ktora podales przy wywolaniu. Ktos ja odeslal. Obsluz ja.
    // resultCode to to co ci ktoren odeslal.
    super.onActivityResult(requestCode, resultCode, data);
    // Only requestCode is checked; resultCode is ignored. A reply carrying "wyjdz" equal to "tak"
    // closes this menu with result 1 and passes on the child's "funkcja", or "nic" if it sent
    // none, while any other reply leaves the menu open. If the child returned no Intent, data is
    // null, getStringExtra throws, and the catch block closes the menu as an exit with "funkcja"
    // set to "nic".
    try {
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

  //======================================================
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back sends result 1111 with "funkcja" set to "nic" but no "wyjdz", so a parent using the
    // forwarding check in onActivityResult does not close as well.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent dane = new Intent();
      dane.putExtra("funkcja", "nic");
      setResult(1111, dane);
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  //------------------------------------------------------------------
  void wyjdz()
  {
    // Same result as the catch block of onActivityResult: "wyjdz" set to "tak" asks the parent to
    // close too.
    Intent dane = new Intent();
    dane.putExtra("wyjdz", "tak");
    dane.putExtra("funkcja", "nic");
    setResult(1, dane);
    finish();
  }

  //------------------------------------------------------------------
  void wyjdz_cofnij()
  {
    // Same result as the back key, so only this menu closes.
    Intent dane = new Intent();
    dane.putExtra("funkcja", "nic");
    setResult(1111, dane);
    finish();
  }
}
