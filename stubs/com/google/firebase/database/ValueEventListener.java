package com.google.firebase.database;

import android.support.annotation.NonNull;

/** Stand-in for Firebase's ValueEventListener (see README). */
public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
