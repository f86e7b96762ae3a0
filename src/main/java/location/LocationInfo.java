package location;

/**
 * A reading position as chapter, paragraph in the chapter and character in the paragraph.
 */
public class LocationInfo {

    public int chapterIndex;
    public int paragraphIndex;
    public int charOffset;
}
