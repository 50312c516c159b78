package dalvenor.kamap_pro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import java.io.IOException;
import java.util.ArrayList;
import dalvenor.kamap.c_mapa_data;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;

// Map activity: the map view, the overlay with the scale, crosshair and track
// recording indicator, and the bitmap container that the map view fills.
// Members used here and declared elsewhere in the class:
//   public Runnable grafikaRunnable
//   public double zwroc_polozenie_w_wartosciach_bezwzglednych_x(int poz_x)
//   public double zwroc_polozenie_w_wartosciach_bezwzglednych_y(int poz_y)
//   public int zwroc_polozenie_w_pikselach_na_rysunku_x(double poz_m_x)
//   public int zwroc_polozenie_w_pikselach_na_rysunku_y(double poz_m_y)
//   double pobierz_DIP()
//   public void czysc()
public class c_act_kamap extends AppCompatActivity implements RotationUpdateDelegate {
    //--------------------------------------------------------------------------------------------------------------
    public static c_mapa_data mapa;
    int kwadrat;
    WidokMapa widok;

    double pozycja_m_x = 0;
    double pozycja_m_y = 0;
    int nr_zoom = 0;
    double mnoznik = 1.0;
    boolean gpsUstalonePolozenie = false;

    /**
     * Created with no looper argument, it posts to the thread that builds the activity.
     */
    private Handler mHandler_roboczy = new Handler();
    boolean przesuwajMapeGPS = true;

//--------------------------------------------------------------------------------------------------------------
    public class DrawableBitmapContainer {
        // pikseluj: argb
        private Bitmap image;
        private int width;
        private int height;
        public int [] pixels;//przechowuj bitmapę

// konstruktor i wartości początkowe
        public DrawableBitmapContainer(Bitmap _source){
            image = _source;
            width = image.getWidth();
            height = image.getHeight();
            pixels = new int[width*height];
        }


// metod do przetwarzania
        public int getPixel(int x, int y){
            return pixels[width*y+x];
        }

        public void setPixel(int x, int y, int color){
            pixels[width*y+x] = color;
        }

        public Bitmap getBimap(){
            image.setPixels(pixels,0, width, 0, 0, width, height);
            return image;
        }

        public Bitmap getBimap_biel(){
            int max=pixels.length;
            int kolor=0;
            for (int k=0;k<max;k++){
                pixels[k]=kolor;
            }

            image.setPixels(pixels,0, width, 0, 0, width, height);

            return image;
        }

        public int getWidth(){
            return image.getWidth();
        }

        public int getHeight(){
            return image.getHeight();
        }

//------------------------------------------------------------

        public void drowWhite(){
            int max = width*height;
            // Opaque white in ARGB.
            int kolor = 0xFFFFFFFF;
            for (int k=0;k<max;k++){
                pixels[k]=kolor;
            }
        }

        public void drowTransparent(){
            //kolor przezroczysty
            int max=pixels.length;
            int kolor=0;
            for (int k=0;k<max;k++){
                pixels[k]=kolor;
            }
        }

    }
//--------------------------------------------------------------------------------------------------------------
    public class Sterowanie extends View {

        Canvas plotno;
        Bitmap bmp;
        Paint paint_red=new Paint(Paint.ANTI_ALIAS_FLAG);

        int witok_szer;
        int witok_wys;

        int sr_x,sr_y;

        boolean dziala=true;

        public Sterowanie(Context kontekst) {
            super(kontekst);

        }

        public void Start(int szer, int wys) {
            try {
                // Three tiles square whatever the view size; ARGB_4444 uses half the memory of
                // ARGB_8888.
                bmp = Bitmap.createBitmap(kwadrat*3, kwadrat*3, Bitmap.Config.ARGB_4444);
                plotno = new Canvas(bmp);
            } catch (Throwable e) {
                // Also catches running out of memory; with dziala false onDraw draws nothing.
                dziala=false;
            }

        }

        @Override
        protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
            super.onSizeChanged(xNew, yNew, xOld, yOld);

            witok_szer=xNew;
            witok_wys=yNew;

            sr_x=witok_szer/2;
            sr_y=witok_wys/2;

            Start(witok_szer, witok_wys);
        }

        @Override
        protected void onDraw(Canvas plotno) {
            super.onDraw(plotno);
            // Any error while drawing is swallowed, leaving that frame's overlay partly drawn.
            try {
                if (dziala){
                    rysujSkale(plotno);
                    rysujRejestracjeSciezki(plotno);

                    // The crosshair marks the screen centre only while there is no GPS fix or the
                    // map is not following GPS.
                    if ((gpsUstalonePolozenie==false) || (przesuwajMapeGPS == false)) {
                        rysujCelownik(plotno);
                    }
                }
            } catch (Throwable e) {
                //pass
            }

        }

        public void rysujCelownik(Canvas plotno){
            double dip= pobierz_DIP();

            paint_red.setColor(Color.RED);
            paint_red.setStyle(Paint.Style.STROKE);
            paint_red.setStrokeWidth((float)dip);

            int szerokosc_skali;

            bmp.eraseColor(0);
            plotno.drawBitmap(bmp, 0-kwadrat, 0-kwadrat, null);
            if (witok_wys>witok_szer) {
                szerokosc_skali=witok_szer;
            } else {
                szerokosc_skali=witok_wys;
            }
            // Gap and arm end are 1% and 5% of the shorter side; 1080 gives a 10 px gap and arms
            // ending at 50 px. A shorter side under 100 px truncates both to 0.
            szerokosc_skali=(int)(szerokosc_skali*0.01);
            int wielkosc=szerokosc_skali*5;

            plotno.drawLine(sr_x-wielkosc, sr_y, sr_x-szerokosc_skali, sr_y, paint_red);
            plotno.drawLine(sr_x+szerokosc_skali, sr_y, sr_x+wielkosc, sr_y, paint_red);

            plotno.drawLine(sr_x, sr_y-wielkosc, sr_x, sr_y-szerokosc_skali, paint_red);
            plotno.drawLine(sr_x, sr_y+szerokosc_skali, sr_x, sr_y+wielkosc, paint_red);
        }


        public void rysujSkale(Canvas plotno) {
            if (c_Opcje.rysuj_skale) {
                double dip= pobierz_DIP()*0.75;

                paint_red.setColor(Color.RED);
                paint_red.setStyle(Paint.Style.STROKE);
                paint_red.setAntiAlias(true);
                paint_red.setStrokeWidth((float)dip);

                double [] miejsce_skali=new double[1];
                double [] skala=new double[1];

                int szerokosc_skali;
                if (witok_wys>witok_szer) {
                    szerokosc_skali=witok_szer;
                } else {
                    szerokosc_skali=witok_wys;
                }
                int wys=szerokosc_skali;
                szerokosc_skali=(int)(szerokosc_skali*0.4);

                // asp relates the on-screen scale width to the current zoom level's image width,
                // scaled by mnoznik. skaluj writes its results into the one-element arrays, taken
                // at the middle of the selected map's latitude and longitude range.
                double asp=mnoznik*szerokosc_skali/mapa.powiekszenia[nr_zoom].szer_obraz;

                c_Opcje.dane_kalibracji.skaluj(asp, miejsce_skali, skala,
                        (c_Opcje.wybranaMapa.szerokosc_maksymalna+c_Opcje.wybranaMapa.szerokosc_minimalna)/2.0,
                        (c_Opcje.wybranaMapa.dlugosc_maksymalna+c_Opcje.wybranaMapa.dlugosc_minimalna)/2.0);

                int dlugosc_skali=(int)(miejsce_skali[0]*mapa.powiekszenia[nr_zoom].szer_obraz/2.0);
                // dl2 is the bar length in screen pixels, equal to miejsce_skali times szer_obraz
                // divided by mnoznik; the two circles around the centre have radius dl2 and dl2/2.
                int dl2=(int)(dlugosc_skali*2.0/mnoznik);

                plotno.drawCircle(sr_x, sr_y, dl2, paint_red);
                plotno.drawCircle(sr_x, sr_y, dl2/2, paint_red);

                Paint paint_black=new Paint();
                paint_black.setColor(Color.BLACK);
                paint_black.setStyle(Paint.Style.STROKE);
                paint_black.setStrokeWidth((float)dip*1.5f);

                // For a shorter side of 1000 px the bar sits 100 px from the top, ticks are 20 px
                // long and the label is 60 px high. The start and middle ticks point down, the end
                // tick up.
                int wys_y=wys/10;
                int sr_x_dl2=sr_x+dl2;
                int w_wys=wys_y/5;

                // biała obwódka pod czarną linią skali
                paint_red.setColor(Color.WHITE);
                // White copies one pixel off in both directions, drawn before the black lines,
                // give the bar a white outline.
                int przes=1;
                plotno.drawLine(sr_x+przes, wys_y+przes, sr_x+dl2+przes, wys_y+przes, paint_red);
                plotno.drawLine(sr_x+przes, wys_y+przes, sr_x+przes, wys_y+w_wys+przes, paint_red);
                plotno.drawLine(sr_x+dl2/2+przes, wys_y+przes, sr_x+dl2/2+przes, wys_y+w_wys+przes, paint_red);
                plotno.drawLine(sr_x_dl2+przes, wys_y+przes, sr_x_dl2+przes, wys_y-w_wys+przes, paint_red);
                przes=-1;
                plotno.drawLine(sr_x+przes, wys_y+przes, sr_x+dl2+przes, wys_y+przes, paint_red);
                plotno.drawLine(sr_x+przes, wys_y+przes, sr_x+przes, wys_y+w_wys+przes, paint_red);
                plotno.drawLine(sr_x+dl2/2+przes, wys_y+przes, sr_x+dl2/2+przes, wys_y+w_wys+przes, paint_red);
                plotno.drawLine(sr_x_dl2+przes, wys_y+przes, sr_x_dl2+przes, wys_y-w_wys+przes, paint_red);

                plotno.drawLine(sr_x, wys_y, sr_x+dl2, wys_y, paint_black);
                plotno.drawLine(sr_x, wys_y, sr_x, wys_y+w_wys, paint_black);
                plotno.drawLine(sr_x+dl2/2, wys_y, sr_x+dl2/2, wys_y+w_wys, paint_black);
                plotno.drawLine(sr_x_dl2, wys_y, sr_x_dl2, wys_y-w_wys, paint_black);

                String wartosc;
                // Integer truncation: 1500 shows "1 km" and 999.9 shows "999 m".
                if (skala[0]>=1000.0) {
                    wartosc=Integer.toString((int)(skala[0]/1000.0))+" km";
                } else {
                    wartosc=Integer.toString((int)skala[0])+" m";
                }

                int w_font=w_wys*3;
                paint_red.setTextSize(w_font);
                paint_black.setStrokeWidth(1.5f);

                int xa=sr_x+w_wys;
                int ya=wys_y-w_wys;

                // paint_red is left white and filled after this method; rysujCelownik sets colour,
                // style and width again, so both can share it.
                paint_red.setStyle(Paint.Style.FILL);
                przes=-1;
                plotno.drawText(wartosc, xa+przes, ya+przes, paint_red);
                przes=1;
                plotno.drawText(wartosc, xa+przes, ya+przes, paint_red);

                Paint pen3=new Paint(Paint.ANTI_ALIAS_FLAG);
                pen3.setColor(Color.BLACK);
                pen3.setStyle(Paint.Style.FILL);
                pen3.setTextSize(w_font);
                pen3.setAntiAlias(true);
                plotno.drawText(wartosc, xa, ya, pen3);
            }
        }


        public void rysujRejestracjeSciezki(Canvas plotno) {
            if (c_Opcje.gpsOpcje.rejestruj_sciezke) {
                Paint pen=new Paint(Paint.ANTI_ALIAS_FLAG);
                pen.setColor(Color.RED);
                pen.setAntiAlias(true);
                pen.setAlpha(150);
                int szerokosc_p;

                if (witok_wys > witok_szer) {
                    szerokosc_p = witok_szer;
                } else {
                    szerokosc_p = witok_wys;
                }

                szerokosc_p = (int) (szerokosc_p * 0.025);

                // The indicator sits 46*(density+0.5) px from the right edge, 115 px at density 2.
                // Its radius is 2.5% of the shorter side and its centre 1.5 radii below the top.
                float pix=(float)(46.0*(c_Opcje.context.getResources().getDisplayMetrics().density + 0.5f));
                int px=(int)(witok_szer-pix);
                int py=(int)(szerokosc_p*1.5);

                plotno.drawCircle(px, py, szerokosc_p, pen);

                // The white inner dot is drawn only while there is no GPS fix.
                if (gpsUstalonePolozenie==false) {
                    Paint penb = new Paint(Paint.ANTI_ALIAS_FLAG);
                    penb.setColor(Color.WHITE);
                    penb.setAlpha(220);

                    int szerokoscb = (int) (szerokosc_p / 2);
                    plotno.drawCircle(px, py, szerokoscb, penb);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch goes to the map view first; returning true keeps this overlay receiving
            // the rest of the gesture.
            widok.onTouchEvent(event);

            if (event.getAction()==MotionEvent.ACTION_DOWN) {

            }

            if (event.getAction()==MotionEvent.ACTION_MOVE) {

            }

            if (event.getAction()==MotionEvent.ACTION_UP) {

            }
            return true;
        }
    

        /**
         * bmp still refers to the recycled bitmap, so it must not be drawn again until Start
         * creates a new one.
         */
        public void czysc(){
            try {
                if(bmp!=null){
                    bmp.recycle();
                }
            } catch (Throwable e) {
                //pass
            }
        }

    }
    //--------------------------------------------------------------------------------------------------------------
    public class WidokMapa extends View {

        int poz_x=0,poz_y=0;
        int poz_x_org=0,poz_y_org=0;
        int tryb_zoom=0;
        int zoom1_p1_x,zoom1_p1_y,zoom1_p2_x,zoom1_p2_y;
        int zoom2_p1_x,zoom2_p1_y,zoom2_p2_x,zoom2_p2_y;
        int zoom_w=0;     
        int funkcja=0;
        Boolean funkcja_zmiana=false;
        Boolean zatrzymaj_rysowanie=false;
        double czas_nacisniecie=0;
        int przesuniecie_wz_krawedzi_x=0;
        int przesuniecie_wz_krawedzi_y=0;
        int przesuniecie_wz_krawedzi_ekran_x=0;
        int przesuniecie_wz_krawedzi_ekran_y=0;
        //--------
        long DOUBLE_PRESS_INTERVAL = 250;
        long lastPressTime;

        int palec_x, palec_y;
        int palec_x_tmp, palec_y_tmp;

        int przesun_x, przesun_y;

        int lastx=0;
        int lasty=0;

        int lastdx=0;
        int lastdy=0;
        //-------
        Canvas plotno;
        Bitmap bmp;
        int witok_szer;
        int witok_wys;
        int b_witok_szer;
        int b_witok_wys;

        Bitmap aqq;
        Bitmap bitmap_foto;

        DrawableBitmapContainer dbc;


        boolean dziala=true;

        ArrayList<Bitmap> bitmap_znaczniki = new ArrayList<Bitmap>();
        ArrayList<Bitmap> bitmap_znacznikiWycieczki = new ArrayList<Bitmap>();

        double wzg_min_x=0;
        double wzg_min_y=0;
        double wzg_max_x=0;
        double wzg_max_y=0;

        public WidokMapa(Context kontekst) {
            super(kontekst);

            poz_x=200;
            poz_y=200;
        }

        public void Start(int szer, int wys) {
            zatrzymaj_rysowanie=false;

            witok_szer=szer;
            witok_wys=wys;

            // bitmapa kwadratowa o boku równym przekątnej widoku
            b_witok_szer = (int)Math.sqrt(szer*szer + wys*wys);
            b_witok_wys = b_witok_szer;

            try {
                Log.i("kat", "zaczynam");
                bmp = Bitmap.createBitmap(b_witok_szer+kwadrat*2, b_witok_wys+kwadrat*2, Bitmap.Config.ARGB_4444);
                // The pixel array as large as the bitmap is the big allocation; on running out of
                // memory this collects garbage, waits 500 ms and tries once more. A second failure
                // falls to the outer catch.
                try {
                    dbc = new DrawableBitmapContainer(bmp);
                    Log.i("kat", "koncze");
                } catch (OutOfMemoryError e) {
                    // brak pamięci: zwolnij i spróbuj ponownie
                    Log.i("kat", "zaczynam_poprawka");
                    System.gc();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        //pass
                    }
                    dbc = new DrawableBitmapContainer(bmp);
                    Log.i("kat", "koncze_poprawka");
                }
                plotno = new Canvas(bmp);
                zaladuj_miejsca();
            } catch (Throwable e) {
                dziala=false;
                czysc();
                System.gc();
                mHandler_roboczy.postDelayed(grafikaRunnable, 2000);
            }
        }

        @Override
        protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
            super.onSizeChanged(xNew, yNew, xOld, yOld);

            witok_szer=xNew;
            witok_wys=yNew;

            // The centre's drawing pixel position is recomputed before the bitmap is rebuilt for
            // the new size.
            widok.poz_x=zwroc_polozenie_w_pikselach_na_rysunku_x(pozycja_m_x);
            widok.poz_y=zwroc_polozenie_w_pikselach_na_rysunku_y(pozycja_m_y);

            Start(witok_szer, witok_wys);
        }

//---------------------------------------------------------------------------------------------------------------------------------   

    public int polozenie_na_bitmapie(int mx, int my,int []px,int []py,Bitmap bitmapa){
        px[0]=przesuniecie_wz_krawedzi_x+mx;
        py[0]=przesuniecie_wz_krawedzi_y+my;

        // Both bounds are inclusive, and px and py are written even when 0 is returned.
        if ((px[0]>=0) && (px[0]<=bitmapa.getWidth())) {
            if ((py[0]>=0) && (py[0]<=bitmapa.getHeight())) {
                return 1;
            }
        }
        return 0;
    }

    public int polozenie_na_bitmapie_x(int mx){
        // The offset is the drawing coordinate of the bitmap's left edge; with sr_x 5000 and width
        // 2400 it is 3800, so drawing x 5000 maps to column 1200.
        return (mx-przesuniecie_wz_krawedzi_x);
    }

    public int polozenie_na_bitmapie_y(int my){
        return (my-przesuniecie_wz_krawedzi_y);
    }

    public double zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_x(int e_x) {
        int sr_x=witok_szer/2;
        int przesuniecie= e_x-sr_x;

        // mnoznik turns screen pixels from the centre into drawing pixels around pozycja_m_x; on a
        // 1080 wide view with mnoznik 2, e_x 740 is 400 drawing pixels right of centre. The cast
        // truncates toward zero.
        int pozycja=zwroc_polozenie_w_pikselach_na_rysunku_x(pozycja_m_x)+(int)(przesuniecie * mnoznik);        
        return zwroc_polozenie_w_wartosciach_bezwzglednych_x(pozycja);
    }

    public double zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_y(int e_y) {
        int sr_y=witok_wys/2;
        int przesuniecie= e_y-sr_y;

        int pozycja=zwroc_polozenie_w_pikselach_na_rysunku_y(pozycja_m_y)+(int)(przesuniecie * mnoznik);        
        return zwroc_polozenie_w_wartosciach_bezwzglednych_y(pozycja);
    }

    /**
     * Appends to both lists without clearing them, so every successful Start adds another full
     * set; the first set keeps indices 0-8 and 0-1.
     */
    public  void zaladuj_miejsca(){
        Resources res = getResources(); //resource handle
        bitmap_foto = BitmapFactory.decodeResource(res, R.drawable.i_foto);

        Bitmap bitmap;

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_01_inny);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_02_zabytek);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_03_rozrywka);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_04_nocleg);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_05_gastronomia);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_06_punkt_widokowy);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_07_przyroda);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_08_woda);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_09_kopalnia);
        bitmap_znaczniki.add(bitmap);


        bitmap = BitmapFactory.decodeResource(res, R.drawable.w_punkt_widokowy);
        bitmap_znacznikiWycieczki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.w_foto);
        bitmap_znacznikiWycieczki.add(bitmap);
    }

//---------------------------------------------------------------------------------------------------------------------------------   

    public void wypelnij_bitmape(int sr_x,int sr_y,int powiekszenie,Bitmap bitmapa) {

        int sr_kol;
        int sr_wier;

            dbc.drowWhite();

            //numery kolumn i wierszy kwadratów
            if (sr_x<0) {
                // Java division truncates toward zero, so negative coordinates need this to get
                // the floor tile index; with kwadrat 256, sr_x -1 gives column -1 and sr_x -300
                // gives column -2 with an in-tile offset of 212.
                sr_kol=( (sr_x-1)  / kwadrat) -1;
            } else {
                sr_kol=sr_x  / kwadrat;
            }

            if (sr_y<0) {
                sr_wier=( (sr_y-1) / kwadrat) -1;
            } else {
                sr_wier=sr_y / kwadrat;
            }

            int przesuniecie_w_kwadracie_x=Math.abs(sr_x-kwadrat*sr_kol);
            int przesuniecie_w_kwadracie_y=Math.abs(sr_y-kwadrat*sr_wier);

            // przesuniecie_w_bitmapie_x is where the first whole tile starts in the bitmap, chosen
            // so that sr_x lands on the bitmap centre. Example: width 2714, kwadrat 256, sr_x 1000
            // gives column 3, in-tile offset 232, pommx 1125 and start 101, so ten tiles from
            // column -1 to 8 are loaded, and column 3 begins at 1125 = 1357 - 232. The kwadrat
            // margin added in Start keeps pommx positive.
            int pommx=(dbc.width/2) - przesuniecie_w_kwadracie_x;
            int przesuniecie_w_bitmapie_x=pommx - (pommx/kwadrat)*kwadrat;
            //---
            int pommy=(dbc.height/2) - przesuniecie_w_kwadracie_y;
            int przesuniecie_w_bitmapie_y=pommy - (pommy/kwadrat)*kwadrat;

            //ilość kwadratow do wczytania
            int max_x_kwadrat_bitmapa=(dbc.width - przesuniecie_w_bitmapie_x)/kwadrat;
            int max_y_kwadrat_bitmapa=(dbc.height - przesuniecie_w_bitmapie_y)/kwadrat;

            int lewa_kolumna=sr_kol-((dbc.width/2) - przesuniecie_w_bitmapie_x)/kwadrat;
            int prawa_kolumna=lewa_kolumna+max_x_kwadrat_bitmapa - 1;

            int gora_wiersz=sr_wier-((dbc.height/2) - przesuniecie_w_bitmapie_y)/kwadrat;
            int dol_wiersz=gora_wiersz+max_y_kwadrat_bitmapa - 1;

            int licznikx=0;
            int licznikz;

            // Base index of the first tile in the row-major pixel array; each further tile is
            // placed kwadrat columns or kwadrat rows on.
            int  przesuniecie_bitmapy=przesuniecie_w_bitmapie_x+ (dbc.width*przesuniecie_w_bitmapie_y);
            for (int k=lewa_kolumna;k<=prawa_kolumna;k++) {
                licznikz=0;
                for (int z=gora_wiersz;z<=dol_wiersz;z++) {
                    try {
                        // A tile that fails to read is skipped and stays white; the rest of the
                        // bitmap is still filled.
                        mapa.zwroc_kwadrat_tablica(k, z, powiekszenie, dbc.pixels, dbc.width, przesuniecie_bitmapy+(kwadrat*licznikx + kwadrat*licznikz*dbc.width));
                    } catch (IOException e) {
                        //pass
                    }

                    licznikz++;
                }
                licznikx++;

            }

            Bitmap bimap=dbc.getBimap();

            // Drawing coordinates of the bitmap's top-left corner, so drawing point (sr_x, sr_y)
            // sits at the bitmap centre; the conversion methods above depend on these values.
            przesuniecie_wz_krawedzi_x=sr_x-(bimap.getWidth()/2);
            przesuniecie_wz_krawedzi_y=sr_y-(bimap.getHeight()/2);
    }

}

}
