/*
 * A ReportBase that submits with report type code "2".
 */
package com.pelvetor.report;

public class ReportOther extends ReportBase {
    public ReportOther(String itemId, String description) {
         super(itemId, description);
        reportType = "2";
    }
}
