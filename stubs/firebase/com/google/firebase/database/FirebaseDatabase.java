// Stand-in for Firebase Realtime Database (not served by any registry here): an in-process JSON
// tree, loaded at first use from the file named by the system property firebase.database.file.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final JsonObject root;
    /** Why the data file could not be loaded; every read is then cancelled with it. */
    final String loadError;

    private FirebaseDatabase(JsonObject root, String loadError) {
        this.root = root;
        this.loadError = loadError;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String file = System.getProperty("firebase.database.file");
            JsonObject root = new JsonObject();
            String error = null;
            if (file != null) {
                try (Reader reader = new FileReader(file)) {
                    root = JsonParser.parseReader(reader).getAsJsonObject();
                } catch (Exception e) {
                    error = "Could not load the database " + file + ": " + e;
                }
            }
            instance = new FirebaseDatabase(root, error);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The node at path, or null where there is none. */
    synchronized JsonElement get(String[] path) {
        JsonElement node = root;
        for (String key : path) {
            if (!node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
            if (node == null) {
                return null;
            }
        }
        return node.deepCopy();
    }

    /** Writes value at path, creating the parents; a null value removes the node. */
    synchronized void set(String[] path, JsonElement value) {
        // Writes stay in this process and never reach the data file, unlike Firebase, which keeps
        // them on its server.
        JsonObject node = root;
        for (int i = 0; i < path.length - 1; i++) {
            JsonElement child = node.get(path[i]);
            if (child == null || !child.isJsonObject()) {
                child = new JsonObject();
                node.add(path[i], child);
            }
            node = child.getAsJsonObject();
        }
        if (value == null || value.isJsonNull()) {
            node.remove(path[path.length - 1]);
        } else {
            node.add(path[path.length - 1], value);
        }
    }
}
