package com.velrolio.sdk.smb.response;

/**
 * Answer to the nearest-location request; nothing reads more than its status.
 */
public class NearestResponse extends BaseResponse {
}
