// Stand-in for Google Play services Plus (com.google.android.gms.plus.PlusShare), which no
// registry serves. Builder builds a plain Android share Intent: ACTION_SEND with the type, text
// and the stream added (ACTION_SEND_MULTIPLE when several streams are added), for any app that
// takes shares.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public final class PlusShare {
	private PlusShare() {
	}

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);
		private final ArrayList<Uri> streams = new ArrayList<Uri>();

		public Builder(Activity launchingActivity) {
		}

		public Builder addStream(Uri streamUri) {
			streams.add(streamUri);
			return this;
		}

		public Builder setType(String mimeType) {
			intent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Intent getIntent() {
			if (streams.size() > 1) {
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
			} else if (streams.size() == 1) {
				intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
			}
			return intent;
		}
	}
}
