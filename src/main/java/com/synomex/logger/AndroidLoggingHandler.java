package com.synomex.logger;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A java.util.logging handler that writes every record to the Android log, so libraries that log
 * through java.util.logging (the socket client) show up in logcat.
 */
public class AndroidLoggingHandler extends Handler {

    /**
     * Makes the given handler the only handler of the root logger.
     */
    public static void reset(Handler rootHandler) {
        Logger rootLogger = LogManager.getLogManager().getLogger("");
        Handler[] handlers = rootLogger.getHandlers();
        for (Handler handler : handlers) {
            rootLogger.removeHandler(handler);
        }
        rootLogger.addHandler(rootHandler);
    }

    @Override
    public void publish(LogRecord record) {
        if (!super.isLoggable(record)) {
            return;
        }
        String name = record.getLoggerName();
        String tag = name == null ? "java.util.logging" : name;
        // Android log tags are limited to 23 characters on older releases.
        if (tag.length() > 23) {
            tag = tag.substring(tag.length() - 23);
        }
        int level = getAndroidLevel(record.getLevel());
        String message = record.getMessage();
        if (record.getThrown() != null) {
            message = message + '\n' + Log.getStackTraceString(record.getThrown());
        }
        Log.println(level, tag, message == null ? "" : message);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    private static int getAndroidLevel(Level level) {
        int value = level.intValue();
        if (value >= Level.SEVERE.intValue()) {
            return Log.ERROR;
        } else if (value >= Level.WARNING.intValue()) {
            return Log.WARN;
        } else if (value >= Level.INFO.intValue()) {
            return Log.INFO;
        }
        return Log.DEBUG;
    }
}
