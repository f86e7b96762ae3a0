/*
 * Base result for a survey check: an integer status, a highest lottery value and a long survey id.
 * All three are primitives, so any value never set reads as 0, and no accessor converts or
 * validates them.
 */
package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

public class SurveyCheckDTO extends BaseResultVTO {
    private int highest_lottery;
    private int status;
    private long survey_id;

    public int getHighest_lottery() {
        return highest_lottery;
    }

    public int getStatus() {
        return status;
    }

    public long getSurvey_id() {
        return survey_id;
    }

    public void setHighest_lottery(int highest_lottery) {
        this.highest_lottery = highest_lottery;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSurvey_id(long survey_id) {
        this.survey_id = survey_id;
    }
}
