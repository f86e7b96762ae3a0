/*
 * Pairs a play list of PlayDocument entries with a separate reference to the current one.
 */
package app.document;

import java.util.ArrayList;

public class DocumentQueue {
  public ArrayList<PlayDocument> documents = new ArrayList<>();// 播放列表
  public PlayDocument current; //当前播放文件
}
