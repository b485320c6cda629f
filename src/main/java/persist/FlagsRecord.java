/*
 * Holds a flag, a byte tag and an int count, which are set only by load; the stream form is six
 * bytes: one for the boolean, one for the tag, then four for the count.
 */
package persist;

import persistence.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FlagsRecord
  implements Persistable
{
  private boolean flag;
  private byte tag;
  private int count;

  public final boolean isFlag()
  {
    return this.flag;
  }

  public final byte getTag() {
    return this.tag;
  }

  public final int getCount() {
    return this.count;
  }

  public final void load(DataInputStream dis)
    throws IOException
  {
    // Fields are read in the same order that save writes them, or the values would land in the
    // wrong fields.
    this.flag = dis.readBoolean();
    this.tag = dis.readByte();
    this.count = dis.readInt();
  }

  public final void save(DataOutputStream dos) throws IOException {
    dos.writeBoolean(this.flag);
    dos.writeByte(this.tag);
    dos.writeInt(this.count);
  }

  public final long typeId() {
    return 207L;
  }
}
