/*
 * Lists user accounts received from the server and starts a chess game against the one picked. The
 * constructor registers for VectorRecord replies and sends an empty request. Each reply is
 * appended to the accounts vector, and the visible list is rebuilt from it, so list rows and
 * vector indices stay aligned. Refresh empties both before asking again.
 */
package app.chess.view;

import account.Account;
import app.net.InviteEnvelope;
import chess.MobileChess;
import events.ResultListener;
import persist.EmptyRecord;
import persist.VectorRecord;
import support.CollectionUtils;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class UserListForm extends List implements CommandListener, ResultListener {
	private MobileChess midlet;
	private Command backCommand;
	private Command refreshCommand;
	private Vector accounts;
	public UserListForm(MobileChess midlet) {
		super("User list...",Choice.IMPLICIT);
		backCommand = new Command("Back",Command.BACK,1);
		refreshCommand = new Command("Refresh",Command.SCREEN,1);
		this.midlet = midlet;
		// This is only the starting capacity; the vector grows beyond 50 entries.
		accounts = new Vector(50);
		addCommand(backCommand);
		addCommand(refreshCommand);
		setCommandListener(this);
		// The listener is added here and removed when the form is left by Back or by a selection.
		midlet.getHub().addListener(VectorRecord.class.getName(),this);
		requestUsers();
	}
	private void requestUsers() {
		midlet.getHub().send(new EmptyRecord(),MobileChess.getServer());
	}
	public final synchronized void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND) {
			// This works because refreshList appends names in vector order, so the selected row
			// index is also the account's index.
			Account a = (Account)accounts.elementAt(getSelectedIndex());
			midlet.getHub().removeListeners(VectorRecord.class.getName());
			midlet.showDisplayable(new ChessCanvas(midlet,a,new Random().nextInt()));
		} else
		if (c == refreshCommand) {
			clearList();
			accounts.removeAllElements();
			requestUsers();
		} else if (c == backCommand) {
			midlet.getHub().removeListeners(VectorRecord.class.getName());
			midlet.showDisplayable(new MainMenu(midlet));
		}
	}
	public final void onResult(InviteEnvelope result) {
		// copyVector appends without clearing, which is why Refresh empties accounts before the
		// next request.
		CollectionUtils.copyVector(((VectorRecord)result.getMessage()).getItems(),accounts);
		refreshList();
	}
	private synchronized void refreshList() {
		Enumeration e = accounts.elements();
		clearList();
		while (e.hasMoreElements()) {
			append(((Account)e.nextElement()).getName(),null);
		}
	}
	private void clearList() {
		while (size() > 0) delete(0);
	}
}
