/*
 * Static HTTP helpers built on URLConnection and Apache HttpClient, plus parsing of a book-cover
 * response. GET and POST helpers append the parameter string to the URL and return the body with a
 * newline before each line, and the GET helpers return "get_error" on failure. Every URL a GET
 * helper requests is also logged through L and MM. getBookCovers posts to the cover endpoint and
 * calls getCovers, which fills the shared static booksCovers list. It then attaches one inner list
 * to each parsed Cover4Book by matching index, so getCovers must finish before that loop.
 */
package com.pelvetor.util;

import com.pelvetor.catalog.SearchData4Caldanex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TestURL {
	
	/**
	 * Connect timeout in milliseconds (3 seconds), applied by both GET helpers,
	 * getUrlContentLength and redirectUrl; sendPost sets no timeouts.
	 */
	private static final int TIME_OUT = 3000;
	/**
	 * Read timeout in milliseconds (5 seconds), applied to the same calls as TIME_OUT.
	 */
	private static final int READ_TIME_OUT = 5000;
	private static final String url_cover = "http://api.caldanex.com/cover";
	/**
	 * One inner list per book in the array last passed to getCovers, where index n holds the
	 * covers of book n; each call clears it, so it only reflects the latest call.
	 */
	private static ArrayList<ArrayList<ThumbSP>> booksCovers = new ArrayList<ArrayList<ThumbSP>>();

    public static String sendGet(String url, String param) {
        // Each line read gets a leading newline, so a body of lines "a" and "b" yields "\na\nb";
        // an empty body leaves "".
        String result = "";
        BufferedReader in = null;
        try {
            // The parameter string is appended as given, so callers must URL-encode values
            // beforehand, for example with searchTarget.
            String urlName = url + "?" + param;
            L.l("--urlName: "+urlName);
            MM.Savetolog(urlName, "docin.caldanex");
            URL realUrl = new URL(urlName);
            URLConnection conn = realUrl.openConnection();
            
	    	conn.setConnectTimeout(TIME_OUT);
	    	conn.setReadTimeout(READ_TIME_OUT);
            
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "YOUR_API_KEY");
            conn.connect();
            in = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += "\n" + line;
            }
        } catch (SocketTimeoutException e){
	    	L.l("-------send2S"+"----outTime！"+e.toString());
	    	e.printStackTrace();
	    	result = "get_error";
    	}
        catch (Exception e) {
            System.out.println("发送GET请求出现异常！" + e);
            e.printStackTrace();
            result = "get_error";
        }
        finally {
            // Runs on success and on failure, so the reader is closed whenever it was opened.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            	ex.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Reads a static flag held by SearchData4Caldanex; whoever sets it cancels any
     * sendUrl4GetCount call that reaches a check.
     */
    private static boolean isStoped(){
    	return SearchData4Caldanex.isStopCountThread;
    }
    // Checks the stop flag between every step and returns "force_stop" as soon as it is set
    public static String sendUrl4GetCount(String url, String param) {
        String result = "";
        BufferedReader in = null;
        try {
            String urlName = url + "?" + param;
            L.l("--urlName--4get: "+urlName);
            MM.Savetolog(urlName, "docin.caldanex");
            // Each check only sees the flag between calls, so a blocked connect or read still
            // waits until TIME_OUT or READ_TIME_OUT expires; returning here still runs the finally
            // block.
            if(isStoped()){
            	L.l("----sendUrl4GetCount---000000000---");
            	return "force_stop";
            }
            URL realUrl = new URL(urlName);
            if(isStoped()){
            	L.l("----sendUrl4GetCount---000000000---");
            	return "force_stop";
            }
            URLConnection conn = realUrl.openConnection();
            if(isStoped()){
            	L.l("----sendUrl4GetCount---1111111---");
            	return "force_stop";
            }
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            if(isStoped()){
            	L.l("----sendUrl4GetCount---000000000---");
            	return "force_stop";
            }
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "YOUR_API_KEY");
            if(isStoped()){
            	L.l("----sendUrl4GetCount---2222222---");
            	return "force_stop";
            }
            conn.connect();
            if(isStoped()){
            	L.l("----sendUrl4GetCount---3333333---");
            	return "force_stop";
            }
            
            in = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            String line;
			while ((line = in.readLine()) != null) {
				// Checked once per line, so a stop during a long body throws away the text read so
				// far and returns "force_stop" instead of a partial result.
				if (isStoped()) {
					L.l("----sendUrl4GetCount---444444---");
					return "force_stop";
				}
				result += "\n" + line;
			}
        } catch (Exception e) {
            L.l("发送GET请求出现异常！" + e);
            e.printStackTrace();
            result = "get_error";
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            	ex.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Form-encodes the text as UTF-8, so "a b" becomes "a+b" and non-ASCII characters become %XX
     * escapes; if encoding fails, the result stays empty.
     */
    public static String searchTarget(String target){
    	String result = "";
    	MM.Savetolog(result, "docin.caldanex");
		try {
			result = URLEncoder.encode(target, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
    }   
    
    /**
     * Returns the body size in bytes, taken from the Content-Length header when present; it is 0
     * if any exception is thrown, and it may be negative when neither attempt finds a length.
     */
    public static long getUrlContentLength(String urlStr){
    	long fileSize = 0;
    	try {
	    	URL url = new URL(urlStr);
	    	URLConnection connection = url.openConnection();
	    	connection.setConnectTimeout(TIME_OUT);
	    	connection.setReadTimeout(READ_TIME_OUT);
	    	
	    	// getContentLength connects implicitly and returns -1 when the length is unknown or
	    	// does not fit in an int.
	    	int len = connection.getContentLength();
	    	L.l(" --------sdfdsfa---------len: "+len);
	    	
	    	if(len == -1){
		        // The fallback issues a full GET through HttpClient with that client's default
		        // settings rather than TIME_OUT and READ_TIME_OUT.
		        HttpGet httpGet = new HttpGet(urlStr);  
		        HttpClient httpClient = new DefaultHttpClient();      
		        HttpResponse response = httpClient.execute(httpGet); 
		        HttpEntity entity = response.getEntity();  
	
		        fileSize = entity.getContentLength();  
		    	L.l(" -----sdfdsfa-----fileSize: "+fileSize);
	    	}else{
	    		fileSize = len;
	    	}
	        
    	} catch (SocketTimeoutException e){
	    	L.l("-------getLen"+"----outTime！"+e.toString());
	    	e.printStackTrace();
    	} catch (Exception e) {
            L.l("发送GET请求出现异常！" + e);
            e.printStackTrace();
        } 
    	return fileSize;
    }
    
    /**
     * HttpURLConnection follows redirects by default, and getResponseCode forces the request, so
     * getURL afterwards gives the final address after redirects. A malformed URL or a non-timeout
     * error returns "", and a timeout returns text starting with "------cs: " rather than a URL.
     */
    public static String redirectUrl(String urlStr){
    	String redirectUrl = "";
    	try {
			URL url = new URL(urlStr);
    		try {
				// A non-HTTP URL makes this cast throw ClassCastException, which the inner general
				// catch handles.
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				conn.setConnectTimeout(TIME_OUT);
				conn.setReadTimeout(READ_TIME_OUT);

				conn.getResponseCode();
				redirectUrl = conn.getURL().toString();
				conn.disconnect();
				L.l("------0000 ---------Real !! URL:" + redirectUrl);

			} catch (SocketTimeoutException e){
				L.l("--------redirectUrl"+"---outTime！"+e.toString());
				e.printStackTrace();
				redirectUrl = "------cs: "+e.toString();
			} catch (Exception e) {
	            L.l("------111111 ---------e:" + e.toString());
	            e.printStackTrace();
	        }
		} catch (MalformedURLException e) {
			L.l("------222222 ---------e:" + e.toString());
            e.printStackTrace();
		}

    	return redirectUrl;
    }
    
    /**
     * Matches "rar", "jar" or "zip" anywhere in the resolved URL, not only as the extension;
     * "/f.zip?x=1" gives true. An empty redirectUrl result gives false.
     */
    public static boolean isDownLoadFileInvalid(String urlStr){
    	boolean invalid = true;
    	String redirectUrl = redirectUrl(urlStr);
    	String[] bookFormat = { "rar", "jar", "zip" };

		for (int i = 0; i < bookFormat.length; i++) {
			String format = bookFormat[i];
			if (redirectUrl.contains(format)) {
				return invalid;
			}
		}
		return false;
    }
     
    /**
     * Sends the parameters twice, in the query string and as the body; setDoOutput turns the
     * request into a POST. After an exception it returns whatever was read before it, so it never
     * returns "get_error".
     */
    public static String sendPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        String urlName = url + "?" + param;
        System.out.println("----------urlName: "+urlName);
        try {
            URL realUrl = new URL(urlName);

            URLConnection conn = realUrl.openConnection();

            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "YOUR_API_KEY");

            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Opening the output stream connects, and PrintWriter writes the body in the platform
            // default charset.
            out = new PrintWriter(conn.getOutputStream());
            out.print(param);

            out.flush();
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += "\n" + line;
            }
        } catch (Exception e) {
            System.out.println("发送POST请求出现异常！" + e);
            e.printStackTrace();
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Returns null if the response cannot be parsed; otherwise it returns one Cover4Book per
     * element of the JSON "result" array.
     */
    public static ArrayList<Cover4Book> getBookCovers(String param){
		ArrayList<Cover4Book> coverTempList = new ArrayList<Cover4Book>();
		String result = sendPost(url_cover, param);

		if ("get_error".equals(result)) {
			L.l("---------------error----------------");
			return null;
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				JSONArray array = jo.getJSONArray("result");
				// Must run before the loop below, which reads booksCovers by the same index i; if
				// getCovers stopped early, get(i) throws, and the catch below returns null.
				getCovers(array);
				
				GenericDao<Cover4Book> gd = new GenericDao<Cover4Book>(new Cover4Book());
				Cover4Book[] list = JSONHelper.parseArray(array, gd.getClazz());
				for (int i = 0; i < list.length; i++) {
					list[i].setSpList(booksCovers.get(i));
					coverTempList.add(list[i]);
				}
			} catch (Exception e) {
				L.l("---------------error----------: "+e.toString());
				e.printStackTrace();
				return null;
			}
		}
		return coverTempList;
	}
    
   /**
    * Rebuilds booksCovers in array order. An element without a "covers" array throws and ends the
    * loop, keeping only the lists built before it.
    */
   public static void getCovers(JSONArray array){
		booksCovers.clear();

		try {
			for (int n = 0; n < array.length(); n++) {
				ArrayList<ThumbSP> coverTempList = new ArrayList<ThumbSP>();
				JSONObject book = array.getJSONObject(n);
				JSONArray converArray = book.getJSONArray("covers");
				GenericDao<ThumbSP> gd = new GenericDao<ThumbSP>(new ThumbSP());
				ThumbSP[] list = JSONHelper.parseArray(converArray, gd.getClazz());
				L.l("------------999--thumb len: "+list.length);
				for (int i = 0; i < list.length; i++) {
					coverTempList.add(list[i]);
				}
				booksCovers.add(coverTempList);
			}
			
		} catch (Exception e) {
			L.l("---------------error----------: "+e.toString());
			e.printStackTrace();
		}
	}
}
