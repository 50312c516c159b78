package dalvenor.kamap.d3;

import android.os.Bundle;
import android.widget.Toast;

import dalvenor.kamap_pro.R;

/**
 * Opened by EngineRenderer.RendererErrorGoOut when the 3D view must give up (not enough
 * memory): shows d3_act_brak_pamieci and closes like ActivityClose.
 */
public class Break extends ActivityClose {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(getApplicationContext(), R.string.d3_act_brak_pamieci, Toast.LENGTH_LONG).show();
	}
}
