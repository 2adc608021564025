// Stand-in for the Firebase Realtime Database (not served here): why a read was cancelled. The
// in-process tree never refuses a read, so nothing hands one out at present.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
