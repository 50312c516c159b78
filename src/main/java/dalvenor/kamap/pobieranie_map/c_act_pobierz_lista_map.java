/*
 * Lists the packages in c_Opcje.pobierz_Opcje.pakiety and filters them by name. When the user taps
 * one, it checks that the package is not installed and that external storage has room, then opens
 * a dialog that starts the download. pak_tmp holds the packages currently shown, in row order, so
 * a list position indexes into it. The chosen package's index in the full list is stored
 * separately in pobierz_Opcje. Rows are built from the title and detail arrays into RowData
 * objects and drawn by CustomAdapter. Results sent back use code 1 or 1111 with the "wyjdz" and
 * "funkcja" extras.
 */
package dalvenor.kamap.pobieranie_map;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

//Tu z listy dostepnych do pobrania wybieramy



public class c_act_pobierz_lista_map extends ListActivity {
	
	
	
	
	/**
	 * Used by CustomAdapter.getView to inflate rows, so it must be set before the list is drawn.
	 */
	private LayoutInflater mInflater;

    private Vector<RowData> data;
    RowData rd;
    String[] detail;                
    String[] title;
                
    CustomAdapter adapter;
    
    EditText edit_szukaj;
    
    /**
     * Packages behind the rows now shown; must stay in the same order as data, or a tap picks the
     * wrong package.
     */
    ArrayList<c_pobierz_Opcje.c_pakiet> pak_tmp;
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list_mapy_pobierz);
        
		new c_Opcje(getApplicationContext());
		
		if( c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() ){
			Intent i = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
			startActivity(i);
		}
        
        // At first every package is shown, matching the unfiltered rows built below.
        pak_tmp = new ArrayList<c_pobierz_Opcje.c_pakiet>();
        for (c_pobierz_Opcje.c_pakiet pakiet : c_Opcje.pobierz_Opcje.pakiety) {
        	
        	pak_tmp.add(pakiet);

		}
        
        
        title = new String[c_Opcje.pobierz_Opcje.pakiety.size()];
        detail = new String[c_Opcje.pobierz_Opcje.pakiety.size()];
        
        int i=0;
        for (c_pobierz_Opcje.c_pakiet pakiet : c_Opcje.pobierz_Opcje.pakiety) {
        	
        	title[i] = pakiet.Name+" "+pakiet.Version+" "+pakiet.Publisher;
        	
        	// Size divided by 1,000,000 with one decimal in the default locale, e.g. 12,345,678
        	// gives "12.3" and then "12.3MB"; some locales print "12,3".
        	String w = String.format("%.1f", (double)pakiet.wielkosc/1000000.0);
          	w = w+"MB";
          	
        	// Integer division counts one map per three files, e.g. 7 files gives 2.
        	detail[i] = "Liczba map w pakiecie: "+Integer.toString(pakiet.pliki.size()/3)+
        			", wielko\u015b\u0107 pakietu: "+w;
            
        	i++;
		}
        
        
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new Vector<RowData>();
        for (i = 0; i < title.length; i++) {
                try {
                        rd = new RowData(title[i], detail[i]);
                } catch (ParseException e) {
                        e.printStackTrace();
                }
                data.add(rd);
        }
 
        // A new ArrayAdapter over data; the row layout is inflated again in getView.
        adapter = new CustomAdapter(this, R.layout.list_menutxt_mapy_pobierz, R.id.title, data);
        
        setListAdapter(adapter);
        getListView().setTextFilterEnabled(true);
        
        edit_szukaj = (EditText) findViewById(R.id.edit_szukaj);
        
        Button button_szukaj = (Button) findViewById(R.id.button_szukaj);
        button_szukaj.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Runs a new search over the full package list each time, not over the previous
				// result.
				String s_szukaj = edit_szukaj.getText().toString();
				
				// An empty query matches every name, so the full list is shown.
				if (s_szukaj == null){
					s_szukaj = "";
				}
				
				
				// Cleared before refilling, so it matches the rows rebuilt below.
				pak_tmp.clear();
				
				try{
					
					//schowaj keyboard
					InputMethodManager imm = (InputMethodManager)getSystemService(
		      		      Context.INPUT_METHOD_SERVICE);
		      		imm.hideSoftInputFromWindow(edit_szukaj.getWindowToken(), 0);
					
					for (c_pobierz_Opcje.c_pakiet pakiet : c_Opcje.pobierz_Opcje.pakiety) {
						String c1 = pakiet.Name;
						String c2 = s_szukaj;
						
						// Both strings are lowercased, so matching ignores case and finds the
						// query anywhere in the name, e.g. "tat" matches "Tatry".
						c1 = c1.toLowerCase();
						c2 = c2.toLowerCase();
						
			        	if(c1.contains(c2)){
			        		
			        		pak_tmp.add(pakiet);
			        	}
				
					}
				}
				catch(Throwable e){}
		        
		        
		        // The rows are rebuilt from whatever pak_tmp holds. If the loop above failed part
		        // way, only the packages matched so far are listed.
		        title = new String[pak_tmp.size()];
		        detail = new String[pak_tmp.size()];
		        
		        int i=0;
		        for (c_pobierz_Opcje.c_pakiet pakiet : pak_tmp) {
		        	
		        	title[i] = pakiet.Name+" "+pakiet.Version+" "+pakiet.Publisher;
		        	
		        	String w = String.format("%.1f", (double)pakiet.wielkosc/1000000.0);
		          	w = w+"MB";
		          	
		        	detail[i] = "Liczba map w pakiecie: "+Integer.toString(pakiet.pliki.size()/3)+
		        			", wielko\u015b\u0107 pakietu: "+w;
		            
		        	i++;
				}
		        
		        
		        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        data = new Vector<RowData>();
		        for (i = 0; i < title.length; i++) {
		                try {
		                        rd = new RowData(title[i], detail[i]);
		                } catch (ParseException e) {
		                        e.printStackTrace();
		                }
		                data.add(rd);
		        }
		 
		        // A fresh adapter replaces the old one rather than filtering it, so row positions
		        // again line up with pak_tmp.
		        adapter = new CustomAdapter(c_act_pobierz_lista_map.this, R.layout.list_menutxt_mapy_pobierz, R.id.title, data);
		        
		        setListAdapter(adapter);
		        getListView().setTextFilterEnabled(true);
				
			}
		});
        
	}
	
	/**
	 * Only request 1111 with "wyjdz"="tak" is acted on. It passes the exit up with result 1,
	 * copying "funkcja" or using "nic" if that is absent. Any other request code or value leaves
	 * this screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	       super.onActivityResult(requestCode, resultCode, data);
	       try {

	               if (requestCode == 1111) {
	            	   
	            	   String wyn = data.getStringExtra("wyjdz");
	            	   if(wyn != null){
	            		   if (wyn.compareTo("tak")==0){
	            			   
	            			   Intent dane = new Intent();
	            			   dane.putExtra("wyjdz", "tak");
	            			   
	            			   String funkcja = data.getStringExtra("funkcja");
	            			   if(funkcja != null){
	            				   dane.putExtra("funkcja", funkcja);   
	            			   }
	            			   else{
	            				   dane.putExtra("funkcja", "nic");
	            			   }
	            			   setResult(1, dane);
	            			   finish();
	            		   }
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
		
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
        switch (keyCode){
        case KeyEvent.KEYCODE_BACK:
   			// Back returns code 1111 with "wyjdz"="nie", the same code this screen handles in
   			// onActivityResult.
   			Intent dane = new Intent();
   			dane.putExtra("funkcja", "nic");
   			dane.putExtra("wyjdz", "nie");
   			setResult(1111, dane);
   			finish();
        break;
        }
        return super.onKeyDown(keyCode, event);
        }
	
	/**
	 * Differs from wyjdz_cofnij only in the "wyjdz" value.
	 */
	void wyjdz(){
    	Intent dane = new Intent();
    	dane.putExtra("wyjdz", "tak");
    	dane.putExtra("funkcja", "nic");
    	setResult(1, dane);
    	finish();
    }
	
    void wyjdz_cofnij(){
    	Intent dane = new Intent();
    	dane.putExtra("wyjdz", "nie");
    	dane.putExtra("funkcja", "nic");
    	setResult(1, dane);
    	finish();
    }

    public void onListItemClick(ListView parent, View v, int position, long id) {
        // Any failure below, for example a package with an empty file list making get(0) throw, is
        // swallowed and the tap does nothing.
        try{
        	// position refers to the filtered rows, so the package is taken from pak_tmp, not from
        	// the full list.
        	c_pobierz_Opcje.c_pakiet pak = pak_tmp.get(position);
            
        	
            
        	boolean jest_zainstalowana = false;
            //czy juz pobrana
            //po plikach - porownaj z mapami
            
            String mapa = pak.pliki.get(0).FileName.substring(1);
            
            
            for (c_Opcje.Mapa m : c_Opcje.Mapy) {
            	if( m.plik_kalibracji.equals(mapa) ){
            		jest_zainstalowana = true;
            		break;
            	}
            	if( m.plik_mapy.equals(mapa) ){
            		jest_zainstalowana = true;
            		break;
            	}
            	if( m.plik_opisu.equals(mapa) ){
            		jest_zainstalowana = true;
            		break;
            	}
                
            }

        	//zostaw tylko je\u015bli mapa nie jest zainstalowana
            
            
            //sprawd\u017a czy jest miejsce na karcie
        	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
       		// getAvailableBlocks and getBlockSize return int, and their product can go past the
       		// int range. For example, 1,000,000 blocks of 4096 bytes is 4.096e9, so the product is
       		// computed in double.
       		long sdAvailSize = (long) ((double)stat.getAvailableBlocks()
              	           *  (double)stat.getBlockSize());
       		
       		
       		
       		// The installed check comes first, so an installed package shows that message even
       		// when space is also short.
       		if(jest_zainstalowana == true){
       			Toast.makeText(getApplicationContext(), 
               			R.string.pobierz_mapa_juz_zainstalowana, Toast.LENGTH_SHORT).show();
               		return;
       		}
       		else{
            
	        	if(sdAvailSize < pak.wielkosc ){
		        	
	        		Toast.makeText(getApplicationContext(), 
	                	R.string.pobierz_malo_miejsca, Toast.LENGTH_SHORT).show();
	        		return;
	        	}
       		}
	           	
	        	//znajdz numer pakietu na pelnej liscie
	        	//nie moze byc raz po filtrze a raz po normalnym, bo numery sie 
	        	//rozjada
	        	int wybrany = 0;
	        	// Matching is by PackagePath. If nothing matches, wybrany stays 0, which is the
	        	// first package.
	        	int i=0;
	        	for (c_pobierz_Opcje.c_pakiet pakiet : c_Opcje.pobierz_Opcje.pakiety) {
	            	
	        		if( pakiet.PackagePath.equals(pak.PackagePath) ){
	        			wybrany = i;
	        			break;
	        		}
	        		
	        		i++;
	            }
	        	
	        	
	        	// All three fields are set before the dialog, which reads pakiet_do_pobrania.
	        	c_Opcje.pobierz_Opcje.wybrany_pakiet = wybrany;
	        	c_Opcje.pobierz_Opcje.pakiet_do_pobrania = pak_tmp.get(position);
	       
	        	c_Opcje.pobierz_Opcje.wielkosc_do_pobrania = 
	        			c_Opcje.pobierz_Opcje.pakiet_do_pobrania.wielkosc;
	           	createPobirzDialog();            	
        }
        catch(Throwable e){
        	
        }
    }         
        

/**
 * Bytes times 8 divided by 1,000,000 gives megabits, which is also the seconds needed at 1 Mb/s;
 * c2 and c3 divide that by 7 and 10. For example, 30,000,000 bytes gives 240 Mb: "4min 0 s" at 1
 * Mb/s, 34.3 s at 7 Mb/s and 24 s at 10 Mb/s.
 */
private void createPobirzDialog(){
	
	double c1 = (c_Opcje.pobierz_Opcje.pakiet_do_pobrania.wielkosc *8.) / 1000000.;
	double c2 = ((c_Opcje.pobierz_Opcje.pakiet_do_pobrania.wielkosc *8.) / 1000000.)/7.;
	double c3 = ((c_Opcje.pobierz_Opcje.pakiet_do_pobrania.wielkosc *8.) / 1000000.)/10.;
	
	
	//1 Mb/s
	int min = (int) c1 / 60;
	// The cast applies before the integer division, and the seconds are the remainder, truncated.
	// For example, c1 = 150.7 gives min 2 and sek 30.
	int sek = (int) (c1 - min*60);
	
	String s1 = Integer.toString(min) + "min " + Integer.toString(sek) + " s";
	
	//7 Mb/s
	min = (int) c2 / 60;
	sek = (int) (c2 - min*60);
	
	String s2 = Integer.toString(min) + "min " + Integer.toString(sek) + " s";
	
	//10 Mb/s
	min = (int) c3 / 60;
	sek = (int) (c3 - min*60);
	
	String s3 = Integer.toString(min) + "min " + Integer.toString(sek) + " s";
	
	
	
	String nazwa_m = c_Opcje.pobierz_Opcje.pakiet_do_pobrania.Name + 
			" " + c_Opcje.pobierz_Opcje.pakiet_do_pobrania.Version +
			" " + c_Opcje.pobierz_Opcje.pakiet_do_pobrania.Publisher;
	
	
	
	
	final Dialog dialog = new Dialog(this, R.style.KZAlertDialogTheme);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
	                this.getResources().getColor(R.color.color_dialog_becgroud)));
	
	dialog.setContentView(R.layout.dialog_2b);
	// Cancelable, so Back or a tap outside closes the dialog without downloading.
	dialog.setCancelable(true);
	
	LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
	TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
	TextView_wiadomosc.setText("Pobierz map\u0119:\n" + nazwa_m + " o wielko\u015bci " + 
			String.format("%.1f", 
			(double)(c_Opcje.pobierz_Opcje.pakiet_do_pobrania.wielkosc/1000000.0)) + "MB.\n" +
			"Czas pobierania dla pr\u0119dko\u015bci:\n 1Mb/s: " + s1 +",\n " +
					"7Mb/s: " + s2 +",\n " +
					"10Mb/s: " + s3 +" .");
	
	ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
	
	Button button_left = (Button) dialog.findViewById(R.id.button_left);
	button_left.setText(R.string.pobierz_guzik);
	button_left.setOnClickListener(new View.OnClickListener() {
		// finish() only schedules closing this screen, so the download and the status screen still
		// start after it in this handler.
		public void onClick(View v) {
            		//wlaczamy pobieranie
            		//pojdziemy na inna stronke ze stanem pobierania
            		dialog.dismiss();
            		finish();
   	        	 	c_Opcje.pobierz_Opcje.wlacz_pobieranie();
   	        	 	startActivity(new Intent(getApplicationContext(), c_act_pobierz_stan_pobierania.class));
            }
	});
	
	
	Button button_right = (Button) dialog.findViewById(R.id.button_right);
	button_right.setText(R.string.text_anuluj);
	button_right.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			dialog.cancel();
		}
	});
	
	dialog.show();
	
	
	// The icon and title area are hidden after show(); the views were looked up after
	// setContentView.
	img.setVisibility(View.GONE);
	LinearLayout_temat.setVisibility(View.GONE);
}
        
   

         
    
    

    /**
     * Draws each row from RowData, reusing recycled views through a ViewHolder kept in the view's
     * tag.
     */
    private class CustomAdapter extends ArrayAdapter<RowData> {
        public CustomAdapter(Context context, int resource, int textViewResourceId, List<RowData> objects) {
            super(context, resource, textViewResourceId, objects);
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                RowData rowData = getItem(position);
                
                if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.list_menutxt_mapy_pobierz, null);
                
                        ViewHolder holder = new ViewHolder(convertView);
                        convertView.setTag(holder);
                }
                
                ViewHolder holder = (ViewHolder) convertView.getTag();
                TextView title = holder.gettitle();
                title.setText(rowData.mTitle);
     
                TextView detail;
                
                // Every detail built in this file is a concatenated string, so it is a different
                // object from the "" literal and the first branch is taken. The else branch
                // centers the title and collapses the detail to zero height.
                if (rowData.mDetail != "") {
                	detail = holder.getdetail();
                	detail.setText(rowData.mDetail);
                }
                else {
                	detail = holder.getdetail();
                	detail.setText(rowData.mDetail);
                	
                	title.setPadding(0,10,0,10);
                	title.setGravity(Gravity.CENTER_VERTICAL);
                	detail.setHeight(0);
                }
     
                return convertView;
        }
 
        /**
         * Looks up the title and detail views on first use and caches them, so findViewById runs
         * once per recycled row.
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
 }

/**
 * One list row; toString joins the title and the detail, and that text is what the adapter's
 * built-in filter matches.
 */
private class RowData {
    protected String mTitle;
    protected String mDetail;
    
    RowData(String title, String detail) {
            mTitle = title;
            mDetail = detail;
    }
    @Override
    public String toString() {
            return mTitle + " " + mDetail;
    }
}


}
