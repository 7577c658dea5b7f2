/*
 * Holds a list of departments and an expanded flag. deepCopy copies an object by writing it
 * through Java serialization and reading it back. DivListInfoItem is also Serializable, so a whole
 * group can be copied this way.
 */
package com.dradetor.mobile.library.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of departments and whether it is shown expanded.
 */
public class DivSystemInfoItem implements Serializable {
    /**
     * Starts as an empty list, not null, though the setter can replace it with anything, null
     * included.
     */
    private ArrayList<DivListInfoItem> divListInfoItems = new ArrayList<>();
    /**
     * False, so the group shows collapsed until setExpand(true) runs.
     */
    private boolean expand;

    public ArrayList<DivListInfoItem> getDivListInfoItems() {
        return divListInfoItems;
    }

    public void setDivListInfoItems(ArrayList<DivListInfoItem> divListInfoItems) {
        this.divListInfoItems = divListInfoItems;
    }

    public boolean getExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * An independent copy of a Serializable object and everything it holds; null when it cannot
     * be copied.
     */
    public static Object deepCopy(Object object) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // Writes the whole object graph into memory; any member that is not Serializable
            // throws here, and the result is null.
            objectOutputStream.writeObject(object);
            objectOutputStream.close();
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
            // Builds new objects, so changing the copy's expand or its list leaves the original as
            // it was; the caller must cast the result.
            return objectInputStream.readObject();
        } catch (Exception e) {
            // Callers must check for null before using the copy.
            return null;
        }
    }
}
