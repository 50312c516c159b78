/*
 * Preference screen for 3D settings loaded from R.xml.preferences, whose five list preferences
 * mirror static String fields of D3Activity. onCreate reloads those fields with
 * D3Activity.wczytajUstawienia3D, selects the list entry matching each field and shows its entry
 * text as the summary. Each later change updates the summary and copies the new value back into
 * D3Activity. onStop saves the fields with D3Activity.zapiszUstawienia3D and onDestroy removes the
 * change listener.
 */
package dalvenor.kamap.d3;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import dalvenor.kamap_pro.R;

public class MyPreferenceList extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	
    /**
     * Keys to fields: 0 fragmter to vDistanceValue, 1 meshdens to meshDensity, 2 wskpoz to
     * posMarkerValue, 3 intenscien to ambientLightValue, 4 podbicie to podbicie.
     */
    private ListPreference mListPreference0;
    private ListPreference mListPreference1;
    private ListPreference mListPreference2;
    private ListPreference mListPreference3;
    private ListPreference mListPreference4;
    
    SharedPreferences prefs;
    
    	
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);

    	  	//inicjalizacja
		  	D3Activity.wczytajUstawienia3D();
    	  	
    	    addPreferencesFromResource(R.xml.preferences);
    	    
    	    mListPreference0 = (ListPreference)getPreferenceScreen().findPreference("fragmter");
            mListPreference1 = (ListPreference)getPreferenceScreen().findPreference("meshdens");
            mListPreference2 = (ListPreference)getPreferenceScreen().findPreference("wskpoz");
            mListPreference3 = (ListPreference)getPreferenceScreen().findPreference("intenscien");
            mListPreference4 = (ListPreference)getPreferenceScreen().findPreference("podbicie");
            
            
            // findIndexOfValue maps each stored value string back to its position among the list's
            // entry values.
            mListPreference0.setValueIndex(mListPreference0.findIndexOfValue(D3Activity.vDistanceValue));
            mListPreference1.setValueIndex(mListPreference1.findIndexOfValue(D3Activity.meshDensity));
            mListPreference2.setValueIndex(mListPreference2.findIndexOfValue(D3Activity.posMarkerValue));
            mListPreference3.setValueIndex(mListPreference3.findIndexOfValue(D3Activity.ambientLightValue));
            mListPreference4.setValueIndex(mListPreference4.findIndexOfValue(D3Activity.podbicie));
            
            
            // getEntry gives the display text of the selected value, so the summary shows the
            // label rather than the raw value.
            mListPreference0.setSummary(mListPreference0.getEntry());
            mListPreference1.setSummary(mListPreference1.getEntry());
            mListPreference2.setSummary(mListPreference2.getEntry());
            mListPreference3.setSummary(mListPreference3.getEntry());
            mListPreference4.setSummary(mListPreference4.getEntry());
            
            //nasłuch zmian w wybranych opcjach
    	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	    
    	    // Registered only after the setValueIndex calls above, so their writes do not trigger
    	    // onSharedPreferenceChanged.
    	    prefs.registerOnSharedPreferenceChangeListener(this);
    	    
    	}

    	@Override
    	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	  	  // Each key is checked on its own; keys not listed here change nothing.
    	  	  if(key.equals("fragmter")){
        	        mListPreference0.setSummary(mListPreference0.getEntry().toString());
        	        // The value reaches D3Activity at once, before onStop saves it.
        	        D3Activity.vDistanceValue = mListPreference0.getValue();
    		  }
    		  if(key.equals("meshdens")){
    			  	mListPreference1.setSummary(mListPreference1.getEntry().toString());    
    			  	D3Activity.meshDensity = mListPreference1.getValue();
    		  }	
    		  if(key.equals("wskpoz")){
    			  	mListPreference2.setSummary(mListPreference2.getEntry().toString());
    			  	D3Activity.posMarkerValue = mListPreference2.getValue();
    		  }
    		  if(key.equals("intenscien")){
    			  	mListPreference3.setSummary(mListPreference3.getEntry().toString());
    			  	D3Activity.ambientLightValue= mListPreference3.getValue();
    		  }
    		  if(key.equals("podbicie")){
    			  	mListPreference4.setSummary(mListPreference4.getEntry().toString());
    			  	D3Activity.podbicie= mListPreference4.getValue();
    		  } 		  
    	}
    	@Override
    	public void onStop() {
    		// Saving on every stop keeps the stored settings current even if the activity is never
    		// destroyed.
    		super.onStop();
    		//koniec
    		D3Activity.zapiszUstawienia3D();
    	}
    	@Override
    	protected void onDestroy() {
    		// Pairs with the registration in onCreate so no callbacks reach this activity after it
    		// is destroyed.
    		prefs.unregisterOnSharedPreferenceChangeListener(this);
    		super.onDestroy();
    	}
}
