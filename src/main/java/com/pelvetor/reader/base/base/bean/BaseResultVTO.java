package com.pelvetor.reader.base.base.bean;

import java.io.Serializable;

/**
 * Base of the reply bodies ({@link BaseResponse#getBody()}): the server's "reason" text, which
 * explains a result other than "0000".
 */
public class BaseResultVTO implements Serializable {

    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
