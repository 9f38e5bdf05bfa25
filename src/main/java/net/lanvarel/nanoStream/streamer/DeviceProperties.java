/*
 * Carries a bit set of device capability flags with a fixed format version of 1; flags combine by
 * OR, so FLAG_VENC_VU | FLAG_VENC_2K gives 3, which toString prints as "Version: 1 Value: 3".
 */
package net.lanvarel.nanoStream.streamer;

public class DeviceProperties {

    public static final int VERSION = 1;
    public static final int FLAG_NONE = 0x0000;
    public static final int FLAG_VENC_VU = 0x0001;
    public static final int FLAG_VENC_2K = 0x0002;

    public int flags = FLAG_NONE;

    public DeviceProperties() {}
    public DeviceProperties(int flags) { this.flags = flags; }

    public int getVersion() {
        return VERSION;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "Version: " + VERSION + " Value: " + flags;
    }
}
