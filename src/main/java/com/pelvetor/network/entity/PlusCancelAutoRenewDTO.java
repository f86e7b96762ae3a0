package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

/** The reply of plus_cancel_autorenew: the common result fields and its status (SUCCESS, ...). */
public class PlusCancelAutoRenewDTO extends BaseResultVTO {

    private String status;

    public String getStatus() {
        return status;
    }
}
