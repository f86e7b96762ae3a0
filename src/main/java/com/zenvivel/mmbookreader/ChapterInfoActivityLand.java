package com.zenvivel.mmbookreader;

/**
 * The table of contents for the landscape reader (MMBookReaderH): the same screen as
 * ChapterInfoActivity, declared on its own so the manifest can fix its orientation to landscape.
 */
public class ChapterInfoActivityLand extends ChapterInfoActivity {
}
