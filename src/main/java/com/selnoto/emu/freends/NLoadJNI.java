package com.selnoto.emu.freends;

/**
 * The native emulation core (libndscore). Every method is implemented in C; the class loads the
 * library once and records whether that failed.
 */
public class NLoadJNI {
    /** True when libndscore could not be loaded: MainActivity then skips the core's set-up. */
    public static boolean libraryMissing;
    /** 0 ARMv7 NEON, 1 ARMv7 compatibility, 2 X86, any other value not supported. */
    public static int cpuType;

    static {
        try {
            System.loadLibrary("ndscore");
        } catch (UnsatisfiedLinkError e) {
            libraryMissing = true;
        }
        // os.arch names the machine the library was loaded for: amd64, x86_64, i686, aarch64, armv7l...
        String arch = System.getProperty("os.arch", "");
        if (arch.contains("86") || arch.equals("amd64")) {
            cpuType = 2;
        } else if (arch.startsWith("arm") || arch.equals("aarch64")) {
            cpuType = 0;
        } else {
            cpuType = 3;
        }
    }

    // ROMs
    public static native boolean xzxgcfhey(String path);
    public static native long glcfbbxxej(String path);
    public static native boolean rmswtnozwduamu(String romPath, int[] palette, byte[] pixels, byte[] title);

    // Running a game
    public static native void irhwxjiyj(String systemPath, String romPath, int slot, long flags, int zero, boolean useCache, long clockMs);
    public static native void ilwndqxqug();
    public static native void fxwquoakxgwjs();
    public static native void bvqxhmdtijn(int paused);
    public static native int mwuprklcjao(int keys, int touch, int autoFireMask);
    public static native void qadvctsmmwh(long flags);
    public static native void qaapmmtthsduqihwl(boolean on);
    public static native void zsaeyymnxwjzqu(boolean reset);
    public static native void kpmihwx();
    public static native boolean drqviumzid(String romPath, int slot, boolean useCache, long clockMs);
    public static native void pwccdgglyssbxpxjvgq(String nick, int packed);

    // Screens
    public static native void lplsvkcsgiaf(int texTop, int texBottom);
    public static native void zkzlohibukb(int texA, int texB, boolean flipped);
    public static native void brlfqejzpcwkws(int tex, int screen);
    public static native void ghazaxrdnemilgve(int[] top, int[] bottom);

    // Save states
    public static native void mjyyfodtn(int slot);
    public static native void jmbezgpru(int slot);
    public static native int xpfupxapwnacq();
    public static native boolean gengfihm();
    public static native void nlgxmazhnfowfsgojny(int seconds);
    public static native void xfldmuylxzmmexdnxrvt(String dssPath, int[] top, int[] bottom);

    // Information
    public static native String erzinonjbupum();
    public static native String fssupioqfunbvann(int which);

    // Cheats
    public static native int sxwgvvhptqlechlgper();
    public static native int etazgniqrbizx();
    public static native boolean tlmpkdphxzrywbefrgstab(int folder);
    public static native boolean xkyamuwfrokrewlwppaezbjbw(int folder);
    public static native byte[] tvuznhxtenumkgqxue(int folder);
    public static native byte[] nrlswhzjjywrqilxiy(int folder);
    public static native boolean bggoodpqstngdnu(int cheat);
    public static native byte[] zexidbwvipyu(int cheat);
    public static native byte[] txqctqvuedge(int cheat);
    public static native int ruarrhfpomkdzzbp(int cheat);
    public static native void dbwwzebiluayiup(int cheat, boolean enabled);
    public static native void rmbihaycvgzooedwcyvdef(int folder, boolean expanded);
    public static native void cjxqgepptvvi(boolean changed);
}
