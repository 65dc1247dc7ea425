package com.selnoto.emu.freends;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Test data: small .nds files with a header and a banner, enough for the core stand-in. */
public final class TestRoms {

    private TestRoms() {
    }

    /** Writes dir/name: game code at 0x0C, a banner at 0x200 with a 4-colour icon and the title. */
    public static File makeNds(File dir, String name, String gameCode, String title) throws IOException {
        dir.mkdirs();
        ByteBuffer b = ByteBuffer.allocate(0x200 + 0xA00).order(ByteOrder.LITTLE_ENDIAN);
        b.position(0);
        b.put(title.toUpperCase().substring(0, Math.min(12, title.length())).getBytes(StandardCharsets.US_ASCII));
        b.position(0x0C);
        b.put(gameCode.getBytes(StandardCharsets.US_ASCII));
        b.putInt(0x68, 0x200);
        int banner = 0x200;
        b.putShort(banner, (short) 1);
        for (int i = 0; i < 512; i++)
            b.put(banner + 0x20 + i, (byte) (i % 4 * 0x11));
        short[] palette = {0x0000, 0x001F, 0x03E0, 0x7C00};
        for (int i = 0; i < palette.length; i++)
            b.putShort(banner + 0x220 + 2 * i, palette[i]);
        byte[] t = title.getBytes(StandardCharsets.UTF_16LE);
        for (int i = 0; i < t.length && i < 256; i++)
            b.put(banner + 0x340 + i, t[i]);
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(b.array());
        }
        return f;
    }
}
