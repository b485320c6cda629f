/*
 * Offers the four promotion pieces in an implicit list and, on selection, hands the chosen piece
 * code to the chess canvas.
 */
package app.chess.view;

import chess2.MoveValidator;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class FigureChooser extends List implements CommandListener {
	private ChessCanvas canvas;
	public FigureChooser(ChessCanvas canvas) {
		super("Select figure...",Choice.IMPLICIT);
		this.canvas = canvas;
		setCommandListener(this);
		append("Queen",null);
		append("Rook",null);
		append("Bishop",null);
		append("Knight",null);
	}
	public final synchronized void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND) {
			// The row index is added to PIECE_QUEEN, so row 0 sends PIECE_QUEEN and row 3 sends
			// PIECE_QUEEN+3; the append order fixes this mapping.
			canvas.choosePromotion((byte)(getSelectedIndex()+MoveValidator.PIECE_QUEEN));
		} 
	}
}
