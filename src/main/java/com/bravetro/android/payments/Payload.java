/*
 * Holds the body of an order request: account credentials, chosen plan, billing cycle, payment
 * method and currency, plus an optional nested card record. Gson uses each field name, or the name
 * given in SerializedName, as the JSON key. Renaming an unannotated field therefore changes the
 * wire format. The constructor fills every field except the card, which has to be attached
 * afterwards with setCard. Both classes implement Serializable, so an instance can also be written
 * with Java serialization.
 */
package com.bravetro.android.payments;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Payload implements Serializable {
    /**
     * The constructor leaves this null; only setCard assigns it, so a payload built without that
     * call carries no card.
     */
    private Card card;
    private String username;
    private String password;
    private String plan;
    /**
     * The JSON key is all lower case, unlike the camel-case field name; the same holds for
     * paymentmethod below.
     */
    @SerializedName("billingcycle")
    private String billingCycle;
    @SerializedName("paymentmethod")
    private String paymentMethod;
    private String currency;

    public Payload(String username, String password, String plan, String billingCycle, String paymentMethod, String currency) {
        this.username = username;
        this.password = password;
        this.plan = plan;
        this.billingCycle = billingCycle;
        this.paymentMethod = paymentMethod;
        this.currency = currency;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(String billingCycle) {
        this.billingCycle = billingCycle;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    /**
     * Card is a non-static inner class. Each Card must be created through an existing Payload, as
     * in payload.new Card(...), and keeps a hidden reference to it. Java serialization of a Card
     * therefore also writes that outer Payload.
     */
    public class Card implements Serializable {
        @SerializedName("firstname")
        private String firstName;
        @SerializedName("lastname")
        private String lastName;
        @SerializedName("encryptedccnum")
        private String encryptedCreditCard;
        @SerializedName("encryptedcccvv")
        private String encryptedCvv;
        @SerializedName("ccnumlen")
        private int ccNumLen;
        @SerializedName("cclast4")
        private String ccLast4;
        @SerializedName("ccfirst6")
        private String ccFirst6;
        @SerializedName("ccexpiry")
        private String ccExpiry;
        @SerializedName("cccountry")
        private String ccCountry;

        /**
         * The arguments follow field order, and ccLast4 comes before ccFirst6. Swapping those two
         * String arguments still compiles and sends the values under the wrong keys.
         */
        public Card(String firstName, String lastName, String encryptedCreditCard, String encryptedCvv, int ccNumLen, String ccLast4, String ccFirst6, String ccExpiry, String ccCountry) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.encryptedCreditCard = encryptedCreditCard;
            this.encryptedCvv = encryptedCvv;
            this.ccNumLen = ccNumLen;
            this.ccLast4 = ccLast4;
            this.ccFirst6 = ccFirst6;
            this.ccExpiry = ccExpiry;
            this.ccCountry = ccCountry;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getEncryptedCreditCard() {
            return encryptedCreditCard;
        }

        public void setEncryptedCreditCard(String encryptedCreditCard) {
            this.encryptedCreditCard = encryptedCreditCard;
        }

        public String getEncryptedCvv() {
            return encryptedCvv;
        }

        public void setEncryptedCvv(String encryptedCvv) {
            this.encryptedCvv = encryptedCvv;
        }

        public int getCcNumLen() {
            return ccNumLen;
        }

        public void setCcNumLen(int ccNumLen) {
            this.ccNumLen = ccNumLen;
        }

        public String getCcLast4() {
            return ccLast4;
        }

        public void setCcLast4(String ccLast4) {
            this.ccLast4 = ccLast4;
        }

        public String getCcFirst6() {
            return ccFirst6;
        }

        public void setCcFirst6(String ccFirst6) {
            this.ccFirst6 = ccFirst6;
        }

        public String getCcExpiry() {
            return ccExpiry;
        }

        /**
         * No format is enforced on the expiry string; it is serialized exactly as stored.
         */
        public void setCcExpiry(String ccExpiry) {
            this.ccExpiry = ccExpiry;
        }

        public String getCcCountry() {
            return ccCountry;
        }

        public void setCcCountry(String ccCountry) {
            this.ccCountry = ccCountry;
        }
    }

}
