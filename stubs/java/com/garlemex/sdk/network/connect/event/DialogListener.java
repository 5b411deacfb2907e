/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * receives the result of the stand-in sign-in started by DeezerConnect.authorize.
 */
package com.garlemex.sdk.network.connect.event;

import android.os.Bundle;

public interface DialogListener {

    void onComplete(Bundle values);

    void onException(Exception exception);

    void onCancel();
}
