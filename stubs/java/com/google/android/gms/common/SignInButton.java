// Stand-in for Google Play services (com.google.android.gms.common.SignInButton), which no
// registry serves: a plain Button, so a layout can hold it.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
	public SignInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
