/*
 * Extends the shared base result with a single list of PlusAutoRenewInfoDTO entries. The getter
 * returns the stored list as it is, so it is null when never set.
 */
package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

import java.util.List;

public class PlusAutoRenewListDTO extends BaseResultVTO {
    private List<PlusAutoRenewInfoDTO> renew_list;

    public List<PlusAutoRenewInfoDTO> getRenew_list() {
        return renew_list;
    }

    public void setRenew_list(List<PlusAutoRenewInfoDTO> renew_list) {
        this.renew_list = renew_list;
    }
}
