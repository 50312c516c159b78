/*
 * Shows the information menu list from the list_menu layout. On creation it initialises c_Opcje
 * and, when playback is active, opens the playback view straight away. The rest of this screen's
 * setup still runs.
 */
package dalvenor.kamap.menu;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_menuInformacje extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_menu);

        // gdy odtwarzanie trwa to przechodzi od razu do widoku odtwarzania
        new c_Opcje(getApplicationContext());
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));

    }

}
