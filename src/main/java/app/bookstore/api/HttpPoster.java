/*
 * Posts a JSON object as one UTF-8 form field named "value" through HttpHelper and returns the
 * reply body as a single string. postForm and postFormNoLog run the same steps; only postForm logs
 * the joined body. A null json or missing response yields the fallback text
 * {"result":{"retcode":"-1"}}, as does any exception, while a response without an entity yields
 * null. The finally block passes the client, null when json was null, to shutdownClient on every
 * path, including the early returns.
 */
package app.bookstore.api;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import http.HttpHelper;
import util.Logger2;

public class HttpPoster {
    public String postForm(JSONObject json, String url) {
        HttpClient httpclient = null;
        String result = null;
        try {
            HttpResponse resp = null;
            if (json != null) {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("value", json.toString()));
                // HttpHelper returns both client and response so the finally block can release the
                // client after the body has been read.
                HttpHelper.HttpExchange exchange = HttpHelper.post(url, new UrlEncodedFormEntity(nvps, "UTF-8"));
                httpclient = exchange.client;
                resp = exchange.response;
            }

            if (null == resp) {
                // The lenient literal is parsed and reserialized, giving
                // {"result":{"retcode":"-1"}}; this also covers a null json, which skips the post.
                return new JSONObject("{result:{retcode:'-1'}}").toString();
            }
            HttpEntity entity = resp.getEntity();
            if (null == entity) {
                // Unlike the failure paths this returns null, so callers have to handle both null
                // and the fallback JSON.
                return null;

            }

            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
            String line = null;
            // readLine drops line breaks, so a multi-line reply is joined into one line; JSON
            // whitespace is all that is lost.
            while (null != (line = br.readLine())) {
                sb.append(line);
            }
            Logger2.log("END : " + sb.toString());

            result = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                result = new JSONObject("{result:{retcode:'-1'}}").toString();
            } catch (JSONException ex1) {
                ex1.printStackTrace();
            }
        } finally {
            HttpHelper.shutdownClient(httpclient);
        }
        return result;
    }

    /**
     * Same steps as postForm, without the END log of the reply.
     */
    public String postFormNoLog(JSONObject json, String url) {
        HttpClient httpclient = null;
        String result = null;
        try {
            HttpResponse resp = null;
            if (json != null) {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("value", json.toString()));
                HttpHelper.HttpExchange exchange = HttpHelper.post(url, new UrlEncodedFormEntity(nvps, "UTF-8"));
                httpclient = exchange.client;
                resp = exchange.response;
            }

            if (null == resp) {
                return new JSONObject("{result:{retcode:'-1'}}").toString();
            }
            HttpEntity entity = resp.getEntity();
            if (null == entity) {
                return null;

            }

            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
            String line = null;
            while (null != (line = br.readLine())) {
                sb.append(line);
            }

            result = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                result = new JSONObject("{result:{retcode:'-1'}}").toString();
            } catch (JSONException ex1) {
                ex1.printStackTrace();
            }
        } finally {
            HttpHelper.shutdownClient(httpclient);
        }
        return result;
    }

}
