package com.kakao.util.exception;

/**
 * Stand-in for the Kakao SDK's KakaoException (the SDK is not served).
 */
public class KakaoException extends RuntimeException {

    public KakaoException(String message) {
        super(message);
    }
}
