package app.screen;

import account.Account;
import app.net.MessageHub;
import app.transport.Transport;
import persist.AccountRecord;
import persist.AccountWrapperRecord;
import persist.BooleanRecord;
import persist.EmptyRecord;
import persist.FlagsRecord;
import persist.GridRecord;
import persist.IntByteRecord;
import persist.PairRecord;
import persist.VectorRecord;
import support.ClassRegistry;
import support.PropertySet;

/**
 * Creates the hub for an account. Creating the factory registers, in one place, the type code of
 * every class that packets and streams carry, so that readers can create them again by code.
 */
public class ScreenFactory {
	private static ScreenFactory instance;

	private ScreenFactory() {
		// Each code travels in streams and readers create the class from the code alone, so
		// changing a code makes data written under the old one unreadable. Transport's typeId
		// returns 54, the code it is registered under here.
		ClassRegistry registry = ClassRegistry.getInstance();
		registry.register(PropertySet.class.getName(), 5);
		registry.register(Transport.class.getName(), 54);
		registry.register(AccountWrapperRecord.class.getName(), 201);
		registry.register(BooleanRecord.class.getName(), 202);
		registry.register(EmptyRecord.class.getName(), 203);
		registry.register(VectorRecord.class.getName(), 204);
		registry.register(AccountRecord.class.getName(), 205);
		registry.register(PairRecord.class.getName(), 206);
		registry.register(FlagsRecord.class.getName(), 207);
		registry.register(GridRecord.class.getName(), 208);
		registry.register(IntByteRecord.class.getName(), 209);
		registry.register(Account.class.getName(), 501);
	}

	/**
	 * Synchronized, so two first callers can't both run the constructor; the registrations happen
	 * once, on the first call.
	 */
	public static final synchronized ScreenFactory getInstance() {
		if (instance == null) {
			instance = new ScreenFactory();
		}
		return instance;
	}

	public final MessageHub createHub(Account account) {
		return new MessageHub(account);
	}
}
