package com.velrolio.sdk.smb.params;

/**
 * Body of the store receipt check: the purchase as the store reported it.
 */
public class ValidateReceiptRequest {

    /**
     * All three are passed on as the store gave them, unchecked.
     */
    private String receipt;
    private String productId;
    private String purchaseToken;

    public ValidateReceiptRequest(String receipt, String productId, String purchaseToken) {
        this.receipt = receipt;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
