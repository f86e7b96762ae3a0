package net.zallario;

/**
 * 上传响应
 */
public class UploadResponse {
    /**
     * description
     */
    public String description;
    
    /**
     * count
     */
    public String count;
    
    /**
     * url
     */
    public String url;

    /**
     * order id
     */
    public String orderId;

    /**
     * @return count
     */
    public String getCount() {
        return count;
    }

    /**
     * @return orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @return url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * set count
     * @param count count
     */
    public void setCount(String count) {
        this.count = count;
    }

    /**
     * set description
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * set orderId
     * @param orderId order id
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * set url
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
