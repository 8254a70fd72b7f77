/*
 * Wraps a list of TransactionModel entries in a BaseResponse; the list is null until set.
 */
package io.swagger.client.model;

import java.util.List;

public class TransactionsResponse extends BaseResponse {

    private List<TransactionModel> transactions;

    public List<TransactionModel> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<TransactionModel> transactions) {
        this.transactions = transactions;
    }
}
