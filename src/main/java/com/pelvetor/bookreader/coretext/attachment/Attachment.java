package com.pelvetor.bookreader.coretext.attachment;

/* 各类附件的基类 */
public class Attachment {
}
