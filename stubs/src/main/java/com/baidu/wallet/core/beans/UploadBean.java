// Stand-in for the Baidu wallet SDK's UploadBean (payment service, not served by the registry): what an upload
// sends and where.
package com.baidu.wallet.core.beans;

import org.apache.http.NameValuePair;

import java.util.List;

public class UploadBean {
    private List<NameValuePair> requestParams;
    private String fileParamName;
    private String filePath;
    private String contentType;
    private Object uploadConfig;
    private String url;
    private String encode = "UTF-8";
    private Class<?> responseClass;

    public List<NameValuePair> getRequestParams() {
        return requestParams;
    }

    public String getFileParamName() {
        return fileParamName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getContentType() {
        return contentType;
    }

    public Object getUploadConfig() {
        return uploadConfig;
    }

    public String getUrl() {
        return url;
    }

    public String getEncode() {
        return encode;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }
}
