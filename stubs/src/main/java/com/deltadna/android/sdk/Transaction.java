// Stand-in for the deltaDNA Android SDK (not served by any registry): the transaction event: what was received and what was spent.
package com.deltadna.android.sdk;

public class Transaction<T extends Transaction<T>> extends Event<T> {
    public Transaction(String transactionName, String transactionType, Product<?> productsReceived, Product<?> productsSpent) {
        super("transaction");
        putParam("transactionName", transactionName);
        putParam("transactionType", transactionType);
        putParam("productsReceived", productsReceived);
        putParam("productsSpent", productsSpent);
    }

    public T setId(String id) {
        return putParam("transactionID", id);
    }

    public T setProductId(String productId) {
        return putParam("productID", productId);
    }

    public T setServer(String server) {
        return putParam("transactionServer", server);
    }

    public T setReceipt(String receipt) {
        return putParam("transactionReceipt", receipt);
    }
}
