/*
 * Navigator that adds nothing to BaseNavigator beyond passing on the context.
 */
package app.view;

import android.content.Context;

import navigation.BaseNavigator;

public class FragmentNavigator extends BaseNavigator {

	public FragmentNavigator(Context context){
		super(context);
	}
}
