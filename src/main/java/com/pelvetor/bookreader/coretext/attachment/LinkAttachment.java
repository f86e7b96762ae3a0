/*
 * Empty Attachment subtype; instances carry no data beyond their class.
 */
package com.pelvetor.bookreader.coretext.attachment;

public class LinkAttachment extends Attachment{
}
