package dalvenor.kamap.d3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by D3Activity for ACTION_SCREEN_ON / ACTION_SCREEN_OFF. Nothing reads the screen
 * state from here (D3Activity asks PowerManager.isScreenOn itself), so it does nothing.
 */
public class ScreenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
