/*
 * A ReportBase whose constructor sets type code "1", which submit then sends.
 */
package com.pelvetor.report;

public class ReportIllegal extends ReportBase {
    final String reportMessage = "举报该文档含有违规或不良信息";


    public ReportIllegal(String itemId, String description) {
        super(itemId, description);
        reportType = "1";
    }

}
