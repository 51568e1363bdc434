/*
 * Donation choice whose amount is kept as text rather than a number, together with the pay code
 * that goes with it.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * A donation amount.
 */
public class ModelSupport360 implements Serializable {
    private static final long serialVersionUID = 1L;

    private String money;
    private String payCode;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }
}
