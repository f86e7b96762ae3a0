package com.pelvetor.bookreader.coretext.attachment;

// 附件类型：购买章节 (的待购买部分)
public class DocinBuyAttachment extends DocinAttachment {

}
