package card;

import androidx.cardview.widget.CardView;

/**
 * A pager adapter whose pages are cards: the shadow transformer reads each live card and the
 * shared base elevation through it while the pager scrolls.
 */
public interface CardViewProvider {

	int getCount();

	CardView getCardViewAt(int position);

	float getBaseElevation();
}
