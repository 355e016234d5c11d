/*
 * Reads an uncompressed Windows 3 bitmap (BITMAPFILEHEADER, BITMAPINFOHEADER, optional palette,
 * rows padded to four bytes, bottom-up unless the height is negative) with 1, 4, 8 or 24 bits per
 * pixel, and hands its pixels on as an image source.
 */
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * read parses the two headers and the palette, then decodes each row into m_pixels as opaque ARGB
 * ints, storing rows top first whichever way the file holds them. makeImageSource wraps m_width,
 * m_height and m_pixels, so it needs a completed read first. readShort and readInt assemble
 * little-endian values byte by byte.
 */
class Win3BMPFile {
  protected int m_width;
  protected int m_height;
  protected int[] m_pixels;

  public void read(InputStream stream) throws IOException {
    DataInputStream in = new DataInputStream(stream);
    if (in.readUnsignedByte() != 'B' || in.readUnsignedByte() != 'M')
      throw new IOException("Not a Windows bitmap");
    // Skips the file size and the reserved fields.
    in.skipBytes(8);
    int dataOffset = readInt(in);
    int headerSize = readInt(in);
    m_width = readInt(in);
    int height = readInt(in);
    in.skipBytes(2);
    int bits = readShort(in);
    int compression = readInt(in);
    in.skipBytes(12);
    int colorsUsed = readInt(in);
    // 36 header bytes have been read by now (size, width, height, planes, bit count, compression,
    // the skipped 12 and colours used), so the rest of a larger header is skipped.
    in.skipBytes(headerSize - 36);
    if (compression != 0 || (bits != 1 && bits != 4 && bits != 8 && bits != 24))
      throw new IOException("Unsupported bitmap: " + bits + " bits, compression " + compression);

    int[] palette = new int[0];
    if (bits <= 8) {
      // A colorsUsed of 0 means the full table, such as 256 entries at 8 bits.
      palette = new int[colorsUsed != 0 ? colorsUsed : 1 << bits];
      for (int i = 0; i < palette.length; i++) {
        int b = in.readUnsignedByte();
        int g = in.readUnsignedByte();
        int r = in.readUnsignedByte();
        in.skipBytes(1);
        palette[i] = 0xff000000 | (r << 16) | (g << 8) | b;
      }
    }
    // Skips any gap before the pixels: dataOffset counts from the start, past the 14-byte file
    // header, the info header and the palette.
    in.skipBytes(dataOffset - 14 - headerSize - palette.length * 4);

    m_height = Math.abs(height);
    m_pixels = new int[m_width * m_height];
    // Rows are padded to four bytes: 10 pixels at 4 bits need 40 bits, rounded up to 64, so 8
    // bytes.
    byte[] row = new byte[((m_width * bits + 31) / 32) * 4];
    for (int r = 0; r < m_height; r++) {
      in.readFully(row);
      int y = height > 0 ? m_height - 1 - r : r;
      for (int x = 0; x < m_width; x++) {
        int pixel;
        if (bits == 24) {
          pixel = 0xff000000 | ((row[x * 3 + 2] & 0xff) << 16) | ((row[x * 3 + 1] & 0xff) << 8) | (row[x * 3] & 0xff);
        } else {
          int bitOffset = x * bits;
          // The leftmost pixel sits in the high bits: at 4 bits, x = 3 gives bitOffset 12, byte 1
          // and a shift of 8 - 4 - 4 = 0, the low nibble.
          int index = ((row[bitOffset / 8] & 0xff) >> (8 - bits - bitOffset % 8)) & ((1 << bits) - 1);
          pixel = palette[index];
        }
        m_pixels[y * m_width + x] = pixel;
      }
    }
  }

  public MemoryImageSource makeImageSource() {
    return new MemoryImageSource(m_width, m_height, m_pixels, 0, m_width);
  }

  protected static int readShort(DataInputStream in) throws IOException {
    return in.readUnsignedByte() | (in.readUnsignedByte() << 8);
  }

  protected static int readInt(DataInputStream in) throws IOException {
    return readShort(in) | (readShort(in) << 16);
  }
}
