// Stand-in for Firebase Cloud Messaging (not served by any registry here): it keeps the topics
// subscribed to; no messages arrive.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        // This Task completes at once, and no server is contacted.
        return Tasks.forResult(null);
    }

    public Set<String> getTopics() {
        return topics;
    }
}
