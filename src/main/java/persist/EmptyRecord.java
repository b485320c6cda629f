/*
 * A record with no body: load and save neither read nor write any bytes.
 */
package persist;

import persistence.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EmptyRecord
  implements Persistable
{
  public final void load(DataInputStream dis)
  {
  }

  public final void save(DataOutputStream dos)
  {
  }

  public final long typeId() {
    return 203L;
  }
}
