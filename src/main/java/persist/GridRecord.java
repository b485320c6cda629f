package persist;

import persistence.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GridRecord
  implements Persistable
{
  private int version;
  private byte kind;
  private int size;
  private byte flags;
  /**
   * The grid is fixed at 8 by 8; load and save always handle exactly eight rows.
   */
  private byte[][] cells = new byte[8][8];

  public GridRecord() {
  }

  public GridRecord(int version, byte kind, int size, byte flags, byte[][] cells)
  {
    this.version = version;
    this.kind = kind;
    this.size = size;
    this.flags = flags;
    // The given array is stored as it is, and save writes every row in full, so the row lengths
    // set how many bytes are written.
    this.cells = cells;
  }

  public final int getVersion()
  {
    return this.version;
  }

  public final byte getKind() {
    return this.kind;
  }

  public final int getSize() {
    return this.size;
  }

  public final byte getFlags() {
    return this.flags;
  }

  public final byte[][] getCells() {
    return this.cells;
  }

  public final void load(DataInputStream dis) throws IOException {
    this.version = dis.readInt();
    this.kind = dis.readByte();
    this.size = dis.readInt();
    this.flags = dis.readByte();

    for (int i = 0; i < 8; i++)
      dis.readFully(this.cells[i]);
  }

  public final void save(DataOutputStream dos) throws IOException {
    dos.writeInt(this.version);
    dos.writeByte(this.kind);
    dos.writeInt(this.size);
    dos.writeByte(this.flags);

    for (int i = 0; i < 8; i++)
      dos.write(this.cells[i]);
  }

  public final long typeId() {
    return 208L;
  }
}
