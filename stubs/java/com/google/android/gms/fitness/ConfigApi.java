/*
 * Stand-in for Google Play services' Fitness ConfigApi: not the real library; disabling Fit
 * revokes the consent kept by StandInFitStore, so the next connection asks for it again.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class ConfigApi {

    ConfigApi() {
    }

    public PendingResult<Status> disableFit(GoogleApiClient client) {
        StandInFitStore.revokeConsent(client.getContext());
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
