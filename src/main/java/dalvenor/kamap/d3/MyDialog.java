/*
 * Wraps an AlertDialog with a title and info icon that Back cannot dismiss; Show and Hide post to
 * the UI thread, so they may be called from other threads, and ctx must be an Activity because
 * both cast it.
 */
package dalvenor.kamap.d3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class MyDialog{
   
   Context ctx;
   AlertDialog alertDialog;
   
   public MyDialog(Context ctx,String title) {
		this.ctx = ctx;
       alertDialog = new AlertDialog.Builder(ctx).create();
       alertDialog.setTitle(title);
       alertDialog.setIcon(android.R.drawable.ic_dialog_info);
       alertDialog.setCancelable(false);
   } 

   public void Show() {
	   	((Activity) ctx).runOnUiThread(new Runnable() {
	   		@Override
	   		public void run(){
	   			alertDialog.show();	
	   		}
	   	});

   }
   public void Hide() {
	   	((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run(){
				alertDialog.cancel();	
			}
		});

   }
}
