/*
 * Carries one stream event as a type, a code and four long parameters, and turns the type and code
 * into readable text. The type decides how the code is read. For TYPE_RTMP_STATUS the code is one
 * of the CODE_STREAM_* values. For TYPE_NANO_RESULTS the text comes from nanoResults. The
 * statistics and quality types ignore the code. This class gives param1 to param4 no meaning of
 * its own, so whoever creates and reads an event must agree on them for each type.
 */
package net.lanvarel.nanoStream.streamer;

/**
This class represents an event class to give information about the current state of the stream.
 */ 
public class NanostreamEvent {

    /**
     * Status codes run from 0 to 0x000B without gaps. A new code needs a matching case in
     * GetDescription, or it reads "Unknown Event Status".
     */
    public static final int CODE_STREAM_STARTED                    = 0x0000;

    public static final int CODE_STREAM_STOPPED                    = 0x0001;
    public static final int CODE_STREAM_ERROR_CONNECT              = 0x0002;
    public static final int CODE_STREAM_ERROR                      = 0x0003;
    public static final int CODE_STREAM_BUFFERING                  = 0x0004;
    public static final int CODE_STREAM_PLAYBACKCOMPLETED          = 0x0005;
    public static final int CODE_STREAM_NOT_FOUND                  = 0x0006;
    public static final int CODE_STREAM_VIDEO_FORMAT_AVAILABLE     = 0x0007;
    public static final int CODE_STREAM_AUDIO_FORMAT_AVAILABLE     = 0x0008;
    public static final int CODE_STREAM_SEEKING                    = 0x0009;
    public static final int CODE_STREAM_PAUSED                     = 0x000A;
    public static final int CODE_STREAM_STOPPING                   = 0x000B;

    /**
     * This shares the value 0 with CODE_STREAM_STARTED. Codes are distinct only within one type,
     * so compare the type before the code.
     */
    public static final int CODE_RTMP_STATISTICS                   = 0x0000;

    public static final int TYPE_RTMP_STATUS                       = 0x0000;
    public static final int TYPE_RTMP_STATISTICS                   = 0x0001;
    public static final int TYPE_RTMP_QUALITY                      = 0x0002;
    public static final int TYPE_NANO_RESULTS                      = 0x0003;

    public int code;
    public int type;
    public long param1;
    public long param2;
    public long param3;
    public long param4;

    public NanostreamEvent(int type, int code) {
        // Leaves all four parameters at zero, for events that carry only a type and a code.
        this(type, code, 0, 0, 0, 0);
    }

    public NanostreamEvent(int type, int code, long p1, long p2, long p3, long p4) {
        this.type = type;
        this.code = code;
        this.param1 = p1;
        this.param2 = p2;
        this.param3 = p3;
        this.param4 = p4;
    }

    public int GetCode() {
        return code;
    }

    /**
     * Switches first on type and then, for status events only, on code. For example, type 0 with
     * code 0x000A gives "Stream paused", while type 1 gives "RTMP Statistics" whatever the code
     * is.
     */
    public String GetDescription(){
        String description;
        switch (type){
            case TYPE_RTMP_STATUS:
                switch( code ) {
                    case CODE_STREAM_STARTED:
                        description = "Stream Started";
                        break;
                    case CODE_STREAM_STOPPED:
                        description = "Stream Stopped";
                        break;
                    case CODE_STREAM_ERROR_CONNECT:
                        description = "Stream Error Connect";
                        break;
                    case CODE_STREAM_ERROR:
                        description = "Stream Error";
                        break;
                    case CODE_STREAM_BUFFERING:
                        description = "Stream buffering";
                        break;
                    case CODE_STREAM_PLAYBACKCOMPLETED:
                        description = "Stream completed";
                        break;
                    case CODE_STREAM_NOT_FOUND:
                        description = "Stream not found";
                        break;
                    case CODE_STREAM_VIDEO_FORMAT_AVAILABLE:
                        description = "Video format available";
                        break;
                    case CODE_STREAM_AUDIO_FORMAT_AVAILABLE:
                        description = "Audio format available";
                        break;
                    case CODE_STREAM_SEEKING:
                        description = "Stream seeking";
                        break;
                    case CODE_STREAM_PAUSED:
                        description = "Stream paused";
                        break;
                    case CODE_STREAM_STOPPING:
                        description = "Stream Stopping";
                        break;
                    // A status code outside CODE_STREAM_STARTED..CODE_STREAM_STOPPING gets this text instead of an exception.
                    default:
                        description = "Unknown Event Status";
                        break;
                }
                break;
            case TYPE_RTMP_STATISTICS:
                description = "RTMP Statistics";
                break;
            case TYPE_RTMP_QUALITY:
                description = "Quality Statistics";
                break;
            case TYPE_NANO_RESULTS:
                // For this type the text comes from nanoResults, keyed by the same code, rather
                // than from the status codes above.
                description = nanoResults.GetDescription( code );
                break;
            // Any type below 0 or above TYPE_NANO_RESULTS ends up here.
            default:
                description = "Unknown Event Type";
        }
        return description;
    }

    public long GetParam1() {
        return param1;
    }
    public long GetParam2() {
        return param2;
    }
    public long GetParam3() {
        return param3;
    }
    public long GetParam4() {
        return param4;
    }
    public int GetType() {
        return type;
    }
}
