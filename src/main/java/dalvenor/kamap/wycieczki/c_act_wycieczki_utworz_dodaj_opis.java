/*
 * Runs the screen where a trip's name, description, difficulty, type and tags are entered, working
 * on a shared draft in c_Opcje.wycieczkiOpcje.wycieczkaTMP. onCreate builds the form and then
 * calls przywrocWycieczke to load the draft into it, and zapamietajWycieczke writes the form back
 * into the draft on OK and in onSaveInstanceState. The four type buttons are kept exclusive by
 * hand, and each change goes through zaladuj_tagi and getModel, which refill the shared list with
 * that type's tags, all unselected. On OK, a draft that passes sprawdzWycieczke is copied into
 * wycieczkaTworzona and the activity finishes with result 1123. Cancel, the home button and back
 * finish with result 1.
 */
package dalvenor.kamap.wycieczki;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_wycieczki_utworz_dodaj_opis extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    private Menu menu;
    c_act_wycieczki_utworz_dodaj_opis ja;
    EditText EditText_nazwa;
    EditText EditText_opis;
    RadioButton rbpiesza;
    RadioButton rbrowerowa;
    RadioButton rbnarciarska;
    RadioButton rbinna;
    /**
     * Only slots 0 to 2 are bound to the three difficulty buttons, and zapamietajWycieczke and
     * przywrocWycieczke read only those slots.
     */
    RadioButton rbtrudnosc[] = new RadioButton[5];

    ArrayAdapter<c_wycieczki_Model> adapter;
    /**
     * The tag rows and their selection state for the current type. getModel clears and refills
     * this same object instead of making a new one, so every selection is lost whenever the tag
     * set is reloaded.
     */
    ArrayList<c_wycieczki_Model> list = new ArrayList<>();

    public String nazwa = "";
    public String opis = "";
    public int trudnosc = 1;
    public String typ = "";
    public ArrayList<String> tagi = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wycieczki_utworz_dodaj_opis);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        ja = this;

        // An instance is built with the application context before any static c_Opcje member is
        // read below.
        new c_Opcje(getApplicationContext());
        // If playback is pending, the playback view is started on top of this screen, and this
        // screen still finishes its own setup.
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())
        {
            Intent i = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
            startActivity(i);
        }

        EditText_nazwa = (EditText) findViewById(R.id.EditText_nazwa);
        EditText_opis = (EditText) findViewById(R.id.EditText_opis);

        rbpiesza = (RadioButton) findViewById(R.id.rbpiesza);
        rbrowerowa = (RadioButton) findViewById(R.id.rbrowerowa);
        rbnarciarska = (RadioButton) findViewById(R.id.rbnarciarska);
        rbinna = (RadioButton) findViewById(R.id.rbinna);
        // Walking is the default type, which matches the walking tag array loaded into the list
        // below.
        rbpiesza.setChecked(true);
        // These listeners, not a RadioGroup, keep the four type buttons exclusive, so a new type
        // button needs its own listener that clears all the others.
        rbpiesza.setOnClickListener(myOptionOnClickListenerPiesza);
        rbrowerowa.setOnClickListener(myOptionOnClickListenerRowerowa);
        rbnarciarska.setOnClickListener(myOptionOnClickListenerNarciarska);
        rbinna.setOnClickListener(myOptionOnClickListenerInna);

        rbpiesza.setText(c_Opcje.wycieczkiOpcje.typy[0]);
        rbrowerowa.setText(c_Opcje.wycieczkiOpcje.typy[1]);
        rbnarciarska.setText(c_Opcje.wycieczkiOpcje.typy[2]);
        rbinna.setText(c_Opcje.wycieczkiOpcje.typy[3]);

        rbtrudnosc[0] = (RadioButton) findViewById(R.id.rb1);
        rbtrudnosc[1] = (RadioButton) findViewById(R.id.rb2);
        rbtrudnosc[2] = (RadioButton) findViewById(R.id.rb3);
        // The first difficulty is the default. przywrocWycieczke can override it later in
        // onCreate.
        rbtrudnosc[0].setChecked(true);

        listView = (ListView) findViewById(R.id.my_list);
        adapter = new c_wycieczki_Adapter(c_act_wycieczki_utworz_dodaj_opis.this, getModel(c_Opcje.wycieczkiOpcje.tagi_piesza));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the ListView's own handling, so rows can
                // still scroll and be clicked.
                return false;
            }
        });

        Button Button_ok = (Button) findViewById(R.id.Button_ok);
        Button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is written into the draft before validation, so the check sees what is
                // on screen and the draft keeps the inputs even when a toast rejects them.
                zapamietajWycieczke(c_Opcje.wycieczkiOpcje.wycieczkaTMP);

                if(sprawdzWycieczke(c_Opcje.wycieczkiOpcje.wycieczkaTMP))
                {
                    c_Opcje.wycieczkiOpcje.wycieczkaTworzona.nazwa=c_Opcje.wycieczkiOpcje.wycieczkaTMP.nazwa;
                    c_Opcje.wycieczkiOpcje.wycieczkaTworzona.opis=c_Opcje.wycieczkiOpcje.wycieczkaTMP.opis;
                    c_Opcje.wycieczkiOpcje.wycieczkaTworzona.trudnosc=c_Opcje.wycieczkiOpcje.wycieczkaTMP.trudnosc;
                    c_Opcje.wycieczkiOpcje.wycieczkaTworzona.typ=c_Opcje.wycieczkiOpcje.wycieczkaTMP.typ;
                    // The tags are cleared and re-added one by one, so wycieczkaTworzona.tagi
                    // stays a separate list object from the draft's tag list.
                    c_Opcje.wycieczkiOpcje.wycieczkaTworzona.tagi.clear();
                    for(String i:c_Opcje.wycieczkiOpcje.wycieczkaTMP.tagi)
                    {
                        c_Opcje.wycieczkiOpcje.wycieczkaTworzona.tagi.add(i);
                    }
                    wyjdz();
                }
            }
        });

        Button Button_anuluj = (Button) findViewById(R.id.Button_anuluj);
        Button_anuluj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wyjdz_cofnij();
            }
        });

        // Runs last because it needs the text fields, the buttons, the list and the adapter all to
        // be bound already.
        przywrocWycieczke(c_Opcje.wycieczkiOpcje.wycieczkaTMP);
    }

    /**
     * Each type listener checks its own button, clears the other three and reloads the tag list,
     * which drops any tag selections made so far.
     */
    View.OnClickListener myOptionOnClickListenerPiesza = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            rbpiesza.setChecked(true);
            rbrowerowa.setChecked(false);
            rbnarciarska.setChecked(false);
            rbinna.setChecked(false);

            zaladuj_tagi();
        }
    };
    View.OnClickListener myOptionOnClickListenerRowerowa = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            rbpiesza.setChecked(false);
            rbrowerowa.setChecked(true);
            rbnarciarska.setChecked(false);
            rbinna.setChecked(false);

            zaladuj_tagi();
        }
    };
    View.OnClickListener myOptionOnClickListenerNarciarska = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            rbpiesza.setChecked(false);
            rbrowerowa.setChecked(false);
            rbnarciarska.setChecked(true);
            rbinna.setChecked(false);

            zaladuj_tagi();
        }
    };
    View.OnClickListener myOptionOnClickListenerInna = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            rbpiesza.setChecked(false);
            rbrowerowa.setChecked(false);
            rbnarciarska.setChecked(false);
            rbinna.setChecked(true);

            zaladuj_tagi();
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_c_act_wycieczki, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Named blad, but it holds whether the item was handled. Home counts as handled after it
        // finishes the screen with the cancel result.
        boolean blad = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                wyjdz_cofnij();
                blad=true;
                break;
            default:
                blad=super.onOptionsItemSelected(item);
                break;
        }
        return blad;
    }

    /**
     * The type buttons are tested in a fixed order and the first checked one picks the tag array.
     * If none is checked, the current adapter stays. Each branch builds a new adapter over the
     * list that getModel has just reset.
     */
    void zaladuj_tagi()
    {
        if(rbpiesza.isChecked()==true)
        {
            adapter = new c_wycieczki_Adapter(c_act_wycieczki_utworz_dodaj_opis.this, getModel(c_Opcje.wycieczkiOpcje.tagi_piesza));
            listView.setAdapter(adapter);
        }
        else if(rbrowerowa.isChecked()==true)
        {
            adapter = new c_wycieczki_Adapter(c_act_wycieczki_utworz_dodaj_opis.this, getModel(c_Opcje.wycieczkiOpcje.tagi_rowerowa));
            listView.setAdapter(adapter);
        }
        else if(rbnarciarska.isChecked()==true)
        {
            adapter = new c_wycieczki_Adapter(c_act_wycieczki_utworz_dodaj_opis.this, getModel(c_Opcje.wycieczkiOpcje.tagi_narciarska));
            listView.setAdapter(adapter);
        }
        else if(rbinna.isChecked()==true)
        {
            adapter = new c_wycieczki_Adapter(c_act_wycieczki_utworz_dodaj_opis.this, getModel(c_Opcje.wycieczkiOpcje.tagi_inna));
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
            // Flips the selection of the tapped row. Any Throwable, such as one from a position
            // outside the list, is swallowed and leaves the selection unchanged.
            if (list.get(position).isSelected()) {
                list.get(position).setSelected(false);
                return;
            } else {
                list.get(position).setSelected(true);
                return;
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Returns the shared list filled with one unselected model per tag, in array order. For
     * example, {"a","b"} gives [a:false, b:false].
     */
    private List<c_wycieczki_Model> getModel(String tablica_tagow[]) {
        list.clear();

        // Each call also replaces the geocaching selection array with a new all-false array sized
        // to the current cache list.
        c_Opcje.geocachingOpcje.skrzynki_zaznaczone = new boolean[c_Opcje.geocachingOpcje.lista_skrzynek.size()];

        int i = 0;
        for (String tag: tablica_tagow) {
            String nazwa = tag;
            boolean zaznaczenie = false;

            list.add(new c_wycieczki_Model(nazwa, zaznaczenie));
            i++;
        }


        return list;
    }

    /**
     * Returns a new list of the selected tag names in list order. It is empty when nothing is
     * selected, which makes sprawdzWycieczke reject the trip.
     */
    private ArrayList<String> pobierz_zaznaczone() {
        ArrayList<String> wynik = new ArrayList<String>();

        try {
            for (c_wycieczki_Model mod : list) {
                if (mod.isSelected() == true) {
                    wynik.add(mod.getName());
                }
            }
        } catch (Throwable e) {

        }


        return wynik;
    }

    /**
     * For each stored tag, every row with an equal name is marked as selected. Stored tags missing
     * from the current type's set are ignored, and rows that are already selected are never
     * cleared here. For example, tags [a,c] over rows [a,b,c] select a and c.
     */
    private void przywroc_zaznaczone(c_wycieczkiOpcje.c_wycieczka wycieczka) {
        ArrayList<String> wynik = new ArrayList<String>();

        try {
            for (String tag: wycieczka.tagi) {

                for (c_wycieczki_Model mod : list) {
                    if (mod.getName().equals(tag))
                    {
                        mod.setSelected(true);
                    }
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Copies the form into the given trip. Difficulty is stored as the Polish label of the checked
     * button. If no difficulty or type button is checked, the old trudnosc or typ value is kept.
     * tagi is always replaced with a new list.
     */
    void zapamietajWycieczke(c_wycieczkiOpcje.c_wycieczka wycieczka)
    {
        wycieczka.nazwa = EditText_nazwa.getText().toString();
        wycieczka.opis = EditText_opis.getText().toString();

        if(rbtrudnosc[0].isChecked())
            wycieczka.trudnosc = "łatwa";
        if(rbtrudnosc[1].isChecked())
            wycieczka.trudnosc = "średnia";
        if(rbtrudnosc[2].isChecked())
            wycieczka.trudnosc = "trudna";

        if(rbpiesza.isChecked())
            wycieczka.typ = c_Opcje.wycieczkiOpcje.typy[0];
        if(rbrowerowa.isChecked())
            wycieczka.typ = c_Opcje.wycieczkiOpcje.typy[1];
        if(rbnarciarska.isChecked())
            wycieczka.typ = c_Opcje.wycieczkiOpcje.typy[2];
        if(rbinna.isChecked())
            wycieczka.typ = c_Opcje.wycieczkiOpcje.typy[3];

        wycieczka.tagi = pobierz_zaznaczone();
    }

    /**
     * Loads the trip into the form in a fixed order: text fields, difficulty, type buttons with a
     * tag reload, and then tag selections. trudnosc and typ must be non-null here, because equals
     * and isEmpty are called on them directly.
     */
    void przywrocWycieczke(c_wycieczkiOpcje.c_wycieczka wycieczka)
    {
        EditText_nazwa.setText(wycieczka.nazwa);
        EditText_opis.setText(wycieczka.opis);

        if(wycieczka.trudnosc.equals("łatwa"))
            rbtrudnosc[0].setChecked(true);
        if(wycieczka.trudnosc.equals("średnia"))
            rbtrudnosc[1].setChecked(true);
        if(wycieczka.trudnosc.equals("trudna"))
            rbtrudnosc[2].setChecked(true);

        // When no type is stored yet, typ is taken from whichever type button is currently
        // checked before the branches below read it.
        if (wycieczka.typ.isEmpty())
        {
            if (rbpiesza.isChecked())
                wycieczka.typ = c_Opcje.wycieczkiOpcje.typy[0];
            if (rbrowerowa.isChecked())
                wycieczka.typ = c_Opcje.wycieczkiOpcje.typy[1];
            if (rbnarciarska.isChecked())
                wycieczka.typ = c_Opcje.wycieczkiOpcje.typy[2];
            if (rbinna.isChecked())
                wycieczka.typ = c_Opcje.wycieczkiOpcje.typy[3];
        }



        // If typ matches none of the four type labels, no branch runs and the current tag list
        // stays loaded.
        if(wycieczka.typ.equals(c_Opcje.wycieczkiOpcje.typy[0]))
        {
            rbpiesza.setChecked(true);
            rbrowerowa.setChecked(false);
            rbnarciarska.setChecked(false);
            rbinna.setChecked(false);
            zaladuj_tagi();
        }
        else if(wycieczka.typ.equals(c_Opcje.wycieczkiOpcje.typy[1]))
        {
            rbpiesza.setChecked(false);
            rbrowerowa.setChecked(true);
            rbnarciarska.setChecked(false);
            rbinna.setChecked(false);
            zaladuj_tagi();
        }
        else if(wycieczka.typ.equals(c_Opcje.wycieczkiOpcje.typy[2]))
        {
            rbpiesza.setChecked(false);
            rbrowerowa.setChecked(false);
            rbnarciarska.setChecked(true);
            rbinna.setChecked(false);
            zaladuj_tagi();
        }
        else if(wycieczka.typ.equals(c_Opcje.wycieczkiOpcje.typy[3]))
        {
            rbpiesza.setChecked(false);
            rbrowerowa.setChecked(false);
            rbnarciarska.setChecked(false);
            rbinna.setChecked(true);
            zaladuj_tagi();
        }

        // Must come after the zaladuj_tagi calls above, because getModel resets every row to
        // unselected.
        przywroc_zaznaczone(wycieczka);

    }

    /**
     * The checks run in order, and only the first failure shows a toast. For example, the name "A"
     * (length 1) returns false with the name message, and the description is not checked.
     */
    boolean sprawdzWycieczke(c_wycieczkiOpcje.c_wycieczka wycieczka)
    {
        boolean blad = true;

        if(wycieczka.nazwa.length()<2)
        {
            blad = false;
            Toast.makeText(getApplicationContext(), R.string.wycieczki_utworz_wycieczke_poprawny_nazwa,  Toast.LENGTH_LONG).show();
        }
        else if(wycieczka.opis.length()<2)
        {
            blad = false;
            Toast.makeText(getApplicationContext(), R.string.wycieczki_utworz_wycieczke_poprawny_opis,  Toast.LENGTH_LONG).show();
        }
        else if(wycieczka.tagi.isEmpty())
        {
            blad = false;
            Toast.makeText(getApplicationContext(), R.string.wycieczki_utworz_wycieczke_poprawny_tagi,  Toast.LENGTH_LONG).show();
        }

        return blad;
    }

    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Nothing is written to outState. The form state is kept only in the shared draft, and
        // onRestoreInstanceState reads it back from there.
        zapamietajWycieczke(c_Opcje.wycieczkiOpcje.wycieczkaTMP);
    }
    @Override
    public void onRestoreInstanceState (Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the draft after the superclass has restored the view states, so the draft's
        // values win over the restored widget states.
        przywrocWycieczke(c_Opcje.wycieczkiOpcje.wycieczkaTMP);
    }

    @Override
    protected void onResume() {
        // Starting GPS here and stopping it in onPause keeps the temporary GPS use tied to the
        // time the screen is in the foreground.
        c_Opcje.gpsOpcje.startGPSTymczasowo();
        super.onResume();
    }

    @Override
    protected void onPause() {
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Back finishes with the cancel result first, and the key event is then still passed
            // to the superclass.
            wyjdz_cofnij();
        }
        return super.onKeyDown(keyCode, event);
    }

    void wyjdz()
    {



        // The two exits differ only in the result code (1123 here, 1 in wyjdz_cofnij) and in the
        // "wyjdz" extra. Both set "funkcja" to "nic".
        Intent i=new Intent();
        i.putExtra("wyjdz","tak");
        i.putExtra("funkcja","nic");
        setResult(1123, i);
        finish();
    }
    void wyjdz_cofnij()
    {
        Intent i=new Intent();
        i.putExtra("wyjdz","nie");
        i.putExtra("funkcja","nic");
        setResult(1, i);
        finish();
    }
}
