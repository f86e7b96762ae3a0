/*
 * One paragraph of a text book, located by its byte range. Its text is read through the buffer
 * stream on first use and passed through delSpace. Its styled form is built once into an
 * AttributeString.
 */
package com.pelvetor.bookreader.book.txt;

import android.graphics.Color;

import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.bookreader.coretext.AttributeString;
import com.pelvetor.bookreader.coretext.BaseString;
import com.pelvetor.bookreader.coretext.DocinParagraph;

public class DocinTxtParagraph extends DocinParagraph {

    public CursorRange cursorRange = new CursorRange();
    private String content;//段落内容
    private AttributeString attrString;//段的排版处理对象
    public int paraLength;										//段落长度
    public DocinTxtBufferStream txtBufferStream;				//段落操作对象
    public boolean isMenu = false;

    @Override
    /**
     * 段落内容
     * @return
     */
    public String getContent() {
        // Loaded on first use and cached; an empty result is not kept, so an empty paragraph is
        // read again on every call.
        if(content == null || content.length() <= 0){
            content = delSpace(txtBufferStream.getContentByCursorRange(cursorRange));
        }
        return content;
    }

    @Override//还没写
    public DocinParagraph clone() {
        return null;
    }

    @Override//AttributeString需要有一个装载所有属性的BaseString数组
    public AttributeString getAttributeString() {
        //章标题颜色
        if(attrString == null){
            BaseString baseString = new BaseString();
            // Paragraphs flagged as menu entries get a fixed heading colour.
            if(isMenu){
                baseString.mCssHtmlElement.mColor=Color.rgb(11,123,171);
            }
            baseString.setString(this.getContent());
            baseString.mConfig = mConfig;
            AttributeString reAttributeString = new AttributeString();
            reAttributeString = reAttributeString.addBaseString(baseString);
            // The attribute string receives a clone of this paragraph's page range, so
            // mDocinPageRange must be set before the first call.
            DocinPageRange newDocinPageRange = mDocinPageRange.clone();
            reAttributeString.setDocinPageRange(newDocinPageRange);
            reAttributeString.mConfig = mConfig;
            attrString = reAttributeString;
        }
        return attrString;
    }

    @Override
    public int length() {
        // Length in characters, which loads the content if it is not loaded yet.
        return this.getContent().length();
    }

}
