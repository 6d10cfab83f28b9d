package com.velrolio.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrolio.sdk.smb.response.AuthResponse;

/**
 * The signed-in account as the API described it at sign-in (its id and invite link), kept on the
 * device so that it outlives the process.
 */
public class Session {

    private static final String PREFS = "com.velrolio.sdk.session";

    private final String accountId;
    private final String inviteLink;

    private Session(String accountId, String inviteLink) {
        this.accountId = accountId;
        this.inviteLink = inviteLink;
    }

    /**
     * Keeps the account of a successful sign-in or registration answer.
     */
    public static void save(Context context, AuthResponse response) {
        AuthResponse.Account account = response.getData().getAccount();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("accountId", account.getId())
                .putString("inviteLink", account.getInviteLink())
                .apply();
    }

    /**
     * The kept session, or null when no one has signed in. Reads through the application context
     * that the app gave the SDK.
     */
    public static Session current() {
        // The app context must be set on VpnConnectionManager before the first call.
        SharedPreferences prefs = VpnConnectionManager.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String accountId = prefs.getString("accountId", null);
        // The account id alone decides whether a session exists, and the invite link may still be
        // null.
        return accountId == null ? null : new Session(accountId, prefs.getString("inviteLink", null));
    }

    public String getAccountId() {
        return accountId;
    }

    public String getInviteLink() {
        return inviteLink;
    }
}
