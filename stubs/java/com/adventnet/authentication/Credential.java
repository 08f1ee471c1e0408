// Stand-in for the host server's Credential: the login and domain of a user.
package com.adventnet.authentication;

public class Credential {
    private final String loginName;
    private final String domainName;

    public Credential(String loginName, String domainName) {
        this.loginName = loginName;
        this.domainName = domainName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getDomainName() {
        return domainName;
    }
}
