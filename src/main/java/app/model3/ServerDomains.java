/*
 * Gson maps the JSON keys given in @SerializedName onto four lists of host strings. Each getter
 * creates and stores an empty list when its field is null, so callers get a non-null list and
 * elements they add stay in the object. Reading the public fields directly can still give null.
 */
package app.model3;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ServerDomains
{

    @SerializedName("dd2.douding.cn")
    public List<String> dd2Hosts;

    @SerializedName("mobile.pelvetor.com")
    public List<String> mobileHosts;

    @SerializedName("upload.pelvetor.com")
    public List<String> uploadHosts;

    @SerializedName("www.pelvetor.com")
    public List<String> wwwHosts;

    /**
     * Stores the new list in the field rather than returning a temporary one, so later calls
     * return the same list.
     */
    public List<String> getDd2Hosts()
    {
        if (dd2Hosts == null)
            dd2Hosts = new ArrayList<String>();
        return dd2Hosts;
    }

    public List<String> getMobileHosts()
    {
        if (mobileHosts == null)
            mobileHosts = new ArrayList<String>();
        return mobileHosts;
    }

    public List<String> getUploadHosts()
    {
        if (uploadHosts == null)
            uploadHosts = new ArrayList<String>();
        return uploadHosts;
    }

    public List<String> getWwwHosts()
    {
        if (wwwHosts == null)
            wwwHosts = new ArrayList<String>();
        return wwwHosts;
    }
}
