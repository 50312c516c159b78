package dalvenor.kamap_pro.rejestraca;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStreamWriter;
import java.io.Writer;

import dalvenor.kamap_pro.R;

/**
 * Registration of the application (request 22222 of the exit dialog): shows the device keys
 * (pobierz_klucz_uzadzenia_oficjalny 0..2) and writes the activation key typed in as the
 * klucz_aktywacyjny line of aplikacja.kma in the app's files folder, the first folder that
 * c_szyfruj's readers (szukaj_katalog_kamap) search.
 */
public class c_rejestracja_aplikacji extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rejestracja_aplikacji);

		c_szyfruj szyfruj = new c_szyfruj(getApplicationContext());
		String klucze = "";
		for (int typ = 0; typ < 3; typ++) {
			klucze = klucze + szyfruj.KR_szyfr.pobierz_klucz_uzadzenia_oficjalny(typ) + "\n";
		}
		((TextView) findViewById(R.id.rejestracja_aplikacji_klucze)).setText(klucze.trim());

		final EditText klucz = (EditText) findViewById(R.id.rejestracja_aplikacji_klucz);
		Button zapisz = (Button) findViewById(R.id.rejestracja_aplikacji_zapisz);
		zapisz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Writer pisz = new OutputStreamWriter(openFileOutput("aplikacja.kma", MODE_PRIVATE), "ISO-8859-1");
					pisz.write("<klucz_aktywacyjny>" + klucz.getText().toString().trim() + "</klucz_aktywacyjny>\n");
					pisz.close();
				} catch (Throwable e) {
				}
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
