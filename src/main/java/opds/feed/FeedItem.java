package opds.feed;

import com.pelvetor.booksource.opdsparser.OpdsItem;

/**
 * A page or an entry of an OPDS feed: what the OPDS screen keeps in its history.
 */
public interface FeedItem extends OpdsItem {
}
