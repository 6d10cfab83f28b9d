package com.velrolio.sdk.smb.response;

import java.io.Serializable;

/**
 * Common part of every API answer: the HTTP-like status the server repeats in the body.
 */
public class BaseResponse implements Serializable {

    /**
     * Zero when the body has no status field, as for any unset int.
     */
    private int status;
}
