package com.kakao.network;

/**
 * Stand-in for the Kakao SDK's ErrorResult (the SDK is not served).
 */
public class ErrorResult {
}
