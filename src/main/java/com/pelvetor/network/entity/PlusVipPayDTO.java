package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

/** The reply of the old-VIP price-difference payment: its status (SUCCESS, INSUFFICIENT_BALANCE, ...). */
public class PlusVipPayDTO extends BaseResultVTO {

    private String status;

    public String getStatus() {
        return status;
    }
}
