/*
 * Serializable pair of a display name and an integer product type, used as the element type of the
 * renewal list in PlusAutoRenewListDTO. There is no conversion in either direction.
 */
package com.pelvetor.network.entity;

import java.io.Serializable;

public class PlusAutoRenewInfoDTO implements Serializable {
    private String name;
    private int plus_product_type;

    public String getName() {
        return name;
    }

    public int getPlus_product_type() {
        return plus_product_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlus_product_type(int plus_product_type) {
        this.plus_product_type = plus_product_type;
    }
}
