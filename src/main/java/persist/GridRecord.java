/*
 * Holds a game id, a kind byte, a move count, a flags byte and an eight-by-eight byte grid; save
 * writes the four scalars and then each row's raw bytes, and load reads them back in the same
 * order, 4+1+4+1+64 = 74 bytes in all.
 */
package persist;

import persistence.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GridRecord
  implements Persistable
{
  private int gameId;
  private byte kind;
  private int moveCount;
  private byte flags;
  private byte[][] cells = new byte[8][8];

  public GridRecord() {
  }

  public GridRecord(int gameId, byte kind, int moveCount, byte flags, byte[][] cells)
  {
    this.gameId = gameId;
    this.kind = kind;
    this.moveCount = moveCount;
    this.flags = flags;
    // The array is kept as given, and getCells returns that same array, so changes the caller
    // makes show up in what save writes.
    this.cells = cells;
  }

  public final int getGameId()
  {
    return this.gameId;
  }

  public final byte getKind() {
    return this.kind;
  }

  public final int getMoveCount() {
    return this.moveCount;
  }

  public final byte getFlags() {
    return this.flags;
  }

  public final byte[][] getCells() {
    return this.cells;
  }

  public final void load(DataInputStream dis) throws IOException {
    this.gameId = dis.readInt();
    this.kind = dis.readByte();
    this.moveCount = dis.readInt();
    this.flags = dis.readByte();

    // readFully reads exactly each row's length, blocking until all the bytes arrive, and throws
    // EOFException if the stream ends first.
    for (int i = 0; i < 8; i++)
      dis.readFully(this.cells[i]);
  }

  public final void save(DataOutputStream dos) throws IOException {
    dos.writeInt(this.gameId);
    dos.writeByte(this.kind);
    dos.writeInt(this.moveCount);
    dos.writeByte(this.flags);

    for (int i = 0; i < 8; i++)
      dos.write(this.cells[i]);
  }

  public final long typeId() {
    return 208L;
  }
}
