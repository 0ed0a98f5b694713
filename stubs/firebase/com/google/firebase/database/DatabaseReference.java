// Stand-in for Firebase Realtime Database: a path into FirebaseDatabase's JSON tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, path + "/" + child);
    }

    private String[] keys() {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    public Task<Void> setValue(Object value) {
        database.set(keys(), new Gson().toJsonTree(value));
        // This Task is already complete, unlike Firebase's, which completes once the server has
        // the write.
        return Tasks.forResult(null);
    }

    /** Answers once, on the main thread, with the node as it is at the time of the call. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(database.get(keys()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (database.loadError != null) {
                    listener.onCancelled(new DatabaseError(database.loadError));
                } else {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }
}
