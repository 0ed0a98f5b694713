package com.talvarel.nb_sraddha_tv;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talvarel.nb_sraddha_tv.interfaces.OnNetworkResponder;
import com.talvarel.nb_sraddha_tv.models.ApiData;

/**
 * Fetches the YouTube Data API key at run time from the "developerKey" node of the database, so
 * that the key is not built into the app.
 */
public class DeveloperKey {

    public static void getDeveloperKey(final OnNetworkResponder<ApiData, String> responder) {
        // Reads the node once. The listener is dropped after the first answer, so later changes to
        // the key are not delivered.
        FirebaseDatabase.getInstance().getReference("developerKey").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The node is mapped by field name. A missing node gives null, which is passed on
                // as is.
                responder.onSuccessResponse(dataSnapshot.getValue(ApiData.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Only the error's message goes to the caller.
                responder.onErrorResponse(databaseError.getMessage());
            }
        });
    }
}
