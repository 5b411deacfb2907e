/*
 * Stand-in for Google Play services' Plus People api: not the real library.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public interface People {

    Person getCurrentPerson(GoogleApiClient client);

    interface LoadPeopleResult {
        Status getStatus();

        PersonBuffer getPersonBuffer();
    }
}
