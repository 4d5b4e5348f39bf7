/*
 * Holds a supply price entry whose price is kept as a String, while the average pay limit and
 * limit ratio are floats. All four fields are private and reached only through getters.
 */
package com.brivolix.loader.beans;

public class SupplyPriceBean {
    private int id;
    private String price;
    private float average_pay_limit;
    private float limit_ratio;

    public int getId() {
        return id;
    }

    public float getAveragePayLimit() {
        return average_pay_limit;
    }

    public String getPrice() {
        return price;
    }

    public float getLimitRatio() {
        return limit_ratio;
    }
}
