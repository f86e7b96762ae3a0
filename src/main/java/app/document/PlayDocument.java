/*
 * Playback-side state for one document: a copy of DocumentInfo fields, a queue of page strings
 * consumed from the front, and a pending flag.
 */
package app.document;

import java.util.LinkedList;

public class PlayDocument{
  public String docId; // 文档ID
  public String realDocumentId;
  public String docType; // pdf
  public String title;// 文件名
  public String sid;// 自己标识
  public int pageCount;//页数
  public int position;//没用
  public long modifyTime;//时间
  public String mode;
  public int state=1;
  public LinkedList<String> pages;
  public boolean pending=false;

  public void release(){
    if(pages!=null){
      pages.clear();
      pages = null;
    }
  }

  public void updateFrom(DocumentInfo di){
       // 检查是否是当前文件
    if(!docId.equals(di.document_id)){
      return;
    }
    this.realDocumentId = di.realDocumentId;
    this.sid = di.sid;
    this.pageCount = di.page_count;
    this.modifyTime = di.modifyTime;
  }

  /**
   * pages must be non-null and non-empty. LinkedList.remove throws NoSuchElementException on an
   * empty queue, so call hasPages first.
   */
  public String nextPage(){
    // 弹出第一个页面并返回
    return pages.remove();
  }

  public boolean hasPages(){
    return pages!=null && !pages.isEmpty();
  }

  /**
   * 清理文件状态
   */
  public void clearPending(){
    pending=false;
  }
}
