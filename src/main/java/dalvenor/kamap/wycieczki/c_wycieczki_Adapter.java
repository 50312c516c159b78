package dalvenor.kamap.wycieczki;

import android.app.Activity;

import java.util.List;

import dalvenor.kamap.miejsca.MyAdapter;

/** Wiersze: nazwa i pole wyboru, ktore samo zapisuje stan do modelu (setSelected). */
public class c_wycieczki_Adapter extends MyAdapter<c_wycieczki_Model> {

	public c_wycieczki_Adapter(Activity context, List<c_wycieczki_Model> list) {
		super(context, list);
	}
}
