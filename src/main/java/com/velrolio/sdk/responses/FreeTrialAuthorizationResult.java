/*
 * Holds a free-trial authorization answer; errorCode is boxed and may be null.
 */
package com.velrolio.sdk.responses;

public class FreeTrialAuthorizationResult {
    public String result;
    public String authorization_token;
    public String message;
    public Integer errorCode;
}
