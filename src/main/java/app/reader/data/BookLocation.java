/*
 * Marks a position in a book in two ways. The first is a chapter with paragraph and character
 * offsets inside it, which equality, ordering and JSON use. The second is a flat stringIndex,
 * which the chapter begin and end markers use. add, minus, clone and the copy constructor return
 * new instances and leave this one unchanged. toJson wraps the three chapter-relative indexes
 * under a readInfo key, while the JSONObject constructor reads those keys from the inner object,
 * so callers must unwrap readInfo before passing it in.
 */
package app.reader.data;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookLocation implements Comparable<BookLocation>, Serializable
{
	private static final long serialVersionUID = -7478535548319319981L;

	/**
	 * Sentinel values for stringIndex: isChapterBeginner compares against the begin value, and
	 * enderLocation and isChapterEnder use the end value.
	 */
	public static int kDTChapterBeginIndex = 0;
	public static int kDTChapterEndIndex = Integer.MAX_VALUE;

	public int chapterIndex = 0;
	public int paragraphIndexInChapter = 0;
	public int stringIndexInParagraph = 0;
	
	/**
	 * Offsets kept apart from the chapter/paragraph/string triple; isEqul, isBefore, compareTo and
	 * toJson do not read them.
	 */
	public int stringIndex = 0;
	public int paragraphIndexInBook = 0;
	public int curseIndex = 0;
	
	public float positionY;
	public String anchorString = "";
	public float positionX;
	public float width;
	
	static public BookLocation beginnerLocation()
	{
		return new BookLocation();
	}
	
	/**
	 * Marks a chapter end only through stringIndex; its chapter and paragraph fields stay 0, so
	 * isEqul and isBefore treat it like beginnerLocation.
	 */
	static public BookLocation enderLocation()
	{
		BookLocation loc=new BookLocation();
		loc.stringIndex=kDTChapterEndIndex;
		return loc;
	}
	
	public BookLocation()
	{
		
	}
	
	public BookLocation(int chapter, int offset)
	{
		this.chapterIndex = chapter;
		this.stringIndex = offset;
	}
	
	public BookLocation(int chap, int parag, int cur)
	{
		this.chapterIndex = chap;
		this.paragraphIndexInChapter = parag;
		this.stringIndexInParagraph = cur;
	}
	
	/**
	 * Matches on chapter, paragraph and string index only; stringIndex, paragraphIndexInBook,
	 * coordinates and anchor are ignored. A null argument gives false.
	 */
	public boolean isEqul(BookLocation l2)
	{
		if(l2==null)
		{
			return false;
		}
		if(this.chapterIndex == l2.chapterIndex && this.paragraphIndexInChapter == l2.paragraphIndexInChapter && this.stringIndexInParagraph == l2.stringIndexInParagraph)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * All three indexes must be -1; a default-constructed location holds zeros and is not invalid.
	 */
	public boolean isInvalid() {
		if (chapterIndex == -1 && paragraphIndexInChapter == -1 && stringIndexInParagraph == -1) {
			return true;
		}
		return false;
	}
	
	public boolean isChapterBeginner()
	{
		if(this.stringIndex==kDTChapterBeginIndex)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean isChapterEnder()
	{
		if(this.stringIndex==kDTChapterEndIndex)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Strict comparison of chapter, then paragraph, then string index, so equal locations return
	 * false. l2 must be non-null.
	 */
	public boolean isBefore(BookLocation l2)
	{
		if(chapterIndex < l2.chapterIndex)
		{
			return true;
		}
		else if(chapterIndex > l2.chapterIndex)
		{
			return false;
		}
		else
		{
			if(paragraphIndexInChapter < l2.paragraphIndexInChapter)
			{
				return true;
			}
			else if(paragraphIndexInChapter > l2.paragraphIndexInChapter)
			{
				return false;
			}
			else
			{
				if(stringIndexInParagraph < l2.stringIndexInParagraph)
				{
					return true;
				}
				else
					return false;
			}
		}
	}
	
	public JSONObject toJson()
	{
		JSONObject object=new JSONObject();
		try {
			JSONObject readInfo = new JSONObject();
			readInfo.put("chapterindex",chapterIndex);
			readInfo.put("stringindex",stringIndexInParagraph);
			readInfo.put("paragraphindex",paragraphIndexInChapter);
			object.put("readInfo", readInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;		
	}
	
	// Packs chapter, paragraph and string index into a single ordered value
	public long value()
	{
		// Chapter is shifted 20 bits and paragraph 10 bits. For example, chapter 2, paragraph 3,
		// string 5 gives 2*1048576 + 3*1024 + 5 = 2100229. The ordering holds only while paragraph
		// and string index stay below 1024.
		return (chapterIndex<<(10+10))+(paragraphIndexInChapter<<10)+stringIndexInParagraph;
	}
	
	/**
	 * Leaves out the chapter and puts paragraph in the upper bits: paragraph 3, string 5 gives
	 * 3*1048576 + 5 = 3145733. compareTo uses only this value, so locations in different chapters
	 * with the same paragraph and offset compare as equal.
	 */
	public long compareValue()
	{
		return ((long)paragraphIndexInChapter<<20)+stringIndexInParagraph;
	}
	
	/**
	 * Returns a copy moved within the same paragraph. Only stringIndexInParagraph changes, with no
	 * carry into the next paragraph, and anchorString is not copied.
	 */
	public BookLocation add(int offset)
	{
		BookLocation loc=new BookLocation();
		loc.chapterIndex = this.chapterIndex;
		loc.stringIndex = this.stringIndex;
		loc.paragraphIndexInBook = this.paragraphIndexInBook;
		loc.paragraphIndexInChapter = this.paragraphIndexInChapter;
		loc.stringIndexInParagraph = this.stringIndexInParagraph + offset;
		loc.curseIndex = this.curseIndex;
		
		loc.positionY = this.positionY;
		loc.positionX = this.positionX;
		loc.width = this.width;
		return loc;
	}
	
	/**
	 * Copies every field including anchorString, which ends up as the same String reference in
	 * both objects.
	 */
	@Override
	public BookLocation clone()
	{
		BookLocation loc=new BookLocation();
		loc.chapterIndex = this.chapterIndex;
		loc.stringIndex = this.stringIndex;
		loc.paragraphIndexInBook = this.paragraphIndexInBook;
		loc.paragraphIndexInChapter = this.paragraphIndexInChapter;
		loc.stringIndexInParagraph = this.stringIndexInParagraph;
		loc.curseIndex = this.curseIndex;
		
		loc.positionY = this.positionY;
		loc.positionX = this.positionX;
		loc.width = this.width;
		loc.anchorString = anchorString;
		return loc;
	}

	/**
	 * Mirror of add: subtracts from stringIndexInParagraph only, so the result can go negative;
	 * anchorString stays at its default.
	 */
	public BookLocation minus(int offset)
	{
		BookLocation loc=new BookLocation();
		loc.chapterIndex = this.chapterIndex;
		loc.stringIndex = this.stringIndex;
		loc.paragraphIndexInBook = this.paragraphIndexInBook;
		loc.paragraphIndexInChapter = this.paragraphIndexInChapter;
		loc.stringIndexInParagraph = this.stringIndexInParagraph - offset;
		loc.curseIndex = this.curseIndex;
		
		loc.positionY = this.positionY;
		loc.positionX = this.positionX;
		loc.width = this.width;	
		return loc;
	}

	@Override
	public int compareTo(BookLocation another) 
	{
		return Long.compare(this.compareValue(), another.compareValue());
	}	
	
	/**
	 * Expects the inner readInfo object written by toJson. Keys are read in the order
	 * chapterindex, paragraphindex, stringindex. If one is missing, the exception is printed, and
	 * that field and the ones after it stay 0.
	 */
	public BookLocation(JSONObject bookMark)
	{
		try
		{
			chapterIndex = bookMark.getInt("chapterindex");
			paragraphIndexInChapter =bookMark.getInt("paragraphindex");
			stringIndexInParagraph = bookMark.getInt("stringindex");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}	
	}

	// Copies everything except the anchor string
	public BookLocation(BookLocation other)
	{
		this.chapterIndex = other.chapterIndex;
		this.stringIndex = other.stringIndex;
		this.paragraphIndexInBook = other.paragraphIndexInBook;
		this.paragraphIndexInChapter = other.paragraphIndexInChapter;
		this.stringIndexInParagraph = other.stringIndexInParagraph;
		this.curseIndex = other.curseIndex;
		
		this.positionY = other.positionY;
		this.positionX = other.positionX;
		this.width = other.width;
	}

	public Map<String, Object> toMap() 
	{
		return null;
	}

	@Override
	public String toString() 
	{
		return "["+chapterIndex+", "+paragraphIndexInChapter+","+stringIndexInParagraph+"]";
	}
	
}
