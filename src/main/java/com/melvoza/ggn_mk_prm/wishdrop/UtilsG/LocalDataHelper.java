/*
 * Stores a generic list in a file using Java serialization. setListName picks the file name inside
 * getFilesDir and must be called before read or write. Each write replaces the whole file with the
 * given list. Read and write failures are only printed, so a failed read returns an empty list and
 * a failed write changes nothing the caller can see.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of Serializable items in a file of the app's files dir, named by setListName.
 */
public class LocalDataHelper<T> {

    private String listName;

    public LocalDataHelper<T> setListName(String listName) {
        this.listName = listName;
        return this;
    }

    /**
     * The stored list, or an empty one when nothing was written yet or it cannot be read.
     */
    @SuppressWarnings("unchecked")
    public List<T> read(Context context) {
        File file = new File(context.getFilesDir(), listName);
        if (file.exists()) {
            try (ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(file))) {
                // The cast is unchecked: element types are not verified, so a file written with
                // another T fails only when an element is used.
                return (List<T>) inputStream.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    public void write(Context context, ArrayList<T> list) {
        // Opening the stream truncates any earlier contents, and try-with-resources closes it even
        // when writeObject throws.
        try (ObjectOutputStream outputStream = new ObjectOutputStream(
                new FileOutputStream(new File(context.getFilesDir(), listName)))) {
            outputStream.writeObject(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
