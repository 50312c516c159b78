/*
 * Shows a list of three 3D setting rows, each with a caption from tytul and a value text from
 * podtytul, and opens MyPreferenceList when any row is tapped. On creation it builds a c_Opcje
 * from the application context and starts c_act_odtwarzanie_widok on top when
 * c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() returns true. The GPS in c_Opcje.gpsOpcje is started
 * in onResume and stopped in onPause, so it runs only while this screen is in front. Back and Up
 * both end in onBackPressed, which clears c_Opcje.widok3Daktywny and returns result code 3333 with
 * "funkcja" set to "nic".
 */
package dalvenor.kamap.d3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class D3Opcje extends AppCompatActivity {
    String[] tytul = {"Widoczny fragment terenu",
    		          "Jakość textury terenu",
    		          "Wskaźnik aktualnej pozycji"}; 

    /**
     * Value texts of all rows back to back: 0 to 3 belong to the first row, 4 to 6 to the second,
     * 7 and 8 to the third; for example {2,5,8} shows "Standardowy", "Standardowa" and
     * "Chorągiewka".
     */
    String[] podtytul = {"Bardzo duży", 
    		             "Duży", 
    		             "Standardowy",
    		             "Mały",
    		             
    		             "Wysoka", 
    		             "Standardowa", 
    		             "Niska",
    		             
    		             "Stożek",
    		             "Chorągiewka"};
    //indeksy w 'podtytul' które są wyświetlane dla tytułów
    byte[] indexPodtytulu = {2,5,8};
    
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState); 
		
         setContentView(R.layout.menu3d);
         
         ActionBar actionBar = getSupportActionBar();
         // The Up arrow reports android.R.id.home, which onOptionsItemSelected turns into
         // onBackPressed.
         actionBar.setDisplayHomeAsUpEnabled(true);
         actionBar.setDisplayShowHomeEnabled(true);
         
         // The new object is not kept; it is created before the static c_Opcje members below are
         // read.
         new c_Opcje(getApplicationContext());
         if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()){
        	 Intent odtwarzanie = new Intent(getApplicationContext(),c_act_odtwarzanie_widok.class);
	            
	        	startActivity(odtwarzanie);
         }   
         
         ListView lista = (ListView) findViewById(R.id.menu_3d);
         
         // The adapter keeps these same arrays, so the row texts come from the fields above.
         WlasnyAdapter listviewAdapter = new WlasnyAdapter(this,tytul,podtytul,indexPodtytulu);
         lista.setAdapter(listviewAdapter);
         // Every row opens the same MyPreferenceList; indexElementu is used only in the toast
         // text.
         lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

 			@Override
 			public void onItemClick(AdapterView<?> linkaListy, View view, int indexElementu,long id) {
                    //uruchamianie 'Opcji' z listy
	                Intent opcjeActivity = new Intent(getApplicationContext(), MyPreferenceList.class);
	                startActivity(opcjeActivity);	
                
                Toast.makeText(c_Opcje.context, "Wybrano element" + indexElementu, Toast.LENGTH_SHORT).show();
 			}
         });  
    }
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.menu_c_act_wymiana, menu);
			return true;
	 }
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		  case android.R.id.home:
		        // Respond to the action bar's Up/Home button
		        onBackPressed();
		        return true;

			default:
				// If we got here, the user's action was not recognized.
				// Invoke the superclass to handle it.
				return super.onOptionsItemSelected(item);

	    }
   
	}
	@Override
    public void onBackPressed() {
		// Cleared before returning so other code reading this flag sees the 3D screen as closed.
		c_Opcje.widok3Daktywny=false;
        Intent intent=new Intent(); 
        intent.putExtra("funkcja", "nic"); 
        
    	// The caller tells this return apart by code 3333 and the "funkcja" extra.
    	setResult(3333, intent);
       	super.onBackPressed();
		finish();
   	
    }  
   @Override
   protected void onResume() {
       super.onResume();
       c_Opcje.gpsOpcje.startGPSTymczasowo(); 
   }
   
   @Override
   protected void onPause() { 
       super.onPause();    
       c_Opcje.gpsOpcje.stopGPSTymczasowo(); 
   } 	
}
