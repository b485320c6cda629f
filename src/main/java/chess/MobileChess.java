/*
 * MIDlet that holds state shared by all screens: the current MessageHub, the session account, an
 * integer state and a static server account. startApp shows MainMenu. createHub replaces any
 * previous hub after resetting it, and shutdown resets the hub before ending the MIDlet. The
 * static initializer loads a list of classes by name, then builds the server account with its
 * transport settings.
 */
package chess;

import account.Account;

import app.chess.view.MainMenu;

import app.net.MessageHub;

import app.screen.ScreenFactory;

import support.PropertySet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MobileChess extends MIDlet {
    public static final String[] platforms = {"Cell phone", "PC"};

    private static Account server;

    private ScreenFactory screenFactory;

    private MessageHub hub;

    private Account session;

    /**
     * Starts at 2; game screens change it through setState.
     */
    private int state = 2;

    protected final void startApp() {
        screenFactory = ScreenFactory.getInstance();
        showDisplayable(new MainMenu(this));
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    /**
     * The old hub is reset and dropped first, so at most one hub is held at a time.
     */
    public final void createHub(Account destination) {
        dropHub();
        hub = screenFactory.createHub(destination);
    }

    private void dropHub() {
        if (hub != null) {
            hub.reset();
            hub = null;
        }
    }

    public final MessageHub getHub() {
        return hub;
    }

    public final Account getSession() {
        return session;
    }

    public final void setSession(Account v) {
        session = v;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int s) {
        state = s;
    }

    public final void showDisplayable(Displayable screen) {
        Display.getDisplay(this).setCurrent(screen);
    }

    public final Displayable getDisplayable() {
        return Display.getDisplay(this).getCurrent();
    }

    public static final Account getServer() {
        return server;
    }

    public final void shutdown() {
        dropHub();
        notifyDestroyed();
    }

    static {
        // Each class is loaded by name; a ClassNotFoundException stops the remaining loads and is
        // ignored.
        try {
            System.gc();
            Class.forName("Z.Z");
            Class.forName("D.I");
            Class.forName("E.I");
            Class.forName("E.Z");
            Class.forName("Z.C");
            Class.forName("Z.D");
            Class.forName("J.I");
            Class.forName("J.C");
            Class.forName("H.I");
            Class.forName("H.D");
            System.gc();
        } catch (ClassNotFoundException e) {
        }
        server = new Account("Server", "", 1, 1);
        PropertySet constants = new PropertySet();
        // Gateway address and the server id form the settings for transport type 54.
        constants.putString("gateAddress", "203.0.113.1");
        constants.putInt("uin", server.getId());
        // 54L is the type code of the transport that sendVia uses everywhere in the game.
        server.addEntry(54L, constants);
        System.gc();
    }
}
