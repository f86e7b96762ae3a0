/*
 * Holds one survey's type, id, start and end time strings and status as a result bean. isValid
 * decides whether the survey is still open: it parses the end string to milliseconds and also
 * checks the status. getSurvey_type does not return the stored raw type but maps it through
 * LotteryPositionMapper first.
 */
package com.pelvetor.network.entity;

import app.survey.LotteryPositionMapper;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

import util.DateTimeHelper;

public class SurveyInfoDTO extends BaseResultVTO {

    private int survey_type;
    private String survey_end;
    private long survey_id;
    private String survey_start;
    private int status;

    /**
     * Returns false once the current time is past the parsed end time, or when status is 1 or 2.
     * Any other status before the end time gives true. For example, status 0 with an end time
     * tomorrow returns true, and status 2 with the same end time returns false.
     */
    public boolean isValid() {
        long endData = DateTimeHelper.parseToMillis(getSurvey_end());
        if (System.currentTimeMillis() > endData) {
            return false;
        }
        if (getStatus() == 1) {
            return false;
        }

        if (getStatus() == 2) {
            return false;
        }
        return true;
    }

    public int getStatus() {
        return status;
    }

    public String getSurvey_end() {
        return survey_end;
    }

    public long getSurvey_id() {
        return survey_id;
    }

    public String getSurvey_start() {
        return survey_start;
    }

    public int getSurvey_type() {
        // The setter stores the raw value, but this getter returns it mapped by
        // LotteryPositionMapper.mapPosition. A value read back after setSurvey_type(n) can
        // therefore differ from n.
        return LotteryPositionMapper.mapPosition(survey_type);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSurvey_end(String survey_end) {
        this.survey_end = survey_end;
    }

    public void setSurvey_id(long survey_id) {
        this.survey_id = survey_id;
    }

    public void setSurvey_start(String survey_start) {
        this.survey_start = survey_start;
    }

    public void setSurvey_type(int survey_type) {
        this.survey_type = survey_type;
    }
}
