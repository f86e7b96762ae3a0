package com.zenvivel.mmbookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelvetor.zlibrary.ui.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Writing the remark of a note (opened from the selection menu with the note's text): confirming
 * hands the edited text back to the reader (result 1, which the reader stores); cancel returns 2
 * and no text.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderNoteInputTest {

    private static InputNoteActivity open() {
        return Robolectric.buildActivity(InputNoteActivity.class, new Intent().putExtra("note", "旧的想法"))
                .setup().get();
    }

    @Test
    public void confirmingReturnsTheEditedRemarkAndCancelReturnsNothing() {
        InputNoteActivity editor = open();
        EditText input = (EditText) editor.findViewById(R.id.et_input);
        assertEquals("旧的想法", input.getText().toString());
        input.setText("新的想法");
        editor.findViewById(R.id.header_btn_right).performClick();
        assertEquals(InputNoteActivity.RESULT_SUCCESS, shadowOf(editor).getResultCode());
        assertEquals("新的想法", shadowOf(editor).getResultIntent().getStringExtra("note"));
        assertTrue(editor.isFinishing());

        InputNoteActivity cancelled = open();
        cancelled.findViewById(R.id.header_btn_left).performClick();
        assertEquals(InputNoteActivity.RESULT_FAIL, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
        assertTrue(cancelled.isFinishing());
    }
}
