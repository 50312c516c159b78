/*
 * Lists the height-data packages from c_Opcje.pobierz_Opcje_wysokosci.pakiety, one row per
 * package, with a search button that keeps only packages whose name contains the typed text.
 * Picking a package, either by a click or automatically for the first row on every resume, checks
 * that it has files, that it is not installed and that external storage has room. It then stores
 * the package, its index in the full list and its size in the shared options and hands over to the
 * download-progress screen. pak_tmp holds the packages in the same order as the adapter rows, so a
 * list position indexes it directly, and both must be rebuilt together.
 */
package dalvenor.kamap.d3.pobierz;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_pobierz_lista_map extends ListActivity {

	private LayoutInflater mInflater;
	private Vector<RowData> data;
	RowData rd ;
	String[] title;
	String[] detail;
	CustomAdapter adapter;
	/**
	 * Packages currently shown, in row order; starts as a copy of the full list and is replaced by
	 * each search.
	 */
	ArrayList<c_pobierz_Opcje.c_pakiet>pak_tmp;
	EditText edit_szukaj;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_mapy_pobierz);
		
		new c_Opcje(getApplicationContext());
		// jeżeli nie ma potrzeby ponawiania odtwarzania to idź dalej
		if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())
		{
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));
		}
		
		// Copy, so that a search can clear pak_tmp without emptying the shared package list.
		pak_tmp=new  ArrayList<c_pobierz_Opcje.c_pakiet>();
		for(c_pobierz_Opcje.c_pakiet pak: c_Opcje.pobierz_Opcje_wysokosci.pakiety)
			pak_tmp.add(pak);
		
		int i=0;
		title = new String[c_Opcje.pobierz_Opcje_wysokosci.pakiety.size()];
		detail = new String[c_Opcje.pobierz_Opcje_wysokosci.pakiety.size()];
			
		for(c_pobierz_Opcje.c_pakiet pak: c_Opcje.pobierz_Opcje_wysokosci.pakiety)
			{
				title[i]=pak.Name+" "+pak.Version+" "+pak.Publisher;
				// Size in bytes divided by one million to one decimal place, e.g. 12345678 gives
				// "12.3MB"; String.format uses the default locale, so the separator may be a
				// comma.
				String w=String.format("%.1f", (double)((double)((double)pak.wielkosc/(double)1000000)))+"MB";
				// Integer division by three, so a package with 7 files shows 2 maps.
				detail[i]="Liczba map w pakiecie: "+Integer.toString(pak.pliki.size()/3)+", wielko\u015b\u0107 pakietu: "+w;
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
	    // getView inflates rows with mInflater, so it must be set before the adapter draws
	    // anything.
	    adapter = new CustomAdapter(this, R.layout.list_menutxt_mapy_pobierz, R.id.title, data);
	    setListAdapter(adapter);
	        
	    getListView().setTextFilterEnabled(true);
	    
	    edit_szukaj=(EditText)findViewById(R.id.edit_szukaj);
	
	    Button button_szukaj=(Button)findViewById(R.id.button_szukaj);
	    button_szukaj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				String s_szukaj=edit_szukaj.getText().toString();
				// An empty search becomes a single space, so only names that contain a space stay
				// listed.
				if(s_szukaj==null)
				{
					s_szukaj=" ";
				}
				else
				{
					if(s_szukaj.contentEquals(""))
					{
						s_szukaj=" ";				
					}
				}
				
				// If the loop below throws, the catch swallows it and pak_tmp keeps only the
				// matches found so far.
				pak_tmp.clear();
				//ktoras zawiera jakys string to dodaj
				try
				{
					InputMethodManager mgr=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(edit_szukaj.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

					for(c_pobierz_Opcje.c_pakiet pak: c_Opcje.pobierz_Opcje_wysokosci.pakiety)
					{
						String c1=pak.Name;
						String c2=s_szukaj;
						// Both sides are lower-cased, so the search is case-insensitive: "tat"
						// matches "Tatry".
						c1=c1.toLowerCase();
						c2=c2.toLowerCase();
						if (c1.contains(c2)==true)
							pak_tmp.add(pak);
					}
				
				}
				catch(Throwable e)
				{}
				
				// Same row building as in onCreate, but from the filtered pak_tmp.
				int i=0;
				title = new String[pak_tmp.size()];
				detail = new String[pak_tmp.size()];
					
				for(c_pobierz_Opcje.c_pakiet pak: pak_tmp)
					{
						title[i]=pak.Name+" "+pak.Version+" "+pak.Publisher;
						String w=String.format("%.1f", (double)((double)((double)pak.wielkosc/(double)1000000)))+"MB";
						detail[i]="Liczba map w pakiecie: "+Integer.toString(pak.pliki.size()/3)+", wielko\u015b\u0107 pakietu: "+w;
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
			    // A fresh adapter replaces the old one, so row positions line up with the new
			    // pak_tmp.
			    adapter = new CustomAdapter(c_act_pobierz_lista_map.this, R.layout.list_menutxt_mapy_pobierz, R.id.title, data);
			    setListAdapter(adapter);
			        
			    getListView().setTextFilterEnabled(true);
				
			}            
			
	    });
	    
	    
	}
	
	/**
	 * For request 1111, a child that returns "wyjdz"="tak" is passed up with result code 1 and its
	 * "funkcja" (or "nic"), and this screen finishes. Any other answer leaves the screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	try
    	{
    	if(requestCode==1111){
    		// data is null when the child returned no Intent; the NullPointerException then lands
    		// in the catch below, which also leaves with "wyjdz"="tak".
    		String wyn=data.getStringExtra("wyjdz");
			if(wyn!=null)
			if(wyn.compareTo("tak")==0)
			{
				Intent dane = new Intent();
				dane.putExtra("wyjdz", "tak");
				String funkcja=data.getStringExtra("funkcja");
				if(funkcja!=null)
					dane.putExtra("funkcja",funkcja);
				else
					dane.putExtra("funkcja","nic");
		    	
		    	setResult(1, dane);
		    	finish();
			}
    	}
    	}
    	catch(Throwable e)
    	{
    		Intent dane = new Intent();
			dane.putExtra("wyjdz", "tak");
			dane.putExtra("funkcja", "nic");
			setResult(1, dane);
			finish();
    	}
    }
	
	/**
	 * Runs on every resume, including right after onCreate, so showing this screen tries to start
	 * the download of the first listed package.
	 */
	protected void onResume()
	{
		super.onResume();
		c_Opcje.gpsOpcje.startGPSTymczasowo();
		pobierz_pierwsza_mape();
	}
	protected void onPause()
	{
		super.onPause();
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}
	
	/**
	 * Back uses result code 1111, unlike the code 1 used by wyjdz and wyjdz_cofnij.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	//wyjdź
			Intent dane = new Intent();
			dane.putExtra("funkcja", "nic");
			dane.putExtra("wyjdz", "nie");
			setResult(1111, dane);
			finish();
        }
		return super.onKeyDown(keyCode, event);
        
    }
	
    void wyjdz()
    {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
    }
    void wyjdz_cofnij()
    {
    	Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
    }
    
    /**
     * Takes row 0 of pak_tmp; when the list is empty, get(0) throws and the catch only finishes
     * the screen. Unlike onListItemClick, it does not compare against installed maps; a package
     * with no files counts as nothing to download.
     */
    public void pobierz_pierwsza_mape()
    {
    	try{
    		int wybrany=0;
    		int position=0;
    		c_pobierz_Opcje.c_pakiet pak=pak_tmp.get(position);
    		// pakiet bez plików nie ma nic do pobrania
        	boolean jest_zainstalowana=false;
        	if(pak.pliki.size()==0)
        		jest_zainstalowana=true;
        	
			// Free bytes are available blocks times block size, cast to long before multiplying:
			// 1,000,000 blocks of 4096 bytes is 4,096,000,000, beyond the int range.
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long   sdAvailSize = (long)stat.getAvailableBlocks()
			                     *(long)stat.getBlockSize();
        	
        	if(jest_zainstalowana==false)
	    	{
				if(sdAvailSize>=pak.wielkosc)
				{
					// indeks pakietu na pełnej liście pakietów
					int i=0;
					// pak_tmp positions differ from the full list after a search, so the index is
					// found by PackagePath; if nothing matches, wybrany stays 0.
					for(c_pobierz_Opcje.c_pakiet pakiet: c_Opcje.pobierz_Opcje_wysokosci.pakiety)
					{
						if(pakiet.PackagePath.equals(pak.PackagePath))
						{
							wybrany=i;
							break;
						}
						i++;
					}
					c_Opcje.pobierz_Opcje_wysokosci.wybrany_pakiet=wybrany;
					c_Opcje.pobierz_Opcje_wysokosci.pakiet_do_pobrania=pak_tmp.get(position);
					c_Opcje.pobierz_Opcje_wysokosci.wielkosc_do_pobrania=c_Opcje.pobierz_Opcje_wysokosci.pakiet_do_pobrania.wielkosc;
					createPobirzDialog();
					// Returning skips the low-space toast and finish below.
					return;
				}
	    		// Too little space: shows a toast and closes the screen rather than leaving it
	    		// open as a click would.
	    		Toast.makeText(getApplicationContext(), R.string.pobierz_malo_miejsca, Toast.LENGTH_SHORT).show();
				finish();
	    	}
	    	else
	    	{
	    		Toast.makeText(getApplicationContext(), "Brak plik\u00f3w punkt\u00f3w do pobrania", Toast.LENGTH_SHORT).show();
	    		finish();
	    	}
	    	}
	    	catch(Throwable e)
	    	{
	    		finish();
	    	}
        }

    
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) 
    {
    	// A package with no files is reported before get(0); other exceptions are reported with a
    	// short message.
    	try{
    	int wybrany=0;
    	 c_pobierz_Opcje.c_pakiet pak=pak_tmp.get(position);
    	
    	// czy mapa istnieje w folderze mapy
    	boolean jest_zainstalowana=false;
		String mapa;
		if(pak.pliki.size()==0)
		{
			Toast.makeText(getApplicationContext(), "Brak plik\u00f3w punkt\u00f3w do pobrania", Toast.LENGTH_SHORT).show();
			return;
		}
		// Drops the first character of the first file name before comparing, e.g. "/x.map" becomes
		// "x.map"; an empty FileName makes substring throw, which the catch reports as a toast.
		mapa=pak.pliki.get(0).FileName.substring(1);
		
		// A match against any of the three file names of any installed map counts as installed.
		for(c_Opcje.Mapa m: c_Opcje.Mapy)
		{
			if(m.plik_kalibracji.compareTo(mapa)==0)
			{
				jest_zainstalowana=true;
				break;
			}
			if(m.plik_mapy.compareTo(mapa)==0)
			{
				jest_zainstalowana=true;
				break;
			}
			if(m.plik_opisu.compareTo(mapa)==0)
			{
				jest_zainstalowana=true;
				break;
			}
		}
		
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long   sdAvailSize = (long)stat.getAvailableBlocks()
		                     *(long)stat.getBlockSize();
    	
		// An installed package only gets a toast, and the screen stays open.
		if(jest_zainstalowana)
    		Toast.makeText(getApplicationContext(), R.string.pobierz_mapa_juz_zainstalowana, Toast.LENGTH_SHORT).show();
    	else
    	{
    		if(sdAvailSize>=pak.wielkosc)
    		{
		    	// indeks pakietu na pełnej liście pakietów
		    	int i=0;
		    	for(c_pobierz_Opcje.c_pakiet pakiet: c_Opcje.pobierz_Opcje_wysokosci.pakiety)
		    	{
		    		if(pakiet.PackagePath.equals(pak.PackagePath))
		    		{
		    			wybrany=i;
		    			break;
		    		}
		    		i++;
		    	}
		    	c_Opcje.pobierz_Opcje_wysokosci.wybrany_pakiet=wybrany;
		    	c_Opcje.pobierz_Opcje_wysokosci.pakiet_do_pobrania=pak_tmp.get(position);
		    	c_Opcje.pobierz_Opcje_wysokosci.wielkosc_do_pobrania=c_Opcje.pobierz_Opcje_wysokosci.pakiet_do_pobrania.wielkosc;
		    	createPobirzDialog();
		    	
    		}
    		else Toast.makeText(getApplicationContext(), R.string.pobierz_malo_miejsca, Toast.LENGTH_SHORT).show();
    	}
    	}
		catch(Throwable e)
		{
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
    }
    /**
     * finish() only schedules closing, so the lines after it still run: downloading is switched on
     * in the shared options and the progress screen is started.
     */
    private void createPobirzDialog() 
    {
    	
    	finish();
    	c_Opcje.pobierz_Opcje_wysokosci.wlacz_pobieranie();
    	startActivity(new Intent(getApplicationContext(),c_act_pobierz_stan_pobierania.class));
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
            // Recycled rows reuse their tagged ViewHolder; only new rows are inflated and tagged.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.list_menutxt_mapy_pobierz, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            TextView title = holder.gettitle();
            title.setText(rowData.mTitle);
            
            if (rowData.mDetail != "") {
            	TextView detail = holder.getdetail();
            	detail.setText(rowData.mDetail);
            } else {
            	// Row with no detail text: the title gets 10 pixels of top and bottom padding and
            	// vertical centring, and the detail view is collapsed to zero height.
            	TextView detail = holder.getdetail();
            	detail.setText(rowData.mDetail);
            	title.setPadding(0, 10, 0, 10);
            	title.setGravity(Gravity.CENTER_VERTICAL);
            	detail.setHeight(0);
            }
            return convertView;
        }
        
        /**
         * Looks up the title and detail views once per row view and caches them for later getView
         * calls.
         */
        private class ViewHolder {
        	    private TextView title=null;
        	    private TextView detail=null;
        	    private View mRow;
        	    public ViewHolder(View row) {
        	        mRow = row;
        	    }
        	    public TextView gettitle() {
        	        if(null == title) {
        	            title = (TextView) mRow.findViewById(R.id.title);
        	        }
        	        return title;
        	    }
        	    public TextView getdetail() {
        	    	if(null == detail) {
        	    		detail = (TextView) mRow.findViewById(R.id.detail);
        	        }
        	        return detail;
        	    }
        	}
        
    }
    
    private class RowData {
        protected String mTitle;
        protected String mDetail;

        RowData(String title, String detail) {
            mTitle = title;
            mDetail = detail;
        }

        /**
         * ArrayAdapter's text filter matches items by this string, so filter text typed into the
         * list is checked against both title and detail.
         */
        @Override
        public String toString() {
            return mTitle + " " + mDetail;
        }
    }
}
