/*
 * Drives the lobby screens of a MobileChess MIDlet running in MicroEmulator: login, the user list,
 * inviting, answering invitations and exit. Player instances act as the other clients on the same
 * gate. The static helpers here take a MIDlet up to a started game and read the canvas state, and
 * GameTest reuses them. Each step goes through Midlets, which waits for the expected screen, so a
 * test can act right after a command without fixed sleeps.
 */
package chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import account.Account;
import app.chess.view.ChessCanvas;
import app.chess.view.LoginForm;
import app.chess.view.MainMenu;
import app.chess.view.UserListForm;
import app.invite.InvitationForm;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import org.junit.Test;
import org.microemu.MIDletBridge;
import persist.AccountRecord;
import persist.EmptyRecord;
import persist.FlagsRecord;
import persist.PairRecord;
import persist.VectorRecord;

/** Login, the user list, invitations and exit, through the screens against the stand-in. */
public class LobbyTest {
	/**
	 * Walks from the main menu through LoginForm to the result Alert and dismisses it. It returns
	 * the alert's text so callers can assert acceptance or refusal. The form's first TextField
	 * holds the name and the second holds the password.
	 */
	static String login(MobileChess midlet, String name, String password) throws Exception {
		Midlets.choose(midlet, Midlets.screen(midlet, MainMenu.class), "Login");
		LoginForm form = Midlets.screen(midlet, LoginForm.class);
		((TextField) form.get(0)).setString(name);
		((TextField) form.get(1)).setString(password);
		Midlets.choose(midlet, form, "Login");
		Alert alert = Midlets.screen(midlet, Alert.class);
		Midlets.choose(midlet, alert, "OK");
		return alert.getString();
	}

	/**
	 * Starts a fresh MIDlet and fails unless login answers with the success text. The password
	 * "pw" matches the one each Player account uses.
	 */
	static MobileChess loggedIn(String name) throws Exception {
		MobileChess midlet = Midlets.start();
		assertEquals("You've entered", login(midlet, name, "pw"));
		return midlet;
	}

	static List<String> names(UserListForm list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			names.add(list.getString(i));
		}
		return names;
	}

	/**
	 * Polls until the UserListForm is current and already lists the name, since the screen can
	 * appear before the name has reached it.
	 */
	static UserListForm usersShowing(MobileChess midlet, String name) {
		return Midlets.waitFor(() -> {
			UserListForm list = Midlets.screen(midlet, UserListForm.class);
			return names(list).contains(name) ? list : null;
		});
	}

	/** A private field of the canvas, or a static one when canvas is null. */
	static Object field(ChessCanvas canvas, String name) {
		try {
			// Reflection reaches the ChessCanvas fields the tests assert on. A renamed or missing
			// field turns into an AssertionError rather than a silently skipped check.
			Field field = ChessCanvas.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(canvas);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The status text the canvas shows, or null. */
	static String message(ChessCanvas canvas) {
		byte index = (Byte) field(canvas, "messageIndex");
		// A negative messageIndex means no status text. Otherwise it indexes the static messages
		// array, which is read by passing null as the canvas to field.
		return index < 0 ? null : ((String[]) field(null, "messages"))[index];
	}

	/** Selects the user in the users list, which invites them. */
	static ChessCanvas invite(MobileChess midlet, String name) throws Exception {
		Midlets.choose(midlet, Midlets.screen(midlet, MainMenu.class), "Users list");
		UserListForm list = usersShowing(midlet, name);
		// Selects by position in the current list, so the name must already be shown; usersShowing
		// has just waited for that.
		list.setSelectedIndex(names(list).indexOf(name), true);
		Midlets.display(midlet).commandAction(UserListForm.SELECT_COMMAND, list);
		return Midlets.screen(midlet, ChessCanvas.class);
	}

	@Test
	public void loginIsAcceptedOrRefusedAndBackReturnsToMenu() throws Exception {
		MobileChess midlet = loggedIn("ann");
		assertTrue(Midlets.labels(Midlets.screen(midlet, MainMenu.class)).contains("Users list"));

		MobileChess other = Midlets.start();
		assertEquals("Incorrect login/password !", login(other, "ann", "nope"));
		assertTrue(Midlets.labels(Midlets.screen(other, MainMenu.class)).contains("Login"));
		Midlets.choose(other, Midlets.screen(other, MainMenu.class), "Login");
		Midlets.choose(other, Midlets.screen(other, LoginForm.class), "Back");
		Midlets.screen(other, MainMenu.class);
	}

	@Test
	public void usersListShowsOthersAndRefreshes() throws Exception {
		new Player("bob");
		MobileChess midlet = loggedIn("cid");
		Midlets.choose(midlet, Midlets.screen(midlet, MainMenu.class), "Users list");
		assertFalse(names(usersShowing(midlet, "bob")).contains("cid"));

		new Player("dee");
		Midlets.choose(midlet, Midlets.screen(midlet, UserListForm.class), "Refresh");
		usersShowing(midlet, "dee");
		Midlets.choose(midlet, Midlets.screen(midlet, UserListForm.class), "Back");
		Midlets.screen(midlet, MainMenu.class);
	}

	@Test
	public void selectingUserInvitesAndInvitationShowsInviter() throws Exception {
		Player eve = new Player("eve");
		MobileChess midlet = loggedIn("fay");
		assertEquals("Inviting ...", message(invite(midlet, "eve")));
		AccountRecord invite = eve.take(AccountRecord.class);
		assertEquals("fay", invite.getAccount().getName());

		MobileChess invited = loggedIn("gus");
		// Another player sends an AccountRecord addressed to the invited MIDlet's session. The
		// MIDlet shows it as an InvitationForm carrying the inviter's name and the "Cell phone"
		// line.
		new Player("gil").send(new AccountRecord(4242, invited.getSession()), MobileChess.getServer());
		InvitationForm form = Midlets.screen(invited, InvitationForm.class);
		assertEquals("gil", ((StringItem) form.get(0)).getText());
		assertEquals("Cell phone", ((StringItem) form.get(1)).getText());
	}

	@Test
	public void acceptStartsGameOnBothSides() throws Exception {
		MobileChess midlet = loggedIn("hal");
		Player ida = new Player("ida");
		ida.send(new AccountRecord(515, midlet.getSession()), MobileChess.getServer());
		Midlets.choose(midlet, Midlets.screen(midlet, InvitationForm.class), "Accept");
		ChessCanvas canvas = Midlets.screen(midlet, ChessCanvas.class);
		// Accepting answers the inviter with a FlagsRecord whose flag is true, whose tag is 0, and
		// whose count carries back the invitation id, 515 here.
		FlagsRecord flags = ida.take(FlagsRecord.class);
		assertTrue(flags.isFlag());
		assertEquals(0, flags.getTag());
		assertEquals(515, flags.getCount());
		Midlets.waitFor(() -> message(canvas) == null);
	}

	@Test
	public void refuseReturnsInviteeAndTellsInviter() throws Exception {
		MobileChess midlet = loggedIn("jon");
		Player kim = new Player("kim");
		kim.send(new AccountRecord(616, midlet.getSession()), MobileChess.getServer());
		Midlets.choose(midlet, Midlets.screen(midlet, InvitationForm.class), "Refuse");
		Midlets.screen(midlet, MainMenu.class);
		assertFalse(kim.take(FlagsRecord.class).isFlag());

		ChessCanvas canvas = invite(midlet, "kim");
		// The invited side refuses by sending the server a PairRecord with the id from the
		// invitation it took and false. The inviter's canvas then shows the refusal text.
		kim.send(new PairRecord(kim.take(AccountRecord.class).getId(), false), MobileChess.getServer());
		Midlets.waitFor(() -> "Opponent refused!".equals(message(canvas)));
	}

	@Test
	public void exitClosesMidletAndDropsUser() throws Exception {
		MobileChess fresh = Midlets.start();
		Midlets.choose(fresh, Midlets.screen(fresh, MainMenu.class), "Exit");
		// The first half checks exit from the menu before any login. The wait ends once
		// MicroEmulator reports a different current MIDlet.
		Midlets.waitFor(() -> MIDletBridge.getCurrentMIDlet() != fresh);

		MobileChess midlet = loggedIn("lou");
		Player max = new Player("max");
		Midlets.choose(midlet, Midlets.screen(midlet, MainMenu.class), "Exit");
		Midlets.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		// The test asks the server for the user list with an EmptyRecord and expects it back as a
		// VectorRecord of Accounts. The user who exited must no longer be among them.
		max.send(new EmptyRecord(), MobileChess.getServer());
		List<String> users = new ArrayList<>();
		for (Object account : max.take(VectorRecord.class).getItems()) {
			users.add(((Account) account).getName());
		}
		assertFalse(users.contains("lou"));
	}
}
