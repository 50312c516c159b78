/*
 * Sets the shared list-menu layout and constructs `c_Opcje` with the application context. It
 * starts the playback view when `c_Opcje.odtwazanie_sprawdz_czy_odtwarzac` returns true, and sets
 * no list adapter.
 */
package dalvenor.kamap.menu;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_menuOpcje extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_menu);
        new c_Opcje(this.getApplicationContext());
        // jesli trzeba odtwarzac, uruchom odtwarzanie
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() == true) {
            startActivity(new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class));
        }
    }
}
