// Stand-in for Firebase Storage's FirebaseStorage: a bucket kept in a folder on this machine.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** The bucket's folder: the akua.storage system property, else java.io.tmpdir/akua-storage. */
    static File rootFolder() {
        return new File(System.getProperty("akua.storage",
                System.getProperty("java.io.tmpdir") + File.separator + "akua-storage"));
    }
}
