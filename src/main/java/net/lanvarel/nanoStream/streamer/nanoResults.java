/*
 * Maps a source result code to a readable text. Codes it does not list come back as "Unknown
 * result" plus the number, e.g. 5 gives "Unknown result 5".
 */
package net.lanvarel.nanoStream.streamer;

/**
 * Texts for the result codes of the RTMP source (Create, Init, GetTrackFormat, GetData).
 */
public class nanoResults {

    public static String GetDescription(int code) {
        switch (code) {
            case 0:
                return "Success";
            case 1:
                return "License not valid";
            case 2:
                return "Source not created";
            case 8:
                return "Track not available";
            case 10:
                return "Connection lost";
            case 206:
                return "Stream not found";
            case 207:
                return "End of stream";
            default:
                return "Unknown result " + code;
        }
    }
}
