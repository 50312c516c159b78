/*
 * Builds a two-row social menu in a RecyclerView, with this activity as the click listener that
 * maps row positions to the Facebook and Google+ screens. During creation it may first start the
 * playback view on top, when c_Opcje asks for it. Half a second after creation it shows a hint,
 * guarded by a static flag in c_Opcje. GPS is started in onResume and stopped in onPause, so it
 * runs only while this screen is in the foreground.
 */
package dalvenor.kamap.spolecznosciowe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import dalvenor.kamap.dialog.c_dialog;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

/**
 * Social submenu of the main menu: position 0 opens FacebookActivity, 1 GooglePlusActivity. It is
 * started without a result, so it returns none.
 */
public class SocialActivity extends AppCompatActivity implements SocialMenuAdapter.OnItemClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_activity);

		// Kept in a field so the delayed Runnable below can pass this activity to the dialog;
		// inside the anonymous class, this is the Runnable.
		activity=this;

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		// c_Opcje is constructed with the application context before its static members are used
		// below and in onResume.
		new c_Opcje(getApplicationContext());

		// The playback view is started on top, and the menu below is still built, so it is there
		// when the user comes back.
		if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())
		{
			Intent odtwarzanie_widok=new Intent(getApplicationContext(),c_act_odtwarzanie_widok.class);
			startActivity(odtwarzanie_widok);
		}

		// Array order sets the positions used in onItemClick.
		SocialMenuItem[] menuItems = new SocialMenuItem[] {
				new SocialMenuItem(getString(R.string.spolecznosciowe_facebook),getString(R.string.spolecznosciowe_facebook_opis)),
				new SocialMenuItem(getString(R.string.spolecznosciowe_google_plus),getString(R.string.spolecznosciowe_google_plus_opis)),
				};
		SocialMenuAdapter adapter = new SocialMenuAdapter(menuItems);
		adapter.setOnItemClickListener(this);
		RecyclerView socialImageMenu = (RecyclerView) findViewById(R.id.socialImageMenu);
		socialImageMenu.setHasFixedSize(true);
		socialImageMenu.setAdapter(adapter);
		// The divider and the LinearLayoutManager set together give one full-width row per item,
		// stacked vertically.
		socialImageMenu.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
		socialImageMenu.setLayoutManager(new LinearLayoutManager(this));

		// Shows the hint once per entry from the main menu, which sets the flag each time; the
		// last argument names the same flag as the preference key of "do not show again".
		Runnable rrr = new Runnable()
		{
			@Override
			public void run()
			{
				// The flag is cleared before the dialog is shown, so a later creation of this
				// activity posts the Runnable again but shows nothing until the flag is set anew.
				if(c_Opcje.pokazInfoMenuSpolecznosciowe==true)
				{
					c_Opcje.pokazInfoMenuSpolecznosciowe=false;
					c_dialog.dialogInformacyjnyTytulNiePokazuj(
							activity,
							getString(R.string.podpowiedz_tytul),
							getString(R.string.podpowiedz_InfoMenuSpolecznosciowe),
							"pokazInfoMenuSpolecznosciowe");
				}
			}
		};
		// The Handler is created on the main thread during onCreate, so the Runnable runs on that
		// thread 500 ms later.
		new Handler().postDelayed(rrr,500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_c_act_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up arrow enabled in onCreate only finishes this activity, returning to whatever
		// screen lies below it.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(View itemView, int position)
	{
		// Positions other than 0 and 1 do nothing.
		switch(position)
		{
			case 0:
				startActivity(new Intent(getApplicationContext(), FacebookActivity.class));
				break;
			case 1:
				startActivity(new Intent(getApplicationContext(), GooglePlusActivity.class));
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// This call is paired with stopGPSTymczasowo in onPause, so each visit to the screen
		// starts and stops the temporary GPS once.
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	SocialActivity activity;
}
