/*
 * A ReportBase whose constructor sets type code "3", which submit then sends.
 */
package com.pelvetor.report;

public class ReportCopyright  extends ReportBase{
    final String reportMessage = "举报该文档为侵权文档";

    public ReportCopyright(String itemId, String description) {
        super(itemId, description);
        reportType = "3";
    }
}
