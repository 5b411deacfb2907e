/*
 * Stand-in for Google Play services' Plus PersonBuffer: not the real library; a list of people.
 */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {

    private final List<Person> mPersons;

    public PersonBuffer(List<Person> persons) {
        mPersons = new ArrayList<>(persons);
    }

    public int getCount() {
        return mPersons.size();
    }

    public Person get(int position) {
        return mPersons.get(position);
    }

    public void close() {
        mPersons.clear();
    }
}
