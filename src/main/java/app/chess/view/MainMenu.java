/*
 * Main menu canvas that draws a logo and offers either Login or Users list depending on the midlet
 * state, plus Exit. The logo is loaded once per class; if loading fails it stays null and the
 * canvas paints nothing. Each command either opens the matching screen or, for Exit, notifies the
 * server when a hub exists and then shuts the midlet down.
 */
package app.chess.view;

import chess.MobileChess;
import persist.IntByteRecord;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu extends Canvas implements CommandListener {
	private static Image logo;
	static {
		try {
			logo = Image.createImage("/logo.png");
		} catch (IOException ioe) {
			System.out.println("Can't load logo file");
		}
	}
	private Command loginCommand;
	private Command usersCommand;
	private Command exitCommand;
	private MobileChess midlet;
	public MainMenu(MobileChess midlet) {
		loginCommand = new Command("Login",Command.SCREEN,1);
		usersCommand = new Command("Users list",Command.SCREEN,1);
		exitCommand = new Command("Exit",Command.EXIT,2);
		this.midlet = midlet;
		refreshCommands();
		setCommandListener(this);
	}
	public final void refreshCommands() {
		// All three are removed first so that a state change swaps Login for Users list instead of
		// leaving both, with Exit re-added each time.
		removeCommand(loginCommand);
		removeCommand(usersCommand);
		removeCommand(exitCommand);
		// state 1: logged in
		if (midlet.getState() == 1) {
			addCommand(usersCommand);
		} else {
			addCommand(loginCommand);
		}
		addCommand(exitCommand);
	}
	protected final void paint(Graphics g) {
		if (logo != null) g.drawImage(logo,0,0,Graphics.LEFT | Graphics.TOP);
	}
	public final void commandAction(Command c, Displayable d) {
		if (c == loginCommand) {
			midlet.showDisplayable(new LoginForm(midlet));
		} else if (c == usersCommand) {
			midlet.showDisplayable(new UserListForm(midlet));
		} else
		if (c == exitCommand) {
			// Sends a notice carrying the session id before shutdown, since the session is needed
			// to build the message. Before any login there is no hub and nobody to notify.
			if (midlet.getHub() != null)
				midlet.getHub().sendVia( new IntByteRecord(midlet.getSession().getId(),(byte)1), MobileChess.getServer(),54L);
			midlet.shutdown();
		}
	}
}
