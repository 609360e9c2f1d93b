// Stand-in for Facebook's SDK: the Facebook account "signed in on the device", which tests set.
// With none set the login screen is cancelled. Also the record of the tokens issued to accounts,
// which the Graph stand-in answers from.
package com.facebook;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class FacebookTestAccount {
    private static FacebookTestAccount signedIn;
    private static final Map<String, FacebookTestAccount> issuedTokens = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public final String id;
    public final String firstName;
    public final String lastName;
    /**
     * Null for an account that withholds its email: the login then reports "email" as declined.
     */
    public final String email;
    public final String pictureUrl;

    public FacebookTestAccount(String id, String firstName, String lastName, String email, String pictureUrl) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.pictureUrl = pictureUrl;
    }

    public String getName() {
        return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    }

    /**
     * The account that the next login screen signs in with; null makes the user cancel it.
     */
    public static synchronized void setSignedIn(FacebookTestAccount account) {
        signedIn = account;
    }

    public static synchronized FacebookTestAccount getSignedIn() {
        return signedIn;
    }

    static synchronized String issueToken(FacebookTestAccount account) {
        StringBuilder token = new StringBuilder("EAAB");
        for (int i = 0; i < 24; i++)
            token.append(Integer.toHexString(random.nextInt(16)));
        issuedTokens.put(token.toString(), account);
        return token.toString();
    }

    static synchronized FacebookTestAccount forToken(String token) {
        return token != null ? issuedTokens.get(token) : null;
    }

    static synchronized void revokeToken(String token) {
        issuedTokens.remove(token);
    }
}
