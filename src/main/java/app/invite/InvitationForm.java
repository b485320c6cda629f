/*
 * Shows an incoming game invitation with the inviter's name and device type, and sends the
 * player's answer back. onResult fills the form from an AccountRecord envelope, remembers the
 * current screen, sets session state 2 and shows itself. commandAction then opens a ChessCanvas
 * for that game on Accept, or sets state 1 and returns to the remembered screen otherwise.
 * onResult must run before commandAction, since gameId and account are set only there.
 */
package app.invite;

import account.Account;
import app.chess.view.ChessCanvas;
import app.net.InviteEnvelope;
import chess.MobileChess;
import events.ResultListener;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import persist.AccountRecord;
import persist.PairRecord;

public class InvitationForm extends Form implements
		CommandListener, ResultListener {
	private MobileChess midlet;

	private Displayable previous;

	private int gameId;

	private Account account;

	private StringItem playerNameItem = new StringItem("Player name:", null),
			deviceTypeItem = new StringItem("Device type:", null);

	private Command acceptCommand = new Command("Accept", Command.SCREEN, 1),
			refuseCommand = new Command("Refuse", Command.BACK, 1);

	public InvitationForm(MobileChess midlet) {
		super("Invitation came...");
		this.midlet = midlet;

		addCommand(acceptCommand);
		addCommand(refuseCommand);

		append(playerNameItem);
		append(deviceTypeItem);

		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		boolean accepted = false;

		if (c == acceptCommand) {
			midlet.showDisplayable(
					new ChessCanvas(midlet, account, gameId));
			accepted = true;
		} else {
			// Leaving state 2 lets a later invitation be shown, because onResult ignores
			// invitations while the state is 2. On Accept the state stays 2.
			midlet.getSession().setState(1);
			midlet.showDisplayable(previous);
		}

		// The answer is sent for both commands, and accepted records whether the invitation was
		// accepted.
		PairRecord pr = new PairRecord(gameId, accepted);
		// The server receives a PairRecord for either command. If the server position has no entry
		// for key 54, SendTask falls back to the server's current key.
		midlet.getHub().sendVia(pr, MobileChess.getServer(),
				54);
	}

	/**
	 * Invite came handler
	 */
	public final void onResult(InviteEnvelope envelope) {
		// A second invitation that arrives while one is already showing is dropped.
		if (midlet.getSession().getState() != 2) {
			midlet.getSession().setState(2);
			// The cast throws ClassCastException for any message other than AccountRecord.
			AccountRecord ar = (AccountRecord) envelope.getMessage();

			// The screen is captured before this form is shown, so Refuse returns to it.
			previous = midlet.getDisplayable();
			gameId = ar.getId();
			account = ar.getAccount();
			playerNameItem.setText(account.getName());
			// A type outside the platforms range leaves the device text null.
			deviceTypeItem.setText(account.getType() >= 0
					&& account.getType() < MobileChess.platforms.length
					? MobileChess.platforms[account.getType()] : null);

			midlet.showDisplayable(this);
		}
	}
}
