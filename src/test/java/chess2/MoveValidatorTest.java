/*
 * Checks MoveValidator's rules on boards built from eight strings, one per row from the top. The
 * helpers find colour 0's king and pass its square with perspective UP, so every check is judged
 * from the own side. The castling and en passant cases also show that a move canPieceMove accepts
 * is carried out on the board it was given.
 */
package chess2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules, on boards drawn as ChessCanvas holds them: board[x][y] with row 0 at the top. Capital
 * letters are the own pieces, colour 0, which move up (perspective -1); small letters the enemy's.
 */
public class MoveValidatorTest {
	private static final byte UP = -1;

	/**
	 * Each character's index in ".KQRBNP" is its piece type. Index 0 ('.') and -1 (any other
	 * character) leave the cell empty. The string index is x and the row index is y, so
	 * rows[y].charAt(x) lands in board[x][y]; for example, 'p' in row 5 at column 0 becomes type 6
	 * with colour 1 at board[0][5].
	 */
	public static byte[][] board(String... rows) {
		byte[][] board = new byte[8][8];
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				char c = rows[y].charAt(x);
				int type = ".KQRBNP".indexOf(Character.toUpperCase(c));
				if (type > 0) {
					board[x][y] = MoveValidator.setColor((byte) type, Character.isUpperCase(c) ? 0 : 1);
				}
			}
		}
		return board;
	}

	/**
	 * Scans column by column and returns the first king of that colour, packed by makeSquare. A
	 * board without one fails the test.
	 */
	static byte king(byte[][] board, int colour) {
		for (byte x = 0; x < 8; x++) {
			for (byte y = 0; y < 8; y++) {
				if (MoveValidator.getPieceType(board[x][y]) == MoveValidator.PIECE_KING && MoveValidator.getColor(board[x][y]) == colour) {
					return MoveValidator.makeSquare(x, y);
				}
			}
		}
		throw new AssertionError("no king");
	}

	static boolean legal(byte[][] board, int x1, int y1, int x2, int y2) {
		// Passes colour 0's king and false as the last argument in every call, so each move is
		// judged for the own side.
		return MoveValidator.canPieceMove((byte) x1, (byte) y1, (byte) x2, (byte) y2, board, king(board, 0), UP, false);
	}

	static boolean attacked(byte[][] board) {
		return MoveValidator.isAttacked(king(board, 0), (byte) 0, UP, board, false, null);
	}

	/**
	 * isAttacked with true fills marks, and isCheckmate then reads them. The && skips the mate
	 * check entirely when the king is not in check.
	 */
	static boolean mated(byte[][] board) {
		boolean[][] marks = new boolean[8][8];
		return MoveValidator.isAttacked(king(board, 0), (byte) 0, UP, board, true, marks)
				&& MoveValidator.isCheckmate(king(board, 0), (byte) 0, UP, board, marks);
	}

	static boolean noLegalMove(byte[][] board) {
		return MoveValidator.hasNoLegalMove(king(board, 0), (byte) 0, UP, board);
	}

	@Test
	public void eachPieceMovesByItsOwnRule() {
		String[] rows = {
			"....k...",
			"........",
			"......Q.",
			"........",
			"...R....",
			"p.......",
			".PB.N...",
			"....K..."};
		// The rook on (3,4) slides up its file to row 0 and along its row to the edge, but not
		// diagonally.
		assertTrue(legal(board(rows), 3, 4, 3, 0));
		assertTrue(legal(board(rows), 3, 4, 7, 4));
		assertFalse(legal(board(rows), 3, 4, 5, 2));
		// The bishop on (2,6) moves diagonally but not straight; the queen on (6,2) moves both
		// ways but not like a knight.
		assertTrue(legal(board(rows), 2, 6, 5, 3));
		assertFalse(legal(board(rows), 2, 6, 2, 3));
		assertTrue(legal(board(rows), 6, 2, 3, 5));
		assertTrue(legal(board(rows), 6, 2, 6, 7));
		assertFalse(legal(board(rows), 6, 2, 4, 3));
		// The knight on (4,6) jumps in an L but not two squares straight; the king on (4,7) steps
		// once but not two rows.
		assertTrue(legal(board(rows), 4, 6, 5, 4));
		assertFalse(legal(board(rows), 4, 6, 4, 4));
		assertTrue(legal(board(rows), 4, 7, 3, 7));
		assertFalse(legal(board(rows), 4, 7, 4, 5));
		// The pawn on (1,6) steps one or two squares from its first row and takes the black pawn
		// diagonally at (0,5). It may not move backward or diagonally onto an empty square.
		assertTrue(legal(board(rows), 1, 6, 1, 5));
		assertTrue(legal(board(rows), 1, 6, 1, 4));
		assertTrue(legal(board(rows), 1, 6, 0, 5));
		assertFalse(legal(board(rows), 1, 6, 1, 7));
		assertFalse(legal(board(rows), 1, 6, 2, 5));

		byte[][] board = board(rows);
		// This call carries out the double step on this board, so the pawn now stands on (1,4).
		legal(board, 1, 6, 1, 4);
		assertFalse("a pawn steps twice only from its first square", legal(board, 1, 4, 1, 2));
	}

	@Test
	public void piecesDoNotJumpOverOthers() {
		String[] rows = {
			"....k...",
			"........",
			"........",
			"........",
			"........",
			".n......",
			"PP......",
			"R...K..."};
		// The rook is blocked by its own pawn on (0,6). The pawn on (1,6) cannot double-step
		// through the knight on (1,5), while the path from (0,6) to (0,4) is clear.
		assertFalse(legal(board(rows), 0, 7, 0, 3));
		assertFalse(legal(board(rows), 1, 6, 1, 4));
		assertTrue(legal(board(rows), 0, 6, 0, 4));
	}

	@Test
	public void kingCastlesOnlyUnmovedAndNotOutOfOrThroughAttack() {
		String[] rows = {
			"....k...",
			"........",
			"........",
			"........",
			"........",
			"........",
			"........",
			"R...K..R"};
		byte[][] board = board(rows);
		// Short castling moves the king two squares to (6,7) and, in the same call, moves the rook
		// from (7,7) to (5,7).
		assertTrue(legal(board, 4, 7, 6, 7));
		assertEquals(MoveValidator.PIECE_ROOK, MoveValidator.getPieceType(board[5][7]));
		assertEquals(MoveValidator.PIECE_NOTHING, MoveValidator.getPieceType(board[7][7]));
		assertTrue(legal(board(rows), 4, 7, 2, 7));

		board = board(rows);
		// With the castle flag set on the king, the same castling is refused.
		board[4][7] = MoveValidator.setCastleFlag(board[4][7], 1);
		assertFalse(legal(board, 4, 7, 6, 7));

		// A black rook on (5,0) attacks (5,7), the square the king passes through. A rook on (4,0)
		// checks the king where it stands.
		rows[0] = "....kr..";
		assertFalse(legal(board(rows), 4, 7, 6, 7));
		rows[0] = "k...r...";
		assertFalse(legal(board(rows), 4, 7, 6, 7));
	}

	@Test
	public void pawnTakesEnPassantOnlyRightAfterDoubleStep() {
		String[] rows = {
			"....k...",
			"........",
			"........",
			"...Pp...",
			"........",
			"........",
			"........",
			"....K..."};
		// Without the en passant flag on the black pawn, the diagonal capture onto the empty
		// square (4,2) is refused.
		assertFalse(legal(board(rows), 3, 3, 4, 2));

		byte[][] board = board(rows);
		board[4][3] = MoveValidator.setEnPassantFlag(board[4][3], 1);
		// Even with the flag set, the capture only lands on the square behind the flagged pawn.
		// The legal capture then removes the pawn from (4,3).
		assertFalse(legal(board, 3, 3, 4, 0));
		assertTrue(legal(board, 3, 3, 4, 2));
		assertEquals(MoveValidator.PIECE_NOTHING, MoveValidator.getPieceType(board[4][3]));
		assertEquals(MoveValidator.PIECE_PAWN, MoveValidator.getPieceType(board[4][2]));
	}

	@Test
	public void moveThatLeavesOwnKingAttackedIsRefused() {
		String[] rows = {
			"...rr...",
			"........",
			"........",
			"........",
			"........",
			"........",
			"....B...",
			"....K..."};
		// The bishop is pinned on the file by the rook on (4,0). The king may not step onto (3,7),
		// which the rook on (3,0) covers, but (5,7) is free.
		assertFalse(legal(board(rows), 4, 6, 5, 5));
		assertFalse(legal(board(rows), 4, 7, 3, 7));
		assertTrue(legal(board(rows), 4, 7, 5, 7));
	}

	@Test
	public void checkIsFoundOnEveryLineAndFromKnights() {
		// Check from a rook on the same file, no check once an own pawn blocks it, and check from
		// a knight on (3,5) and a pawn on (3,6).
		assertTrue(attacked(board("....r...", "........", "........", "........", "........", "........", "........", "....K...")));
		assertFalse(attacked(board("....r...", "........", "........", "........", "........", "........", "....P...", "....K...")));
		assertTrue(attacked(board("........", "........", "........", "........", "........", "...n....", "........", "....K...")));
		assertTrue(attacked(board("........", "........", "........", "........", "........", "........", "...p....", "....K...")));

		// The queen checks from an earlier ray; a rook on a later diagonal ray does not clear it.
		byte[][] board = board("........", "........", "........", "........", "........", "..q...r.", "........", "....K...");
		boolean[][] marks = new boolean[8][8];
		// With true, marks record the checking piece and the square between it and the king.
		assertTrue(MoveValidator.isAttacked(king(board, 0), (byte) 0, UP, board, true, marks));
		assertTrue(marks[2][5]);
		assertTrue(marks[3][6]);
		assertFalse(marks[6][5]);
	}

	@Test
	public void mateOnlyWhenNoEscapeCaptureOrBlock() {
		// Back-rank mate: the rook on (0,7) checks along row 7, and the pawns on (5,6) to (7,6)
		// close every escape square.
		assertTrue(mated(board("k.......", "........", "........", "........", "........", "........", ".....PPP", "r.....K.")));
		// The king steps aside to an empty square.
		assertFalse(mated(board("k.......", "........", "........", "........", "........", "........", ".....PP.", "r.....K.")));
		// A piece takes the checking rook.
		assertFalse(mated(board("k.......", "........", "........", "........", "...B....", "........", ".....PPP", "r.....K.")));
		// A piece steps in between.
		assertFalse(mated(board("k..R....", "........", "........", "........", "........", "........", ".....PPP", "r.....K.")));
	}

	@Test
	public void stalemateWhenNotInCheckAndNothingCanMove() {
		// The queen on (1,6) covers every square next to the cornered king. The black king on
		// (2,5) guards her, so she cannot be taken.
		assertTrue(noLegalMove(board("........", "........", "........", "........", "........", "..k.....", ".q......", "K.......")));
		// Without the guarding king, the own king can take the queen, so a legal move exists.
		assertFalse(noLegalMove(board("........", "........", "........", "........", "........", "........", ".q......", "K.......")));
		// The king can't move, but a rook, a bishop or a knight can step onto an empty square.
		assertTrue(noLegalMove(board("........", "........", "........", "........", "........", "........", "..q.....", "K.......")));
		for (char piece : "RBN".toCharArray()) {
			// The string built here places the rook, bishop or knight in the corner (0,0), where
			// it has free squares to move to.
			assertFalse(noLegalMove(board(piece + ".......", "........", "........", "........", "........", "........", "..q.....", "K.......")));
		}
		// Loyd's ten-move stalemate: the only "moves" left are pawn steps onto own pieces.
		assertTrue(noLegalMove(board("rnb.kbnr", "pppp.pp.", "....p...", ".......p", ".......P", "....qPKR", "....P.PQ", ".....BNR")));
	}
}
