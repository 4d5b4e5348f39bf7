// Stand-in for the deltaDNA Android SDK (not served by any registry): the items, virtual currencies and real currency of a transaction side.
package com.deltadna.android.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one transaction side as JSON: items and virtual currencies go, each wrapped under its own
 * key, into arrays made on first use; setRealCurrency overwrites any earlier value; setters return
 * this for chaining.
 */
public class Product<P extends Product<P>> {
    final JSONObject json = new JSONObject();

    public P addItem(String name, String type, int amount) {
        return add("items", "item", new String[]{"itemName", name, "itemType", type}, "itemAmount", amount);
    }

    public P addVirtualCurrency(String name, String type, int amount) {
        return add("virtualCurrencies", "virtualCurrency",
                new String[]{"virtualCurrencyName", name, "virtualCurrencyType", type}, "virtualCurrencyAmount", amount);
    }

    @SuppressWarnings("unchecked")
    public P setRealCurrency(String type, int amount) {
        try {
            json.put("realCurrency", new JSONObject().put("realCurrencyType", type).put("realCurrencyAmount", amount));
        } catch (JSONException e) {
            throw new IllegalArgumentException(type, e);
        }
        return (P) this;
    }

    // Appends {entryKey: {names and values..., amountKey: amount}} to the array listKey.
    @SuppressWarnings("unchecked")
    private P add(String listKey, String entryKey, String[] namesAndValues, String amountKey, int amount) {
        try {
            JSONObject entry = new JSONObject();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                entry.put(namesAndValues[i], namesAndValues[i + 1]);
            }
            entry.put(amountKey, amount);
            JSONArray list = json.optJSONArray(listKey);
            if (list == null) {
                list = new JSONArray();
                json.put(listKey, list);
            }
            list.put(new JSONObject().put(entryKey, entry));
        } catch (JSONException e) {
            throw new IllegalArgumentException(listKey, e);
        }
        return (P) this;
    }
}
