package net.lanvarel.nanoStream.streamer;

/**
 * An enumeration of the possible types of video/audio frames.
 */
public enum FrameType{
    /**
     * This is an i-frame.
     */
    FRAME_I(0),
    /**
     * This is a p-frame.
     */
    FRAME_P(1),
    /**
     * This is a b-frame.
     */
    FRAME_B(2),
    /**
     * This is an unknown frame type.
     */
    FRAME_NONE(3);

    /**
     * This field is public and not final, so assigning it changes the code for every user of that
     * constant.
     */
    public int value;
    private FrameType(int value) {
        this.value = value;
    }
    public final int value() {
        return value;
    }
};
