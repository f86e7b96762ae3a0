/*
 * A report sent with flag "2", the damaged-document code.
 */
package com.pelvetor.report;

public class DocinDamagedReport extends DocinReport {
    public DocinDamagedReport(String uid, String document_id) {
        super(uid, document_id);
        flag = "2";
    }
}
