package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth (see README): accounts by email, kept in memory for this process.
 * Creating an existing email or a password under 6 characters fails, as does signing in with an
 * unknown email or a wrong password; success makes the account the current one.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    /** email -> {uid, password} */
    private final HashMap<String, String[]> accounts = new HashMap<>();
    private String uid;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email))
            return failed("The email address is already in use by another account.");
        if (password.length() < 6)
            return failed("The given password is invalid. [ Password should be at least 6 characters ]");
        accounts.put(email, new String[]{UUID.randomUUID().toString().replace("-", ""), password});
        return signedIn(email);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] account = accounts.get(email);
        if (account == null) return failed("There is no user record corresponding to this identifier.");
        if (!account[1].equals(password)) return failed("The password is invalid.");
        return signedIn(email);
    }

    public void signOut() {
        uid = null;
    }

    public String getUid() {
        return uid;
    }

    private Task<AuthResult> signedIn(String email) {
        uid = accounts.get(email)[0];
        return new Task<>(null);
    }

    private static Task<AuthResult> failed(String message) {
        return new Task<>(new Exception(message));
    }
}
