/*
 * Adapts an array of menu items to RecyclerView rows whose layout comes from wiersz(), which a
 * subclass may override. Each created row gets one click listener. The listener reads the holder's
 * current adapter position at click time, so recycled views report the row they show now. Binding
 * fills the title and description, and sets an icon only when the inflated layout contains one.
 */
package dalvenor.kamap.spolecznosciowe;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalvenor.kamap_pro.R;

/**
 * The menus' list: a RecyclerView adapter of two-line rows (title, description). A click on a
 * row gives its position, which is its index in the items array, to the OnItemClickListener.
 */
public class SocialMenuAdapter extends RecyclerView.Adapter<SocialMenuAdapter.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View itemView, int position);
	}

	private SocialMenuItem[] items;
	private OnItemClickListener listener;

	public SocialMenuAdapter(SocialMenuItem[] items) {
		this.items = items;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** The row layout; SocialMenuImageAdapter gives the one with an icon. */
	int wiersz() {
		// This is the plain two-line layout; it has no social_menu_ikona view, so the holder's
		// ikona stays null.
		return R.layout.social_menu_item;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(wiersz(), parent, false);
		final ViewHolder holder = new ViewHolder(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				// A click is dropped when no listener is set, or when the holder has no adapter
				// position, for example while it is being removed.
				if (listener != null && position != RecyclerView.NO_POSITION) listener.onItemClick(v, position);
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.tytul.setText(items[position].title);
		holder.opis.setText(items[position].description);
		// A row has an icon only in the icon layout; there every item must be a
		// SocialMenuImageItem, or the cast throws ClassCastException.
		if (holder.ikona != null) holder.ikona.setImageResource(((SocialMenuImageItem) items[position]).icon);
	}

	@Override
	public int getItemCount() {
		return items.length;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tytul;
		TextView opis;
		ImageView ikona;

		ViewHolder(View view) {
			super(view);
			tytul = (TextView) view.findViewById(R.id.social_menu_tytul);
			opis = (TextView) view.findViewById(R.id.social_menu_opis);
			// findViewById returns null when the layout lacks this id, which is how
			// onBindViewHolder tells the two layouts apart.
			ikona = (ImageView) view.findViewById(R.id.social_menu_ikona);
		}
	}
}
