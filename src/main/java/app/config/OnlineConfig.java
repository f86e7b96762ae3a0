/*
 * Holds configuration values as a Serializable bean: one list of PayActivity entries, three
 * strings and three boolean flags. Each field is read and written only through its own getter and
 * setter, with no checks. Unset fields keep Java defaults, which are null for the list and strings
 * and false for the flags.
 */
package app.config;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also writes the PayActivity list, so the list must be a
 * serializable implementation; PayActivity itself is Serializable.
 */
public class OnlineConfig implements Serializable {

    /**
     * Null until setPay_activity_list is called; the getter returns this same list reference, so
     * changes made through it show up here.
     */
    private List<PayActivity> pay_activity_list;
    private String privacy_update_date;
    private boolean app_promotion_ayou;
    private boolean show_bookstore;
    private String docin_file_url;

    private String word_blacklist_url;
    private boolean word_blacklist_switch;


    public List<PayActivity> getPay_activity_list() {
        return pay_activity_list;
    }

    public void setPay_activity_list(List<PayActivity> pay_activity_list) {
        this.pay_activity_list = pay_activity_list;
    }

    public boolean isWord_blacklist_switch() {
        return word_blacklist_switch;
    }

    public void setWord_blacklist_switch(boolean word_blacklist_switch) {
        this.word_blacklist_switch = word_blacklist_switch;
    }

    public String getWord_blacklist_url() {
        return word_blacklist_url;
    }

    public void setWord_blacklist_url(String word_blacklist_url) {
        this.word_blacklist_url = word_blacklist_url;
    }

    public boolean isApp_promotion_ayou() {
        return app_promotion_ayou;
    }

    public void setApp_promotion_ayou(boolean app_promotion_ayou) {
        this.app_promotion_ayou = app_promotion_ayou;
    }

    public boolean isShow_bookstore() {
        return show_bookstore;
    }

    public void setShow_bookstore(boolean show_bookstore) {
        this.show_bookstore = show_bookstore;
    }

    public String getDocin_file_url() {
        return docin_file_url;
    }

    public void setDocin_file_url(String docin_file_url) {
        this.docin_file_url = docin_file_url;
    }


    public String getPrivacy_update_date() {
        return privacy_update_date;
    }

    public void setPrivacy_update_date(String privacy_update_date) {
        this.privacy_update_date = privacy_update_date;
    }

    @Override
    public String toString() {
        // Only pay_activity_list and privacy_update_date appear in the text, and the label reads
        // OnlineConfigBean rather than the class name.
        return "OnlineConfigBean{" +
                "pay_activity_list=" + pay_activity_list +
                ", privacy_update_date='" + privacy_update_date + '\'' +
                '}';
    }


}
