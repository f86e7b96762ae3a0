package com.pelvetor.bookshop.activity;

import android.app.Activity;

/** Base of the older bookstore screens, which set themselves up in their own onCreate. */
public class BaseActivity extends Activity {
}
