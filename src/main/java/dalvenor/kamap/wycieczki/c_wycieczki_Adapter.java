package dalvenor.kamap.wycieczki;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import dalvenor.kamap_pro.R;

/** Wiersze: nazwa i pole wyboru, ktore samo zapisuje stan do modelu (setSelected). */
public class c_wycieczki_Adapter extends ArrayAdapter<c_wycieczki_Model> {
	private final Activity context;

	public c_wycieczki_Adapter(Activity context, List<c_wycieczki_Model> list) {
		super(context, R.layout.wycieczki_wiersz, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.wycieczki_wiersz, parent, false);
			CheckBox check = (CheckBox) view.findViewById(R.id.wycieczki_wiersz_check);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					((c_wycieczki_Model) button.getTag()).setSelected(isChecked);
				}
			});
		}
		c_wycieczki_Model model = getItem(position);
		CheckBox check = (CheckBox) view.findViewById(R.id.wycieczki_wiersz_check);
		check.setTag(model);
		check.setChecked(model.isSelected());
		((TextView) view.findViewById(R.id.wycieczki_wiersz_nazwa)).setText(model.getName());
		return view;
	}
}
