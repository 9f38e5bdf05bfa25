package net.lanvarel.nanoStream.streamer;

/**
 * The encoder lifecycle in declaration order, from CREATED to VOID. Each constant carries an
 * explicit code equal to its ordinal.
 */
public enum EncoderState {
    /**
     * State after creating the Encoder object
     */
    CREATED(0),
    /**
     * State after initializing the Encoder object
     */
    INITIALIZED(1),
    /**
     * State after starting the encoder stream
     */
    RUNNING(2),
    /**
     * State after stopping the encoder stream
     */
    STOPPED(3),
    /**
     * State after destroying the Encoder object
     */
    VOID(4);

    public int value = 0;

    private EncoderState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    @Override
    public final String toString() {
        // The name comes from the numeric value, not from name(). The field is public and not
        // final, so a value outside 0..4 prints "UNKNOWN".
        switch (this.value) {
            case (0):
                return "CREATED";
            case (1):
                return "INITIALIZED";
            case (2):
                return "RUNNING";
            case (3):
                return "STOPPED";
            case (4):
                return "VOID";
            default:
                return "UNKNOWN";
        }
    }
}
