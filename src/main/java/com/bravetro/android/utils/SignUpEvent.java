package com.bravetro.android.utils;

/**
 * Posted on the event bus when a free-trial sign-up has succeeded.
 */
public class SignUpEvent {
    /**
     * The fields are final, so the event cannot change after it is posted.
     */
    public final String email;
    public final String password;

    public SignUpEvent(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
