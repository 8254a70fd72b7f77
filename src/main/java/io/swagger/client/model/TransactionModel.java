/*
 * Holds a transaction's id, the card it belongs to, the location name, the amount and when it
 * happened. All fields are boxed or object types and stay null until set.
 */
package io.swagger.client.model;

import java.util.Date;

/**
 * One card transaction.
 */
public class TransactionModel {

    private Integer transactionId;
    private Integer cardId;
    private String locationName;
    private Double amount;
    private Date date;

    public Integer getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Integer transactionId) {
        this.transactionId = transactionId;
    }

    public Integer getCardId() {
        return cardId;
    }

    public void setCardId(Integer cardId) {
        this.cardId = cardId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it changes this model too.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
