/*
 * Application singleton that captures main-thread handles at startup and keeps a stack of weak
 * references to live activities. BaseActivity pushes itself in onCreate and removes itself in
 * onDestroy. Lookups walk the stack from the oldest entry and drop references whose activity has
 * been collected, so the stack does not keep screens alive. The removeActivity overloads also
 * finish what they remove. The static getters return null until onCreate has run.
 */
package com.pelvetor.reader.base.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

import network.NetworkStatus;

import sdk.SdkInitializer;

import util.NetworkUtils;

public class BaseApplication extends Application {
  private static BaseApplication application;

  static {
    // Runs when the class loads, before onCreate, so every activity starts with night mode
    // switched off.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
  }

  /**
   * Ordered oldest at index 0 to newest at the end; it is public and can be reassigned, so each
   * method checks it for null.
   */
  public Stack<WeakReference<Activity>> mActivityStack = new Stack<>();

  //主线程
  private static Thread mMainThread;
  //主线程id
  private static long mMainTreadId;
  //主线程Handler
  private static Handler mHandler;
  //主线程looper
  private static Looper mMainThreadLooper;

  public static Context getContext() {
    // Throws NullPointerException if called before onCreate assigns application.
    return application.getApplicationContext();
  }

  public static Handler getHandler() {
    return mHandler;
  }

  public static BaseApplication getInstance() {
    return application;
  }

  public static Thread getMainThread() {
    return mMainThread;
  }

  public static Looper getMainThreadLooper() {
    return mMainThreadLooper;
  }

  public static long getMainTreadId() {
    return mMainTreadId;
  }

  private void checkWeakReference() {
    if (mActivityStack != null) {
      Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
      while (iterator.hasNext()) {
        WeakReference<Activity> obj = iterator.next();
        Activity activity = obj.get();
        if (activity == null) {
          iterator.remove();
        }
      }
    }
  }

  public void addActivity(Activity activity) {
    if (mActivityStack == null) {
      mActivityStack = new Stack<>();
    }
    mActivityStack.add(new WeakReference<>(activity));

  }

  /**
   * Returns the oldest live activity whose class equals cls exactly; subclasses do not match.
   * Because the loop returns early, cleared references are pruned only up to the match.
   */
  public Activity findActivity(Class<?> cls) {
    if (mActivityStack != null) {
      Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
      while (iterator.hasNext()) {
        WeakReference<Activity> obj = iterator.next();
        Activity activity = obj.get();
        if (activity == null) {
          iterator.remove();
        } else {
          if (activity.getClass().equals(cls)) {
            return activity;
          }
        }
      }
      return null;
    } else {
      return null;
    }
  }

  public Activity getFirstActivity() {
    checkWeakReference();
    if (mActivityStack == null || mActivityStack.isEmpty()) {
      return null;
    }
    return mActivityStack.firstElement().get();
  }

  public Activity getLastActivity() {
    checkWeakReference();
    if (mActivityStack == null || mActivityStack.isEmpty()) {
      return null;
    }
    // Returns the top of the stack, the most recently added activity: with A then B added, this
    // returns B and getFirstActivity returns A.
    return mActivityStack.lastElement().get();
  }

  /**
   * Captures the main-thread handles before anything else; the Handler built with no arguments
   * binds to the current looper, which here is the main one.
   */
  @Override
  public void onCreate() {
    //初始化运行该app的主线程
    mMainThread = Thread.currentThread();
    //主线程的id
    mMainTreadId = android.os.Process.myTid();
    //主线程的looper
    mMainThreadLooper = getMainLooper();
    //主线程的Handler
    mHandler = new Handler();

    super.onCreate();
    // This is set after super.onCreate; getInstance and getContext depend on it.
    application = this;

    // Seeds the shared NetworkStatus.status once at startup, before SDK initialisation.
    NetworkStatus.status = NetworkUtils.getStatus(this);

    SdkInitializer.init(this);
  }

  public void removeActivity() {
    Activity lastActivity = getLastActivity();
    if (lastActivity != null) {
      removeActivity(lastActivity);
    }
  }

  /**
   * Removes every entry referring to this exact instance, pruning cleared ones along the way, then
   * calls finish on it even if no entry was found.
   */
  public void removeActivity(Activity activity) {
    if (mActivityStack == null || activity == null) {
      return;
    }
    Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
    while (iterator.hasNext()) {
      WeakReference<Activity> obj = iterator.next();
      Activity a = obj.get();
      if (a == null) {
        iterator.remove();
      } else {
        if (a == activity) {
          iterator.remove();
        }
      }
    }
    if (activity != null) {
      activity.finish();
    }
  }

  /**
   * Finishes every live activity whose class equals cls exactly, removing each entry before
   * finishing it.
   */
  public void removeActivity(Class<?> cls) {
    if (mActivityStack == null) {
      return;
    }
    Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
    while (iterator.hasNext()) {
      WeakReference<Activity> obj = iterator.next();
      Activity activity = obj.get();
      if (activity == null) {
        iterator.remove();
      } else {
        if (activity.getClass().equals(cls)) {
          iterator.remove();
          activity.finish();
        }
      }
    }
  }

}
