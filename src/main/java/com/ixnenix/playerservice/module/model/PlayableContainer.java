/*
 * Base for playable items that carries only an id and serializes it by hand.
 */
package com.ixnenix.playerservice.module.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PlayableContainer implements Serializable {


    private String mId;

    public PlayableContainer(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }


    /**
     * Writes only mId; readObject must read back in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeObject(mId);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        mId = (String)in.readObject();
    }
}
