package dalvenor.kamap.rejestracja;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

/**
 * Registration of the selected map (request 133 of c_act_kamap): shows the map's name and the
 * device keys (pobierz_klucz_uzadzenia_oficjalny 0..2) and writes the activation key typed in as
 * the klucz_aktywacyjny line of the map's .kmd; c_act_kamap then checks the map again.
 */
public class c_rejestracjaMap extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rejestracja_mapy);
		new c_Opcje(getApplicationContext());

		c_szyfruj szyfruj = new c_szyfruj(getApplicationContext());
		String klucze = c_Opcje.wybranaMapa.nazwa;
		for (int typ = 0; typ < 3; typ++) {
			klucze = klucze + "\n" + szyfruj.KR_szyfr.pobierz_klucz_uzadzenia_oficjalny(typ);
		}
		((TextView) findViewById(R.id.rejestracja_mapy_klucze)).setText(klucze);

		final EditText klucz = (EditText) findViewById(R.id.rejestracja_mapy_klucz);
		Button zapisz = (Button) findViewById(R.id.rejestracja_mapy_zapisz);
		zapisz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zapisz_klucz(c_Opcje.wybranaMapa.sciezka + c_Opcje.wybranaMapa.plik_opisu, klucz.getText().toString().trim());
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Replaces the first line holding klucz_aktywacyjny, or appends one. ISO-8859-1 keeps the
	 * other lines' bytes as they were.
	 */
	void zapisz_klucz(String plik_opisu, String klucz) {
		String linia_klucza = "<klucz_aktywacyjny>" + klucz + "</klucz_aktywacyjny>";
		try {
			List<String> linie = new ArrayList<String>();
			boolean jest = false;
			BufferedReader czytaj = new BufferedReader(new InputStreamReader(new FileInputStream(plik_opisu), "ISO-8859-1"));
			String linia;
			while ((linia = czytaj.readLine()) != null) {
				if (!jest && linia.contains("klucz_aktywacyjny")) {
					linia = linia_klucza;
					jest = true;
				}
				linie.add(linia);
			}
			czytaj.close();
			if (!jest) linie.add(linia_klucza);
			Writer pisz = new OutputStreamWriter(new FileOutputStream(plik_opisu), "ISO-8859-1");
			for (String l : linie) pisz.write(l + "\n");
			pisz.close();
		} catch (Throwable e) {
		}
	}
}
