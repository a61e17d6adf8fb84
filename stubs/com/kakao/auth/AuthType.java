package com.kakao.auth;

/**
 * Stand-in for the Kakao SDK's AuthType (the SDK is not served).
 */
public enum AuthType {
    KAKAO_TALK,
    KAKAO_ACCOUNT
}
