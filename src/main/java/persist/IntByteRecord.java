/*
 * Holds an int value and a byte tag, stored as five bytes: the int first, then the tag.
 */
package persist;

import persistence.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IntByteRecord
  implements Persistable
{
  private byte tag;
  private int value;

  public IntByteRecord()
  {
  }

  /**
   * The constructor takes the value before the tag, which is the order save writes them in.
   */
  public IntByteRecord(int value, byte tag)
  {
    this.value = value;
    this.tag = tag;
  }

  public final void load(DataInputStream dis)
    throws IOException
  {
    this.value = dis.readInt();
    this.tag = dis.readByte();
  }

  public final void save(DataOutputStream dos) throws IOException {
    dos.writeInt(this.value);
    dos.writeByte(this.tag);
  }

  public final long typeId() {
    return 209L;
  }
}
