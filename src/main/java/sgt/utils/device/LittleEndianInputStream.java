/*
 * Reads primitive values in little-endian order from a wrapped stream through the DataInput
 * interface. Multi-byte reads fill a reused 8-byte buffer with DataInputStream.readFully, which
 * throws EOFException on a short stream, and assemble it low byte first. Other DataInput calls,
 * skips, marks and close go straight to the DataInputStream, and raw reads go to the source.
 */
package sgt.utils.device;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LittleEndianInputStream extends InputStream implements DataInput {
  
  private InputStream source = null;
  private DataInputStream dataIn = null;
  private byte buffer[] = null;
  public LittleEndianInputStream(InputStream src) {
    source = src;
    dataIn = new DataInputStream(src);
    buffer = new byte[8];
  }
  @Override
  public int available() throws IOException {
    return dataIn.available();
  }
  
  @Override
  public final short readShort() throws IOException {
    // Bytes 0x34 0x12 give 0x1234.
    dataIn.readFully(buffer, 0, 2);
    return (short)(((buffer[1] & 0xff) << 8) | (buffer[0] & 0xff));
  }
  
  @Override
  public final int readUnsignedShort() throws IOException {
    dataIn.readFully(buffer, 0, 2);
    // There is no short cast, so bytes 0xFF 0xFF give 65535 where readShort gives -1.
    return ((buffer[1] & 0xff) << 8) | (buffer[0] & 0xff);
  }
  
  @Override
  public final char readChar() throws IOException {
    dataIn.readFully(buffer, 0, 2);
    return (char)(((buffer[1] & 0xff) << 8) | (buffer[0] & 0xff));
  }

  @Override
  public final int readInt() throws IOException {
    dataIn.readFully(buffer, 0, 4);
    // The top byte is left unmasked so its sign becomes the int's sign: bytes 01 00 00 80 give
    // 0x80000001, which is negative.
    return ((buffer[3]) << 24) | ((buffer[2] & 0xff) << 16) | ((buffer[1] & 0xff) << 8) |(buffer[0] & 0xff) ;
  }

  @Override
  public final long readLong() throws IOException {
    dataIn.readFully(buffer, 0, 8);
    // As in readInt, the top byte's sign extension is shifted out past bit 63, so only that byte's
    // own bits remain in the top 8 and carry the sign.
    return ((long)buffer[7] << 56) |
    ((long)(buffer[6] & 0xff) << 48) |
    ((long)(buffer[5] & 0xff) << 40) |
    ((long)(buffer[4] & 0xff) << 32) |
    ((long)(buffer[3] & 0xff) << 24) |
    ((long)(buffer[2] & 0xff) << 16) |
    ((long)(buffer[1] & 0xff) << 8) |
    (buffer[0] & 0xff);
  }

  @Override
  public final float readFloat() throws IOException {
    return Float.intBitsToFloat(readInt());
  }

  @Override
  public final double readDouble() throws IOException {
    return Double.longBitsToDouble(readLong());
  }
  
  @Override
  public final int read(byte[] bytes, int offset, int length) throws IOException {
    // Bypasses dataIn; DataInputStream keeps no buffer of its own, so both paths share the
    // source's position.
    return source.read(bytes, offset, length);
  }
  
  @Override
  public final void readFully(byte[] bytes) throws IOException {
    dataIn.readFully(bytes, 0, bytes.length);
  }
  
  @Override
  public final void readFully(byte[] bytes, int offset, int length) throws IOException {
    dataIn.readFully(bytes, offset, length);
  }
  
  @Override
  public final int skipBytes(int n) throws IOException {
    return dataIn.skipBytes(n);
  }

  @Override
  public final boolean readBoolean() throws IOException {
    return dataIn.readBoolean();
  }

  @Override
  public final byte readByte() throws IOException {
    return dataIn.readByte();
  }

  @Override
  public int read() throws IOException {
    return source.read();
  }
  
  @Override
  public final int readUnsignedByte() throws IOException {
    return dataIn.readUnsignedByte();
  }

  @Override
  @Deprecated
  public final String readLine() throws IOException {
    return dataIn.readLine();
  }

  @Override
  public final String readUTF() throws IOException {
    // Uses DataInputStream's own format, whose length prefix is big-endian, unlike the numeric
    // reads here.
    return dataIn.readUTF();
  }
  
  @Override
  public final void close() throws IOException {
    // Closing dataIn closes the source too.
    dataIn.close();
  }

  @Override
  public void mark(int readlimit) {
    dataIn.mark(readlimit);
  }

  @Override
  public boolean markSupported() {
    return dataIn.markSupported();
  }

  @Override
  public synchronized void reset() throws IOException {
    dataIn.reset();
  }
}
