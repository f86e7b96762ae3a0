package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

/**
 * The reply of the plus member's read-book report (PlusMemberApi.fetchReadBook), sent when a plus
 * member opens a bookshop book: only the common result fields; the caller reads nothing else.
 */
public class PlusReadBookDTO extends BaseResultVTO {
}
