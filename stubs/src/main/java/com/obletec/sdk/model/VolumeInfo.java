// Stand-in for the vendor reading-platform SDK (com.obletec.sdk, not served by any registry): one volume of a book and its chapters.
package com.obletec.sdk.model;

import java.util.ArrayList;
import java.io.Serializable;

public class VolumeInfo implements Serializable {
    private String volumeID;
    private String volumeName;
    private ArrayList<ChapterInfo> chapterList;

    public String getVolumeID() {
        return volumeID;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public ArrayList<ChapterInfo> getChapterList() {
        return chapterList;
    }
}
