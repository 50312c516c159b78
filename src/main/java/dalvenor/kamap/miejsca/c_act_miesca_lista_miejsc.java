/*
 * Shows the entries of c_Opcje.miejsca.miejsca_lista_sortowana as checkable rows, lets the user
 * filter them by kind or by name in a dialog, and finishes with a result Intent carrying the
 * extras wyjdz and funkcja. The Model list and miejsca_lista_sortowana stay index-aligned, because
 * getModel builds one Model per sorted entry in order. pobierz_zaznaczone maps checked rows back
 * by that index into miejsca_lista_zaznaczone, so selections must be read before any search clears
 * the sorted list. The display button copies the checked entries into
 * miejsca_lista_wyswietlane_szlaki and loads each one on a background task before exiting.
 */
package dalvenor.kamap.miejsca;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_miesca_lista_miejsc extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * One Model per entry of miejsca_lista_sortowana at the same index; getModel appends to it, so
	 * it must be cleared before a rebuild.
	 */
	List<Model> list = new ArrayList<Model>();
	ArrayAdapter<Model> adapter;
	ListView listView;
	/**
	 * Position of the last tapped row.
	 */
	int wybrany = 0;	
	public ProgressDialog progressDialog;
	
	// do szukania miejsc po rodzajach
	Spinner spinner;
	/**
	 * Spinner labels from wypelnij_rodzaje; wyszukaj_rodzaje reads the label at the chosen
	 * position when matching a sub-kind.
	 */
	String[] wyszukane_rodzaje;
	
	// do szukania miejsc po nazwie
	EditText editText_nazwa;
	
	final Context context = this;
	
	/**
	 * Created with the activity on the UI thread, so runnables posted to it run there and may
	 * touch views.
	 */
	private Handler handler = new Handler();
		
	RadioButton rb_odleglosc;
	RadioButton rb_nazwa;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.miejsca_lista_miejsca);
	
	new c_Opcje(getApplicationContext());	

	// Setup continues after the playback screen is started, so this list is still built underneath
	// it.
	if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() == true) {
		Intent intent = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
		startActivity(intent);
		}
	
	// Seeds the checked set with the routes already displayed, so those rows come up checked in
	// getModel.
	c_Opcje.miejsca.miejsca_lista_zaznaczone.clear();
	for (c_miejsca.c_miejsce miejsce: c_Opcje.miejsca.miejsca_lista_wyswietlane_szlaki) {
		c_Opcje.miejsca.miejsca_lista_zaznaczone.add(miejsce);
	}
	
	// Runs before getModel so the rows follow the order this leaves in miejsca_lista_sortowana.
	c_Opcje.miejsca.sortuj_po_odleglosci();
	
	listView = (ListView) findViewById(R.id.my_list);
	adapter = new MyAdapter(this, getModel());
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(this);
	
	Button button_wyszukaj = (Button) findViewById(R.id.button_wyszukaj);
	button_wyszukaj.setOnClickListener(new Button.OnClickListener() { 	public void onClick(View v) { 	dialogWyszukiwania(); }	});
	
	final Button button_wyswietlaj = (Button) findViewById(R.id.button_wyswietlaj);
	button_wyswietlaj.setOnClickListener(new Button.OnClickListener() {
		public void onClick(View v) {
			// The checkboxes are saved first; the displayed set is then replaced wholesale by that
			// selection, and the task loads each entry before exiting.
			pobierz_zaznaczone();
			c_Opcje.miejsca.miejsca_lista_wyswietlane_szlaki.clear();
			for (c_miejsca.c_miejsce miejsce: c_Opcje.miejsca.miejsca_lista_zaznaczone) {			
				c_Opcje.miejsca.miejsca_lista_wyswietlane_szlaki.add(miejsce);
				}			
			new Watek_asynchroniczny ().execute("");			
		}
	});
	
		// The display button is hidden unless at least one entry in miejsca_lista has typ 1.
		boolean wycieczki_sa = false;
		for (c_miejsca.c_miejsce miejsce: c_Opcje.miejsca.miejsca_lista) {			
			if (miejsce.typ == 1) {
				wycieczki_sa = true;
				break;
				}
		}
		
		if (wycieczki_sa == false) {
			button_wyswietlaj.setVisibility(View.GONE);
			}
}
	
/**
 * Marks every row model selected, then on the handler hides the checkbox of on-screen rows whose
 * entry has typ 0. getChildAt returns null past the last laid-out child, so the loop ends there
 * through the swallowed exception.
 */
public void ustaw_zaznaczone() {
		Runnable r = new Runnable() {


			@Override
			public void run() {
				try {
					for (Model model : list) {			
						model.setSelected(true);
					}
					
					final int max = list.size();
					for (int i=0; i<max; ++i) {
						final View wantedView = listView.getChildAt(i);
						final CheckBox box = (CheckBox) wantedView.findViewById(R.id.check);					
						final c_miejsca.c_miejsce miejsce = c_Opcje.miejsca.miejsca_lista_sortowana.get(i);
						
						if (miejsce.typ == 0) {
							box.setVisibility(View.INVISIBLE);
							wantedView.refreshDrawableState();
						}					
					}
					listView.invalidate();
				} catch (Throwable t) { }
			}
		};
		// The 10 ms delay runs the work after the current UI pass, when the list can have child
		// views to inspect.
		handler.postDelayed(r, 10);
		}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
	super.onActivityResult(requestCode, resultCode, data);
	
	try {
		// Only the description screen started with 1111 is handled; if it answered wyjdz=tak, the
		// exit is passed on to this activity's caller with its funkcja, or nic when none was
		// given.
		if (requestCode == 1111 ) {
			String wyn = data.getStringExtra("wyjdz");
			
			if (wyn != null && wyn.compareTo("tak") == 0) {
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
	
	} catch (Throwable t) {
		// A null data Intent, as when the description screen closes without a result, throws above
		// and is treated as an exit with funkcja nic.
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
   // Paired with onPause so the temporary GPS runs only while this screen is in front.
   c_Opcje.gpsOpcje.startGPSTymczasowo();
}

@Override 
protected void onPause() {
   super.onPause(); 
   c_Opcje.gpsOpcje.stopGPSTymczasowo();
}

public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back saves the checkboxes and returns wyjdz=nie; super still handles the key afterwards on
    // an activity that is already finishing.
    if (keyCode == KeyEvent.KEYCODE_BACK) {		
    	wyjdz_zostan();
    }
    
    return super.onKeyDown(keyCode, event);
}

/**
 * Each exit method saves the checkbox state into miejsca_lista_zaznaczone before finishing and
 * differs only in its wyjdz/funkcja extras; wyjdz and wyjdz_kamap send the same pair.
 */
void wyjdz() {
	Intent dane = new Intent();
	dane.putExtra("wyjdz", "tak");
	dane.putExtra("funkcja", "nic");
	
	pobierz_zaznaczone();
	
	setResult(1, dane);
	finish();
};

void wyjdz_zostan() {
	Intent dane = new Intent();
	dane.putExtra("wyjdz", "nie");
	dane.putExtra("funkcja", "nic");
	
	pobierz_zaznaczone();
	
	setResult(1, dane);
	finish();
};

/**
 * Stays in the app and asks the caller for funkcja zapisane_wroc.
 */
void wyjdz_wroc() {
	Intent dane = new Intent();
	dane.putExtra("wyjdz", "nie");
	dane.putExtra("funkcja", "zapisane_wroc");
	
	pobierz_zaznaczone();
	
	setResult(1, dane);
	finish();
};

void wyjdz_kamap() {
	Intent dane = new Intent();
	dane.putExtra("wyjdz", "tak");
	dane.putExtra("funkcja", "nic");
	
	pobierz_zaznaczone();
	
	setResult(1, dane);
	finish();
};

/**
 * Exits with funkcja google.
 */
void wyjdz_google() {
	Intent dane = new Intent();
	dane.putExtra("wyjdz", "tak");
	dane.putExtra("funkcja", "google");
	
	pobierz_zaznaczone();
	
	setResult(1, dane);
	finish();
};

					
	public void pokaz_opis_miejsca() {

		// Request code 1111 lets onActivityResult pass on the exit request; the place itself
		// travels through c_Opcje.miejsca.wybrane_miejsce, set in onItemClick.
		Intent intent = new Intent(getApplicationContext(), c_act_miesca_opis_miesca.class);
		startActivityForResult(intent, 1111);
	}

	// blokuje orientacje ekranu w aktualnym polozeniu
	private void stopOrientation() {
	    // In portrait, rotations 90 and 180 map to reverse portrait; any other configuration is
	    // treated as landscape, where rotations 180 and 270 map to reverse landscape. Example:
	    // landscape at ROTATION_270 requests SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
	    final int startOrientation = this.getResources().getConfiguration().orientation;
	    final int ow = getWindowManager().getDefaultDisplay().getOrientation();

		if (startOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (ow != Surface.ROTATION_0 && ow != Surface.ROTATION_270) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else if (ow != Surface.ROTATION_90 && ow != Surface.ROTATION_0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		try {
			// The row position indexes miejsca_lista_sortowana directly because rows were built in
			// that order.
			wybrany = position;
			c_Opcje.miejsca.wybrane_miejsce = c_Opcje.miejsca.miejsca_lista_sortowana.get(position);
			pokaz_opis_miejsca();
			} catch (Throwable t) { } 
		}

	private String isCheckedOrNot(CheckBox checkbox) {
		return checkbox.isChecked() ? "is checked" : "is not checked";
		}
	
	private List<Model> getModel() {
		
		// Appends one Model per sorted entry, in order, to the shared list and returns that same
		// list, so calling it without clearing list duplicates every row.
		for (Iterator<c_miejsca.c_miejsce> j = c_Opcje.miejsca.miejsca_lista_sortowana.iterator(); j.hasNext(); ) {
		 	 c_miejsca.c_miejsce pozycja  = j.next();

		 	String nazwa;
		 	boolean widoczny;
		 	
		 	// Entries with typ 0 are labelled Miejsce and get widoczny false; any other typ is
		 	// labelled Wycieczka.
		 	if (pozycja.typ == 0) {
		 		nazwa = "Miejsce: ";
	 			widoczny = false;
		 		} else { 
		 			nazwa = "Wycieczka: ";
		 			widoczny = true;
		 			}
		 	
			nazwa += pozycja.nazwa ;
			
			String detale;
			if (pozycja.typ == 0) {
				// The kind name is looked up in rodzaje by the entry's rodzaj, and sub-kinds are
				// added in parentheses only when there are at least two. Example: podrodzaj [a, b]
				// gives "Rodzaj: X (a, b", then ")" is appended; a single sub-kind is left out.
				detale = "Rodzaj: " + c_Opcje.miejsca.rodzaje[pozycja.rodzaj];
				
				if (pozycja.podrodzaj.size() > 1) {
					detale += " (";
					for (String tag: pozycja.podrodzaj) {
						detale += tag + ", ";
						}
					
					// usun dwa ostatnie znaki
					detale = detale.substring(0, detale.length()-2);
					
					detale += ")";
					}
				} else {
					// Other types list their sub-kinds without parentheses, again only when there
					// are at least two; otherwise the text stays "Rodzaj: ".
					detale = "Rodzaj: ";
					if (pozycja.podrodzaj.size() > 1) {
						for (String tag: pozycja.podrodzaj) {
							detale += tag + ", ";
							}
						detale = detale.substring(0, detale.length()-2); // usun dwa ostatnie znaki
						}
				}
			
			detale += "\nOdległość: " + pozycja.odledlosc_string(pozycja.odleglosc);
			
			if (pozycja.typ == 1) {
				detale += "\nDługość: " + pozycja.odledlosc_string(pozycja.dlugosc_w_metrach); 
			}
			
			detale += "\n" + pozycja.opis_krotki;
			
       	 	boolean zaznaczenie = false;

			// Rows with typ 0 never start checked.
			if (pozycja.typ != 0 && c_Opcje.miejsca.miejsca_lista_zaznaczone.contains(pozycja)) {				
				zaznaczenie = true;
			}

			list.add(new Model(nazwa, zaznaczenie, detale, widoczny));
		 }
		
		return list;
		}
  
	/**
	 * Rebuilds miejsca_lista_zaznaczone from the checked models, taking model i to
	 * miejsca_lista_sortowana.get(i), and returns how many were added. If an exception is thrown
	 * partway, the set keeps the entries added so far and that count is returned.
	 */
	private int pobierz_zaznaczone() {
		int l=0;
		try {		
			int i=0;
			c_Opcje.miejsca.miejsca_lista_zaznaczone.clear();
			for (Model mod: this.list) {
				if (mod.isSelected() == true) {
					c_Opcje.miejsca.miejsca_lista_zaznaczone.add(c_Opcje.miejsca.miejsca_lista_sortowana.get(i));
					l=l+1;
				}
				i++;
			}
			} catch (Throwable t) { } 
		
		return l;
	}
	
	/**
	 * Splits metres into km and m only above 1000: 2500 gives "2km 500m", 2000 gives "2km 0m", and
	 * 1000 gives "1000m".
	 */
	String odledlosc_string(int odleglosc) {
		String wyn="";
	
		if (odleglosc > 1000) {
			wyn += Integer.toString(odleglosc / 1000)+"km ";
			odleglosc = odleglosc % 1000;
			}
		
		wyn += Integer.toString(odleglosc)+"m";
		return wyn;
	}
	
	/**
	 * Orders by odleglosc ascending; equal distances compare as 0.
	 */
	Comparator<c_miejsca.c_miejsce> comparator_odleglosc = new Comparator<c_miejsca.c_miejsce>() {
	    @Override
	    public int compare(c_miejsca.c_miejsce object1, c_miejsca.c_miejsce object2) {
	        return object1.odleglosc < object2.odleglosc ? -1 :
	        	   object1.odleglosc == object2.odleglosc ? 0 : 1;
	    }
	};
	
	
	
	
// OKNO WYSZUKIWANIA
	

	void dialogWyszukiwania() {
		// A new dialog is built on every call, and its spinner, radio buttons and text field are
		// kept in fields so the click handlers and the search methods can read them.
		Dialog dialog = new Dialog(context); 
		dialog.setContentView(R.layout.miejsca_wyszukaj);
		dialog.setTitle("Wyszukaj");
		
		wyszukane_rodzaje = wypelnij_rodzaje();
		spinner = (Spinner) dialog.findViewById(R.id.spinner_lista_tagow);		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  
				android.R.layout.simple_list_item_1, wyszukane_rodzaje);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		
		rb_odleglosc = (RadioButton) dialog.findViewById(R.id.rb_odleglosc);
		rb_nazwa = (RadioButton) dialog.findViewById(R.id.rb_nazwa);		
		editText_nazwa = (EditText) dialog.findViewById(R.id.editText_nazwa);
		
		Button button_szukaj_tagi = (Button) dialog.findViewById(R.id.button_szukaj_tagi);
		button_szukaj_tagi.setOnClickListener(new View.OnClickListener() { 			
			public void onClick(View v) { 
				// Checkboxes must be saved before wyszukaj_rodzaje clears miejsca_lista_sortowana,
				// since pobierz_zaznaczone maps rows by index into that list.
				pobierz_zaznaczone();
				wyszukaj_rodzaje();
				// When nothing matches, the dialog stays open and the rows are rebuilt from the
				// reset list.
				if (c_Opcje.miejsca.miejsca_lista_sortowana.size() == 0) {
					Toast.makeText(getApplicationContext(), "Nie zostały znalezione żadne miejsca i wycieczki", Toast.LENGTH_SHORT).show();
					c_Opcje.miejsca.sortuj_po_odleglosci();
					wypelnij_liste_na_nowo();
					} else {
						
						// Sorts by distance when rb_odleglosc is checked, otherwise by name.
						if (rb_odleglosc.isChecked()) {
							wysortuj_liste(0);
						} else {
							wysortuj_liste(1);
						}
						
						wypelnij_liste_na_nowo();
						dialog.dismiss(); 
					}
				} 
			});
		
		
		Button button_szukaj_nazwa = (Button) dialog.findViewById(R.id.button_szukaj_nazwa);
		button_szukaj_nazwa.setOnClickListener(new View.OnClickListener() { 			
			public void onClick(View v) {
				// Same sequence as the kind search, with the filter taken from the name field.
				pobierz_zaznaczone();
				wyszukaj_nazwe();
				if (c_Opcje.miejsca.miejsca_lista_sortowana.size() == 0) {
					Toast.makeText(getApplicationContext(), "Nie zostały znalezione żadne miejsca i wycieczki", Toast.LENGTH_SHORT).show();
					c_Opcje.miejsca.sortuj_po_odleglosci();
					wypelnij_liste_na_nowo();
					} else {
						
						if (rb_odleglosc.isChecked()) {
							wysortuj_liste(0);
						} else {
							wysortuj_liste(1);
						}
						
						wypelnij_liste_na_nowo();
						dialog.dismiss();
					}
				} 
			});
		
		// The window's current attributes are copied, widened to full width and applied once the
		// dialog is shown.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		}
	
		/**
		 * Builds the spinner labels in a fixed layout: 0 "Wszystkie", 1 "Miejsce", 2 "Wycieczka",
		 * then rodzaje[1] onward from position 3, then each sub-kind from miejsca_lista not
		 * already present. wyszukaj_rodzaje decodes a position with this same layout.
		 */
		String[] wypelnij_rodzaje() {
			ArrayList<String> w_rodzaje = new ArrayList<String>();
			
			w_rodzaje.add("Wszystkie");
			w_rodzaje.add("Miejsce");
			w_rodzaje.add("Wycieczka");
			
			for (int i=1; i<c_Opcje.miejsca.rodzaje.length; ++i) {
				w_rodzaje.add(c_Opcje.miejsca.rodzaje[i]);
			}
			
			for (c_miejsca.c_miejsce miejsce: c_Opcje.miejsca.miejsca_lista) {
				for (String rodzaj: miejsce.podrodzaj) {
					
					boolean znaleziony = false;
					// The check also covers the fixed labels and kind names, so a sub-kind spelled
					// like one of them is not added again.
					for (String dodane: w_rodzaje) {
						if (rodzaj.equals(dodane)) { 
							znaleziony = true;
							break;
							}
						}
					
					if (znaleziony == false) {
						w_rodzaje.add(rodzaj);
						}  
					}
			
		} 
		
		String[] dane = new String[w_rodzaje.size()];
		int index = 0;		
		for (String pozycja: w_rodzaje) {
			dane[index] = pozycja; 	
			index++;
		}
		
		return dane;
	}
                          
		/**
		 * Spinner position and label kept by MyOnItemSelectedListener; the default 0 means all
		 * entries.
		 */
		int wybrany_numer = 0;
        String wybrany_rodzaj = "";
        public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        	
		int n = 0;

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					
		try {
			wybrany_rodzaj = parent.getItemAtPosition(pos).toString();
			wybrany_numer = pos;
                  } catch (Throwable t) { } 
		}

		/**
		 * With nothing selected, the search falls back to the first label, position 0.
		 */
		public void onNothingSelected(AdapterView parent) {
			wybrany_rodzaj = parent.getItemAtPosition(0).toString();
			wybrany_numer = 0;
		}
	}
	 
		/**
		 * Refills miejsca_lista_sortowana from miejsca_lista by spinner position p: 0 keeps all, 1
		 * keeps typ 0, 2 keeps typ 1, and 3 to rodzaje.length+1 keep typ 0 entries with rodzaj
		 * p-2. Example: with four kinds, positions 3, 4 and 5 select rodzaj 1, 2 and 3, and
		 * position 6 is the first sub-kind.
		 */
		void wyszukaj_rodzaje() {
			c_Opcje.miejsca.miejsca_lista_sortowana.clear();
			
			if (wybrany_numer == 0) { // wszystkie
				for (c_miejsca.c_miejsce miejsce: c_Opcje.miejsca.miejsca_lista) {
					c_Opcje.miejsca.miejsca_lista_sortowana.add(miejsce);
					}
				
				} else if (wybrany_numer <= 2) {
					for (c_miejsca.c_miejsce miejsce: c_Opcje.miejsca.miejsca_lista) {
						if (miejsce.typ == wybrany_numer-1) c_Opcje.miejsca.miejsca_lista_sortowana.add(miejsce);
						}
				
				} else if (wybrany_numer-1 < c_Opcje.miejsca.rodzaje.length+1) {
					for (c_miejsca.c_miejsce miejsce: c_Opcje.miejsca.miejsca_lista) {
						if (miejsce.rodzaj == wybrany_numer-2 && miejsce.typ == 0) c_Opcje.miejsca.miejsca_lista_sortowana.add(miejsce);
						}
					
					} else // podrodzaje
					{						
						// Past the kind positions the label is a sub-kind, matched by exact string
						// against each entry's podrodzaj whatever its typ.
						for (c_miejsca.c_miejsce miejsce: c_Opcje.miejsca.miejsca_lista) {
							
							boolean znaleziony = false;
							for (String rodzaj: miejsce.podrodzaj) {
								if (rodzaj.equals(wyszukane_rodzaje[wybrany_numer])) {
									znaleziony = true;
									break;
									 }
								}
							
							if (znaleziony == true) c_Opcje.miejsca.miejsca_lista_sortowana.add(miejsce); 
							 }
					}
		
		} 
		
		
		/**
		 * Case-insensitive substring match on the name; an empty field matches every entry.
		 */
		void wyszukaj_nazwe() {
			try {
			c_Opcje.miejsca.miejsca_lista_sortowana.clear();
			String tekst_szuk = editText_nazwa.getText().toString().toLowerCase();

			for (c_miejsca.c_miejsce miejsce: c_Opcje.miejsca.miejsca_lista) {
				if (miejsce.nazwa.toLowerCase().contains(tekst_szuk)) c_Opcje.miejsca.miejsca_lista_sortowana.add(miejsce);				
				}			
			} catch (Throwable t) { } 		
		}
		
		
		/**
		 * A new adapter replaces the old one over the rebuilt rows, so the list must be cleared
		 * first.
		 */
		void wypelnij_liste_na_nowo() {
			list.clear();
			adapter = new MyAdapter(this, getModel());
			listView.setAdapter(adapter);
		}
		
		
		/**
		 * Both comparators come from c_Opcje.miejsca; 0 selects distance and any other value
		 * selects name.
		 */
		void wysortuj_liste(int sort) {
			if (sort == 0) {
				Collections.sort(c_Opcje.miejsca.miejsca_lista_sortowana, c_Opcje.miejsca.comparator_odleglosc);
			} else {
				Collections.sort(c_Opcje.miejsca.miejsca_lista_sortowana, c_Opcje.miejsca.comparator_nazwy);			
				}
		}
		
		
/**
 * onPreExecute locks the orientation and shows a progress dialog, doInBackground calls
 * zaladujTrase for each displayed route off the UI thread, and onPostExecute dismisses the dialog
 * and exits through wyjdz_kamap. The lock keeps the activity and the progressDialog it holds from
 * being recreated by a rotation during the load.
 */
private class Watek_asynchroniczny extends AsyncTask<String, Void, String> {
	
	/**
	 * Each failure overwrites this, so only the last failed route is reported.
	 */
	String wynik;
	
	@Override
	protected void onPostExecute(String result) {				
				
			stopOrientation();
			progressDialog.dismiss();
			
			if (wynik != null) Toast.makeText(getApplicationContext(), wynik, 2000).show();
			
			wyjdz_kamap();
			}

	@Override
	protected void onPreExecute() {
		stopOrientation();
				
		progressDialog = ProgressDialog.show(c_act_miesca_lista_miejsc.this, "", "Wczytuję wycieczki. Proszę czekać...");
		}
	
		@Override
	protected String doInBackground(String... params) {
			// An exception skips only that route, and a message is shown afterwards.
			for (c_miejsca.c_miejsce miejsce: c_Opcje.miejsca.miejsca_lista_wyswietlane_szlaki) {				
				try {
				miejsce.zaladujTrase();
				} catch (Throwable t) { wynik = "Nie udało się wczytać wycieczki: " + miejsce.nazwa; }
				}			
			
			// The message travels in wynik, not in the return value, so onPostExecute ignores
			// result.
			return null;
		}
	
	@Override
	protected void onProgressUpdate(Void... values) { }

	}

}
