// Stand-in for firebase-iid's InstanceIdResult: the result of FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

/**
 * The push token of this installation.
 */
public class InstanceIdResult {

    private final String token;

    /**
     * This is a class with a constructor here; in firebase-iid, InstanceIdResult is an interface.
     */
    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
