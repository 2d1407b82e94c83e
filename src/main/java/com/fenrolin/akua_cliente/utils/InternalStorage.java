package com.fenrolin.akua_cliente.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class InternalStorage {

    public static void save(Context context, String fileName, Object object) {
        // Si el object es null, se borra el archivo y se termina el método
        if (object == null) {
            context.deleteFile(fileName);
            return;
        }

        // Serialización del objeto
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            oos.writeObject(object);
            oos.flush();
        } catch (FileNotFoundException | InvalidClassException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Object read(Context context, String fileName) {
        // Si el archivo no existe o se genera una excepción devolverá null
        ObjectInputStream input = null;
        FileInputStream file = null;
        Object data = null;

        try {
            file = context.openFileInput(fileName);
            input = new ObjectInputStream(file);
            data = input.readObject();
        } catch (FileNotFoundException | InvalidClassException e) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the file also covers an object stream that failed to open over it.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
}
