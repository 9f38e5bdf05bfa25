/*
 * Pairs each of the four quarter-turn rotations with its angle in degrees and an orientation name.
 * toString switches on the degrees, so ROTATION_90 prints "Portrait" and ROTATION_0 prints
 * "LandscapeRight".
 */
package net.lanvarel.nanoStream.streamer;

public enum Rotation {
    ROTATION_0(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    public int degrees = 0;

    private Rotation(int degrees) {
        this.degrees = degrees;
    }

    public final int getDegrees() {
        return degrees;
    }

    @Override
    public final String toString() {
        switch (this.degrees) {
            case (0):
                return "LandscapeRight";
            case (90):
                return "Portrait";
            case (180):
                return "LandscapeLeft";
            case (270):
                return "PortraitUpsideDown";
            default:
                return "unknown";
        }
    }
}
