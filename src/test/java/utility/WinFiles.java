package utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Test helper: writes small event files in the formats of ../shared/FORMATS.md and reads WIN32
 * files back.
 */
public class WinFiles {

  public static Calendar time(int y, int mo, int d, int h, int mi, int s) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(y, mo - 1, d, h, mi, s);
    return c;
  }

  static int bcd(int v) {
    return (v / 10) << 4 | v % 10;
  }

  public static byte[] cat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] p : parts) out.write(p, 0, p.length);
    return out.toByteArray();
  }

  public static byte[] int4(int v) {
    return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
  }

  /** A channel block without the two id bytes (old WIN); size 0 packs 4-bit differences. */
  public static byte[] blockW(int code, int size, int[] s) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(code >> 8);
    out.write(code);
    out.write(size << 4 | s.length >> 8);
    out.write(s.length);
    out.write(int4(s[0]), 0, 4);
    for (int i = 1; i < s.length; i++) {
      int d = s[i] - s[i - 1];
      if (size == 0) {
        if (i % 2 == 1) out.write((d & 0xf) << 4 | (i + 1 < s.length ? (s[i + 1] - s[i]) & 0xf : 0));
      } else {
        for (int k = size - 1; k >= 0; k--) out.write(d >> (8 * k));
      }
    }
    return out.toByteArray();
  }

  public static byte[] block32(int code, int size, int[] s) {
    return cat(new byte[2], blockW(code, size, s));
  }

  /** One WIN32 second: BCD time with tenths 0, frame time 10, length, channel blocks. */
  public static byte[] second32(Calendar t, byte[]... blocks) {
    byte[] data = cat(blocks);
    byte[] head = {(byte) bcd(t.get(Calendar.YEAR) / 100), (byte) bcd(t.get(Calendar.YEAR) % 100),
        (byte) bcd(t.get(Calendar.MONTH) + 1), (byte) bcd(t.get(Calendar.DAY_OF_MONTH)),
        (byte) bcd(t.get(Calendar.HOUR_OF_DAY)), (byte) bcd(t.get(Calendar.MINUTE)),
        (byte) bcd(t.get(Calendar.SECOND)), 0};
    return cat(head, int4(10), int4(data.length), data);
  }

  /** Ten samples a channel and second, with 1-byte differences. */
  public static int[] samples(int code, int sec) {
    int[] s = new int[10];
    for (int i = 0; i < 10; i++) s[i] = code % 97 + 3 * sec + i * (i % 3 - 1);
    return s;
  }

  /** A WIN32 event of nsec seconds from start, every channel in every second. */
  public static void event32(File f, Calendar start, int nsec, int... codes) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(int4(0));
    for (int n = 0; n < nsec; n++) {
      Calendar t = (Calendar) start.clone();
      t.add(Calendar.SECOND, n);
      byte[][] blocks = new byte[codes.length][];
      for (int c = 0; c < codes.length; c++) blocks[c] = block32(codes[c], 1, samples(codes[c], n));
      out.write(second32(t, blocks));
    }
    Files.write(f.toPath(), out.toByteArray());
  }

  /** A channel table line; coords is "" or "lat lon altitude_m". */
  public static String ch(int code, String station, String comp, String coords) {
    return String.format("%04X 1 0 %s %s 6 16 100.0 m/s 1.0 0.7 20 1.0e-6 %s", code, station, comp, coords);
  }

  public static String[] hypo(String origin) {
    return new String[] {"ORIGIN_JST : " + origin, "LATITUDE : 36.0N", "LONGITUDE : 135.0E",
        "DEPTH : 10.0km", "M : 4.0", "HYPO_AREA : test"};
  }

  public static void lines(File f, String... lines) throws IOException {
    Files.write(f.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
  }

  /** The records of a WIN32 file, one a second: the 16 header bytes and the channel blocks. */
  public static List<byte[]> records(File f) throws IOException {
    byte[] b = Files.readAllBytes(f.toPath());
    List<byte[]> list = new ArrayList<byte[]>();
    if (b.length < 4 || b[0] != 0 || b[1] != 0 || b[2] != 0 || b[3] != 0) throw new IOException("not WIN32");
    for (int p = 4; p < b.length; ) {
      int len = (b[p + 12] & 0xff) << 24 | (b[p + 13] & 0xff) << 16 | (b[p + 14] & 0xff) << 8 | (b[p + 15] & 0xff);
      byte[] r = new byte[16 + len];
      System.arraycopy(b, p, r, 0, r.length);
      list.add(r);
      p += r.length;
    }
    return list;
  }

  /** "hh:mm:ss code code ..." for a record, codes in hex as in the channel table. */
  public static String describe(byte[] r) {
    StringBuilder s = new StringBuilder(String.format("%02x:%02x:%02x", r[4], r[5], r[6]));
    for (int p = 16; p < r.length; ) {
      int size = (r[p + 4] & 0xff) >> 4;
      int n = (r[p + 4] & 0x0f) << 8 | (r[p + 5] & 0xff);
      s.append(String.format(" %02X%02X", r[p + 2], r[p + 3]));
      p += 10 + (size == 0 ? n / 2 : size * (n - 1));
    }
    return s.toString();
  }

  public static List<String> seconds(File f) throws IOException {
    List<String> list = new ArrayList<String>();
    for (byte[] r : records(f)) list.add(describe(r));
    return list;
  }
}
