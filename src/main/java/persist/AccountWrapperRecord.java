/*
 * Stores a single Account as a record, passing the stream straight to the account's own readFrom
 * and writeTo with no extra fields around it.
 */
package persist;

import account.Account;
import persistence.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AccountWrapperRecord
  implements Persistable
{
  private Account account;

  public AccountWrapperRecord()
  {
    // Load fills this placeholder account, so the default record needs one to exist before load is
    // called.
    this.account = new Account("DEFNAME", "NULL", 0, 0);
  }

  public AccountWrapperRecord(Account account) {
    this.account = account;
  }

  public final void load(DataInputStream dis) throws IOException {
    this.account.readFrom(dis);
  }

  public final void save(DataOutputStream dos) throws IOException {
    this.account.writeTo(dos);
  }

  public final long typeId() {
    return 201L;
  }
}
