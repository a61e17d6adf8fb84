package com.kakao.usermgmt.response.model;

/**
 * Stand-in for the Kakao SDK's UserAccount (the SDK is not served).
 */
public class UserAccount {

    private final String email;

    public UserAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
