/*
 * Plain serializable holder for saving figures: monthly and yearly amounts kept as strings exactly
 * as received, plus a list of Saved_list entries. Nothing is parsed or formatted here, so callers
 * get the raw text, and the list stays null when it was never set.
 */
package com.pelvetor.network.entity;

import java.io.Serializable;
import java.util.List;

public class PlanSavedInfoDTO implements Serializable {
    private String monthly_saved_amount;
    private List<Saved_list> saved_list;
    private String yearly_saved_amount;

    public String getMonthly_saved_amount() {
        return monthly_saved_amount;
    }

    public List<Saved_list> getSaved_list() {
        return saved_list;
    }

    public String getYearly_saved_amount() {
        return yearly_saved_amount;
    }

    public void setMonthly_saved_amount(String monthly_saved_amount) {
        this.monthly_saved_amount = monthly_saved_amount;
    }

    public void setSaved_list(List<Saved_list> saved_list) {
        this.saved_list = saved_list;
    }

    public void setYearly_saved_amount(String yearly_saved_amount) {
        this.yearly_saved_amount = yearly_saved_amount;
    }

    /**
     * Static nested type, so entries can be created without an enclosing PlanSavedInfoDTO
     * instance. Its title, description and total amount are strings passed through unchanged.
     */
    public static class Saved_list {
        private String desc;
        private String title;
        private String total_amount;

        public String getDesc() {
            return desc;
        }

        public String getTitle() {
            return title;
        }

        public String getTotal_amount() {
            return total_amount;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotal_amount(String total_amount) {
            this.total_amount = total_amount;
        }
    }
}
