package chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.chess.view.ChessCanvas;
import app.chess.view.FigureChooser;
import app.chess.view.UserListForm;
import app.invite.InvitationForm;
import chess2.MoveValidator;
import chess2.MoveValidatorTest;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import persist.AccountRecord;
import persist.FlagsRecord;
import persist.GridRecord;
import persist.PairRecord;

/**
 * The game on ChessCanvas, as the MIDlet's player (colour 0, who invited) plays it with key presses
 * against a partner hub whose boards reach it through the stand-in.
 */
public class GameTest {
	private MobileChess midlet;

	private ChessCanvas canvas;

	private Player partner;

	private int id;

	/**
	 * The partner accepts through the server. Waiting for running means the key presses that
	 * follow reach a game that has started.
	 */
	private void start(String name, String partnerName) throws Exception {
		midlet = LobbyTest.loggedIn(name);
		partner = new Player(partnerName);
		canvas = LobbyTest.invite(midlet, partnerName);
		id = partner.take(AccountRecord.class).getId();
		partner.send(new PairRecord(id, true), MobileChess.getServer());
		assertEquals(1, partner.take(FlagsRecord.class).getTag());
		Midlets.waitFor(() -> (Boolean) LobbyTest.field(canvas, "running"));
	}

	/** Presses the key, and waits until the canvas has handled the presses, as a person does. */
	private void press(int action, int times) {
		for (int i = 0; i < times; i++) {
			Midlets.display(midlet).keyPressed(canvas.getKeyCode(action));
		}
		AtomicBoolean handled = new AtomicBoolean();
		// callSerially runs after the events queued before it, so once it has run, every press
		// above has been handled.
		Midlets.display(midlet).getDisplay().callSerially(() -> handled.set(true));
		Midlets.waitFor(handled::get);
	}

	/** Moves the frame to the square and presses fire there. */
	private void fire(int x, int y) {
		// Seven presses left and up reach the top left square from anywhere, since the frame stops
		// at the edge. x and y then count from there.
		press(Canvas.LEFT, 7);
		press(Canvas.UP, 7);
		press(Canvas.RIGHT, x);
		press(Canvas.DOWN, y);
		press(Canvas.FIRE, 1);
	}

	private void move(int x1, int y1, int x2, int y2) {
		fire(x1, y1);
		fire(x2, y2);
	}

	/** The partner sends a board, given as the MIDlet's player sees it, for move number size. */
	private void partnerSends(int size, String... rows) {
		// The partner moves once the turn has passed to them.
		Midlets.waitFor(() -> !(Boolean) LobbyTest.field(canvas, "myTurn"));
		byte[][] mine = MoveValidatorTest.board(rows);
		// Flips rows top to bottom and keeps columns: mine[4][6] becomes theirs[4][1].
		byte[][] theirs = new byte[8][8];
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				theirs[x][7 - y] = mine[x][y];
			}
		}
		partner.send(new GridRecord(id, (byte) -1, size, (byte) -1, theirs), midlet.getSession());
	}

	/**
	 * Waits until the screen shows the row: 'w' or 'b' for a piece of that colour, '.' for none. A
	 * figure may be missing from one paint and there by the next, as on the device.
	 */
	private void shows(int y, String row) {
		// Samples the middle of each square. Squares are 12 wide and 10 high, so square 3, 6 is
		// read at pixel 42, 65.
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		int[] pixel = new int[1];
		Midlets.waitFor(() -> {
			Midlets.display(midlet).paint(image.getGraphics());
			StringBuilder shown = new StringBuilder();
			for (int x = 0; x < 8; x++) {
				image.getRGB(pixel, 0, 1, x * 12 + 6, y * 10 + 5, 1, 1);
				// Drops the alpha byte so only the colour is compared.
				int rgb = pixel[0] & 0xFFFFFF;
				shown.append(rgb == 0xC0C0FF ? 'w' : rgb == 0xC04040 ? 'b' : '.');
			}
			return row.equals(shown.toString());
		});
	}

	private static int type(GridRecord grid, int x, int y) {
		return MoveValidator.getPieceType(grid.getCells()[x][y]);
	}

	@Test
	public void bothSeeTheFullBoardWithOwnPiecesAtTheBottom() throws Exception {
		start("ana", "ben");
		// The own pieces, shown as 'w', fill the bottom rows 6 and 7.
		shows(0, "bbbbbbbb");
		shows(1, "bbbbbbbb");
		shows(4, "........");
		shows(6, "wwwwwwww");
		shows(7, "wwwwwwww");
	}

	@Test
	public void fireSelectsAndMovesOnlyWhenTheMoveIsLegal() throws Exception {
		start("cal", "dan");
		// A pawn can't step three squares, so the first move sends nothing and the first board the
		// partner takes has move count 1.
		move(4, 6, 4, 3);
		move(4, 6, 4, 4);
		GridRecord grid = partner.take(GridRecord.class);
		assertEquals(1, grid.getMoveCount());
		assertEquals(MoveValidator.PIECE_PAWN, type(grid, 4, 4));
		assertEquals(MoveValidator.PIECE_NOTHING, type(grid, 4, 3));
		assertEquals(MoveValidator.PIECE_NOTHING, type(grid, 4, 6));
	}

	@Test
	public void movesPassBetweenTheBoardsAndTheTurnWithThem() throws Exception {
		start("eli", "fox");
		move(4, 6, 4, 4);
		assertEquals(1, partner.take(GridRecord.class).getMoveCount());
		// While the partner is to move, fire neither moves nor sends.
		move(3, 6, 3, 4);
		partnerSends(1, "rnbqkbnr", "pppp.ppp", "........", "....p...", "....P...", "........", "PPPP.PPP", "RNBQKBNR");
		// The partner's pawn now shows in row 3, column 4.
		shows(3, "....b...");
		move(3, 6, 3, 5);
		GridRecord grid = partner.take(GridRecord.class);
		assertEquals(2, grid.getMoveCount());
		// The board the MIDlet sends is laid out as its own player sees it.
		assertEquals(MoveValidator.PIECE_PAWN, type(grid, 4, 3));
		assertEquals(MoveValidator.PIECE_PAWN, type(grid, 3, 5));
	}

	@Test
	public void mateLosesAndTellsThePartnerAndStalemateIsADraw() throws Exception {
		start("gil", "hap");
		move(0, 6, 0, 5);
		partner.take(GridRecord.class);
		// The rook checks along the last row and the own pawns block every escape, so this is
		// mate.
		partnerSends(1, ".......k", "........", "........", "........", "........", "........", "...PPP..", "r...K...");
		Midlets.waitFor(() -> "You lost".equals(LobbyTest.message(canvas)));
		// After a mate the MIDlet's last board has kind 3; after a stalemate it has kind 4.
		assertEquals(3, partner.take(GridRecord.class).getKind());

		start("ivy", "jay");
		move(0, 6, 0, 5);
		partner.take(GridRecord.class);
		// The king isn't in check, but the queen and the enemy king cover every square next to it.
		partnerSends(1, "........", "........", "........", "........", "........", "...q..k.", "........", "....K...");
		Midlets.waitFor(() -> "Draw".equals(LobbyTest.message(canvas)));
		assertEquals(4, partner.take(GridRecord.class).getKind());
	}

	@Test
	public void pawnOnTheLastRowBecomesTheChosenPiece() throws Exception {
		start("kit", "lee");
		move(0, 6, 0, 5);
		partner.take(GridRecord.class);
		partnerSends(1, ".......k", "P.......", "........", "........", "........", "........", "........", "....K...");
		shows(1, "w.......");
		move(0, 1, 0, 0);
		FigureChooser chooser = Midlets.screen(midlet, FigureChooser.class);
		// The fourth entry of the chooser makes a knight, as the last assert requires.
		chooser.setSelectedIndex(3, true);
		Midlets.display(midlet).commandAction(FigureChooser.SELECT_COMMAND, chooser);
		assertSame(canvas, Midlets.screen(midlet, ChessCanvas.class));
		assertEquals(MoveValidator.PIECE_KNIGHT, type(partner.take(GridRecord.class), 0, 0));
	}

	@Test
	public void resendMoveSendsTheBoardAgain() throws Exception {
		start("max", "ned");
		move(4, 6, 4, 4);
		GridRecord first = partner.take(GridRecord.class);
		Midlets.choose(midlet, canvas, "Resend move");
		GridRecord again = partner.take(GridRecord.class);
		// A resend repeats the same board, so the move count stays the same.
		assertEquals(first.getMoveCount(), again.getMoveCount());
		assertEquals(MoveValidator.PIECE_PAWN, type(again, 4, 4));
	}

	@Test
	public void exitGameTellsServerAndPartnerAndShowsUsers() throws Exception {
		start("oli", "pat");
		Midlets.choose(midlet, canvas, "Exit game");
		// Leaving the game sends the partner a board of kind 5.
		assertEquals(5, partner.take(GridRecord.class).getKind());
		Midlets.screen(midlet, UserListForm.class);
		// A board of the left game reaches the MIDlet before the invitation does.
		partner.send(new GridRecord(id, (byte) 3, 1, (byte) -1, new byte[8][8]), midlet.getSession());
		// The server has ended the game, so its id can be used for a new invitation.
		partner.send(new AccountRecord(id, midlet.getSession()), MobileChess.getServer());
		Midlets.screen(midlet, InvitationForm.class);
		// The canvas still holds the message after the screen has changed.
		assertEquals("Opponent exited!", LobbyTest.message(canvas));
	}
}
