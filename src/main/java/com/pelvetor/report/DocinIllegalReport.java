/*
 * A report sent with flag "1", the bad or illegal-content code from DocinReport.
 */
package com.pelvetor.report;

public class DocinIllegalReport extends DocinReport {

    final String title = "举报该文档含有违规或不良信息";
    public DocinIllegalReport(String uid,String document_id) {
        super(uid,document_id);
        flag = "1";
    }
}
