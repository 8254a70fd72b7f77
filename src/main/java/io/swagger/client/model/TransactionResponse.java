/*
 * Wraps a single TransactionModel in a BaseResponse; it is null until set.
 */
package io.swagger.client.model;

public class TransactionResponse extends BaseResponse {

    private TransactionModel transaction;

    public TransactionModel getTransaction() {
        return transaction;
    }

    public void setTransaction(TransactionModel transaction) {
        this.transaction = transaction;
    }
}
