package dalvenor.kamap.miejsca;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import dalvenor.kamap_pro.R;

/**
 * Rows of the places list (layout miejsca_wiersz): heading, multi-line details and the checkbox
 * R.id.check, shown only for a visible Model; its toggling is written to the row's Model, which
 * pobierz_zaznaczone reads. The checkbox is not focusable, so a click on the row still reaches
 * the list's OnItemClickListener. The cache lists of geocaching use it with their Model too.
 */
public class MyAdapter<T extends Model> extends ArrayAdapter<T> {

	private final List<T> list;
	private final Activity context;

	public MyAdapter(Activity context, List<T> list) {
		super(context, R.layout.miejsca_wiersz, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.miejsca_wiersz, parent, false);
			CheckBox check = (CheckBox) view.findViewById(R.id.check);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The tag is the Model of the row this view shows now (views are reused).
					((Model) buttonView.getTag()).setSelected(isChecked);
				}
			});
		}
		Model model = list.get(position);
		CheckBox check = (CheckBox) view.findViewById(R.id.check);
		// Tag first, so the listener fired by setChecked writes to this row's own Model.
		check.setTag(model);
		check.setChecked(model.isSelected());
		check.setVisibility(model.isWidoczny() ? View.VISIBLE : View.INVISIBLE);
		((TextView) view.findViewById(R.id.miejsca_wiersz_nazwa)).setText(model.getName());
		((TextView) view.findViewById(R.id.miejsca_wiersz_opis)).setText(model.getDetail());
		return view;
	}
}
