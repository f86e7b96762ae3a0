/*
 * Generic envelope holding a result string, a type string and a typed body, with plain accessors
 * and a readable toString. Java serialization of an instance succeeds only if the body is
 * serializable too.
 */
package com.pelvetor.reader.base.base.bean;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {

    private String result;
    private String type;
    private T body;

    public T getBody() {
        return body;
    }

    public String getResult() {
        return result;
    }

    public String getType() {
        return type;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "result='" + result + '\'' +
                ", type='" + type + '\'' +
                ", body=" + body +
                '}';
    }
}
