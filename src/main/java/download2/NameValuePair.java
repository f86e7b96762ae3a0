/*
 * Name and value pair used as a download request parameter.
 */
package download2;

import java.util.ArrayList;

public class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String name, String value) {
        super();
        this.name = name;
        this.value = value;
    }

    /**
     * Builds a one-element list whose single pair takes fromwhere as its name and dufine as its
     * value. For example, ("from", "x") gives a list holding from=x.
     */
    public static ArrayList<NameValuePair> createList(String fromwhere, String dufine) {
        ArrayList<NameValuePair> mList = new ArrayList<NameValuePair>();
        NameValuePair mNameValuePair = new NameValuePair(fromwhere, dufine);
        mList.add(mNameValuePair);
        return mList;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

}
