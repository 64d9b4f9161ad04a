package com.melnotia.maimai.log;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Locale;

/**
 * One network-track record (an HTTP or socket step) waiting in the log database for upload. text
 * is the line that is uploaded.
 */
@Entity(tableName = "log_item")
public class LogItem {

    @PrimaryKey(autoGenerate = true)
    public long id;
    public long time;
    public String type;
    public long traceId;
    public String uri;
    public int httpCode;
    public int resultCode;
    public String text;

    /**
     * A record stamped with the current time; its text is "time|type|traceId|uri|httpCode|resultCode".
     */
    public static LogItem create(String type, long traceId, String uri, int httpCode, int resultCode) {
        LogItem item = new LogItem();
        item.time = System.currentTimeMillis();
        item.type = type;
        item.traceId = traceId;
        item.uri = uri;
        item.httpCode = httpCode;
        item.resultCode = resultCode;
        item.text = String.format(Locale.US, "%d|%s|%d|%s|%d|%d", item.time, type, traceId, uri, httpCode, resultCode);
        return item;
    }

    @Override
    public String toString() {
        return "LogItem{id=" + id + ", " + text + "}";
    }
}
