package net.lanvarel.nanoStream.streamer;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import net.stream.rtmp.jni.RTMPStream;

/**
This class represents a logging class for Java and native logs.
 */
public class Logging {

    /**
     * This enum provides the log output channels.
     */
    public enum LogLevel {

        /**
         * This LogLevel provides detailed information during development.
         */
        VERBOSE(new Logger() {
            @Override
            public final int log(String tag, String msg) {
                return Log.v(tag, msg);
            }

            @Override
            public final int log(String tag, String msg, Throwable tr) {
                return Log.v(tag, msg, tr);
            }
        }),
        /**
         * This LogLevel provides debug output, between verbose and info.
         */
        DEBUG(new Logger() {
            @Override
            public final int log(String tag, String msg) {
                return Log.d(tag, msg);
            }

            @Override
            public final int log(String tag, String msg, Throwable tr) {
                return Log.d(tag, msg, tr);
            }
        }),
        /**
         * This LogLevel provides information output.
         */
        INFO(new Logger() {
            @Override
            public final int log(String tag, String msg) {
                return Log.i(tag, msg);
            }

            @Override
            public final int log(String tag, String msg, Throwable tr) {
                return Log.i(tag, msg, tr);
            }
        }),
        /**
         * This LogLevel provides warning output.
         */
        WARN(new Logger() {
            @Override
            public final int log(String tag, String msg) {
                return Log.w(tag, msg);
            }

            @Override
            public final int log(String tag, String msg, Throwable tr) {
                return Log.w(tag, msg, tr);
            }
        }),
        /**
         * This LogLevel provides error output.
         */
        ERROR(new Logger() {
            @Override
            public final int log(String tag, String msg) {
                return Log.e(tag, msg);
            }

            @Override
            public final int log(String tag, String msg, Throwable tr) {
                return Log.e(tag, msg, tr);
            }
        }),
        /**
         * This LogLevel provides assert output.
         */
        ASSERT(new Logger() {
            @Override
            public final int log(String tag, String msg) {
                return Log.println(Log.ASSERT, tag, msg);
            }

            @Override
            public final int log(String tag, String msg, Throwable tr) {
                return Log.println(Log.ASSERT, tag, msg);
            }
        });

        /**
         * This interface implements the logging based on the level.
         */
        public interface Logger {
            /**
             * This method provides the output method for android logging.
             *
             * @param tag The tag of the output.
             * @param msg The message for the output.
             *
             * @return Returns the result of the Android logging call.
             */
            int log(String tag, String msg);

            /**
             * This method provides the output method for android logging with some trace information.
             *
             * @param tag The tag of the output.
             * @param msg The message for the output.
             * @param tr A throwable to inject the details into the output.
             *
             * @return Returns the result of the Android logging call.
             */
            int log(String tag, String msg, Throwable tr);
        };

        /**
         * Each level is one process-wide instance, so replacing its logger affects every caller at
         * that level.
         */
        public Logger logger;

        LogLevel(final Logger logger) {
            this.logger = logger;
        }

        /**
         * This method allows to replace the current Logging method of the LogLevel.
         *
         * @param l The Logger to forward the messages.
         */
        public final void setLogger(final Logger l) {
            // Takes effect for all later messages at this level. A null logger makes print and
            // printWithThrowable at this level throw NullPointerException.
            this.logger = l;
        }

        /**
         * This method forwards the given information to the logger of the given level.
         *
         * @param level The log level of the information.
         * @param tag The tag of the information.
         * @param msg The information.
         *
         * @return Returns the result of the logger.
         */
        static public int print(final LogLevel level, final String tag, final String msg) {
            // Skips the enable flag and the application level; only Logging.log applies those
            // filters.
            return level.logger.log(tag, msg);
        }

        /**
         * This method forwards the given information to the logger of the given level, with some throwable context.
         *
         * @param level The log level of the information.
         * @param tag The tag of the information.
         * @param msg The information.
         * @param throwable The throwable for context information.
         *
         * @return Returns the result of the logger.
         */
        static public int printWithThrowable(final LogLevel level, final String tag, final String msg, final Throwable throwable) {
            return level.logger.log(tag, msg, throwable);
        }
    }

    /**
     * Any non-zero value enables output. Zero suppresses every message sent through log.
     */
    public static int loggingEnabled = 1;
    /**
     * VERBOSE is the lowest level, so by default every message passes the filter.
     */
    public static LogLevel applicationLogLevel = LogLevel.VERBOSE;
    /**
     * Reaches the native side only through setNativeLogLevel; the Java filter never reads it.
     */
    public static LogLevel networkLogLevel = LogLevel.VERBOSE;

    /**
     * This method toggles java logging for the application.
     *
     * @param enabled If zero no logs are sent to Android system log, else logs at or above the application log level are sent.
     */
    public static void enableLog(int enabled) {
        loggingEnabled = enabled;
    }

    /**
     * This method allows to access the current log level of the application.
     *
     * @return Returns the current log level.
     */
    public static LogLevel getApplicationLogLevel() {
        return applicationLogLevel;
    }

    /**
     * This method allows to access the current log level of the native logging.
     *
     * @return Returns the current log level.
     */
    public static LogLevel getNetworkLogLevel() {
        return networkLogLevel;
    }

    /**
     * This method allows to send a simple log message to the logging.
     *
     * @param level The log level of the information.
     * @param tag The tag of the information.
     * @param msg The information.
     */
    public static void log(LogLevel level, String tag, String msg) {
        // The filter depends on the declaration order VERBOSE < DEBUG < INFO < WARN < ERROR <
        // ASSERT, so reordering the constants changes which messages pass. With WARN set, INFO
        // (ordinal 2) is dropped and ERROR (ordinal 4) is kept.
        if(loggingEnabled != 0 && level.ordinal() >= applicationLogLevel.ordinal()) {
            LogLevel.print(level, tag, msg);
        }
    }

    /**
     * This method allows to send a log message to the logging including some throwable context.
     *
     * @param level The log level of the information.
     * @param tag The tag of the information.
     * @param msg The information.
     * @param tr The throwable for context information.
     */
    public static void log(LogLevel level, String tag, String msg, Throwable tr) {
        // Uses the same filter as the two-argument variant.
        if(loggingEnabled != 0 && level.ordinal() >= applicationLogLevel.ordinal()) {
            LogLevel.printWithThrowable(level, tag, msg, tr);
        }
    }

    /**
     * This method sets the Application log level.
     *
     * @param applicationLogLevel The new log level of the Application.
     */
    public static void setApplicationLogLevel(LogLevel applicationLogLevel) {
        // Affects only the Java filter from the next call on; the native level is left as it is.
        Logging.applicationLogLevel = applicationLogLevel;
    }

    /**
     * This method sets the current Stream log level.
     *
     * @param networkLogLevel The new log level in the stream.
     */
    public static void setNativeLogLevel(LogLevel networkLogLevel) {
        // The level is stored first, so it is kept even when no stream exists yet.
        Logging.networkLogLevel = networkLogLevel;

        RTMPStream rtmpStream = nanoStream.rtmpStream;
        // Pushed to the native side only while a stream exists; otherwise only the stored level
        // changes.
        if (rtmpStream != null) {
            rtmpStream.SetLogLevel(LogSettings.a2nLogLevel(Logging.networkLogLevel));
        }
    }

    /**
     * This class allows to set log details in the logger.
     */
    public static class LogSettings{

        public String  directory;
        public String  fileName;
        public LogLevel level;
        public int     rotationCount;
        public int     flags;

        /**
         * Copies every field one by one. A null argument throws NullPointerException.
         */
        public LogSettings(LogSettings logSettings){
            directory = logSettings.getDirectory();
            fileName = logSettings.getFileName();
            level = logSettings.getLevel();
            rotationCount = logSettings.getRotationCount();
            flags = logSettings.getFlags();
        }

        public LogSettings(){
            // The directory is stored as a file URI string of the external storage root, not as a
            // plain path.
            directory = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "")).toString();
            fileName = "RTMPStream.log";
            // Defaults are ERROR level, one rotation and no flags.
            level = LogLevel.ERROR;
            rotationCount = 1;
            flags = 0;
        }

        public LogSettings( LogLevel logLevel, int numberOfRotations){
            // Uses the same directory and file name as the no-argument constructor; only the level
            // and rotation count come from the caller.
            directory = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "")).toString();
            fileName = "RTMPStream.log";
            level = logLevel;
            rotationCount = numberOfRotations;
            flags = 0;
        }

        /**
         * No argument is checked, and null values are stored as given.
         */
        public LogSettings( String logDirectory, String logFileName, LogLevel logLevel, int numberOfRotations){
            directory = logDirectory;
            fileName = logFileName;
            level = logLevel;
            rotationCount = numberOfRotations;
            flags = 0;
        }

        public LogSettings( String logDirectory, String logFileName, LogLevel logLevel, int numberOfRotations, int loggingFlags ){
            directory = logDirectory;
            fileName = logFileName;
            level = logLevel;
            rotationCount = numberOfRotations;
            flags = loggingFlags;
        }

        // Maps a Java log level to the native log level value
        static public int a2nLogLevel( LogLevel level ){
            // A null level throws NullPointerException at the switch, and no current constant
            // reaches the default branch. Values rise as the level gets more verbose: ASSERT 3,
            // ERROR 4, WARN 5, INFO 6, DEBUG 7, VERBOSE 9.
            switch(level){
                case ASSERT:
                    return 3;
                case ERROR:
                    return 4;
                case INFO:
                    return 6;
                case WARN:
                    return 5;
                case VERBOSE:
                    return 9;
                case DEBUG:
                    return 7;
                default:
                    return 3;
            }
        }

        public final String getDirectory(){
            return directory;
        }

        public final String getFileName(){
            return fileName;
        }

        public final LogLevel getLevel(){
            return level;
        }

        public final int getRotationCount(){
            return rotationCount;
        }

        public final int getFlags(){
            return flags;
        }

        public final int getNativeLevel(){
            // Computed from level on every call, so a changed level is reflected at once.
            return a2nLogLevel(level);
        }

    }

}
