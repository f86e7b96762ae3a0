/*
 * Base result carrying a list of PlusConsumeInfoDTO entries plus summary strings for the saved
 * amount and a user percentage. Only the start date is transformed on read; the other getters
 * return raw values.
 */
package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

import java.util.List;

import util.DateTimeHelper;

public class PlusConsumeListDTO extends BaseResultVTO {
    private List<PlusConsumeInfoDTO> consume_list;
    private String plus_start_date;
    private String saved_amount;
    private String surpass_user_pct;

    public List<PlusConsumeInfoDTO> getConsume_list() {
        return consume_list;
    }

    /**
     * The setter stores the text raw, and each call here passes it through
     * DateTimeHelper.formatDate again. The field therefore always keeps the value as received, and
     * nothing formatted is cached.
     */
    public String getPlus_start_date() {
        return DateTimeHelper.formatDate(plus_start_date);
    }

    public String getSaved_amount() {
        return saved_amount;
    }

    public String getSurpass_user_pct() {
        return surpass_user_pct;
    }

    public void setConsume_list(List<PlusConsumeInfoDTO> consume_list) {
        this.consume_list = consume_list;
    }

    public void setPlus_start_date(String plus_start_date) {
        this.plus_start_date = plus_start_date;
    }

    public void setSaved_amount(String saved_amount) {
        this.saved_amount = saved_amount;
    }

    public void setSurpass_user_pct(String surpass_user_pct) {
        this.surpass_user_pct = surpass_user_pct;
    }
}
