/*
 * Stand-in for Google Play services' Plus Account api: not the real library.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {

    String getAccountName(GoogleApiClient client);

    void clearDefaultAccount(GoogleApiClient client);
}
