// Stand-in for Firebase Storage (not served by any registry here): a bucket's objects are the
// files under the folder named by the system property firebase.storage.dir.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** Takes gs://bucket/path; the path names a file under the storage folder. */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://") || url.indexOf('/', 5) < 0) {
            throw new IllegalArgumentException("Not a gs:// object address: " + url);
        }
        // The bucket is dropped, and only the path counts.
        String path = url.substring(url.indexOf('/', 5) + 1);
        return new StorageReference(new File(System.getProperty("firebase.storage.dir", "."), path));
    }
}
