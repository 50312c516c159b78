/*
 * Builds and shows modal dialogs from the single layout dialog_2b, using the KZAlertDialogTheme
 * style, a colour background and no window title. Each static method creates a fresh Dialog on the
 * caller's Context, fills the message and, where given, the title, wires the left button to
 * dismiss, and hides unwanted views after show(). The methods share no state.
 * dialogInformacyjnyTytulNiePokazuj also reads the "MyPrefsFile4" preferences under a
 * caller-chosen key and shows nothing once that key holds "checked". Its right button writes that
 * value, so a later call with the same key returns false.
 */
package dalvenor.kamap.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalvenor.kamap_pro.R;

public final class c_dialog {

	public static void dialogInformacyjnyTytul(final Context context, final String tytul, final String opis) {
		final Dialog dialog = new Dialog(context, R.style.KZAlertDialogTheme);
		// The window feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		dialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_dialog_becgroud)));
		dialog.setContentView(R.layout.dialog_2b);

		// A cancelable dialog also closes on the back key, not only through the left button.
		dialog.setCancelable(true);  
 
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
		TextView TextView_temat = (TextView) dialog.findViewById(R.id.TextView_temat);
		TextView_temat.setText(tytul);
	 
		TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
		TextView_wiadomosc.setText(opis);
		
		ImageView img = (ImageView)dialog.findViewById(R.id.ImageView_icon );
		
		Button button_left = (Button) dialog.findViewById(R.id.button_left);
		// The left button is the only visible control that closes the dialog, apart from
		// cancelling it.
		button_left.setText(R.string.dalej);
		button_left.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();	
			}
		});
		
		Button button_right = (Button) dialog.findViewById(R.id.button_right);
		button_right.setText(R.string.d3_act_nie_pokazuj);
		button_right.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
			}	
		});
		  
		dialog.show();
		// These visibility changes come after show(), so only the title, the message and the left
		// button remain on screen.
		button_right.setVisibility(View.GONE);
		img.setVisibility(View.GONE);
	}
	
	public static void dialogInformacyjnyBezTytulu(final Context context, final String opis) {
		final Dialog dialog = new Dialog(context, R.style.KZAlertDialogTheme);
		dialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_dialog_becgroud)));
		dialog.setContentView(R.layout.dialog_2b);

		dialog.setCancelable(true);  

		LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
		TextView TextView_temat = (TextView) dialog.findViewById(R.id.TextView_temat);
	 
		TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
		TextView_wiadomosc.setText(opis);
		
		ImageView img = (ImageView)dialog.findViewById(R.id.ImageView_icon );
		
		Button button_left = (Button) dialog.findViewById(R.id.button_left);
		button_left.setText(R.string.dalej);
		button_left.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();	
			}
		});
		
		Button button_right = (Button) dialog.findViewById(R.id.button_right);
		button_right.setText(R.string.d3_act_nie_pokazuj);
		button_right.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
			}	
		});
		 
		dialog.show();
		button_right.setVisibility(View.GONE);
		img.setVisibility(View.GONE);
		// The title row container is hidden as well, leaving only the message and the left button.
		LinearLayout_temat.setVisibility(View.GONE);
	}
	
	/**
	 * Returns true only when the dialog was actually shown. It returns false when the stored value
	 * is "checked" or when setup throws before wynik is set. Example: the first call with key "k"
	 * shows the dialog and returns true; once the right button is tapped, the next call with "k"
	 * returns false.
	 */
	public static Boolean dialogInformacyjnyTytulNiePokazuj(final Context cont, final String tytul, final String opis, final String nazawaCiaguPreferencji) {
		Boolean wynik = false;
		final String str_nazawaCiaguPreferencji = nazawaCiaguPreferencji;
		final Context context = cont;
		try {
			// Mode 0 is Context.MODE_PRIVATE.
			SharedPreferences settings4 = context.getSharedPreferences("MyPrefsFile4", 0);
			// A missing key yields "NOT checked", so any stored value other than exactly "checked"
			// lets the dialog appear.
			String dane = settings4.getString(str_nazawaCiaguPreferencji, "NOT checked");
			if (!dane.equals("checked")) {
				final Dialog dialog = new Dialog(context, R.style.KZAlertDialogTheme);
				dialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_dialog_becgroud)));
				dialog.setContentView(R.layout.dialog_2b);

				dialog.setCancelable(true);

				LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
				TextView TextView_temat = (TextView) dialog.findViewById(R.id.TextView_temat);
				TextView_temat.setText(tytul);
			 
				TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
				TextView_wiadomosc.setText(opis);
				
				ImageView img = (ImageView)dialog.findViewById(R.id.ImageView_icon );
				
				Button button_left = (Button) dialog.findViewById(R.id.button_left);
				button_left.setText(R.string.dalej);
				button_left.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						dialog.dismiss();	
					}
				});
				
				Button button_right = (Button) dialog.findViewById(R.id.button_right);
				button_right.setText(R.string.d3_act_nie_pokazuj);
				button_right.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						// The value is saved under the same key that the check above reads, and
						// commit() writes synchronously before the dialog closes.
						SharedPreferences settings = context.getSharedPreferences("MyPrefsFile4", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(str_nazawaCiaguPreferencji, "checked");
						editor.commit();		
						dialog.dismiss();
					}	
				});
				
				dialog.show();
				// Only the icon is hidden here; the right button stays visible because it carries
				// the opt-out.
				img.setVisibility(View.GONE);
				wynik = true;
			}
		}	catch (Throwable e) {
		}
		return wynik;
	}
}
