package fenveRa;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Writes HDM books to run and test with, the inverse of dBook's parseHeader, readPageOffsets and
 * mixBytes. Little-endian ints: headerLength, encodingType, serial[8], (type 3: siteDomain[32],
 * md5 hex[32], redirect URL[128], md5 hex[32]), pagesX, pagesY = levels - 1, the tile lengths
 * (type 1 level by level, types 2 and 3 page by page), "HDM" + encodingMode, domain-check mode,
 * protection level in 32 bytes, (mode 2: copyright text); then the tiles in the same order.
 */
public final class HdmWriter {
  static final byte[] COPYRIGHT =
      "HDM-TEST&2024-01-01&test book, no rights".getBytes(StandardCharsets.US_ASCII);

  private HdmWriter() {
  }

  /** Seven-segment bits (a b c d e f g) of 0..9; L and t are drawn as d e f and d e f g. */
  private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
  /** Place and size of the bars a .. g in segment units: x, y, width, height. */
  private static final int[][] BARS = {{0, 0, 4, 1}, {3, 0, 1, 4}, {3, 3, 1, 4}, {0, 6, 4, 1}, {0, 3, 1, 4},
      {0, 0, 1, 4}, {0, 3, 4, 1}};

  /**
   * A tile as JPEG: level L has 2^L x 2^L tiles row by row, each drawn at the page size (dBook's
   * PageLevels gives every level's tile the page width and height). A background colour per page,
   * a checkerboard grid, the page number in large digits and "L<level> t<tile>" at the top. All is
   * drawn in seven-segment bars on the 8 x 8 JPEG blocks, which keeps each tile near 1.6 KB.
   */
  static byte[] page(int n, int level, int tile, int width, int height) {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    float hue = n * 0.381966f;
    g.setColor(Color.getHSBColor(hue, 0.35f, 1f));
    g.fillRect(0, 0, width, height);
    g.setColor(Color.getHSBColor(hue, 0.5f, 0.9f));
    for (int y = 0; y < height; y += 80)
      for (int x = (y / 80 % 2) * 80; x < width; x += 160)
        g.fillRect(x, y, 80, 80);
    g.setColor(Color.black);
    String number = Integer.toString(n);
    int u = Math.max(1, Math.min(height / 12, width / (5 * number.length())));
    if (u >= 8)
      u -= u % 8;
    int x = (width - 5 * u * number.length() + u) / 2;
    int y = (height - 7 * u) / 2;
    draw(g, number, x - x % 8, y - y % 8, u);
    String label = "L" + level + " t" + tile;
    u = Math.max(1, Math.min(8, width / (5 * label.length() + 2)));
    draw(g, label, u * 2, u * 2, u);
    g.dispose();
    return jpeg(image, 0.7f);
  }

  /** Draws text of digits, 'L', 't' and spaces as seven-segment characters 4u wide, 7u tall. */
  private static void draw(Graphics2D g, String text, int x, int y, int u) {
    for (char c : text.toCharArray()) {
      int bits = c == 'L' ? 0x38 : c == 't' ? 0x78 : c >= '0' && c <= '9' ? SEGMENTS[c - '0'] : 0;
      for (int i = 0; i < 7; i++)
        if ((bits & 1 << i) != 0)
          g.fillRect(x + BARS[i][0] * u, y + BARS[i][1] * u, BARS[i][2] * u, BARS[i][3] * u);
      x += 5 * u;
    }
  }

  static byte[] jpeg(BufferedImage image, float quality) {
    try {
      ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
      JPEGImageWriteParam param = new JPEGImageWriteParam(null);
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(quality);
      param.setOptimizeHuffmanTables(true);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
        writer.setOutput(stream);
        writer.write(null, new IIOImage(image, null, null), param);
      }
      writer.dispose();
      return out.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A book of encodingType 1 or 2 (levels 0 .. levels - 1). */
  static byte[] write(int pages, int levels, int encodingType, int encodingMode, int width, int height) {
    return write(pages, levels, encodingType, encodingMode, width, height, null, null);
  }

  /** A book of encodingType 3 locked to domain (domain-check mode 2) with its redirect URL. */
  static byte[] write(int pages, int levels, int encodingMode, int width, int height, String domain,
      String redirect) {
    return write(pages, levels, 3, encodingMode, width, height, domain, redirect);
  }

  static byte[] write(int pages, int levels, int encodingType, int encodingMode, int width, int height,
      String domain, String redirect) {
    if (encodingType < 1 || encodingType > 3 || levels < 1 || pages < 1)
      throw new IllegalArgumentException("type 1..3, levels >= 1, pages >= 1");
    if (encodingType == 3 && (domain == null || redirect == null))
      throw new IllegalArgumentException("type 3 needs a site domain and a redirect URL");
    List<byte[]> tiles = new ArrayList<>();
    if (encodingType == 1) {
      for (int l = 0; l < levels; l++)
        for (int p = 0; p < pages; p++)
          for (int t = 0; t < 1 << 2 * l; t++)
            tiles.add(page(p, l, t, width, height));
    } else {
      for (int p = 0; p < pages; p++)
        for (int l = 0; l < levels; l++)
          for (int t = 0; t < 1 << 2 * l; t++)
            tiles.add(page(p, l, t, width, height));
    }
    int headerLength = 4 + 4 + 8 + (encodingType == 3 ? 224 : 0) + 8 + 4 * tiles.size() + 32
        + (encodingMode == 2 ? COPYRIGHT.length : 0);
    ByteBuffer header = ByteBuffer.allocate(headerLength).order(ByteOrder.LITTLE_ENDIAN);
    header.putInt(headerLength).putInt(encodingType).put(new byte[8]);
    if (encodingType == 3) {
      header.put(field(domain, 32)).put(md5Hex(domain)).put(field(redirect, 128)).put(md5Hex(redirect));
    }
    header.putInt(pages).putInt(levels - 1);
    for (byte[] tile : tiles)
      header.putInt(tile.length);
    byte[] hdm = new byte[32];
    hdm[0] = 'H';
    hdm[1] = 'D';
    hdm[2] = 'M';
    hdm[3] = (byte) encodingMode;
    if (encodingType == 3) {
      hdm[4] = 2;
      hdm[5] = 1;
    }
    header.put(hdm);
    if (encodingMode == 2)
      header.put(COPYRIGHT);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(header.array());
    int offset = headerLength;
    for (byte[] tile : tiles) {
      out.writeBytes(scramble(tile, offset, encodingMode));
      offset += tile.length;
    }
    return out.toByteArray();
  }

  /**
   * The inverse of dBook.mixBytes, which XORs (mode 2) the first bytes with the copyright text,
   * then byte 0 with (offset ^ length) & 0xFF, then each of the first 100 (mode 2: twice the
   * copyright length) bytes with the byte before it as already changed.
   */
  static byte[] scramble(byte[] jpeg, int offset, int encodingMode) {
    byte[] b = jpeg.clone();
    if (encodingMode != 1 && encodingMode != 2)
      return b;
    int n = Math.min(b.length, encodingMode == 2 ? COPYRIGHT.length * 2 : 100);
    for (int i = 1; i < n; i++)
      b[i] = (byte) (jpeg[i] ^ jpeg[i - 1]);
    b[0] = (byte) (b[0] ^ (offset ^ b.length));
    if (encodingMode == 2)
      for (int i = 0; i < Math.min(b.length, COPYRIGHT.length); i++)
        b[i] = (byte) (b[i] ^ COPYRIGHT[i]);
    return b;
  }

  private static byte[] field(String text, int size) {
    byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
    if (bytes.length >= size)
      throw new IllegalArgumentException("longer than " + (size - 1) + " bytes: " + text);
    byte[] field = new byte[size];
    System.arraycopy(bytes, 0, field, 0, bytes.length);
    return field;
  }

  private static byte[] md5Hex(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.US_ASCII));
      StringBuilder hex = new StringBuilder();
      for (byte d : digest)
        hex.append(String.format("%02x", d & 0xFF));
      return hex.toString().getBytes(StandardCharsets.US_ASCII);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** HdmWriter out.hdm pages levels encodingType encodingMode width height [domain redirect] */
  public static void main(String[] args) throws IOException {
    if (args.length != 7 && args.length != 9) {
      System.err.println("usage: HdmWriter out.hdm pages levels encodingType encodingMode width height"
          + " [siteDomain redirectUrl]");
      System.exit(2);
    }
    int[] v = new int[6];
    for (int i = 0; i < 6; i++)
      v[i] = Integer.parseInt(args[i + 1]);
    byte[] book = args.length == 9
        ? write(v[0], v[1], v[2], v[3], v[4], v[5], args[7], args[8])
        : write(v[0], v[1], v[2], v[3], v[4], v[5]);
    Files.write(Path.of(args[0]), book);
    System.out.println(args[0] + ": " + book.length + " bytes");
  }
}
