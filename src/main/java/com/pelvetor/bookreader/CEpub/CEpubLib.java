/*
 * Adds no members, so it inherits all of CBookLib's behaviour unchanged.
 */
package com.pelvetor.bookreader.CEpub;

import com.pelvetor.bookreader.CBook.CBookLib;

public class CEpubLib extends CBookLib {

}
