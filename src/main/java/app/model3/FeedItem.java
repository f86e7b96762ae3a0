/*
 * One feed entry whose numeric type decides which nested model gets filled. fillObject first
 * creates all six nested objects and then fills only the one that matches the type. After a fill,
 * every getter returns a non-null object, but at most one of them holds data. Types 1 to 4 map to
 * book, subject, limit and shudan. Types 5 and 6 both map to document, and 7 maps to the album.
 */
package app.model3;

import org.json.JSONObject;

public class FeedItem extends JsonModel {

	private static final long serialVersionUID = -6477997816996788207L;

    private String type;
    private String position;// 位置
    private BookInfo book;// 书
    private SubjectInfo subject;// 专刊
    private ShudanInfo shudan;// 书单
    private GiftItem limit;// 限免
    private AlbumInfo albumInfo;//专辑
    /**
     * fillObject never reads the ad fields. They stay null unless they are assigned directly.
     */
    public String adId;//广告ID
    public String adCoverUrl;//广告的封面地址
    public String adTitle;//广告的标题
    public String adContentUrl;//广告的具体地址
    //type == 5 type==6
    private DocumentDetail document; // 文档详情

	@Override
	public JSONObject getJsonString() {
		return null;
	}

	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}

	public BookInfo getBook() {
		return book;
	}

	public DocumentDetail getDocument() {
		return document;
	}

	public GiftItem getLimit() {
		return limit;
	}

	public String getPosition() {
		return position;
	}

	public ShudanInfo getShudan() {
		return shudan;
	}

	public SubjectInfo getSubject() {
		return subject;
	}

	public String getType() {
		return type;
	}

	@Override
	public void fillObject(JSONObject json) {
		// Type defaults to "0". The switch sends that to its default branch, leaving every nested
		// object empty.
		type = json.optString("type", "0");
		position = json.optString("position", "");
		book = new BookInfo();
		subject = new SubjectInfo();
		shudan = new ShudanInfo();
		limit = new GiftItem();
		document = new DocumentDetail();
		albumInfo = new AlbumInfo();
		// A non-numeric type makes Integer.parseInt throw NumberFormatException out of fillObject.
		// By then the nested objects have already been replaced.
		switch (Integer.parseInt(type)) {
            case 1:
                book.fillObject(json.optJSONObject("book"));
                break;
            case 2:
                subject.fillObject(json.optJSONObject("subject"));
                break;
            case 3:
                limit.fillObject(json.optJSONObject("limit"));
                break;
            case 4:
                shudan.fillObject(json.optJSONObject("shudan"));
                break;
            case 5:
            case 6:
                document.fillObject(json.optJSONObject("document"));
                break;
            case 7:
                // The album data is read from the "album" key.
                albumInfo.fillObject(json.optJSONObject("album"));
                break;
            default:
                break;
        }
	}

	public void setAlbumInfo(AlbumInfo albumInfo) {
		this.albumInfo = albumInfo;
	}

	public void setBook(BookInfo book) {
		this.book = book;
	}

	public void setDocument(DocumentDetail document) {
		this.document = document;
	}

	public void setLimit(GiftItem limit) {
		this.limit = limit;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setShudan(ShudanInfo shudan) {
		this.shudan = shudan;
	}

	public void setSubject(SubjectInfo subject) {
		this.subject = subject;
	}

	public void setType(String type) {
		this.type = type;
	}
}
