/*
 * Hosts a WebView that shows trip pages from a web service, chosen by the integer extra "funkcja",
 * and watches each served page for hidden marker fields that drive login, logout and trip
 * downloads in the app. startBrowser first shows a local loading page, then startLadowanie picks
 * an address, appends location and identity parameters from daneLogowania and loads it; with no
 * connection a local notice page is shown instead. After each page finish and each resource load,
 * injected JavaScript hands the whole document back through MyJavaScriptInterface, which moves it
 * to the main thread and passes it to analizujHTML only when the WebView's host is one of the
 * service hosts. Exits and child results are reported to the caller with result codes 1 and 333
 * and "wyjdz" and "funkcja" extras, while login and download state is read from and written to
 * c_Opcje.wycieczkiOpcje.
 */
package dalvenor.kamap.wycieczki;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.rejestracja.c_szyfruj;
import dalvenor.kamap.wycieczki.galeria.c_act_wycieczki_galeria;
import dalvenor.kamap.wycieczki.lista_wycieczek.InternetUtils;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_wycieczki_web extends AppCompatActivity {

    /**
     * Self reference used where anonymous listeners, dialogs and toasts need this activity as a
     * Context.
     */
    c_act_wycieczki_web ja;
    /**
     * Base address of the page currently opened; startLadowanie sets it, and adresSerwisu also
     * accepts its host.
     */
    String playURL= "";
    WebView myWebView;
    String wynikowyHTML;
    /**
     * Created during construction, so it is bound to the main thread; showHTML posts through it
     * because JavaScript interface calls arrive on a WebView background thread.
     */
    Handler handlerForJavascriptInterface = new Handler();

    private Handler mHandler = new Handler();
    /**
     * Selects the screen to open by matching the c_Opcje.wycieczkiOpcje.OTWORZ_* constants; it
     * stays 1 when the activity is restored from saved state, because the intent extra is then not
     * read.
     */
    int funkcja=1;

    /**
     * Sets up the action bar, the WebView listeners and the JavaScript bridge, then either
     * restores WebView history or starts loading according to the intent extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wycieczki_web);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        ja=this;
        // A c_Opcje instance is built with the application context before the c_Opcje values used
        // below are read.
        new c_Opcje(this.getApplicationContext());
        // When playback should run, its view is started on top; this activity still finishes its
        // own setup.
        if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()){
            startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));
        }

        myWebView = (WebView) this.findViewById(R.id.webview);
        // Records that the user lifted a finger on the page; returning false leaves the touch to
        // the WebView, so scrolling and links keep working.
        myWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        dotkniety=true;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Exposed to page JavaScript as HtmlViewer; the script injected by the client below calls
        // its showHTML.
        myWebView.addJavascriptInterface(new MyJavaScriptInterface(ja), "HtmlViewer");
        myWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                long obecny_czas=System.currentTimeMillis();
                // The click sound plays only from the fourth page start on (pierwszyKlik values 0,
                // 1 and 2 stay silent) and at most once per 2000 ms; czas_zmiany moves only when
                // it plays, so a start 1500 ms after the last click is silent and one 2100 ms
                // after plays and resets the timer.
                if((obecny_czas-czas_zmiany)>2000) {
                    if (pierwszyKlik > 2) {
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                        czas_zmiany=obecny_czas;
                    }
                }
                pierwszyKlik++;
                licz_przeczytany++;
                przeczytany=true;
                if(dotkniety) dotkniety=true;
            }

            public void onPageFinished(WebView view, String url) {
                // Sends the full document markup back through the bridge once the page is done;
                // the added '<html>' wrapper supplies the closing tag that analizujHTML requires.
                myWebView.loadUrl("javascript:HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }

            public void onPageCommitVisible(WebView view, String url) {
            }

            // This fires for every subresource as well, so the same document can be reported many
            // times; analizujHTML drops repeats whose length has not changed.
            public void onLoadResource(WebView view, String url){
                myWebView.loadUrl("javascript:HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        });

        // A non-empty bundle holds WebView history saved by onSaveInstanceState, so the last page
        // returns without a fresh load; an empty bundle leaves the WebView blank.
        if (savedInstanceState != null) {
            if(!savedInstanceState.isEmpty()) {
                myWebView.restoreState(savedInstanceState);
            }
        } else {
            // Fresh start only: the launching intent must carry extras, since getExtras()
            // returning null would throw here; a missing "funkcja" key gives 0.
            funkcja = getIntent().getExtras().getInt("funkcja");
            startBrowser();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_c_act_wycieczki_web, menu);
        return true;
    }

    /**
     * Home exits with result 333; the back item follows the same two-step history rule as the
     * hardware back key; other items go to the superclass and its answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean obsluzone=true;
        switch (item.getItemId()) {
            case android.R.id.home:
                wyjdz_cofnij();
                break;
            case R.id.item_web_back:
                if(myWebView.canGoBackOrForward(-2)) myWebView.goBack();
                break;
            case R.id.item_web_forward:
                if(myWebView.canGoForward()) myWebView.goForward();
                break;
            default:
                obsluzone = super.onOptionsItemSelected(item);
                break;
        }
        return obsluzone;
    }


    /**
     * Returns true exactly when the WebView has forward history.
     */
    Boolean canGoBack(){
        Boolean wynik=false;
        if(!myWebView.canGoForward()) wynik=false;
        else wynik=true;
        return wynik;
    }



    /**
     * Back steps one page only when two steps back exist, so it never returns to the first history
     * entry, which after a normal start is the local loading page; otherwise the activity closes
     * with result 333. The key event is consumed either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(myWebView.canGoBackOrForward(-2)) myWebView.goBack();
            else wyjdz_cofnij();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds the query string sent with every service page: "mob=y", the map position and a
     * checksum, plus the user code when logged in or the device account e-mail otherwise.
     */
    private String daneLogowania(){
        String wynik="mob=y";
        // String.format uses the default locale, which may write a decimal comma; the replace
        // makes, for example, 50.0614 become "50.0614000" in every locale.
        String lat=String.format("%.7f", c_Opcje.mapaSzerokosc).replace(",",".");
        String lon=String.format("%.7f", c_Opcje.mapaDlugosc).replace(",",".");

        c_szyfruj.c_KR_szyfr KR_szyfr;
        // The Md5Str helper comes from a c_szyfruj made with c_Opcje.context, while the e-mail is
        // read from a second instance made with the application context.
        c_szyfruj szyfruj=new c_szyfruj(c_Opcje.context);
        KR_szyfr=szyfruj.KR_szyfr;
        String sum;

        szyfruj=new c_szyfruj(getApplicationContext());
        String email=szyfruj.googleAccount.pobierz_email();


        if(c_Opcje.wycieczkiOpcje.uzytkownik.zalogowany){
            String userCode=c_Opcje.wycieczkiOpcje.uzytkownik.skrut;
            // The checksum input is userCode, lat and lon joined in that order with the fixed
            // suffix, e.g. "AB"+"50.0614000"+"19.9366000"+suffix.
            sum=KR_szyfr.Md5Str(userCode+lat+lon+"SUM_SALT_PLACEHOLDER");
            wynik+="&userCode="+userCode+"&lat="+lat+"&lon="+lon+"&sum="+sum;
        }
        else {
            // Here the e-mail enters the checksum raw, while the query carries it percent-encoded
            // by Uri.encode.
            sum=KR_szyfr.Md5Str(lat+lon+email+"SUM_SALT_PLACEHOLDER");
            wynik+="&lat="+lat+"&lon="+lon+"&email="+Uri.encode(email)+"&sum="+sum;
        }

        return wynik;
    }


    /**
     * Online it shows the loading page and starts the real load 50 ms later on the main thread;
     * offline it shows the local notice and loads nothing remote.
     */
    void startBrowser(){
        Handler handler = new Handler();

        if(InternetUtils.isOnline(ja)) {
            ladujCzekaj();
            Runnable zadanie = new Runnable() {
                @Override
                public void run() {
                    startLadowanie();
                }
            };
            // Posting lets the placeholder load begin before startLadowanie issues the next load.
            handler.postDelayed(zadanie, 50);
        }
        else ladujBrakInternetu();
    }

    void ladujCzekaj(){
        String grafika="loading.gif";
        String page="<html><body>"+
                "<div style=\"width:100%; height:100%; text-align:center\">"+
                "<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td align=\"center\"> <img src=\""+grafika+"\" /></td></tr></table>"+
                "</div>"+
                "</body></html>";
        myWebView.loadDataWithBaseURL("file:///android_asset/",page, "text/html", "utf-8", null);
    }

    /**
     * Builds a local page saying a connection is needed and that saved trips are reachable from
     * the menu; startBrowser shows it when InternetUtils.isOnline is false.
     */
    void ladujBrakInternetu(){
        String wynik="";

        wynik="<!DOCTYPE html>\n"+
                "<html>\n"+
                "<head>\n"+
                "<meta charset=\"utf-16LE\">\n"+
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />\n"+
                "</head>\n"+
                "<body bgcolor=\"#e0e8e7\" >";

        wynik+="\n<div style=\"margin_top: -5px; background-color:#e0e8e7;font-family: Calibri ; padding-left: 0px; padding-right: 0px; padding-top:0px; padding-bottom:0px\" >";

        String krotki_opis="";
        krotki_opis+="<br><center><b>W celu wyszukania wycieczek wymagane jest połączenie z internetem. Włącz dane komórkowe lub WiFi." +
                "<br><br>Możesz również obejrzeć zapisane w urządzeniu wycieczki po wejściu do menu w prawym górnym rogu.</b></center><br>";

        String t1="<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td align=\"center\">";
        String t2="</td></tr></table>";


        wynik+="\n<div style=\"margin-top: 2px;margin-bottom: 0px; padding: 5px; color: #222222; background-color:#ccedcc;font-family: Calibri ;overflow:auto; border-style:solid; border-width: thin; border-color:#004f43; text-align: center;\"><b>Uwaga</b></div>";

        wynik+="\n<div style=\"margin-top: 0px; height:100%;margin-bottom: 0px; padding: 5px; color: #222222; background-color:#fefefe;font-family: Calibri ;overflow:auto; border-style:none solid solid solid; border-width: thin; border-color:#004f43;\">"+ t1+krotki_opis+t2+"</div>";

        wynik+="\n</body>\n"+"</html>";

        myWebView.loadDataWithBaseURL("file:///android_asset/",wynik, "text/html", "utf-8", null);
    }

    /**
     * Chooses playURL from funkcja with one independent check per constant; a value matching none
     * leaves playURL at its previous value, which is "" on first use.
     */
    private void startLadowanie (){
        if (funkcja == c_Opcje.wycieczkiOpcje.OTWORZ_LOGOWANIE) {
            playURL = getString(R.string.kamap_wycieczki_logowanie);
        }
        if (funkcja == c_Opcje.wycieczkiOpcje.OTWORZ_SZUKANIE_WYCIECZKI) {
            playURL = getString(R.string.kamap_wycieczki_wyszukaj);
            Runnable zadanie= new Runnable() {
                @Override
                public void run() {
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(zadanie, 1000);
        }
        if (funkcja == c_Opcje.wycieczkiOpcje.OTWORZ_MOJE_WYCIECZKI) {
            playURL = getString(R.string.kamap_wycieczki_moje_wycieczki);
            // The login hint is only shown; the page load below still goes ahead.
            if (!c_Opcje.wycieczkiOpcje.uzytkownik.zalogowany) dialogLogowanie();
        }

        if (funkcja == c_Opcje.wycieczkiOpcje.OTWORZ_KONKRETNA_WYCIECZKE) {
            playURL =c_Opcje.wycieczkiOpcje.adresWyslanejWycieczki;
        }

        // The info screen and trip creation load no remote page; creation returns before the
        // WebView settings are touched.
        if(funkcja == c_Opcje.wycieczkiOpcje.OTWORZ_INFO_WYCIECZKI) {
            ladujInfo();
        }
        else {

            if(funkcja == c_Opcje.wycieczkiOpcje.OTWORZ_TWORZENIE){
                tworz_wycieczke();
                return;
            }

            String page_address = playURL;
            page_address=dodajLogowanie(page_address);

            WebSettings webSettings = myWebView.getSettings();
            // JavaScript must be on for the injected "javascript:" calls that report page markup
            // back; it is switched on here, before the first remote load.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);

            myWebView.loadUrl(page_address);
        }
    }

    /**
     * Appends the daneLogowania parameters with "&" when the address already has a query and with
     * "?" otherwise, e.g. "...?id=7" gives "...?id=7&mob=y&...".
     */
    String dodajLogowanie(String page_address){
        String dodatek=daneLogowania();

        if(page_address.contains("?")) dodatek="&"+dodatek;
        else dodatek="?"+dodatek;

        page_address+=dodatek;

        return page_address;
    }


    private boolean adresSerwisu(String url) {
        if (url == null) return false;
        String host = Uri.parse(url).getHost();
        if (host == null || host.length() == 0) return false;
        String[] adresy = {
                getString(R.string.kamap_wycieczki_logowanie),
                getString(R.string.kamap_wycieczki_wyszukaj),
                getString(R.string.kamap_wycieczki_moje_wycieczki),
                c_Opcje.wycieczkiOpcje.adresWyslanejWycieczki,
                playURL };
        for (String adres : adresy) {
            // Null entries are skipped; an entry without a host parses to a null host and never
            // matches.
            if (adres != null && host.equalsIgnoreCase(Uri.parse(adres).getHost())) return true;
        }
        return false;
    }

    /**
     * Length of the last analysed document; a report with the same length counts as already
     * handled, including a different document of equal length.
     */
    int ostatniaDlugoscHTML=0;
    /**
     * Acts on marker elements found by quoted name in the page markup: a login block signs the
     * user in, a logout marker signs out, and a download block starts or offers a trip download.
     */
    void analizujHTML(String html){

        if(html.contains("</html>") && html.length()!=ostatniaDlugoscHTML){
            ostatniaDlugoscHTML=html.length();
            if(html.contains("\"kamap_login_log\"")){
                String login=getValue("kamap_login_log",html);
                String nazwisko=getValue("kamap_login_Nazwisko",html);
                String imie=getValue("kamap_login_Imie",html);
                String skrot=getValue("kamap_login_SKR",html);

                // A login reached through the login screen also closes this activity with result
                // 333; elsewhere the user is only recorded.
                if (funkcja == c_Opcje.wycieczkiOpcje.OTWORZ_LOGOWANIE) zaloguj(login, nazwisko, imie, skrot,true);
                else zaloguj(login, nazwisko, imie, skrot,false);
            }

            if(html.contains("\"kamap_logout_wyjsce\"")){
                c_Opcje.wycieczkiOpcje.uzytkownik.wyloguj();
            }

            if(html.contains("\"kamap_pobierz_wycieczke\"")) {
                String plik = getValue("kamap_pobierz_plik", html);
                try {
                    // A missing size makes getValue return null and parseInt then throws; the
                    // empty catch swallows that, and a null file name failing on length(), so
                    // nothing is downloaded.
                    int wielkosc = Integer.parseInt(getValue("kamap_pobierz_wielkosc", html));
                    if (plik.length() > 0 && wielkosc>0) {
                        // Logged-in users download at once; others first see the terms dialog.
                        if (c_Opcje.wycieczkiOpcje.uzytkownik.zalogowany) pobierzWycieczke(plik, wielkosc);
                        else dialogPobierzWycieczkeRegulamin(plik, wielkosc);
                    }
                } catch (Throwable ex){}

                // Returns the WebView to the previous page whether or not a download started.
                if (myWebView.canGoBack()) myWebView.goBack();
            }
        }
    }

    /**
     * Returns false for empty input, for code 2 from wyznacz_katalogi_pobierania (shown as already
     * downloaded) or any other non-zero code; true when a download starts or one is already
     * running.
     */
    boolean pobierzWycieczke(String plik, int wielkosc){
        boolean ok=true;
        if (plik.length() > 0 && wielkosc>0) {
            if(!c_Opcje.wycieczkiOpcje.pobieranie_trwa){
                // Code 0 is the only result that starts a download.
                int wyn=c_Opcje.wycieczkiOpcje.wyznacz_katalogi_pobierania(plik);
                if(wyn==0) {
                    c_Opcje.wycieczkiOpcje.wielkosc_do_pobrania = wielkosc;
                    c_Opcje.wycieczkiOpcje.wlacz_pobieranie_wycieczki();
                    android.content.Intent intent = new android.content.Intent(getApplicationContext(), dalvenor.kamap.wycieczki.wysli_odbierz.c_act_wycieczki_stan_pobierania.class);
                    // Request code 1111; the progress activity's answer comes back through
                    // onActivityResult.
                    startActivityForResult(intent, 1111);
                }
                else if(wyn==2){
                    Toast.makeText(getApplicationContext(),"Wycieczka została już pobrana wcześniej",Toast.LENGTH_LONG).show();
                    ok=false;
                }
                else {
                    ok=false;
                }
            }
            else {
                // While a download runs no second one is started; the progress screen is shown
                // again, without a result request.
                startActivity(new android.content.Intent(getApplicationContext(), dalvenor.kamap.wycieczki.wysli_odbierz.c_act_wycieczki_stan_pobierania.class));
            }
        }
        else{
            ok=false;
        }
        return ok;
    }

    /**
     * Consent dialog for users who are not logged in: the right button accepts and calls
     * pobierzWycieczke with the captured file and size, the left one cancels, and as the dialog is
     * cancelable a back press also just closes it.
     */
    void dialogPobierzWycieczkeRegulamin(final String plik, final int wielkosc){
        final Dialog dialog = new Dialog(ja,R.style.KZAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
        dialog.setContentView(R.layout.dialog_2b);
        dialog.setCancelable(true);

        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
        TextView txt = (TextView) dialog.findViewById(R.id.TextView_temat);
        txt.setText(R.string.wycieczki_pobierania_regulamin_tytul   );

        txt = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
        txt.setText( R.string.wycieczki_pobierania_regulamin);

        ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);

        Button button_left = (Button) dialog.findViewById(R.id.button_left);
        button_left.setText(R.string.anuluj);
        button_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
             }
        });

        Button button_right = (Button) dialog.findViewById(R.id.button_right);
        button_right.setText(R.string.wycieczki_pobierania_zgoda);
        button_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                pobierzWycieczke(plik,wielkosc);
            }
        });


        dialog.show();
        // The icon is hidden after show(); the views exist once setContentView has run.
        img.setVisibility(View.GONE);
    }

    // Returns the value="..." attribute that follows the given key in the HTML, or null.
    String getValue(String klucz,String html){
        try{
            if(!html.contains(klucz)) return null;
            int pocz=html.indexOf(klucz);
            // Finds the first value=" at or after the key and starts just past its opening quote;
            // for id="kamap_login_SKR" value="AB" the result is "AB". An empty value also yields
            // null.
            pocz=html.indexOf("\"",html.indexOf("value=\"",pocz))+1;
            // With no closing quote koniec is -1 and substring throws; the catch turns that into
            // null.
            int koniec=html.indexOf("\"",pocz);
            String wartosc=html.substring(pocz,koniec);
            if(wartosc==null) return null;
            if(wartosc.length()>0) return wartosc;
        }catch (Throwable ex){}
        return null;
    }

    /**
     * Stores the user in c_Opcje.wycieczkiOpcje.uzytkownik, then leaves with result 333 when
     * zamknij is true.
     */
    void zaloguj(String login, String nazwisko, String imie, String skrot, boolean zamknij){
        c_Opcje.wycieczkiOpcje.uzytkownik.zaloguj(login, nazwisko, imie, skrot);
        if(zamknij) wyjdz_cofnij();
    }

    /**
     * Clears every WebView cookie: API 22 and later remove all and flush to storage, while older
     * releases go through CookieSyncManager, which is created before CookieManager is used and
     * synced afterwards.
     */
    public static void ClearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= 22  ){
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr= CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // WebView history is written first so that onCreate can restore it from the same bundle.
        myWebView.saveState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * GPS runs temporarily only while this screen is in front, and the orientation is locked to
     * the current one.
     */
    @Override
    protected void onResume() {
        c_Opcje.gpsOpcje.startGPSTymczasowo();
        stopOrientation();
        super.onResume();
    }

    @Override
    protected void onPause() {
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
        stopOrientation();
        super.onPause();
    }

    /**
     * Locks the screen to whichever of the four fixed orientations matches now, e.g. portrait with
     * ROTATION_180 becomes reverse portrait and landscape with ROTATION_270 becomes reverse
     * landscape, so turning the device does not rotate this screen.
     */
    private void stopOrientation() {
        final int orientation = getResources().getConfiguration().orientation;
        final int rotation = getWindowManager().getDefaultDisplay().getOrientation();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }
        // if the device's natural orientation is landscape or if the device is square:
        else {
            if (rotation == Surface.ROTATION_0 ||
                    rotation == Surface.ROTATION_90)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }


    /**
     * Loads a blank page to end the current page's content, then finishes with result 1 and
     * "wyjdz"="tak".
     */
    void wyjdz() {
        myWebView.loadDataWithBaseURL("","<html><body></body></html>", "text/html", "utf-8","");

        Intent dane = new Intent();
        dane.putExtra("wyjdz", "tak");
        dane.putExtra("funkcja", "nic");
        setResult(1, dane);
        finish();
    }
    /**
     * Same blanking, but finishes with result 333 and "wyjdz"="nie".
     */
    void wyjdz_cofnij() {
        myWebView.loadDataWithBaseURL("","<html><body></body></html>", "text/html", "utf-8","");

        Intent dane = new Intent();
        dane.putExtra("wyjdz", "nie");
        dane.putExtra("funkcja", "nic");
        setResult(333, dane);
        finish();
    }


    /**
     * A child that finished with "wyjdz"="tak" makes this activity finish too with result 1,
     * passing on the child's "funkcja" or "nic". Result code 1122 with funkcja "wycieczka" opens
     * the sent-trip page instead. Any exception, such as a null data intent from a child that set
     * no result, also finishes with result 1 and "nic".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            String wyn = data.getStringExtra("wyjdz");
            if(wyn!=null) {
                if (wyn.compareTo("tak") == 0) {
                    android.content.Intent dane = new android.content.Intent();
                    dane.putExtra("wyjdz", "tak");

                    String funkcja = data.getStringExtra("funkcja");
                    if(funkcja!=null) dane.putExtra("funkcja", funkcja);
                    else dane.putExtra("funkcja", "nic");

                    setResult(1, dane);
                    finish();
                }
            }
            if (resultCode== 1122) {
                String funkcja = data.getStringExtra("funkcja");

                if (funkcja != null) {
                    if (funkcja.compareTo("wycieczka") == 0) {
                        otworzOknoWyslanejWycieczki();
                    }
                }
            }
        }catch (Throwable ex){
            android.content.Intent dane = new android.content.Intent();
            dane.putExtra("wyjdz", "tak");
            dane.putExtra("funkcja", "nic");
            setResult(1, dane);
            finish();
        }
    }

    /**
     * Opens the saved-trip gallery for request code 20, or shows a short toast when nothing is
     * saved.
     */
    public void zapisane_wycieczki(){
        if(!c_Opcje.wycieczkiOpcje.sprawdzCzySaZapisaneWycieczki()) {
            Toast.makeText(ja, R.string.wycieczki_lista_brak_wycieczki, Toast.LENGTH_SHORT).show();
        }
        else {
            Intent intent = new android.content.Intent(this, dalvenor.kamap.wycieczki.lista_wycieczek.GalleryActivity.class);
            startActivityForResult(intent, 20);
        }
    }

    /**
     * Needs a connection; a logged-in user gets the own-trips page loaded in this WebView, others
     * get the login hint.
     */
    public void moje_wycieczki(){
        if (!dalvenor.kamap.wycieczki.lista_wycieczek.InternetUtils.isOnline(this)) {
            Toast.makeText(ja, R.string.wycieczki_serwis_polaczenie, Toast.LENGTH_LONG).show();
        }
        else {
            if (c_Opcje.wycieczkiOpcje.uzytkownik.zalogowany) {
                funkcja = c_Opcje.wycieczkiOpcje.OTWORZ_MOJE_WYCIECZKI;
                startBrowser();

            }
            else dialogLogowanie();
        }
    }

    /**
     * Opens the gallery of the last viewed trip when saved trips exist and wycieczkaOgladana is
     * set; each missing condition shows its own toast.
     */
    public void  ostatnio_wyswietlana(){
        if(!c_Opcje.wycieczkiOpcje.sprawdzCzySaZapisaneWycieczki()) {
            Toast.makeText(ja, R.string.wycieczki_lista_brak_wycieczki, 2000).show();
        }
        else if (c_Opcje.wycieczkiOpcje.wycieczkaOgladana==null){
            Toast.makeText(ja, R.string.wycieczki_brak_wycieczki, 2000).show();
        }
        else {
            Intent intent = new android.content.Intent(ja, c_act_wycieczki_galeria.class);
            startActivityForResult(intent, 1111);
        }

    }


    /**
     * Switches the WebView to the address in adresWyslanejWycieczki through the normal loading
     * path.
     */
    public void otworzOknoWyslanejWycieczki(){
        funkcja = c_Opcje.wycieczkiOpcje.OTWORZ_KONKRETNA_WYCIECZKE;
        startBrowser();
    }


    /**
     * Reached from startLadowanie for the creation screen: needs a connection and a login, then
     * opens the creation activity for request code 1111.
     */
    public void tworz_wycieczke(){
        if(!InternetUtils.isOnline(this)) {
            Toast.makeText(ja, R.string.wycieczki_serwis_polaczenie, Toast.LENGTH_LONG).show();
        }
        else {
            if (c_Opcje.wycieczkiOpcje.uzytkownik.zalogowany) {
                Intent intent = new android.content.Intent(ja, c_act_wycieczki_utworz.class);
                startActivityForResult(intent, 1111);
            }
            else dialogLogowanie();
        }
    }

    /**
     * Hint that own trips need a login. After show() the title row and the left button are hidden,
     * so only the right button, which just closes the dialog, stays visible.
     */
    void dialogLogowanie(){
        final Dialog dialog = new Dialog(ja,R.style.KZAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
        dialog.setContentView(R.layout.dialog_2b);
        dialog.setCancelable(true);

        LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
        TextView txt = (TextView) dialog.findViewById(R.id.TextView_temat);
        txt.setText("Podpowiedź");

        txt = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
        txt.setText("Żeby obejrzeć swoje wycieczki w serwisie trasy-portal.example należy się zalogować lub zarejestrować.");

        ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);

        Button button_left = (Button) dialog.findViewById(R.id.button_left);
        button_left.setText("Dalej");
        button_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                funkcja = c_Opcje.wycieczkiOpcje.OTWORZ_LOGOWANIE;
                startBrowser();
            }
        });

        Button button_right = (Button) dialog.findViewById(R.id.button_right);
        button_right.setText(R.string.dalej);
        button_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
        img.setVisibility(View.GONE);
        LinearLayout_temat.setVisibility(View.GONE);
        button_left.setVisibility(View.GONE);
    }

    /**
     * Builds a local promotion page: an asset image at full width, a heading bar and a body with a
     * feature list and two external links, resolved against the assets base URL.
     */
    void wyswietlKamap(){
        String grafika="kamap_widok_m.jpg";
        String wynik="";

        wynik="<!DOCTYPE html>\n"+
                "<html>\n"+
                "<head>\n"+
                "<meta charset=\"utf-16LE\">\n"+
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />\n"+
                "</head>\n"+
                "<body bgcolor=\"#e0e8e7\" >";

        wynik+="\n<div style=\"margin_top: -5px; background-color:#e0e8e7;font-family: Calibri ; padding-left: 0px; padding-right: 0px; padding-top:0px; padding-bottom:0px\" >";
        wynik+="\n<center><img src=\""+grafika+"\" style=\"width: auto;width: 100%; height: auto;\"  /></center></div>";

        wynik+="\n<div style=\"margin_top: -5px; background-color:#e0e8e7;font-family: Calibri ; padding-left: 0px; padding-right: 0px; padding-top:0px; padding-bottom:0px\" >";

        String krotki_opis="";
        // Empty prefix placed before the text of each list item.
        String kropka="";
        krotki_opis="<b><br><center>Pobierz i przetestuj aplikację KaMap.<br>Kamap to trasy-portal.example i profesjonalna nawigacja turystyczna w jednym.</center></b><br>"+
                "<b>Najważniesze cechy KaMap:</b><ul type=\"disc\"><li>"+kropka+" Nawigowanie z wykorzystaniem najlepszych map turystycznych (jak papierowych) znanych marek,</li>"+
                "<li>"+kropka+" Wyświetlanie map w 3D,</li>"+
                "<li>"+kropka+" Łatwe pobieranie i używanie map offline,</li>"+
                "<li>"+kropka+" Prostota dla amatorów i zaawansowane funkcje dla ekspertów,</li>"+
                "<li>"+kropka+" Wszystko można wypróbować i obejrzeć za darmo.</li></ul>"+

                "<b>Zapraszamy do pobrania i przetestowania:</b><ul type=\"disc\"><li>Pobieranie w <a href=\"https://play.google.com/store/apps/details?id=example.szlaki&hl=pl\">Google Play</a></li>"+
                "<li>Strona <a href=\"http://www.szlaki-app.example\">www.szlaki-app.example</a></li></ul>"+
                "<br><br>";

        wynik+="\n<div style=\"margin-top: 2px;margin-bottom: 0px; padding: 5px; color: #222222; background-color:#ccedcc;font-family: Calibri ;overflow:auto; border-style:solid; border-width: thin; border-color:#004f43; text-align: center;\"><b>KaMap</b></div>";
        wynik+="\n<div style=\"margin-top: 0px; height:100%;margin-bottom: 0px; padding: 5px; color: #222222; background-color:#fefefe;font-family: Calibri ;overflow:auto; border-style:none solid solid solid; border-width: thin; border-color:#004f43;\">"+ krotki_opis+"</div>";

        wynik+="\n</body>\n"+"</html>";

        myWebView.loadDataWithBaseURL("file:///android_asset/",wynik, "text/html", "utf-8", null);
    }

    /**
     * Builds the local page for the info screen, describing the trips section in the same layout
     * as the offline notice.
     */
    void ladujInfo(){
        String wynik="";

        wynik="<!DOCTYPE html>\n"+
                "<html>\n"+
                "<head>\n"+
                "<meta charset=\"utf-16LE\">\n"+
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />\n"+
                "</head>\n"+
                "<body bgcolor=\"#e0e8e7\" >";

        wynik+="\n<div style=\"margin_top: -5px; background-color:#e0e8e7;font-family: Calibri ; padding-left: 0px; padding-right: 0px; padding-top:0px; padding-bottom:0px\" >";

        String krotki_opis="";
        krotki_opis+="<br>W części programu o wycieczkach mogą Państwo wyszukiwać informacje o ciekawych wycieczkach znajdujących w okolicy." +
                "<br><br>W celu pobrania danych o wycieczkach program łączy się przez Internet z serwisem trasy-portal.example"+
                "<br><br>Wyszukane wycieczki można zapisać na urzadzeniu w celu skorzystania z nich offline i wyświetlenia na mapie."+
                "<br><br>Można również tworzyć i publikować własne wycieczki. Zachęcamy bardzo to dzielenia się informacjami o wycieczkach i ciekawych miejscach, które Państwo odwiedziliście."+
                "<br><br>";

        String t1="<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td align=\"center\">";
        String t2="</td></tr></table>";


        wynik+="\n<div style=\"margin-top: 2px;margin-bottom: 0px; padding: 5px; color: #222222; background-color:#ccedcc;font-family: Calibri ;overflow:auto; border-style:solid; border-width: thin; border-color:#004f43; text-align: center;\"><b>Informacje o wycieczkach</b></div>";

        wynik+="\n<div style=\"margin-top: 0px; height:100%;margin-bottom: 0px; padding: 5px; color: #222222; background-color:#fefefe;font-family: Calibri ;overflow:auto; border-style:none solid solid solid; border-width: thin; border-color:#004f43;\">"+ t1+krotki_opis+t2+"</div>";

        wynik+="\n</body>\n"+"</html>";

        myWebView.loadDataWithBaseURL("file:///android_asset/",wynik, "text/html", "utf-8", null);
    }


    /**
     * Set on each ACTION_UP of a touch on the page and never reset to false in this class.
     */
    Boolean dotkniety=false;
    Boolean przeczytany=false;
    /**
     * Page-start counters: licz_przeczytany counts every start and przeczytany records that at
     * least one happened.
     */
    int licz_przeczytany=0;
    /**
     * Time in milliseconds of the last click sound.
     */
    long czas_zmiany=0;

    /**
     * Number of page starts so far, used to keep the first three silent.
     */
    int pierwszyKlik=0;
    /**
     * Bridge object registered as "HtmlViewer"; its one method is the only route from page
     * JavaScript back to this activity.
     */
    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * Called from page JavaScript on a WebView background thread, so the work is posted to the
         * main thread, where myWebView.getUrl() may be read and the analysis can open dialogs. The
         * host check uses the URL current when the task runs.
         */
        @JavascriptInterface
        public void showHTML(final String html) {
            handlerForJavascriptInterface.post(new Runnable() {
                @Override
                public void run() {
                    if (adresSerwisu(myWebView.getUrl())) analizujHTML(html);
                }
            });
        }
    }
}
