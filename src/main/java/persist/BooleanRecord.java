/*
 * Holds one boolean that is written and read as a single byte through the data streams; a new
 * record holds false until load runs.
 */
package persist;

import persistence.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BooleanRecord
  implements Persistable
{
  private boolean enabled;

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  public final void load(DataInputStream dis)
    throws IOException
  {
    this.enabled = dis.readBoolean();
  }

  public final void save(DataOutputStream dos) throws IOException {
    dos.writeBoolean(this.enabled);
  }

  public final long typeId() {
    return 202L;
  }
}
