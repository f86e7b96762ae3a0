/*
 * Manages fragments inside the container R.id.fl_fragment of the calling activity. Each add or
 * replace puts a transaction on the back stack, and goBack pops those entries until one remains,
 * then closes the activity. Every method does nothing unless the context is an AppCompatActivity.
 */
package app.navigation;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvetor.docinreaderx3.R;

import app.common.util.ActivityTransition;

/**
 * 在宿主 Activity 的容器中添加、切换和回退 Fragment
 */
public class FragmentNavigator {
    public static void goBack(Context context) {
        if (context instanceof AppCompatActivity) {
            FragmentActivity activity = (AppCompatActivity) context;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            int count = fragmentManager.getBackStackEntryCount();
            // With two entries, a pop leaves one. With one or none, the activity is closed
            // instead, so the first added fragment is never popped on its own.
            if (count > 1) {
                fragmentManager.popBackStack();
            } else {
                ActivityTransition.closeActivity(activity);
            }
        }
    }

    public static void addFragment(Context context, String className, Bundle bundle) {
        if (context instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            Fragment showFragment = Fragment.instantiate(context, className, bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The current fragment is not hidden, so the new one is drawn over it. commit is
            // asynchronous, so the fragment is not attached when this method returns.
            fragmentTransaction.add(R.id.fl_fragment, showFragment).addToBackStack(null).commit();

        }
    }

    public static void replaceFragment(Context context, String className, Bundle bundle) {
        if (context instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment curFragment = fragmentManager.findFragmentById(R.id.fl_fragment);
            if (curFragment != null) {
                // The current fragment is hidden rather than removed, so it keeps its state.
                // Popping this back stack entry reverses both the hide and the add.
                transaction.hide(curFragment);
            }
            Fragment showFragment = Fragment.instantiate(context, className, bundle);
            // 新的fragment是否加载过
            if (!showFragment.isAdded()) {
                transaction.add(R.id.fl_fragment, showFragment);                
                // back栈中添加fragment，将来就可以用goBack()返回到上一个fragment
                transaction.addToBackStack(null);
            }
            // 显示要show的fragment
            transaction.show(showFragment).commit();

        }
    }

}
