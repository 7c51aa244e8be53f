package com.google.firebase.auth;

/** Stand-in for Firebase Auth's AuthResult (see README): the result of a sign-up or sign-in. */
public interface AuthResult {
}
