/*
 * Holds a Vector and stores it as one object through ObjectWriter, then reads it back with
 * ObjectReader and casts the result to Vector.
 */
package persist;

import persistence.Persistable;
import serial.ObjectReader;
import serial.ObjectWriter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class VectorRecord
  implements Persistable
{
  private Vector items = new Vector(50);

  public final Vector getItems()
  {
    return this.items;
  }

  public final void load(DataInputStream dis)
    throws IOException
  {
    // Load replaces the list outright, so a reference taken from getItems before load still points
    // to the old vector.
    this.items = ((Vector)new ObjectReader(dis).readObject());
  }

  public final void save(DataOutputStream dos) throws IOException {
    new ObjectWriter(dos).writeObject(this.items);
  }

  public final long typeId() {
    return 204L;
  }
}
