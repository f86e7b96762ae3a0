/*
 * Checks that the reader's top bar forwards each button tap, in tap order, to the
 * ReaderEventListener it holds through a weak reference. It also checks that disabling the bar
 * turns off the table-of-contents button but leaves back enabled.
 */
package com.pelvetor.bookreader.settingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.pelvetor.zlibrary.ui.android.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reader.listener.ReaderEventListener;

/** The reader's top menu hands each button to the reader (its ReaderEventListener). */
@RunWith(RobolectricTestRunner.class)
public class ReaderTopBarTest {

    /**
     * Names of the listener methods called, in call order; each test gets a fresh list because
     * JUnit creates a new instance for every test.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * A dynamic proxy stands in for the reader: every interface method records its name and
     * returns null, so no reader implementation is needed.
     */
    private ReaderEventListener reader() {
        return (ReaderEventListener) Proxy.newProxyInstance(ReaderEventListener.class.getClassLoader(),
                new Class<?>[] {ReaderEventListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName());
                        return null;
                    }
                });
    }

    @Test
    public void buttonsReachTheReaderAndDisablingLeavesBackUsable() {
        Context context = RuntimeEnvironment.getApplication();
        ReaderTopBar bar = new ReaderTopBar(context);
        ReaderEventListener reader = reader();
        // The proxy is also held in a local variable, so it stays strongly reachable while the bar
        // keeps only a weak reference to it.
        bar.setDelegate(new WeakReference<ReaderEventListener>(reader));

        bar.findViewById(R.id.BtnBack).performClick();
        bar.findViewById(R.id.BtnTOC).performClick();
        bar.findViewById(R.id.BtnBookMark).performClick();
        bar.findViewById(R.id.BtnSearch).performClick();
        assertEquals(Arrays.asList("onBackToShelfButton", "onTOCButton", "onBookMarkButton", "onSearchButton"), calls);

        bar.setEnable(false);
        View toc = bar.findViewById(R.id.BtnTOC);
        assertFalse(toc.isEnabled());
        assertTrue(bar.findViewById(R.id.BtnBack).isEnabled());
    }
}
