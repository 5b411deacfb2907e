/*
 * Stand-in for Google Play services' Google+ entry point: not the real library. Connecting a
 * client with Plus.API picks the device's only account (GoogleAuthUtil.STAND_IN_ACCOUNT) as the
 * default account; clearDefaultAccount forgets it until the next connection picks it again.
 */
package com.google.android.gms.plus;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    private static volatile String mDefaultAccount;

    public static final Api<Void> API = new Api<>("Plus.API", new Api.Connector() {
        @Override
        public ConnectionResult connect(GoogleApiClient client) {
            mDefaultAccount = GoogleAuthUtil.STAND_IN_ACCOUNT;
            return null;
        }
    });

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            return mDefaultAccount;
        }

        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
            mDefaultAccount = null;
        }
    };

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            String account = mDefaultAccount;
            if (account == null) {
                return null;
            }
            String name = account.substring(0, account.indexOf('@'));
            return new Person(name, "http://localhost/" + name + ".png");
        }
    };

    private Plus() {
    }
}
