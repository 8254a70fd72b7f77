/*
 * Holds one card from the card list reply: its id, number and prefix, image URL, limit and
 * balance, expiry date and an expired flag. Every field is boxed and starts null, so a key missing
 * from the reply leaves null. Unboxing one, for example balance to a double, then throws
 * NullPointerException.
 */
package io.swagger.client.model;

import java.util.Date;

/**
 * A discount card. expDate is parsed with JsonUtil's pattern yyyy-MM-dd'T'HH:mm:ss.
 */
public class CardDetailModel {

    private Integer cardId;
    private String cardNo;
    private String cardPrefix;
    private String cardImageUrl;
    /**
     * Limit and balance are binary doubles, so decimal amounts such as 0.1 are held approximately;
     * round before display or comparison.
     */
    private Double limit;
    private Double balance;
    private Date expDate;
    /**
     * Received as its own flag; this class never derives it from expDate or checks that the two
     * agree.
     */
    private Boolean isExpired;

    public Integer getCardId() {
        return cardId;
    }

    public void setCardId(Integer cardId) {
        this.cardId = cardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardPrefix() {
        return cardPrefix;
    }

    public void setCardPrefix(String cardPrefix) {
        this.cardPrefix = cardPrefix;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public Double getLimit() {
        return limit;
    }

    public void setLimit(Double limit) {
        this.limit = limit;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Date getExpDate() {
        return expDate;
    }

    public void setExpDate(Date expDate) {
        this.expDate = expDate;
    }

    public Boolean getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(Boolean isExpired) {
        this.isExpired = isExpired;
    }
}
