/*
 * Keeps a separate fragment history for each bottom tab of the home screen and applies it through
 * fragment transactions. Each tab has a static map from a fragment's hash-code string to the
 * fragment, and a static list used as a stack of those keys with the head on top. The tab in
 * DocinHomeActivity.currentTab picks which pair every method works on. openFragment pushes a new
 * page, popFragment removes the top one, and showTabRoot shows a tab's top page or creates its
 * root; all three go through performTransaction, which hides, shows, adds or removes fragments and
 * tracks the shown one in currentRecord. setActivity and setContainerId must be called before any
 * of these.
 */
package com.pelvetor.home;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvetor.bookshop.fragment.BookShudanDetailFragment;
import com.pelvetor.bookshop.fragment.BookSubjectDetailFragment;
import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.bookshop.home.PersonalMainFragment;
import com.pelvetor.document.home.DocumentCategoryMainFragment;
import com.pelvetor.document.home.DocumentSubscribeMainFragment;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import util.Logger2;

public class FragmentNavigator {
    /**
     * The host whose fragment manager runs every transaction; it is set through setActivity.
     */
    public FragmentActivity activity;
    public int containerId;
    /**
     * The bookshelf tab's root, kept so it is reused when that tab's stack is empty.
     */
    public Fragment shelfFragment; // 书架Fragment根容器
    /**
     * A record with a null fragment means the first transaction hides or removes nothing.
     */
    public FragmentRecord currentRecord = new FragmentRecord(null, null, null); // 初始化为空记录

    // 书架
    public static HashMap<String, Fragment> bookshelfFragments = new HashMap<String, Fragment>();
    // 订阅
    public static HashMap<String, Fragment> subscribeFragments = new HashMap<String, Fragment>();
    // 文档
    public static HashMap<String, Fragment> documentFragments = new HashMap<String, Fragment>();
    // 书城
    public static HashMap<String, Fragment> bookshopFragments = new HashMap<String, Fragment>();
    // 个人
    public static HashMap<String, Fragment> personalFragments = new HashMap<String, Fragment>();


    /**
     * Each list holds its tab's map keys, newest first; setActivity clears these lists and the
     * maps together when the host changes.
     */
    public static LinkedList<String> bookshelfStack = new LinkedList<String>();
    public static LinkedList<String> subscribeStack = new LinkedList<String>();
    public static LinkedList<String> documentStack = new LinkedList<String>();
    public static LinkedList<String> bookshopStack = new LinkedList<String>();
    public static LinkedList<String> personalStack = new LinkedList<String>();

    public static FragmentNavigator instance = null;

    /**
     * Lazily creates the one shared navigator under a class lock.
     */
    public static FragmentNavigator getInstance() {
        if (instance == null) {
            synchronized (FragmentNavigator.class) {
                if (instance == null) {
                    instance = new FragmentNavigator();
                }
            }
        }
        return instance;
    }

    /**
     * Keys the fragment by its hash code as a decimal string (hash code 12345 gives key "12345")
     * in the map of the current tab, and putting the same fragment again leaves the map unchanged.
     * currentTab must not be null, because a switch on a null enum throws.
     */
    public final void cacheFragment(FragmentRecord record) {

        String hashCode = "" + FragmentRecord.getFragment(record).hashCode();
        Fragment f = FragmentRecord.getFragment(record);
        switch (DocinHomeActivity.currentTab) {
            case BOOKSHELF:
                bookshelfFragments.put(hashCode, f);
                break;
            case SUBSCRIBE:
                subscribeFragments.put(hashCode, f);
                break;
            case DOCUMENT:
                documentFragments.put(hashCode, f);
                break;
            case BOOKSHOP:
                bookshopFragments.put(hashCode, f);
                break;
            case PERSONAL:
                personalFragments.put(hashCode, f);
                break;
        }
    }

    public final void cacheAndPush(FragmentRecord record) {
        cacheFragment(record);
        pushToStack(record);
    }

    /**
     * Adds the key at the head, making this fragment the tab's top page; it does not touch the
     * map.
     */
    public final void pushToStack(FragmentRecord record) {
        String hashCode = "" + FragmentRecord.getFragment(record).hashCode();
        switch (DocinHomeActivity.currentTab) {
            case BOOKSHELF:
                bookshelfStack.addFirst(hashCode);
                break;
            case SUBSCRIBE:
                subscribeStack.addFirst(hashCode);
                break;
            case DOCUMENT:
                documentStack.addFirst(hashCode);
                break;
            case BOOKSHOP:
                bookshopStack.addFirst(hashCode);
                break;
            case PERSONAL:
                personalStack.addFirst(hashCode);
                break;
        }
    }

    /**
     * Applies one step to the fragment manager and makes the given record the current one.
     * OpenView hides the current fragment, then adds the new one or shows it if it already has an
     * instance. GoBack removes the current fragment and shows the target. ChangeTab hides the
     * current one and adds the target when it is new or not yet added, else shows it. A record
     * without a fragment gets one built from its class and arguments, and the same record comes
     * back with it filled in.
     */
    public final FragmentRecord performTransaction(FragmentRecord record, FragmentAction action) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        switch (action) {
            case OpenView:
                if (FragmentRecord.getFragment(currentRecord) != null) {
                    transaction.hide(FragmentRecord.getFragment(currentRecord));
                }
                if (record != null) {
                    if (FragmentRecord.getFragment(record) == null) {
                        FragmentRecord.setFragment(record, Fragment.instantiate(activity, FragmentRecord.getFragmentClass(record).getName(), FragmentRecord.getArguments(record)));
                        transaction.add(containerId, FragmentRecord.getFragment(record));
                    } else {
                        transaction.show(FragmentRecord.getFragment(record));
                    }
                }
                break;

            case GoBack:
                if (record != null) {
                    if (FragmentRecord.getFragment(record) == null) {
                        FragmentRecord.setFragment(record, Fragment.instantiate(activity, FragmentRecord.getFragmentClass(record).getName(), FragmentRecord.getArguments(record)));
                    }
                    if (FragmentRecord.getFragment(currentRecord) != null) {
                        transaction.remove(FragmentRecord.getFragment(currentRecord));
                    }
                    transaction.show(FragmentRecord.getFragment(record));
                }
                break;

            case ChangeTab:
                if (FragmentRecord.getFragment(currentRecord) != null) {
                    transaction.hide(FragmentRecord.getFragment(currentRecord));
                }
                if (record != null) {
                    if (FragmentRecord.getFragment(record) == null) {
                        FragmentRecord.setFragment(record, Fragment.instantiate(activity, FragmentRecord.getFragmentClass(record).getName(), FragmentRecord.getArguments(record)));
                        transaction.add(containerId, FragmentRecord.getFragment(record));
                    } else if (!FragmentRecord.getFragment(record).isAdded()) {
                        transaction.add(containerId, FragmentRecord.getFragment(record));
                    } else {
                        transaction.show(FragmentRecord.getFragment(record));
                    }
                }
                break;
        }

        // currentRecord is replaced even when record is null.
        currentRecord = record;
        // The commit is allowed after the host has saved its state. Executing pending transactions
        // right away means the fragments are added, shown or removed before this method returns.
        transaction.commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();
        return record;
    }

    /**
     * Shows the current tab's top page if it has one; otherwise it creates the tab's root fragment
     * and makes it the only stack entry. For example, the first visit to the subscribe tab finds
     * its stack empty, instantiates DocumentSubscribeMainFragment, adds it with ChangeTab and
     * pushes its key. A later visit shows whatever page is on top.
     */
    public synchronized void showTabRoot() {
        Fragment f;
        FragmentRecord record;
        LinkedList<String> stack = null;
        HashMap<String, Fragment> fragments = null;
        Class<?> fragmentClass = null;

        switch (DocinHomeActivity.currentTab) {
            case BOOKSHELF:
                stack = bookshelfStack;
                fragments = bookshelfFragments;
                fragmentClass = DocinShelfFragment.class;
                break;
            case SUBSCRIBE:
                stack = subscribeStack;
                fragments = subscribeFragments;
                fragmentClass = DocumentSubscribeMainFragment.class;
                break;
            case DOCUMENT:
                stack = documentStack;
                fragments = documentFragments;
                fragmentClass = DocumentCategoryMainFragment.class;
                break;

            case BOOKSHOP:
                stack = bookshopStack;
                fragments = bookshopFragments;
                fragmentClass = BookshopMainFragment.class;
                break;

            case PERSONAL:
                stack = personalStack;
                fragments = personalFragments;
                fragmentClass = PersonalMainFragment.class;
                break;
        }

        // A non-empty stack means the tab was visited before; its top fragment is shown again, and
        // caching it again keeps the same key.
        if (stack.size() > 0) {
            String key = stack.getFirst();
            f = fragments.get(key);
            record = new FragmentRecord(f.getClass(), f, null);
            record = performTransaction(record, FragmentAction.ChangeTab);
            if (record != null) {
                cacheFragment(record);
            }
        } else {
            // Only the bookshelf tab reuses a held instance, shelfFragment. If it is still null,
            // it gets created here and remembered.
            record = new FragmentRecord(fragmentClass,
                    DocinHomeActivity.currentTab == BottomTabLayout.TabType.BOOKSHELF ? shelfFragment : null, null);
            record = performTransaction(record, FragmentAction.ChangeTab);
            if (record != null) {
                if (DocinHomeActivity.currentTab == BottomTabLayout.TabType.BOOKSHELF) {
                    shelfFragment = FragmentRecord.getFragment(record);
                }
                cacheAndPush(record);
            }
        }
    }

    /**
     * On the document tab, pops pages until only the root is left, each pop running a GoBack
     * transaction, and returns that root. On other tabs, or with an empty document stack, it
     * returns null.
     */
    public synchronized Fragment getDocumentRootFragment() {
        if (DocinHomeActivity.currentTab == BottomTabLayout.TabType.DOCUMENT) {
            // 清空非根Fragment
            if (documentStack.size() > 1) {
                while (popFragment()) ;
            }

            // 检查是否是根Fragment
            if (documentStack.size() == 1) {
                String key = documentStack.getFirst();
                return documentFragments.get(key);
            }
        }
        return null;
    }

    /**
     * 获取书架Fragment，尚无时新建一个
     *
     * @param shelfClass 书架Fragment类
     * @return 书架Fragment实例
     */
    public Fragment getOrCreateShelfFragment(Class<DocinShelfFragment> shelfClass) {
        // Returns the held instance whatever class is passed.
        if (shelfFragment != null) {
            return shelfFragment;
        }
        // A new instance is cached in the map and kept in shelfFragment but not pushed; the
        // bookshelf tab shows this same instance as its root.
        Fragment fragment = Fragment.instantiate(activity, shelfClass.getName(), null);
        shelfFragment = fragment;
        if (fragment != null)
            bookshelfFragments.put(("" + fragment.hashCode()), fragment);
        Logger2.logFragment(fragment);
        return fragment;
    }

    /**
     * Drops the current tab's top page and shows the one below it; when at most one page is left,
     * it returns false without changes. For example, with stack [B, A] it removes B from the map
     * and stack, removes B's fragment via GoBack, shows A and returns true. With [A] it returns
     * false.
     */
    public synchronized boolean popFragment() {
        LinkedList<String> stack;
        HashMap<String, Fragment> fragments;
        switch (DocinHomeActivity.currentTab) {
            case BOOKSHELF:
                stack = bookshelfStack;
                fragments = bookshelfFragments;
                break;
            case SUBSCRIBE:
                stack = subscribeStack;
                fragments = subscribeFragments;
                break;
            case DOCUMENT:
                stack = documentStack;
                fragments = documentFragments;
                break;
            case BOOKSHOP:
                stack = bookshopStack;
                fragments = bookshopFragments;
                break;
            case PERSONAL:
                stack = personalStack;
                fragments = personalFragments;
                break;
            // Unlisted tab values get empty collections, so the pop does nothing and reports
            // false.
            default:
                stack = new LinkedList<>();
                fragments = new HashMap<>();
                break;
        }

        if (stack.size() > 1) {
            String currentHash = stack.getFirst();
            fragments.remove(currentHash);
            stack.removeFirst();

            String key = stack.getFirst();
            Fragment f = fragments.get(key);
            FragmentRecord record = new FragmentRecord(f.getClass(), f, null);
            record = performTransaction(record, FragmentAction.GoBack);
            if (record != null) {
                cacheFragment(record);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens a page of the given class with its arguments on top of the current tab, unless it
     * repeats the page shown now.
     */
    public synchronized void openFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        // 使用构造函数创建FragmentRecord
        FragmentRecord record = new FragmentRecord(fragmentClass, null, args);

        if (currentRecord != null && FragmentRecord.getFragment(currentRecord) != null) {
            // Classes are compared by simple name. A repeat of any other class is ignored
            // outright. For the two detail pages, a repeat is ignored only when its id argument
            // equals the shown one's, so shudan_id "7" over "7" does nothing while "8" opens a new
            // page on top.
            if (FragmentRecord.getFragmentClass(record).getSimpleName().equals(FragmentRecord.getFragmentClass(currentRecord).getSimpleName())) {
                String name = FragmentRecord.getFragmentClass(record).getSimpleName();
                if (name.equals(BookShudanDetailFragment.class.getSimpleName()) || name.equals(BookSubjectDetailFragment.class.getSimpleName())) {

                    if (name.equals(BookShudanDetailFragment.class.getSimpleName())) {
                        if (FragmentRecord.getArguments(record) != null && FragmentRecord.getArguments(currentRecord) != null) {
                            if (FragmentRecord.getArguments(record).getString("shudan_id")
                                    .equals(FragmentRecord.getArguments(currentRecord).getString("shudan_id"))) {
                                return;
                            }
                        }

                    } else if (name.equals(BookSubjectDetailFragment.class.getSimpleName())) {
                        if (FragmentRecord.getArguments(record) != null && FragmentRecord.getArguments(currentRecord) != null) {
                            if (FragmentRecord.getArguments(record).getString("subject_id")
                                    .equals(FragmentRecord.getArguments(currentRecord).getString("subject_id"))) {
                                return;
                            }
                        }
                    }
                } else {
                    return;
                }
            }
        }

        // Only a page that passed the checks above is shown with OpenView and then cached and
        // pushed.
        record = performTransaction(record, FragmentAction.OpenView);
        if (record != null) {
            cacheAndPush(record);
        }
    }

    /**
     * A new home screen (one opened again while the process lives, as an open-in does) starts with
     * no tab shown: the fragments of the earlier one belong to its FragmentManager.
     */
    public void setActivity(FragmentActivity act) {
        // Hosts are compared by identity, so the first call, or passing the same host again, keeps
        // all tab state.
        if (activity != null && activity != act) {
            for (HashMap<String, Fragment> fragments : Arrays.asList(bookshelfFragments, subscribeFragments,
                    documentFragments, bookshopFragments, personalFragments)) {
                fragments.clear();
            }
            for (LinkedList<String> stack : Arrays.asList(bookshelfStack, subscribeStack, documentStack,
                    bookshopStack, personalStack)) {
                stack.clear();
            }
            shelfFragment = null;
            currentRecord = new FragmentRecord(null, null, null);
            // Clearing the current tab means a tab must be chosen again before any method here
            // that switches on it.
            DocinHomeActivity.currentTab = null;
        }
        this.activity = act;
    }

    public FragmentActivity getActivity() {
        return this.activity;
    }

    /**
     * The id of the view that OpenView and ChangeTab add fragments to.
     */
    public void setContainerId(int id) {
        this.containerId = id;
    }

    /**
     * OpenView goes with a push, GoBack with a pop, and ChangeTab with showing a tab's top or root
     * page.
     */
    public static enum FragmentAction {OpenView, GoBack, ChangeTab}

    /**
     * 缓存Fragment的信息
     */
    public static class FragmentRecord {
        /**
         * The class and arguments are used to instantiate the fragment when it is null; the
         * arguments also hold the ids that openFragment compares.
         */
        public Class<?> fragmentClass;
        public Fragment fragment;
        public Bundle arguments;

        public FragmentRecord(Class<?> fragmentClass, Fragment fragment, Bundle arguments) {
            this.fragmentClass = fragmentClass;
            this.fragment = fragment;
            this.arguments = arguments;
        }

        /**
         * These static accessors read and write the given record's fields, so the record must not
         * be null.
         */
        public static Fragment getFragment(FragmentRecord record) {
            return record.fragment;
        }

        public static Fragment setFragment(FragmentRecord record, Fragment fragment) {
            record.fragment = fragment;
            return fragment;
        }

        public static Class getFragmentClass(FragmentRecord record) {
            return record.fragmentClass;
        }

        public static Bundle getArguments(FragmentRecord record) {
            return record.arguments;
        }
    }
}
