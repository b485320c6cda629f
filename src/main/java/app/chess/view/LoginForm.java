/*
 * Collects a name and password, builds a session account from them and sends it to the server
 * through a newly created message hub, then waits for a BooleanRecord reply. The reply decides the
 * midlet state. On success the session's current key is set and an invitation form starts
 * listening for AccountRecord messages. On failure the state becomes 2. Either way the form leaves
 * through its Back path and shows an info alert.
 */
package app.chess.view;

import account.Account;
import app.invite.InvitationForm;
import app.net.InviteEnvelope;
import app.net.MessageHub;
import chess.MobileChess;
import events.ResultListener;
import persist.AccountRecord;
import persist.AccountWrapperRecord;
import persist.BooleanRecord;
import support.PropertySet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class LoginForm extends Form implements CommandListener,ResultListener {
	private TextField nameField;
	private TextField passwordField;
	private Command backCommand;
	private Command loginCommand;
	private MobileChess midlet;
	public LoginForm(MobileChess midlet) {
		super("Login...");
		// Both fields accept at most 7 characters.
		nameField = new TextField("Name",null,7,TextField.ANY);
		passwordField = new TextField("Password",null,7,TextField.PASSWORD);
		backCommand = new Command("Back",Command.BACK,1);
		loginCommand = new Command("Login",Command.SCREEN,1);
		this.midlet = midlet;
		append(nameField);
		append(passwordField);
		addCommand(backCommand);
		addCommand(loginCommand);
		setCommandListener(this);
	}
	public final void commandAction(Command c, Displayable d) {
		if (c ==loginCommand) {
			Account session = new Account(nameField.getString(),passwordField.getString(),0,1);
			PropertySet p = new PropertySet();
			p.putString("gateAddress","203.0.113.1");
			p.putInt("uin",session.getId());
			// Key 54 ties the login steps together: the entry holding the gate address and id is
			// stored under it, the send and the async request use it, and onResult selects it as
			// the current key.
			session.addEntry(54L,p);
			midlet.setSession(session);
			midlet.createHub(midlet.getSession());
			MessageHub mgr = midlet.getHub();
			// Registers for the BooleanRecord reply before sending, so that a fast answer is not missed.
			mgr.addListener(BooleanRecord.class.getName(),this);
			mgr.sendVia( new AccountWrapperRecord(session), MobileChess.getServer(),54L);
			mgr.requestAsync(54L);
		} else if (c == backCommand) {
			MessageHub mgr = midlet.getHub();
			// The hub is null until a login has created one, so pressing Back before logging in
			// skips listener removal.
			if (mgr != null) {
				mgr.removeListeners(BooleanRecord.class.getName());
			}
			midlet.showDisplayable(new MainMenu(midlet));
		}
	}


	public final void onResult(InviteEnvelope result) {
		String message = "";
		// The envelope's message must be a BooleanRecord; any other type throws
		// ClassCastException.
		if (((BooleanRecord)result.getMessage()).isEnabled()) {
			message = "You've entered";
			midlet.getSession().setCurrentKey(54L);
			midlet.getHub().addListener(AccountRecord.class.getName(),new InvitationForm(midlet));
			midlet.setState(1);
		} else {
			midlet.setState(2);
			message = "Incorrect login/password !";
		}

		// Reuses the back path to drop the BooleanRecord listener and return to the menu before alerting.
		commandAction(backCommand, this);
		Alert a = new Alert("Info",message,null,AlertType.INFO);
		midlet.showDisplayable(a);
	}
}
