/*
 * Carries the outcome of one payment: a result code, a payment ID, an error text and a version
 * code. All four are fixed in the constructor and read through getters; callDestroy clears only
 * the two strings.
 */
package com.solmero.app.payment.builder;

/**
 * Answer of the payment screen, sent as Message.obj to the PaymentBuilder's handler.
 */
public class PaymentBuilderRequest {
    /**
     * Result code of an order that was not paid.
     */
    public static final int UNPAID = 0;

    private int paymentResult;
    private String paymentID;
    private String paymentError;
    private int versionCode;

    public PaymentBuilderRequest(int paymentResult, String paymentID, String paymentError, int versionCode) {
        this.paymentResult = paymentResult;
        this.paymentID = paymentID;
        this.paymentError = paymentError;
        this.versionCode = versionCode;
    }

    public int getPaymentResult() {
        return paymentResult;
    }

    public String getPaymentID() {
        return paymentID;
    }

    public String getPaymentError() {
        return paymentError;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * The result code and version code survive this call, while getPaymentID and getPaymentError
     * return null afterwards.
     */
    public void callDestroy() {
        paymentID = null;
        paymentError = null;
    }
}
