/*
 * Holds a lottery result bean: a lottery id, a count and a list of prize entries. Each entry is a
 * plain public-field SurveyLottery, and isGift classifies it by its type.
 */
package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

import java.util.ArrayList;
import java.util.List;

public class SurveyLotteryListDTO extends BaseResultVTO {

    private int lottery_id;
    private int lottery_num;
    private List<SurveyLottery> lottery_list;

    public List<SurveyLottery> getLottery_list() {
        // When the list was never set, each call returns a new empty list instead of null. Items
        // added to that returned list are not stored in this object.
        return lottery_list == null ? new ArrayList<>() : lottery_list;
    }

    public int getLottery_id() {
        return lottery_id;
    }

    public int getLottery_num() {
        return lottery_num;
    }

    public void setLottery_id(int lottery_id) {
        this.lottery_id = lottery_id;
    }

    public void setLottery_list(List<SurveyLottery> lottery_list) {
        this.lottery_list = lottery_list;
    }

    public void setLottery_num(int lottery_num) {
        this.lottery_num = lottery_num;
    }


    public static class SurveyLottery {
        public int amount;
        public int type;
        public int lottery_id;
        public String name;

        public boolean isGift() {
            // Only type 1 counts as a gift; every other type value returns false.
            return type == 1;
        }
    }

}
