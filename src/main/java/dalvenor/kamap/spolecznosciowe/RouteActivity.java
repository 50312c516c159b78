/*
 * Lets the user pick a saved route, track or point file in GPX or KML format and returns its path
 * and kind to the calling activity. Two sets of radio buttons choose the kind and format; any
 * change rebuilds the spinner from the matching search in c_Opcje.gpsOpcje, which also records the
 * kind in chosenType. The spinner selection sets chosenFilePath, and the select button returns
 * both as the activity result.
 */
package dalvenor.kamap.spolecznosciowe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class RouteActivity extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,AdapterView.OnItemSelectedListener {

	private String [] filePaths;
	private Spinner spinner;
    private String chosenFilePath;
    private int chosenType;
	private ArrayAdapter<String> adapter;
	private RadioButton gpx;
	private RadioButton kml;
	private RadioButton rbtrasy;
	private RadioButton rbsciezki;
	private RadioButton rbpunkty;

    /**
     * Values returned as SelectedType, one for each kind of file listed.
     */
    public static final int ROADS = 0;
    public static final int TRACES = 1;
    public static final int POINTS = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
		kml = (RadioButton)findViewById(R.id.kml);
		gpx = (RadioButton)findViewById(R.id.gpx);
		rbtrasy = (RadioButton)findViewById(R.id.rbtrasy);
		rbsciezki = (RadioButton)findViewById(R.id.rbsciezki);
		rbpunkty = (RadioButton)findViewById(R.id.rbpunkty);
		// Default choices are set before the listeners are attached, so they don't trigger a
		// rebuild; populateSpinner is then called once directly.
		gpx.setChecked(true);
        kml.setOnCheckedChangeListener(this);
        gpx.setOnCheckedChangeListener(this);
        rbtrasy.setChecked(true);
		rbtrasy.setOnCheckedChangeListener(this);
		rbsciezki.setOnCheckedChangeListener(this);
		rbpunkty.setOnCheckedChangeListener(this);
		spinner = (Spinner)findViewById(R.id.routeSpinner);
		spinner.setOnItemSelectedListener(this);
		populateSpinner();
		findViewById(R.id.selectButton).setOnClickListener(this);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            case android.R.id.home:
                onHomeClicked();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Finishes without calling setResult, so the caller gets RESULT_CANCELED.
     */
    private void onHomeClicked() {
        finish();
    }

    @Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.selectButton:
			onSelectClicked();
			break;
		}
	}

	/**
	 * Returns chosenFilePath, which stays null until the spinner reports a selection, along with
	 * the kind recorded when the list was last built.
	 */
	public void onSelectClicked(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SelectedRoute",chosenFilePath);
        returnIntent.putExtra("SelectedType",chosenType);
        setResult(RESULT_OK,returnIntent);
        finish();
    }
	
	private void populateSpinner(){
		filePaths = getFilePaths();
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,getFileNames(filePaths));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        populateSpinner();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions match filePaths because the adapter's names are derived from that same array
        // in the same order.
        chosenFilePath = filePaths[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {	
	}
	
	/**
	 * Returns null, leaving chosenType as it was, when none of the three kind buttons is checked.
	 */
	private String[] getFilePaths() {
		String[] filePaths = null;
		if(rbtrasy.isChecked()){
            chosenType = ROADS;
			c_sciezka sc = c_Opcje.gpsOpcje.trasa;
			if(gpx.isChecked()) {
				filePaths = sc.wyszukaj_sciezki("gpx");
			}
			else {
				filePaths = sc.wyszukaj_sciezki("kml");
			}	
		}
		else if(rbsciezki.isChecked()){
            chosenType = TRACES;
			c_sciezka sc = c_Opcje.gpsOpcje.sciezka;
			if(gpx.isChecked()) {
				filePaths = sc.wyszukaj_sciezki("gpx");
			}
			else {
				filePaths = sc.wyszukaj_sciezki("kml");
			}
		}
		else if(rbpunkty.isChecked()){
            chosenType = POINTS;
			c_punkty pt = c_Opcje.gpsOpcje.punkty;
			if(gpx.isChecked()) {
				filePaths = pt.wyszukaj_punkty("gpx");
			}
			else {
				filePaths = pt.wyszukaj_punkty("kml");
			}
		}
		return filePaths;
	}
	
	/**
	 * Keeps the text between the last '/' and the last '.', e.g. "/maps/trasy/lake.gpx" gives
	 * "lake"; a path without '/' starts at index 0.
	 */
	private String[] getFileNames(String[] filePaths){
		String[] fileNames = new String[filePaths.length];
		for(int i = 0; i < filePaths.length; i++){
			String filePath = filePaths[i];
			int start = filePath.lastIndexOf("/") + 1;
			int stop = filePath.lastIndexOf(".");
			fileNames[i] = filePath.substring(start, stop);
		}
		return fileNames;
	}
}
