package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import java.util.HashSet;
import java.util.Set;

/** The test's part of the Facebook SDK's login screen (com.facebook.FacebookActivity), which cannot run here. */
public class EkranLogowania {
    /** The result the login screen hands back for the request in its intent: a token granting what it asks, with public_profile. */
    public static Intent odpowiedz(Intent zadanie, String token, String uzytkownik) {
        LoginClient.Request r = zadanie.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        Set<String> uprawnienia = new HashSet<>(r.getPermissions());
        uprawnienia.add("public_profile");
        AccessToken t = new AccessToken(token, FacebookSdk.getApplicationId(), uzytkownik, uprawnienia, null,
                AccessTokenSource.WEB_VIEW, null, null, null);
        Bundle b = new Bundle();
        b.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(r, t));
        return new Intent().putExtras(b);
    }
}
