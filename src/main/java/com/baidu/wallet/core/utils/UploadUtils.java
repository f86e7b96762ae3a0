/*
 * Uploads one file together with text form fields as multipart/form-data built from an UploadBean.
 * buildRequest puts the request parameters and a file stream into a MultipartFormEntity. The
 * entity is then sent either through the bean's RestTemplate (uploadRest) or through a raw
 * HttpURLConnection whose JSON reply is parsed here (uploadUrlConnection). Both paths call cleanup
 * on the entity in a finally block, so it runs on success and on failure.
 */
package com.baidu.wallet.core.utils;

import com.baidu.wallet.core.beans.UploadBean;
import com.baidu.wallet.core.restframework.http.MultipartFormEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * http文件上传
 * 
 */
public class UploadUtils {
    
    /**
     * Text parts go in first, in list order, and the single file part comes last. The file part's
     * name carries the current millisecond time.
     */
    private static MultipartFormEntity buildRequest(UploadBean request) {
        MultipartFormEntity r = new MultipartFormEntity();
        List<NameValuePair> params = request.getRequestParams();
        if (params != null) {
            for (NameValuePair param : params) {
                r.addTextPart(param.getName(), param.getValue());
            }
        }
        
        // sneakyThrow rethrows the checked FileNotFoundException without wrapping, so it reaches
        // callers even though this method declares no checked exceptions.
        try {
            r.addFilePart(request.getFileParamName(), ("file_name_" + System.currentTimeMillis()), 
                    new FileInputStream(request.getFilePath()), request.getContentType(), true);
        } catch (FileNotFoundException e) {
            // 受检异常不包装，原样抛出
            throw UploadUtils.<RuntimeException>sneakyThrow(e);
        }
        
        r.setUploadConfig(request.getUploadConfig());
        return r;
    }
    
    public static Object uploadRest(UploadBean request) {
        MultipartFormEntity fileRequest = buildRequest(request);
        // The progress listener is set on the shared template before the upload starts, so
        // progress reports come through the bean.
        request.getRestTemplate().setUploadListener(new UploadProgressListener(request));
        
        try {
            return request.getRestTemplate().upload(request.getUrl(), fileRequest, request.getEncode(), request.getResponseClass());
        } finally {
            fileRequest.cleanup();
        }
    }
    
    /**
     * Returns null when the reply is not valid JSON. The IOException that HttpURLConnection raises
     * for failed connections or error statuses propagates to the caller.
     */
    public static Object uploadUrlConnection(UploadBean request) throws IOException {
        MultipartFormEntity fileRequest = buildRequest(request);
        URL url = new URL(request.getUrl());
        HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setDoOutput(true);
        httpUrlConnection.setUseCaches(false);
        httpUrlConnection.setRequestMethod("POST");
        httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
        httpUrlConnection.setRequestProperty("Charset", "UTF-8");
        // The boundary in this header must equal the one the entity writes between parts, or the
        // server cannot split the body.
        httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + fileRequest.getBoundary());
        
        // The body is fully written and the source stream closed before the response is read, so
        // no reply is expected until the upload completes.
        fileRequest.writeTo(httpUrlConnection.getOutputStream());
        fileRequest.getContentStream().close();
        httpUrlConnection.getOutputStream().flush();
        Object result = null;
        Reader reader = null;
        try {
            InputStream in = httpUrlConnection.getInputStream();
            reader = new InputStreamReader(in);
            String content = FileCopyUtils.copyToString(reader);
            try {
                // A parse failure is swallowed here and leaves result null.
                result = JsonUtils.fromJson(content, request.getResponseClass());
            } catch (JSONException e) {
                // 即使此处捕捉异常，外部方法没有重新抛出异常处理，相当于没有处理
            }
        } finally {
            // The nested finally makes cleanup run even when closing the reader throws.
            try {
                if (reader != null) {
                    reader.close();
                }
            } finally {
                fileRequest.cleanup();
            }
        }
        return result;
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
