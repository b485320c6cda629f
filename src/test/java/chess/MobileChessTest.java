/*
 * Checks that a freshly started MIDlet opens on a MainMenu offering exactly Login and Exit, in
 * that order.
 */
package chess;

import static org.junit.Assert.assertEquals;

import app.chess.view.MainMenu;
import java.util.Arrays;
import org.junit.Test;

public class MobileChessTest {
	@Test
	public void startShowsMainMenuWithLoginAndExit() throws Exception {
		MobileChess midlet = Midlets.start();
		MainMenu menu = Midlets.screen(midlet, MainMenu.class);
		assertEquals(Arrays.asList("Login", "Exit"), Midlets.labels(menu));
	}
}
