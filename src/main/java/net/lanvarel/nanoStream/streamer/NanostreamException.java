package net.lanvarel.nanoStream.streamer;

/**
This class represents an exception class for the streamer. It contains an error code and description text.
 */
public class NanostreamException extends Exception {

    public int code;
    public String message;

    public NanostreamException() {
        super();
    }

    public NanostreamException(int code, String message) {
        super(message);

        // Null is stored as an empty string, so after this constructor toString never returns
        // null.
        if (null != message)
            this.message = message;
        else
            this.message = "";

        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Returns only the message, without the class name or code.
        return this.message;
    }

}
