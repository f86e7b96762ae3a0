package tabs;

import com.pelvetor.home.BottomTabLayout;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.home.FragmentNavigator;

/**
 * Tab choices of the home screen.
 */
public class TabHelper {

	/** The home screen opens on the bookshelf. */
	public static void selectDefaultTab(DocinHomeActivity activity) {
		activity.tabView.setChecked(BottomTabLayout.TabType.BOOKSHELF);
	}

	/** Choosing the document tab again returns it to its root page. */
	public static void onDocumentTabSelected(DocinHomeActivity activity) {
		FragmentNavigator.getInstance().getDocumentRootFragment();
	}
}
