package com.pelvetor.statistics.event;

import app.stats.ActionRecord;

/** The statistics layer's name of one stored event ({@link ActionRecord}: type, uid, extra_info). */
public class LocalEvent extends ActionRecord {
}
