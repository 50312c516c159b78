/*
 * Splash screen that, on every resume, copies three bundled asset files into the app's private
 * file storage on a background AsyncTask, then opens c_act_kamap or shows an error toast and
 * closes. A file is copied only when its stored length differs from the expected byte count passed
 * in, so a complete earlier copy is skipped. The przerwij flag, set by onPause or any key press,
 * makes the copy loop return early and stops the launch in onPostExecute. TARGET_BASE_PATH,
 * przerwij and wynik_kopiowania are shared between the UI thread and the worker.
 */
package dalvenor.kamap_pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class c_act_intro extends Activity
{
	Context context;
	c_act_intro to;
	c_Opcje opcje; 
	
	protected boolean _active = true;
	protected long _splashTime = 200;
	String TARGET_BASE_PATH = "";
	/**
	 * Cleared in onResume, set in onPause and onKeyDown; read by the copy loop on the worker
	 * thread and by onPostExecute.
	 */
	boolean przerwij = false;
	/**
	 * Written by doInBackground and read in onPostExecute to choose between starting the map
	 * activity and showing the error.
	 */
	boolean wynik_kopiowania = true;
	Watek_asynchroniczny zadanie = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{ 
	    super.onCreate(savedInstanceState); 
		setContentView(R.layout.intro);
		context = getApplicationContext();
		to = this;
	} 
	
	@Override 	
	protected void onResume() // prace koncowe po uruchamianiu activity
	{ 
		super.onResume();		
		przerwij = false;
		// A new task is built on each resume because an AsyncTask instance can be executed only
		// once.
		Watek_asynchroniczny l_odczyt = new Watek_asynchroniczny();
		zadanie = l_odczyt;
		l_odczyt.execute("");
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();														// wywolywana po Home lub przejsciu do innej aplikacji
		przerwij = true;
		// cancel(false) does not interrupt the worker thread, so the copy loop stops through
		// przerwij instead; a cancelled task gets onCancelled rather than onPostExecute.
		if (zadanie != null) zadanie.cancel(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		przerwij = true;
		finish();
	    return super.onKeyDown(keyCode, event);
	}
	
	private void  stopOrientation() 
	{
        // w is the configuration orientation (1 means portrait) and v the display rotation from 0
        // to 3; together they pick the fixed orientation that matches the current screen.
        int w = getResources().getConfiguration().orientation;
        int v = getWindowManager().getDefaultDisplay().getOrientation();

                  if (w == 1) 
                  {           
                      // Normalna orientacja telefonu
                      if ((v != 0) && (v != 3)) 
                      {
                          this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                      } else
                      {
                          this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                      }
                  } else 
                  {
                            // landscape
                            if ((v == 1) || (v == 0))
                            {
                                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else
                            {
                                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            }
                  }
    }
	
	private boolean copyFileOrDir(String path, long wielkosc_pliku) 
	{
		boolean wynik = true;
	    try 
	    {
	      String p2;
	      if(path.endsWith(".mp3"))
	        {
	    	  // The stored name drops the suffix, e.g. "pl_mala.kmp.mp3" is saved as
	    	  // "pl_mala.kmp".
	    	  p2 = path.substring(0, path.length() - 4);
	        }else p2 = path;
	      
	      File f1 = context.getFileStreamPath( p2 );
	      // copyFile builds its target path from this field, so it must be set before copyFile
	      // runs.
	      TARGET_BASE_PATH = f1.getParent() + "/";

	      // A missing file reports length 0, so it never matches a nonzero expected size and is
	      // always copied.
	      long ww = f1.length();
	      if(ww != wielkosc_pliku)
	        {   	  
	          wynik = copyFile(path);
	          if(wynik)
	            {
	        	  // The size is checked again after copying, so a short or partial write makes the
	        	  // call return false.
	        	  ww = context.getFileStreamPath( p2 ).length();	
	        	  if(ww != wielkosc_pliku)
	        	    {
	        		  return false;
	        	    }
	            }
	        }
	      return wynik;
	    } catch (Throwable e) 
	    {
	    }
	    return false;
	}
	
	private boolean copyFile(String filename) 
	{
	  AssetManager assetManager = context.getAssets();
	  
	  InputStream in = null;
	  OutputStream out = null;
	  String newFileName = null;
	  try 
	  {
	    Log.i("tag", "copyFile() " + filename);
	    in = assetManager.open(filename);
	    if (filename.endsWith(".mp3")) // the target file is written without the .mp3 suffix
	      newFileName = TARGET_BASE_PATH + filename.substring(0, filename.length() - 4);
	    else  newFileName = TARGET_BASE_PATH + filename;
	    out = new FileOutputStream(newFileName);

	    byte[] buffer = new byte[1024];
	    int read;
	    while ((read = in.read(buffer)) != -1) 
	    {
	      out.write(buffer, 0, read);
	      // The flag is checked after each 1024-byte chunk; on an early return the finally block
	      // still closes both streams.
	      if(przerwij) return false;
	    }
	    in.close();
	    out.flush();
	    out.close();
	    return true;
	  } catch (Throwable e) 
	  {
	      return false;
	  } finally
	  {
	      try { if (in != null) in.close(); } catch (Throwable e) {}
	      try { if (out != null) out.close(); } catch (Throwable e) {}
	  }

	}
	
	private class Watek_asynchroniczny extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			try
			{
				// Each later file is copied only if the previous one succeeded and nothing
				// interrupted the task.
				wynik_kopiowania = copyFileOrDir("pl_mala.kmp.mp3", 3706264L);
				if(wynik_kopiowania && !przerwij)
					{		
						wynik_kopiowania = copyFileOrDir("pl_mala.klb", 3168L);
						if(wynik_kopiowania && !przerwij)
					    {
							wynik_kopiowania = copyFileOrDir("pl_mala.kmd", 579L);
							
							if(wynik_kopiowania && !przerwij)
							{
								// Runs only after all three files are in place.
								opcje = new c_Opcje(getApplicationContext());	
								c_Opcje.kasowanie_pierwsze_uruchomienie();
							}
					    }
					}
			}catch (Throwable e) {wynik_kopiowania = false; }
				
			return null;
		}
		
		@SuppressWarnings("unused")
		@Override
		protected void onProgressUpdate(Void... values) {}


		@Override
		protected void onPostExecute(String result)
		{
			try
				{
				   // Runs on the UI thread; when the task was interrupted, nothing is launched or
				   // shown.
				   stopOrientation();
				   if(!przerwij)
				       {
					        if(wynik_kopiowania)
					    	    {	    
							                     to.finish();
							                     startActivity(new Intent(getApplicationContext(), c_act_kamap.class));
					    	    }else
					    	    {
								        Toast.makeText(getApplicationContext(), getString(R.string.blad_inicjalizacji), 2000).show();
					    		        finish();			    	
					       	    }	     			    	
			    	   }
					}catch (Throwable e) 
					{
				    	 Toast.makeText(getApplicationContext(), getString(R.string.blad_inicjalizacji), 2000).show();
				    	 finish();
					}
		}

	    @Override
	    protected void onPreExecute() 
		{
	    	// The orientation is fixed before the copy starts, so a later rotation no longer
	    	// changes the screen while the task runs.
	    	stopOrientation();
	    }
	}
}
