package com.pelvetor.report;

public class DocinTortReport extends DocinReport {

    final String title = "举报该文档为侵权文档";

    public DocinTortReport(String uid,String document_id) {
        super(uid,document_id);
        // Flag "3" is the infringement code from DocinReport's flag list.
        flag = "3";
    }
}
