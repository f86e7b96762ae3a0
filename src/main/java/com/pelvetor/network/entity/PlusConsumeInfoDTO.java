package com.pelvetor.network.entity;

import java.io.Serializable;

/** One line of consume_list: what the membership saved, with its title and description. */
public class PlusConsumeInfoDTO implements Serializable {
    private String title;
    private String desc;
    private String total_amount;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTotal_amount() {
        return total_amount;
    }
}
