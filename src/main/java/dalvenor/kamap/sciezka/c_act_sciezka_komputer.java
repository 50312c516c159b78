/*
 * Shows running statistics for the shared path c_Opcje.gpsOpcje.sciezka and draws its altitude
 * profile. A c_komputer built over that path supplies the distance, times, maximum speed and total
 * climb that wypelnij_tabele writes into the table. aktualizujRunnable reposts itself on
 * mHandler_aktualizuj every czas_aktywacji milliseconds to refresh the table and invalidate the
 * chart; onPause removes it and onResume posts it again. The inner wykresview draws the profile
 * and stores the altitude range in minn and maxx, which labele33 then writes into the axis labels.
 */
package dalvenor.kamap.sciezka;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

/**
 * Komputer ścieżki: statystyki trasy i wykres wysokości
 */
public class c_act_sciezka_komputer extends AppCompatActivity
{

    public c_komputer komputer=null;

    TextView text_pr_chwilowa;
    TextView text_pr_srednia;
    TextView text_dl_sciezki;
    TextView text_czas_podrozy;
    TextView text_suma_przewyzszen;
    TextView text_max_predkosc;

    TextView tvmax;
    TextView tvmax2;
    TextView tvmin;
    TextView tvmin2;

    int[] tab_wys;
    int[] z;

    int width;
    int height;

    /**
     * Refresh period of aktualizujRunnable, in milliseconds.
     */
    int czas_aktywacji = 2000;

    LinearLayout labele;
    LinearLayout layout;

    LinearLayout gg;


    private Handler mHandler_aktualizuj = new Handler();

    /**
     * Altitude range found by the last chart draw; both are 0 for an empty path.
     */
    int minn=0;
    int maxx=0;

    wykresview wv;

    /**
     * Chart height in pixels, a quarter of the view height. It is set while drawing and used by
     * labele33 to place the lower label.
     */
    int height2=0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sciezka_komputer);

        /* --- Przyciski w górnym pasku */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        /*
         * Jeśli trzeba odtwarzać, uruchom okno odtwarzania
         */
        c_Opcje opcje = new c_Opcje(getApplicationContext());
        if(opcje.odtwazanie_sprawdz_czy_odtwarzac())
        {
            Intent intent = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
            startActivity(intent);
        }

        // Built once over the shared path object; wypelnij_tabele calls licz_dlugosc before
        // reading its fields on each refresh.
        komputer = new c_komputer(getApplicationContext(), c_Opcje.gpsOpcje.sciezka);

        text_pr_chwilowa = (TextView) findViewById(R.id.text_pr_chwilowa);
        text_pr_srednia = (TextView) findViewById(R.id.text_pr_srednia);
        text_dl_sciezki = (TextView) findViewById(R.id.text_dl_sciezki);
        text_czas_podrozy = (TextView) findViewById(R.id.text_czas_podrozy);
        text_max_predkosc = (TextView) findViewById(R.id.text_max_predkosc);
        text_suma_przewyzszen= (TextView) findViewById(R.id.text_suma_przewyzszen);

        tvmax2 = (TextView) findViewById(R.id.tvmax2);
        tvmax = (TextView) findViewById(R.id.tvmax);

        tvmin2 = (TextView) findViewById(R.id.tvmin2);
        tvmin = (TextView) findViewById(R.id.tvmin);
        labele = (LinearLayout) findViewById(R.id.widok12a);


        wv = new wykresview(getApplicationContext());

        LinearLayout fl = (LinearLayout) findViewById(R.id.LinearLayout_wykres);
        fl.addView(wv);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mHandler_aktualizuj.postDelayed(aktualizujRunnable, czas_aktywacji);
    }

    /**
     * Zbuduj menu górne
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Pompuj dostarczone w xml-u menu
        getMenuInflater().inflate(R.menu.menu_c_act_slady, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Obsługa kliknięcia przycisków w pasku
        switch (item.getItemId())
        {
            case android.R.id.home:
                wyjdz();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    public void labele33()
    {


        // Moves the lower label down to near the bottom of the chart. height2 is 0 until the chart
        // has been drawn once.
        tvmin2.setPadding(0, height2-50, 0, 0);
        tvmax.setText(Integer.toString(maxx));
        tvmin.setText(Integer.toString(minn));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Fills the table as soon as the screen starts, before the first timed refresh.
        wypisz_dane();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mHandler_aktualizuj.postDelayed(aktualizujRunnable, czas_aktywacji);
        c_Opcje.gpsOpcje.startGPSTymczasowo();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the refresh chain, so no view is updated while the screen is paused.
        mHandler_aktualizuj.removeCallbacks(aktualizujRunnable);
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }


    /**
     * Cykliczna aktualizacja tabeli i wykresu
     */
    public Runnable aktualizujRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            wypisz_dane();


            wv.invalidate();


            // Reposting at the end keeps the cycle going. wypisz_dane catches its own errors, so a
            // failed refresh does not stop the cycle.
            mHandler_aktualizuj.postDelayed(aktualizujRunnable, czas_aktywacji);
        }
    };

    /**
     * Wyjdź z programu
     */
    void wyjdz()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("wyjdz", "tak");
        returnIntent.putExtra("funkcja", "nic");
        setResult(RESULT_FIRST_USER, returnIntent);
        finish();
    }






    public void wypisz_dane()
    {



        try
        {
            // With no path yet, the table keeps its previous text.
            if(c_Opcje.gpsOpcje.sciezka!=null)
            {
                wypelnij_tabele();
            }

        }
        catch (Throwable th)
        {

        }


    }




    public void wypelnij_tabele()
    {


        text_pr_chwilowa.setText(String.format("%.1f", c_Opcje.gpsOpcje.kat_predkosc.z_predkosc));
        komputer.licz_dlugosc();
        // cala_odleglosc is divided by 1000 for display, e.g. 5000 is shown as 5.000.
        double odleglosc=komputer.cala_odleglosc/1000.0;

        text_dl_sciezki.setText(String.format("%.3f", odleglosc));


        // The end minus start time is divided by 1000 into seconds, and the average is distance
        // per hour. A difference of 1,800,000 gives 1800 s, or 0.5 h, which with 5.000 above gives
        // an average of 10.00. A zero or negative span shows an average of 0 and a time of 0:00.
        double czas_sciezki = komputer.czas_koncza-komputer.czas_poczatku;
        double predkosc_srednia=0;

        if (czas_sciezki<=0)
        {
            czas_sciezki=1;
            predkosc_srednia=0;
        }
        else
        {
            czas_sciezki=czas_sciezki/1000.0;
            predkosc_srednia = odleglosc / (czas_sciezki/3600.0);
        }

        // Splits the whole seconds into hours and minutes and drops the leftover seconds. So 1800
        // s is shown as "0:30" and 3725 s as "1:02".
        int pon_czas_sciezki=(int)czas_sciezki;

        int godzin = pon_czas_sciezki/3600;
        if(godzin>0)
        {
            pon_czas_sciezki=pon_czas_sciezki-(godzin*3600);
        }

        int minut = pon_czas_sciezki/60;
        if(minut>0)
        {
            pon_czas_sciezki=pon_czas_sciezki -(minut*60);
        }

        String czas_wyswietl = Integer.toString(godzin)+":"+c_act_sciezka_komputer.intToString(minut,2);

        text_czas_podrozy.setText(czas_wyswietl);

        text_pr_srednia.setText(String.format("%.2f", predkosc_srednia));
        text_max_predkosc.setText(String.format("%.1f", komputer.predkosc_max));

        text_suma_przewyzszen.setText(Integer.toString((int) komputer.suma_przewyzszen));

    }

    /**
     * Zamienia liczbę na String uzupełniony zerami z przodu
     * @param digits minimalna liczba cyfr
     */
    static String intToString(int num, int digits)
    {
        // This check runs only when assertions are enabled.
        assert digits > 0 : "Invalid number of digits";

        // create variable length array of zeros
        char[] zeros = new char[digits];
        Arrays.fill(zeros, '0');
        // format number as String
        DecimalFormat df = new DecimalFormat(String.valueOf(zeros));

        // A pattern of digits zeros pads with leading zeros but never truncates: (5, 2) gives "05"
        // and (123, 2) gives "123".
        return df.format(num);
    }



    class wykresview extends View
    {
        public wykresview(Context kontekst)
        {
            super(kontekst);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            if(c_Opcje.gpsOpcje.sciezka!=null)
            {
                rysuj_wysokosci(c_Opcje.gpsOpcje.sciezka, canvas);
            }
        }

        public void rysuj_wysokosci(c_sciezka sciezka_o, Canvas canvas)
        {
            // The chart is 80 pixels narrower than the canvas and a quarter of its height, with
            // one altitude value per pixel column.
            width=canvas.getWidth()-80;

            height=canvas.getHeight();

            height2=height/4;
            // This local array is separate from the field of the same name.
            int [] tab_wys = new int[width];
            z = new int[width];

            Paint myPen2 = new Paint(Color.BLACK);

            canvas.drawLine(0, 0, 0, height2-1, myPen2);
            canvas.drawLine(0, height2-1, width-1, height2-1, myPen2);

            /*wyznacz ile punktów musi się mieścić w jednym punkcie na ekranie*/
            ArrayList<c_sciezka.punkt_sciezki> sciezka = c_Opcje.gpsOpcje.sciezka.sciezka;

            int liczba_punktow=sciezka.size();

            // Samples per column, never below 1. A short path uses one sample per column and
            // leaves the rest of the width empty; 300 samples on a width of 200 give 1.5.
            double liczba_napunkt=0;
            if(width>liczba_punktow)
            {
                liczba_napunkt=1.0;
            }
            else
            {
                liczba_napunkt=(double)liczba_punktow/(double)width;
            }

            /*	Wypełnij tablicę Wysokości - taką co ile punków */
            int w=-1000;
            int w_max=w;
            int w_min=1000000;


            int srednia=0;
            int suma=0;

            double iloscc=0;
            int l=0;


            // Walks from the last sample back to the first, averaging each group into the next
            // column, and also finds the overall minimum and maximum. The fractional remainder
            // carries over, so at 1.5 per column the columns alternate between 2 and 1 samples. A
            // final incomplete group is not stored.
            for(int i=sciezka.size()-1;i>=0;i--)
            {
                w=(int)sciezka.get(i).wysokosc;

                if(w>w_max)
                {
                    w_max=w;
                }

                if(w<w_min)
                {
                    w_min=w;
                }

                srednia=srednia+(int)w;
                suma++;
                iloscc++;

                if(iloscc>=liczba_napunkt)
                {
                    if(l<width)
                    {
                        tab_wys[l]=srednia/suma;
                        l++;

                        iloscc=iloscc-liczba_napunkt;
                        suma=0;
                        srednia=0;
                    }

                }
            }
            // A flat profile gets a range of 1, so the scale factor below never divides by zero.
            if(w_max==w_min) w_max++;

            // Pixels per altitude unit. With minimum 100, maximum 300 and height2 101, wsp is 0.5,
            // and an altitude of 200 is drawn 50 pixels above the baseline.
            double wsp=(double)(height2-1)/(double)(w_max-w_min);

            int sx=0;
            int sy=0;

            Paint myPen = new Paint(Color.BLUE);
            myPen.setStyle(Paint.Style.STROKE);
            myPen.setStrokeWidth(2);
            myPen.setColor(Color.BLUE);

            boolean pierwszy = false;


            // Column l-1 holds the oldest samples and is drawn at x=1; column 0 holds the newest
            // and is drawn at x=l. y is flipped, so higher altitudes sit nearer the top. The first
            // pass draws a zero-length segment to set the start point.
            for(int i=l-1;i>=0;i--)
            {
                int war = (int) ((tab_wys[i]-w_min)*wsp);

                if(!pierwszy)
                {
                    sx = l-i;
                    sy = height2-1-war;
                    pierwszy = true;
                }
                canvas.drawLine(sx, sy, l-i, height2-1-war, myPen);
                sx = l-i;
                sy = height2-1-war;
            }




            // An empty path leaves the initial -1000 and 1000000 in the locals, so the labels are
            // reset to 0 instead.
            if(sciezka.size()==0)
            {
                minn=0;
                maxx=0;
            }
            else
            {
                maxx = w_max;
                minn = w_min;
            }


            // The labels are updated from inside onDraw, after this draw's range is known.
            labele33();

        }


    }


}
