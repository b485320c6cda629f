/*
 * Plays one networked chess game drawn as an 8 by 8 grid of 12 by 10 pixel squares. The
 * constructor asks the server to invite the partner, and onResult either starts the game or shows
 * a refusal. Starting the game sets up the board and starts a 200 ms blink thread. During play
 * keyPressed lets the local player select and move their own pieces, checked by MoveValidator, and
 * sendGrid sends the whole board to the partner. Incoming boards and game results arrive through
 * onResult as GridRecords, and board, myTurn, moveCount and received, shared by these paths,
 * decide whose turn it is.
 */
package app.chess.view;

import persist.AccountRecord;
import persist.FlagsRecord;
import persist.GridRecord;
import persist.IntByteRecord;

import chess2.MoveValidator;

import account.Account;

import app.net.InviteEnvelope;
import app.net.MessageHub;

import persistence.Persistable;

import events.ResultListener;

import chess.MobileChess;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChessCanvas extends Canvas implements CommandListener, ResultListener, Runnable {
    /**
     * Two colours, picked by square parity in drawSquare and by blinkPhase in drawSelection.
     */
    public static int[] palette = {0xFFFFFF, 0x000000};

    /**
     * Filled once by the static initializer: one row per piece type, each with four images indexed
     * color * 2 + square parity.
     */
    private static Image[][] figures;

    private MobileChess chess;
    /**
     * Index into messages, or -1 for none; sendGrid also sends it as the record kind, so during
     * normal play every board goes out with kind -1.
     */
    private byte messageIndex;
    private Account account;
    private int id;
    /**
     * Indexed [x][y]; each byte keeps the piece type in its low three bits and the colour in bit
     * 0x40, read and written through MoveValidator.
     */
    private byte[][] board = new byte[8][8];
    /**
     * Scratch grid that MoveValidator's attack and checkmate tests write into.
     */
    private boolean[][] highlights = new boolean[8][8];
    private boolean running;
    private boolean myTurn;
    private byte myColor;
    /**
     * Counts moves made here and goes out with each board; received counts boards accepted, and a
     * board is taken only when its count equals received + 1.
     */
    private int moveCount;
    private int received;
    /**
     * Square of the local player's own king, passed to every MoveValidator check.
     */
    private byte kingSquare;
    private boolean inCheck;
    private byte perspective;
    /**
     * Set while paint runs so a nested paint call returns at once.
     */
    private boolean painting;

    private byte cursorX = 4;
    private byte cursorY = 4;

    /**
     * -1 in both means no piece is selected.
     */
    private byte selectedX = -1;
    private byte selectedY = -1;

    private byte blinkPhase;
    private Command exitCommand = new Command("Exit game", Command.BACK, 1);

    private Command resendCommand = new Command("Resend move", Command.SCREEN, 1);

    private static final String[] messages = {"Inviting ...", "Opponent refused!", "You won", "You lost", "Draw", "Opponent exited!"};

    public ChessCanvas(MobileChess chess, Account partner, int gameId) {
        this.chess = chess;
        this.account = partner;
        this.id = gameId;
        messageIndex = 0;
        addCommand(exitCommand);
        addCommand(resendCommand);
        setCommandListener(this);
        // Session state 2 while a game is open; exiting sets it back to 1.
        this.chess.getSession().setState(2);
        MessageHub hub = chess.getHub();
        // The FlagsRecord listener receives the server's answer to the invite sent on the next
        // line, matched later by gameId.
        hub.addListener(FlagsRecord.class.getName(), this);
        hub.sendVia(new AccountRecord(gameId, partner), MobileChess.getServer(), 54L);
        repaint();
    }

    public final void run() {
        while (running) {
            // Flips between 0 and 1, so the cursor frame alternates between the two palette
            // colours every 200 ms.
            blinkPhase = (byte) (1 - blinkPhase);
            repaint();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(Graphics g) {
        if (painting)
            return;
        painting = true;
        drawBoard(g, board);
        if (myTurn)
            drawSelection(g);
        if (messageIndex >= 0)
            g.drawString(messages[messageIndex], 45, 35 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        painting = false;
    }

    protected final void keyPressed(int keyCode) {
        int keyId = getGameAction(keyCode);
        if (keyId == UP) {
            if (cursorY > 0) {
                cursorY--;
            }
        } else if (keyId == DOWN) {
            if (cursorY < 7) {
                cursorY++;
            }
        } else if (keyId == LEFT) {
            if (cursorX > 0) {
                cursorX--;
            }
        } else if (keyId == RIGHT) {
            if (cursorX < 7) {
                cursorX++;
            }
        } else if (keyId == FIRE && myTurn) {
            // On your turn, pressing fire on one of your own pieces selects it. Pressing fire on
            // another square tries to move the selected piece there.
            if (MoveValidator.getPieceType(board[cursorX][cursorY]) != MoveValidator.PIECE_NOTHING
                    && MoveValidator.getColor(board[cursorX][cursorY]) == myColor) {
                selectedX = cursorX;
                selectedY = cursorY;
            } else {
                // A move is tried only with a piece selected and a different target square; fire
                // on the selected square itself, or with nothing selected, just clears the
                // selection.
                if (selectedX != -1 && (selectedX != cursorX || selectedY != cursorY)) {
                    boolean proceed = true;
                    boolean moved = MoveValidator.canPieceMove(selectedX, selectedY, cursorX, cursorY, board, kingSquare, perspective, false);
                    if (moved) {
                        // kingSquare follows the king when it moves.
                        if (MoveValidator.getPieceType(board[cursorX][cursorY]) == MoveValidator.PIECE_KING)
                            kingSquare = MoveValidator.makeSquare(cursorX, cursorY);
                        else if (MoveValidator.getPieceType(board[cursorX][cursorY]) == MoveValidator.PIECE_PAWN && cursorY == 0) {
                            // A pawn reaching row 0 opens FigureChooser and holds back the board;
                            // choosePromotion sends it once a piece is picked.
                            chess.showDisplayable(new FigureChooser(this));
                            proceed = false;
                        }
                        selectedX = -1;
                        selectedY = -1;
                        moveCount++;
                        MoveValidator.clearEnPassantFlags(board, myColor);
                        if (proceed)
                            sendGrid();
                        // The turn passes even while the promotion choice is still open.
                        myTurn = false;
                    }
                } else {
                    selectedX = -1;
                    selectedY = -1;
                }
            }
        }
        // Gives the square under the cursor moved flag 0, the value drawBoard looks for before
        // redrawing a square.
        board[cursorX][cursorY] = MoveValidator.setMovedFlag(board[cursorX][cursorY], 0);
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command == exitCommand) {
            running = false;
            // The left game's canvas no longer hears the answer to its invite nor its partner.
            chess.getHub().removeListeners(FlagsRecord.class.getName());
            chess.getHub().removeListeners(GridRecord.class.getName());
            chess.getSession().setState(1);
            // Tells the server this session has left the game.
            chess.getHub().sendVia(new IntByteRecord(chess.getSession().getId(), (byte) 0), MobileChess.getServer(), 54L);
            // Sending the board with kind 5 makes the partner show "Opponent exited!".
            messageIndex = 5;
            sendGrid();
            chess.showDisplayable(new UserListForm(chess));
        } else if (command == resendCommand) {
            sendGrid();
        }
    }

    public final void onResult(InviteEnvelope result) {
        Persistable record = result.getMessage();
        System.gc();
        if (record instanceof FlagsRecord) {
            // The invite answer is expected once, so the listener is dropped before the record is
            // checked.
            chess.getHub().removeListeners(FlagsRecord.class.getName());
            FlagsRecord flags = (FlagsRecord) record;
            if (flags.getCount() == id) {
                if (flags.isFlag()) {
                    chess.getHub().addListener(GridRecord.class.getName(), this);
                    myColor = flags.getTag();
                    // Colour 0 moves first.
                    myTurn = myColor == 0;
                    perspective = -1;
                    // perspective is always -1 here, so kingSquare is (4, 7), the square where
                    // setupBoard puts the local player's own king.
                    kingSquare = perspective == -1 ? MoveValidator.makeSquare((byte) 4, (byte) 7) : MoveValidator.makeSquare((byte) 4, (byte) 0);
                    messageIndex = -1;
                    moveCount = 0;
                    received = 0;
                    inCheck = false;
                    setupBoard(board, myColor, perspective);
                    running = true;
                    new Thread(this).start();
                } else {
                    messageIndex = 1;
                }
                repaint();
            }
        } else if (record instanceof GridRecord) {
            GridRecord gridRecord = (GridRecord) record;
            byte code = gridRecord.getKind();
            if (id == gridRecord.getGameId()) {
                // Kind -1 is an ordinary move, since the sender's messageIndex is -1 during play.
                if (code == -1) {
                    // A board is accepted only when it is not our turn, when the sender's count is
                    // exactly one more than the number of boards received so far, and when the
                    // grid passes isValidGrid. Repeated or skipped packets are dropped.
                    if (!myTurn && received == gridRecord.getMoveCount() - 1 && isValidGrid(gridRecord.getCells())) {
                        received++;
                        copyBoard(gridRecord.getCells(), gridRecord.getFlags(), board, perspective);
                        myTurn = true;
                        clearHighlights();
                        // highlights must be cleared first because isAttacked and isCheckmate
                        // write into it.
                        inCheck = MoveValidator.isAttacked(kingSquare, myColor, perspective, board, true, highlights);
                        if (inCheck) {
                            if (MoveValidator.isCheckmate(kingSquare, myColor, perspective, board, highlights)) {
                                messageIndex = 3;
                                // The board goes out with kind 3, which the partner turns into
                                // "You won"; a draw below goes out as 4 and shows "Draw" on both
                                // sides.
                                sendGrid();
                            }
                        } else {
                            if (MoveValidator.hasNoLegalMove(kingSquare, myColor, perspective, board)) {
                                messageIndex = 4;
                                sendGrid();
                            }
                        }
                    }
                } else if (code == 2) {
                    messageIndex = 3;
                } else if (code == 3) {
                    messageIndex = 2;
                } else if (code == 4) {
                    messageIndex = 4;
                } else if (code == 5) {
                    messageIndex = 5;
                }
            }
        }
        System.gc();
    }

    private void drawSelection(Graphics g) {
        g.setColor(palette[blinkPhase]);
        if (cursorX != -1 && cursorY != -1) {
            // The frame covers one 12 by 10 square; for cursor (4, 4) it starts at pixel (48, 40).
            g.drawRect(cursorX * 12, cursorY * 10, 12, 10);
        }
        if (selectedX != -1 && selectedY != -1) {
            g.drawRect(selectedX * 12, selectedY * 10, 12, 10);
        }
    }

    private void sendGrid() {
        GridRecord packet = new GridRecord(id, messageIndex, moveCount, perspective, board);
        MessageHub hub = chess.getHub();
        hub.sendVia(packet, account, 54L);
    }

    private static void setupBoard(byte[][] board, byte myColor, byte perspective) {
        // With perspective -1 the local colour goes on top: for myColor 0, colour 0 gets pawns on
        // row 6 and its back rank on row 7, and colour 1 gets rows 1 and 0.
        byte top = perspective == -1 ? myColor : (byte) (myColor ^ 1);
        byte bottom = (byte) (top ^ 1);
        for (int i = 0; i < 8; i++) {
            board[i][1] = MoveValidator.setColor(MoveValidator.PIECE_PAWN, bottom);
            board[i][6] = MoveValidator.setColor(MoveValidator.PIECE_PAWN, top);
        }
        board[0][0] = MoveValidator.setColor(MoveValidator.PIECE_ROOK, bottom);
        board[7][0] = board[0][0];
        board[0][7] = MoveValidator.setColor(MoveValidator.PIECE_ROOK, top);
        board[7][7] = board[0][7];
        board[1][0] = MoveValidator.setColor(MoveValidator.PIECE_KNIGHT, bottom);
        board[6][0] = board[1][0];
        board[1][7] = MoveValidator.setColor(MoveValidator.PIECE_KNIGHT, top);
        board[6][7] = board[1][7];
        board[2][0] = MoveValidator.setColor(MoveValidator.PIECE_BISHOP, bottom);
        board[5][0] = board[2][0];
        board[2][7] = MoveValidator.setColor(MoveValidator.PIECE_BISHOP, top);
        board[5][7] = board[2][7];
        board[3][0] = MoveValidator.setColor(MoveValidator.PIECE_QUEEN, bottom);
        board[3][7] = MoveValidator.setColor(MoveValidator.PIECE_QUEEN, top);
        board[4][0] = MoveValidator.setColor(MoveValidator.PIECE_KING, bottom);
        board[4][7] = MoveValidator.setColor(MoveValidator.PIECE_KING, top);
    }

    public final void choosePromotion(byte code) {
        // The cursor must still be on the promotion square, where keyPressed left it before
        // FigureChooser was shown.
        board[cursorX][cursorY] = MoveValidator.setPieceType(board[cursorX][cursorY], code);
        board[cursorX][cursorY] = MoveValidator.setMovedFlag(board[cursorX][cursorY], 0);
        chess.showDisplayable(this);
        sendGrid();
    }

    private static void drawBoard(Graphics g, byte[][] board) {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                // Only squares whose moved flag is 0 are drawn; the flag is set to 0 again after
                // drawing.
                if (MoveValidator.getMovedFlag(board[j][i]) == 0) {
                    drawSquare(g, j, i, board[j][i]);
                    board[j][i] = MoveValidator.setMovedFlag(board[j][i], 0);
                }
            }
        }
    }

    private static void drawSquare(Graphics g, int i, int j, byte value) {
        // Example: value 0x41 at square (0, 0) gives figure 1, colour 1 and parity 0, so image
        // figures[0][2] is drawn; figure 0 fills an empty square with the parity colour instead.
        int figure = value & 0x07;
        int color = (value & 0x40) >> 6;
        int phase = (i + j) % 2;
        if (figure == 0) {
            g.setColor(palette[phase]);
            g.fillRect(i * 12, j * 10, 12, 10);
        } else {
            g.drawImage(figures[figure - 1][color * 2 + phase], i * 12, j * 10, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void loadFigures() {
        String[] names = {"king", "queen", "tower", "bish", "horse", "peon"};
        char[] colors = {'w', 'b'};
        figures = new Image[6][];
        try {
            for (int figIndex = 0; figIndex < 6; figIndex++) {
                figures[figIndex] = new Image[4];
                for (int color = 0; color < 2; color++) {
                    for (int pos = 0; pos < 2; pos++) {
                        // File name is piece name, piece colour letter, square colour letter; for
                        // example king, colour 1 and parity 0 give /figures/kingbw.png.
                        figures[figIndex][color * 2 + pos] = Image.createImage("/figures/" + names[figIndex] + colors[color] + colors[pos] + ".png");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Resource ioexception");
        }
    }

    private void clearHighlights() {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                highlights[i][j] = false;
            }
        }
    }

    private static boolean isValidGrid(byte[][] cells) {
        if (cells == null || cells.length < 8) {
            return false;
        }
        for (int x = 0; x < 8; x++) {
            if (cells[x] == null || cells[x].length < 8) {
                return false;
            }
            for (int y = 0; y < 8; y++) {
                // Only a low three bit value of 7 fails, since 0 to 6 pass.
                if ((cells[x][y] & 0x07) > 6) {
                    return false;
                }
            }
        }
        return true;
    }

    // The received board is stored mirrored top to bottom.
    private static void copyBoard(byte[][] source, byte sourceColor, byte[][] dest, byte destColor) {
        // Copies only when the two colour arguments match; otherwise dest keeps its old contents.
        // Example: source[2][1] lands in dest[2][6].
        if (sourceColor == destColor) {
            for (byte x = 0; x < 8; x++) {
                for (byte y = 0; y < 8; y++) {
                    dest[x][7 - y] = source[x][y];
                }
            }
        }
    }

    static {
        // The piece images are loaded once, when the class is first used.
        loadFigures();
    }
}
