/*
 * Package-private callbacks for hiding and for showing a button.
 */
package com.pelvetor.booksource.activity;

interface EdtInterface {

    void hideBtn();

    void showBtn();
}
