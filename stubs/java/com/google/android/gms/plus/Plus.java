// Stand-in for Google Play services Plus (com.google.android.gms.plus.Plus), which no registry
// serves. The signed-in person is a fixed stand-in account whose picture URL (ending "sz=50", as
// the real service gives it) points at the local stand-in server.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api<Object> API = new Api<Object>();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
	public static final Account AccountApi = new Account();
	public static final People PeopleApi = new People();

	private Plus() {
	}

	public static final class Account {
		public void clearDefaultAccount(GoogleApiClient client) {
			GoogleApiClient.signInGranted = false;
		}
	}

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			if (!client.isConnected()) return null;
			return new Person("Test User", "http://localhost/plus/photo.jpg?sz=50");
		}
	}
}
