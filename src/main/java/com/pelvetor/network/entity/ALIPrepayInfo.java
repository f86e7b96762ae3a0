package com.pelvetor.network.entity;

import java.io.Serializable;

/** The Alipay order of a plus purchase: body is the signed order string handed to the payment app. */
public class ALIPrepayInfo implements Serializable {
    private String body;

    public String getBody() {
        return body;
    }
}
