package com.google.firebase.database;

/** Stand-in for Firebase's DatabaseError (see README); the in-memory tree never cancels a listener. */
public class DatabaseError {
}
