package com.pelvetor.newshelf.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfViewHolder;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import com.pelvetor.splash.StartApp;

/** Finds what a user taps on the grid shelf: a book's cell, and the activity that a tap starts. */
public final class ShelfCells {

    public static DocinShelfFragment shelf() {
        return (DocinShelfFragment) FragmentNavigator.getInstance()
                .getOrCreateShelfFragment(DocinShelfFragment.class);
    }

    public static GridStyleShelfFragment grid() {
        return shelf().gridFragment;
    }

    public static BookMetaInfo book(GridStyleShelfFragment grid, String namePrefix) {
        for (BookMetaInfo book : grid.bookAdapter.mBookDataList) {
            if (book.getBookName().startsWith(namePrefix)) {
                return book;
            }
        }
        throw new AssertionError("not on the shelf: " + namePrefix);
    }

    /** The book's cell, after the shelf list is laid out on a phone-sized screen. */
    public static View cell(GridStyleShelfFragment grid, BookMetaInfo book) {
        shadowOf(Looper.getMainLooper()).idle();
        grid.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.listView.layout(0, 0, 480, 4000);
        View cell = find(grid.listView, grid.bookAdapter.mBookDataList.indexOf(book));
        if (cell == null) {
            throw new AssertionError("no cell for " + book.getBookName());
        }
        return cell;
    }

    private static View find(ViewGroup group, int index) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view.getTag() instanceof BookShelfViewHolder && view.getVisibility() == View.VISIBLE
                    && ((BookShelfViewHolder) view.getTag()).position == index) {
                return view;
            }
            View found = view instanceof ViewGroup ? find((ViewGroup) view, index) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the book's cell. The home screen drops a second start of the same screen within half a
     * second as a double tap, so the tap comes a second after the last.
     */
    public static void tap(GridStyleShelfFragment grid, BookMetaInfo book) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell(grid, book).performClick();
    }

    /** Taps the book's cell and returns the activity that the tap starts, or null. */
    public static Intent open(GridStyleShelfFragment grid, BookMetaInfo book) throws InterruptedException {
        tap(grid, book);
        Intent[] next = new Intent[1];
        StartApp.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
