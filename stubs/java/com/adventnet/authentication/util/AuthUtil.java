// Stand-in for the host server's AuthUtil: the credential of the current user, as the host set it.
package com.adventnet.authentication.util;

import com.adventnet.authentication.Credential;

public class AuthUtil {
    private static Credential userCredential;

    public static Credential getUserCredential() {
        return userCredential;
    }

    /** (host) Sets the current user's credential; null for none. */
    public static void setUserCredential(Credential credential) {
        userCredential = credential;
    }
}
