/*
 * Builds the opposing client: an Account with a properties entry under type code 54 and a hub from
 * ScreenFactory. The constructor logs in through the server and fails unless accepted. Records of
 * the five listened classes are queued as they arrive, take picks them out by class, and send
 * addresses the server or a MIDlet session.
 */
package chess;

import account.Account;
import app.net.InviteEnvelope;
import app.net.MessageHub;
import app.screen.ScreenFactory;
import events.ResultListener;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import persist.AccountRecord;
import persist.AccountWrapperRecord;
import persist.BooleanRecord;
import persist.FlagsRecord;
import persist.GridRecord;
import persist.VectorRecord;
import persistence.Persistable;
import support.PropertySet;

/**
 * The other player: a hub made by ScreenFactory, logged in to the stand-in the way LoginForm
 * does it, which keeps what reaches it.
 */
public final class Player implements ResultListener {
	public final Account account;

	public final MessageHub hub;

	private final LinkedBlockingQueue<Persistable> received = new LinkedBlockingQueue<>();

	public Player(String name) throws Exception {
		Midlets.gate();
		account = new Account(name, "pw", 0, 1);
		PropertySet entry = new PropertySet();
		entry.putString("gateAddress", "203.0.113.1");
		entry.putInt("uin", account.getId());
		// The entry's key 54L matches Transport's type code, which sendVia and requestAsync name
		// as the channel. The uin is the account id, so the gate's deliveries for that id reach
		// this hub.
		account.addEntry(54L, entry);
		hub = ScreenFactory.getInstance().createHub(account);
		Class[] records = {BooleanRecord.class, VectorRecord.class, AccountRecord.class, FlagsRecord.class, GridRecord.class};
		for (Class record : records) {
			hub.addListener(record.getName(), this);
		}
		// Sends the account to the server as the login and then starts requestAsync on the same
		// channel. The first BooleanRecord to arrive decides whether the login was accepted.
		hub.sendVia(new AccountWrapperRecord(account), MobileChess.getServer(), 54L);
		hub.requestAsync(54L);
		if (!take(BooleanRecord.class).isEnabled()) {
			throw new AssertionError(name + " was refused");
		}
	}

	public void onResult(InviteEnvelope result) {
		received.add(result.getMessage());
	}

	/** Waits for the next record of that class, passing over others. */
	public <T> T take(Class<T> type) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Records of other classes are polled and dropped, not put back. A later take for
			// those classes will therefore not see them.
			Persistable record = received.poll(100, TimeUnit.MILLISECONDS);
			if (type.isInstance(record)) {
				return type.cast(record);
			}
		}
		throw new AssertionError("No " + type.getSimpleName() + " reached " + account.getName());
	}

	public void send(Persistable record, Account receiver) {
		hub.sendVia(record, receiver, 54L);
	}
}
