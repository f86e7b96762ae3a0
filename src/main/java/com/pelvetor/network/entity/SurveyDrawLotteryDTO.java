/*
 * Base result carrying one integer lottery id, which reads 0 if never set.
 */
package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

public class SurveyDrawLotteryDTO extends BaseResultVTO {
    private int lottery_id;

    public int getLottery_id() {
        return lottery_id;
    }

    public void setLottery_id(int lottery_id) {
        this.lottery_id = lottery_id;
    }
}
