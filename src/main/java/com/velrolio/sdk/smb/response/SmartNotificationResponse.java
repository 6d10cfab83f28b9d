package com.velrolio.sdk.smb.response;

/**
 * Answer to the smart-widget request; nothing reads more than its status.
 */
public class SmartNotificationResponse extends BaseResponse {
}
