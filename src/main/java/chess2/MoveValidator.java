package chess2;

/**
 * This class has all the functions to restrict all
 * moves of all colored pieces that there is no way or cheat
 * and supports the basic game rules like: Castle, En passant, Check and Checkmate
 */
public class MoveValidator {

    /** color BLACK = 0 and color WHITE = 1 */
    public final static byte  BLACK                = (byte) 0x00000000;
    public final static byte  WHITE                = (byte) 0x00000001;

    /** there are 6 types of pieces that each of them requires special conditions */
    public final static byte PIECE_NOTHING         = (byte) 0x00000000;
    public final static byte PIECE_KING            = (byte) 0x00000001;
    public final static byte PIECE_QUEEN           = (byte) 0x00000002;
    public final static byte PIECE_ROOK            = (byte) 0x00000003;
    public final static byte PIECE_BISHOP          = (byte) 0x00000004;
    public final static byte PIECE_KNIGHT          = (byte) 0x00000005;
    public final static byte PIECE_PAWN            = (byte) 0x00000006;

    /**
     * this Method is bloody major method which decides if the king
     * can move anywhere without getting into any trap
     * or if any own piece can capture or block the attackers;
     * if none of this is possible
     * then the game ends with a Checkmate
     *
     * @param target: location of king for one color
     * @param selfColor: color of King
     * @param enemyColor: value passed on to the move checks
     * @param board: chess board
     * @param threatened: squares of the attacking pieces and of their attack paths
     * @return true if the situation is a checkmate
     */
    public final static boolean isCheckmate(byte target, byte selfColor, byte enemyColor, byte[][] board, boolean[][] threatened) {
        // The high byte of tempPiece holds the piece type and the low byte holds its packed
        // square; see findFirstPieceAlongRay.
        int tempPiece = 0x0, tempRow = 0x0, tempCol = 0x0;
        int tempRT = 0x0;
        boolean unthreatened = false;
        final byte[][] tempBoard =  new byte[8][8];
        final byte[][] knightDeltas = {{-1, 1}, {-2, 2}};
        final byte row = getRow(target), col = getCol(target);
        // The checks below work on a copy, because the ...MoveTo methods write an accepted move
        // back into the board they are given.
        copyBoard(board, tempBoard);
        unthreatened = canKingMove(row, col, tempBoard, selfColor, enemyColor);
        // Every square marked in threatened, meaning an attacker or a square on its path, is tried
        // as a capture or block target. The first success ends the search.
        for (byte x = 0; x < 8 && !unthreatened; x ++) {
            for (byte y = 0; y < 8 && !unthreatened; y ++) {
                if (threatened[x][y]) {
                    unthreatened = false;
                    // Try to move a non-knight piece onto the marked square.
                    for (byte d1 = -1; d1 < 2 && !unthreatened; d1 ++) {
                        for (byte d2 = -1; d2 < 2 && !unthreatened; d2 ++) {
                            if (d1 == 0 && d2 == 0) {
                                    continue;
                            }
                            // Starting from the marked square, the nearest own piece in each of
                            // the eight directions is a candidate to move onto that square.
                            tempPiece = findFirstPieceAlongRay(makeSquare(x, y), d1, d2, selfColor, tempBoard);
                            tempRT = (tempPiece >> 8);
                            if (tempRT != 0) {
                                // Found a piece. Can it move onto that square?
                                tempPiece &= 0x000000FF;
                                if (canPieceMove(getRow((byte) tempPiece), getCol((byte) tempPiece), x, y, tempBoard, target, enemyColor, true)) {
                                    unthreatened = true;
                                }
                            }
                        }
                    }
                    if (!unthreatened) {
                        int knightPiece1 = 0, knightPiece2 = 0;
                        // Try to move an own knight onto the marked square.
                        for (byte k = 0; k < 2 && !unthreatened; k ++) {
                            for (byte l = 0; l < 2 && !unthreatened; l ++) {
                                tempRow = x + knightDeltas[0][k];
                                tempCol = y + knightDeltas[1][l];
                                if (tempRow > -1 && tempRow < 8 && tempCol > -1 && tempCol < 8) {
                                    if (getPieceType(board[tempRow][tempCol]) == PIECE_KNIGHT && getColor(board[tempRow][tempCol]) == selfColor) {
                                        // The board is read for detection, but the move is tried
                                        // on tempBoard, which earlier successful trials may
                                        // already have changed.
                                        unthreatened = canKnightMoveTo((byte) tempRow, (byte) tempCol, x, y, tempBoard, target, enemyColor);
                                    }
                                }
                                if (!unthreatened) {
                                    tempRow = x + knightDeltas[1][l];
                                    tempCol = y + knightDeltas[0][k];
                                    if (tempRow > -1 && tempRow < 8 && tempCol > -1 && tempCol < 8) {
                                        if (getPieceType(board[tempRow][tempCol]) == PIECE_KNIGHT && getColor(board[tempRow][tempCol]) == selfColor) {
                                            unthreatened = canKnightMoveTo((byte) tempRow, (byte) tempCol, x, y, tempBoard, target, enemyColor);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Checkmate only when the king has no safe square and no marked square can be taken or
        // blocked.
        return !unthreatened;
    }

    /**
     * check to see if any piece of one color can make a legal move
     * @param target: location of king for one color
     * @param selfColor: color of the pieces to check
     * @param enemyColor: value passed on to the move checks
     * @param board: chess board
     * @return true if no piece of that color has a legal move
     */
    public final static boolean hasNoLegalMove(byte target, byte selfColor, byte enemyColor, byte[][] board) {
        boolean threatened = false;
        byte piece;
        byte[][] tempBoard =  new byte[8][8];
        copyBoard(board, tempBoard);
        for (byte x = 0; x < 8 && !threatened; x ++) {
            for (byte y = 0; y < 8 && !threatened; y ++) {
                piece = tempBoard[x][y];
                if (getPieceType(piece) != PIECE_NOTHING) {
                    // The BLACK case falls through into WHITE when the color matches, so both
                    // colors share the piece dispatch below.
                    switch (getColor(piece)) {
                        case BLACK:
                            if (getColor(piece) != selfColor) {
                                break;
                            }
                        case WHITE:
                            if (getColor(piece) == selfColor) {
                                switch (getPieceType(piece)) {
                                    case PIECE_KING:
                                        threatened = canKingMove(x, y, tempBoard, selfColor, enemyColor);
                                        break;
                                    case PIECE_QUEEN:
                                        threatened = canQueenMove(x, y, tempBoard, selfColor, enemyColor, target);
                                        break;
                                    case PIECE_ROOK:
                                        threatened = canRookMove(x, y, tempBoard, selfColor, enemyColor, target);
                                        break;
                                    case PIECE_BISHOP:
                                        threatened = canBishopMove(x, y, tempBoard, selfColor, enemyColor, target);
                                        break;
                                    case PIECE_KNIGHT:
                                        threatened = canKnightMove(x, y, tempBoard, selfColor, enemyColor, target);
                                        break;
                                    case PIECE_PAWN:
                                        threatened = canPawnMove(x, y, tempBoard, selfColor, enemyColor, target);
                                        break;
                                }
                            }
                        break;
                    }
                }
            }
        }
        return !threatened;
    }

    /**
     * check whether the king can move to any neighbouring square
     * @param row :row location on chess
     * @param col :column location on chess
     * @param board: chess board
     * @param selfColor: color of King
     * @param enemyColor: value passed on to the move check
     * @return: true if king can move to some place
     */
    public final static boolean canKingMove(byte row, byte col, byte[][] board, byte selfColor, byte enemyColor) {
        boolean threatened = false;
        for (int x = -1; x < 2 && !threatened; x ++) {
            if (row + x > -1 && row + x < 8) {
                for (int y = -1; y < 2 && !threatened; y ++) {
                    // Squares held by an own piece are skipped. An accepted move is copied into
                    // board by canKingMoveTo.
                    if ((x != 0 || y != 0) && col + y > -1 && col + y < 8 && (getPieceType(board[row + x][col + y]) == PIECE_NOTHING || getColor(board[row + x][col + y]) != selfColor)) {
                        threatened = canKingMoveTo(row, col, (byte) (row + x), (byte) (col + y), board, enemyColor, false);
                        System.out.println("Can king move X=" +  row + " Y=" + col + " to X=" + (row + x) + " Y=" + (col + y) + " =" + threatened);
                    }
                }
            }
        }
        return threatened;
    }

    public final static boolean canQueenMove(byte row, byte col, byte[][] board, byte selfColor, byte enemyColor, byte target) {
        return (canBishopMove(row, col, board, selfColor, enemyColor, target) || canRookMove(row, col, board, selfColor, enemyColor, target));
    }

    /**
     * check whether the rook can make a step of [0;1] or [1;0] in either direction
     * @param row :row location on chess
     * @param col :column location on chess
     * @param board: chess board
     * @param selfColor: color of the piece
     * @param enemyColor: value passed on to the move check
     * @return: true if the piece can move in any rook specific way
     */
    public final static boolean canRookMove(byte row, byte col, byte[][] board, byte selfColor, byte enemyColor, byte target) {
        boolean threatened = false;
        for (int x = -1; x < 2 && !threatened; x ++) {
            if (x != 0) {
                if (row + x > -1 && row + x < 8 && (getPieceType(board[row + x][col]) == PIECE_NOTHING || getColor(board[row + x][col]) != selfColor)) {
                    threatened = canRookMoveTo(row, col, (byte) (row + x), col, board, target, enemyColor);
                }
                if (!threatened && col + x > -1 && col + x < 8 && (getPieceType(board[row][col + x]) == PIECE_NOTHING || getColor(board[row][col + x]) != selfColor)) {
                    threatened = canRookMoveTo(row, col, row, (byte) (col + x), board, target, enemyColor);
                }
            }
        }
        return threatened;
    }

    /**
     * check whether the bishop can make a diagonal step
     * @param row :row location on chess
     * @param col :column location on chess
     * @param board: chess board
     * @param selfColor: color of the piece
     * @param enemyColor: value passed on to the move check
     * @return: true if the piece can move on any diagonal route
     */
    public final static boolean canBishopMove(byte row, byte col, byte[][] board, byte selfColor, byte enemyColor, byte target) {
        boolean threatened = false;
        for (int x = -1; x < 2 && !threatened; x ++) {
            if (x != 0 && row + x > -1 && row + x < 8) {
                for (int y = -1; y < 2 && !threatened; y ++) {
                    if (y != 0 && col + y > -1 && col + y < 8 && (getPieceType(board[row + x][col + y]) == PIECE_NOTHING || getColor(board[row + x][col + y]) != selfColor)) {
                        threatened = canBishopMoveTo(row, col, (byte) (row + x), (byte) (col + y), board, target, enemyColor);
                    }
                }
            }
        }
        return threatened;
    }

    /**
     * check whether the Knight
     * aka "Horse" can jump to any square
     * @param row :row location on chess
     * @param col :column location on chess
     * @param board: chess board
     * @param selfColor: color of the piece
     * @param enemyColor: value passed on to the move check
     * @return: true if the knight can move to some spot
     */
    public final static boolean canKnightMove(byte row, byte col, byte[][] board, byte selfColor, byte enemyColor, byte target) {
        boolean threatened = false;
        final byte[][] knightDeltas = {{-1, 1}, {-2, 2}};
        int tempRow = 0x0, tempCol = 0x0;
        for (int x = 0; x < 2 && !threatened; x ++) {
            for (int y = 0; y < 2 && !threatened; y ++) {
                tempRow = row + knightDeltas[0][x];
                tempCol = col + knightDeltas[1][y];
                if (tempRow > -1 && tempRow < 8 && tempCol > -1 && tempCol < 8) {
                    if (getPieceType(board[tempRow][tempCol]) == PIECE_NOTHING || getColor(board[tempRow][tempCol]) != selfColor) {
                        threatened = canKnightMoveTo(row, col, (byte) tempRow, (byte) tempCol, board, target, enemyColor);
                    }
                }
                if (!threatened) {
                    tempRow = row + knightDeltas[1][y];
                    tempCol = col + knightDeltas[0][x];
                    if (tempRow > -1 && tempRow < 8 && tempCol > -1 && tempCol < 8) {
                        if (getPieceType(board[tempRow][tempCol]) == PIECE_NOTHING || getColor(board[tempRow][tempCol]) != selfColor) {
                            threatened = canKnightMoveTo(row, col, (byte) tempRow, (byte) tempCol, board, target, enemyColor);
                        }
                    }
                }
            }
        }
        return threatened;
    }

    public final static boolean canPawnMove(byte row, byte col, byte[][] board, byte selfColor, byte enemyColor, byte target) {
        boolean threatened = false;
        for (int y = -1; y < 2 && !threatened; y ++) {
            if (row + y > -1 && row + y < 8 && (getPieceType(board[row + y][col + enemyColor]) == PIECE_NOTHING || getColor(board[row + y][col + enemyColor]) != selfColor)) {
                // Each try moves the pawn one column by enemyColor, which is used as the pawn
                // direction of travel. The row offset covers the straight step and the two
                // diagonal captures.
                threatened = canPawnMoveTo(row, col, (byte) (row + y), (byte) (col + enemyColor), board, target, enemyColor, selfColor);
            }
        }
        return threatened;
    }

    /**
     * checks whether the square is attacked by a piece of the other color;
     * with flag set, the attackers and their paths are marked in markers
     */
    public final static boolean isAttacked(byte target, byte selfColor, byte enemyColor, byte[][] board, boolean flag, boolean[][] markers) {
        boolean threatened = false;
        int tempPiece = 0x0, tempRow = 0x0, tempCol = 0x0;
        byte attackType;
        byte attackRow, attackCol;
        byte row, col;
        final byte[][] knightDeltas = {{-1, 1}, {-2, 2}};
        // The attacker color comes from selfColor rather than from enemyColor, because enemyColor
        // is also used as a signed step (+1 or -1) by the pawn checks.
        byte attackerColor = (byte) (selfColor ^ 1);
        row = getRow(target);
        col = getCol(target);
        // When flag is set the scan keeps going after the first hit so every attacker and its path
        // gets marked. Without flag it stops as soon as one attacker is found.
        for (byte x = -1; x < 2 && (!threatened || flag); x ++) {
            for (byte y = -1; y < 2 && (!threatened || flag); y ++) {
                if (x != 0 || y != 0) {
                    tempPiece = findFirstPieceAlongRay(target, x, y, attackerColor, board);
                    attackType = (byte) (tempPiece >> 8);
                    if (attackType != PIECE_NOTHING) {
                        tempPiece &= 0x000000FF;
                        attackRow = getRow((byte) tempPiece);
                        attackCol = getCol((byte) tempPiece);
                        // Each ray only finds the nearest piece of the attacker color, so the line
                        // tests below only confirm that the piece can use this ray. A knight found
                        // on a ray matches no case and is handled by the knight loop further down.
                        // An attack found on an earlier ray stands whatever this ray gives.
                        boolean earlier = threatened;
                        switch (getPieceType(attackType)) {
                            case PIECE_KING:
                                threatened = isAdjacent(attackRow, attackCol, row, col);
                                if (flag && threatened) {
                                    markPath(attackRow, attackCol, row, col, markers);
                                }
                            break;
                            case PIECE_QUEEN:
                                threatened = isQueenLine(attackRow, attackCol, row, col);
                                if (flag && threatened) {
                                    markPath(attackRow, attackCol, row, col, markers);
                                }
                            break;
                            case PIECE_ROOK:
                                threatened = isStraight(attackRow, attackCol, row, col);
                                if (flag && threatened) {
                                    markPath(attackRow, attackCol, row, col, markers);
                                }
                            break;
                            case PIECE_BISHOP:
                                threatened = isDiagonal(attackRow, attackCol, row, col);
                                if (flag && threatened) {
                                    markPath(attackRow, attackCol, row, col, markers);
                                }
                            break;
                            case PIECE_PAWN:
                                // enemyColor serves as the pawn step direction, so its negation is
                                // the direction an attacking pawn moves toward the target.
                                threatened = isPawnStep(attackRow, attackCol, row, col, (byte) (-enemyColor));
                                if (flag && threatened) {
                                    markPath(attackRow, attackCol, row, col, markers);
                                }
                            break;
                        }
                        threatened |= earlier;
                    }
                }
            }
        }
        // Knights jump, so they cannot be found by the ray walk. The two delta pairs below are
        // applied both ways round, which covers all eight knight squares.
        if (!threatened || flag) {
            // Look for attacking knights.
            for (int x = 0; x < 2 && (!threatened || flag); x ++) {
                for (int y = 0; y < 2 && (!threatened || flag); y ++) {
                    tempRow = row + knightDeltas[0][x];
                    tempCol = col + knightDeltas[1][y];
                    if (tempRow > -1 && tempRow < 8 && tempCol > -1 && tempCol < 8) {
                        if (getPieceType(board[tempRow][tempCol]) == PIECE_KNIGHT && getColor(board[tempRow][tempCol]) != selfColor) {
                            if (flag) {
                                markers[tempRow][tempCol] = true;
                            }
                            threatened = true;
                        }
                    }
                    if (!threatened || flag) {
                        tempRow = row + knightDeltas[1][y];
                        tempCol = col + knightDeltas[0][x];
                        if (tempRow > -1 && tempRow < 8 && tempCol > -1 && tempCol < 8) {
                            if (getPieceType(board[tempRow][tempCol]) == PIECE_KNIGHT && getColor(board[tempRow][tempCol]) != selfColor) {
                                if (flag) {
                                    markers[tempRow][tempCol] = true;
                                }
                                threatened = true;
                            }
                        }
                    }
                }
            }
        }
        return threatened;
    }

    /**
     * walks from source in direction (d1, d2) to the first piece;
     * returns its type shifted by 8 bits combined with its location,
     * or 0 if there is none or it has another color
     */
    private static int findFirstPieceAlongRay(byte source, byte d1, byte d2, byte selfColor, byte[][] board) {
        byte tempRow, tempCol;
        byte X, Y, piece = (byte) 0;
        boolean threatened = false;
        X = getRow(source);
        Y = getCol(source);
        tempRow = (byte) (X + d1);
        tempCol = (byte) (Y + d2);

        // The loop stops at the first occupied square of either color, so a piece of the other
        // color blocks anything behind it.
        while (tempRow > -1 && tempRow < 8 && tempCol > -1 && tempCol < 8 && !threatened) {
            piece = board[tempRow][tempCol];
            threatened = getPieceType(piece) != PIECE_NOTHING;
            tempRow += d1;
            tempCol += d2;
        }
        if (threatened) {
            if (getColor(piece) == selfColor) {
                // The walk has already stepped one square past the piece, so d1 and d2 are taken
                // back to get its square. The piece type sits above bit 8 so the caller can tell
                // "no piece" (0) from a piece found on square 0.
                return (  ((int) getPieceType(piece)) << 8) | ((int) makeSquare((byte) (tempRow - d1), (byte) (tempCol - d2)));
            }
        }
        return 0;
    }

    public final static boolean canPieceMove(byte x1, byte y1, byte x2, byte y2, byte[][] board, byte target, byte enemyColor, boolean flag) {
        boolean threatened = false;
        byte piece = board[x1][y1];
        byte selfColor = getColor(piece);
        switch (getPieceType(piece)) {
            case PIECE_KING:
                threatened = canKingMoveTo(x1, y1, x2, y2, board, enemyColor, flag);
            break;
            case PIECE_QUEEN:
                threatened = canQueenMoveTo(x1, y1, x2, y2, board, target, enemyColor);
            break;
            case PIECE_ROOK:
                threatened = canRookMoveTo(x1, y1, x2, y2, board, target, enemyColor);
            break;
            case PIECE_BISHOP:
                threatened = canBishopMoveTo(x1, y1, x2, y2, board, target, enemyColor);
            break;
            case PIECE_KNIGHT:
                threatened = canKnightMoveTo(x1, y1, x2, y2, board, target, enemyColor);
            break;
            case PIECE_PAWN:
                threatened = canPawnMoveTo(x1, y1, x2, y2, board, target, enemyColor, selfColor);
            break;
        }
        return threatened;
    }

    /**
     * see if the King can move to the specific position
     * @param row i: first row
     * @param col i: first column
     * @param movedRow: movement row
     * @param movedCol: movement column
     * @param board: chess board to check
     * @param enemyColor: value passed on to the attack checks
     * @param flag: when set, castling is not considered
     * @return: the success or failure of move
     */
    public final static boolean canKingMoveTo(byte row, byte col, byte movedRow, byte movedCol, byte[][] board, byte enemyColor, boolean flag) {
        int tempRow;
        byte rookPiece;
        int xDiff = Math.abs(movedRow - row);
        int yDiff = Math.abs(movedCol - col);
        boolean threatened = false;
        byte[][] tempBoard =  new byte[8][8];
        if (xDiff < 2 && yDiff < 2) {
            copyBoard(board, tempBoard);
            threatened = true;
        } else if (xDiff == 2 && yDiff == 0 && getCastleFlag(board[row][col]) == 0) {
                // King has not moved, see if castling is possible.
            tempRow = (movedRow - row > 0 ? 7 : 0);
            rookPiece = board[tempRow][col];
            if (!flag && getPieceType(rookPiece) == PIECE_ROOK && getCastleFlag(rookPiece) == 0) {
                if (isPathClear(row, col, (byte) tempRow, col, board)) {
                    copyBoard(board, tempBoard);
                    xDiff = compare(row, movedRow);
                    threatened = !isAttacked(makeSquare(row, col), getColor(board[row][col]), enemyColor, board, false, null);
                    // The king may not castle out of check nor pass through an attacked square. The
                    // first pass tests one step and the second, after xDiff is doubled, tests two
                    // steps; each trial move is undone afterwards.
                    for (int x = 0; x < 2 && threatened; x++) {
                        movePiece(row, col, (byte) (row + xDiff), movedCol, tempBoard);
                        if (isAttacked(makeSquare((byte) (row + xDiff), movedCol), getColor(board[row][col]), enemyColor, tempBoard, false, null)) {
                            threatened = false;
                        }
                        movePiece((byte) (row + xDiff), movedCol, row, col, tempBoard);
                        xDiff <<= 1;
                    }
                    if (threatened) {
                        // The rook lands on the square the king passed over, one step back from
                        // the king's destination.
                        movePiece((byte) tempRow, col, (byte) (movedRow - compare(row, movedRow)), col, tempBoard);
                    }
                }
            }
        }
        if (threatened) {
            movePiece(row, col, movedRow, movedCol, tempBoard);
            // The move is kept only if the king is not attacked on its new square. Only then is
            // the board it was given overwritten.
            if (!isAttacked(makeSquare(movedRow, movedCol), getColor(tempBoard[movedRow][movedCol]), enemyColor, tempBoard, false, null)) {
                copyBoard(tempBoard, board);
            } else {
                threatened = false;
            }

        }
        return threatened;
    }


    public final static boolean canQueenMoveTo(byte i, byte j, byte x, byte y, byte[][] board, byte target, byte enemyColor) {
        return canBishopMoveTo(i, j, x, y, board, target, enemyColor) || canRookMoveTo(i, j, x, y, board, target, enemyColor);
    }


    public final static boolean canRookMoveTo(byte row, byte col, byte movedRow, byte movedCol, byte[][] board, byte target, byte enemyColor) {
        int rowDiff = Math.abs(movedRow - row);
        int colDiff = Math.abs(movedCol - col);
        boolean threatened = false;
        byte[][] tempBoard =  new byte[8][8];
        if ((rowDiff == 0 || colDiff == 0) && isPathClear(row, col, movedRow, movedCol, board)) {
            copyBoard(board, tempBoard);
            movePiece(row, col, movedRow, movedCol, tempBoard);
            // A move is legal only if the own king at target is not attacked afterwards. An
            // accepted move is written back into board.
            if (!isAttacked(target, getColor(board[row][col]), enemyColor, tempBoard, false, null)) {
                copyBoard(tempBoard, board);
                threatened = true;
            }
        }
        return threatened;
    }

    public final static boolean canBishopMoveTo(byte row, byte col, byte x, byte y, byte[][] board, byte target, byte enemyColor) {
        int xDiff = Math.abs(x - row);
        int yDiff = Math.abs(y - col);
        boolean threatened = false;
        byte[][] tempBoard =  new byte[8][8];
        if (xDiff == yDiff && isPathClear(row, col, x, y, board)) {
            copyBoard(board, tempBoard);
            movePiece(row, col, x, y, tempBoard);
            if (!isAttacked(target, getColor(board[row][col]), enemyColor, tempBoard, false, null)) {
                copyBoard(tempBoard, board);
                threatened = true;
            }
        }
        return threatened;
    }

    public final static boolean canKnightMoveTo(byte row, byte col, byte x, byte y, byte[][] board, byte target, byte enemyColor) {
        int xDiff = Math.abs(x - row);
        int yDiff = Math.abs(y - col);
        boolean threatened = false;
        byte[][] tempBoard =  new byte[8][8];
        if ((xDiff == 1 && yDiff == 2) || (xDiff == 2 && yDiff == 1)) {
            copyBoard(board, tempBoard);
            movePiece(row, col, x, y, tempBoard);
            if (!isAttacked(target, getColor(board[row][col]), enemyColor, tempBoard, false, null)) {
                copyBoard(tempBoard, board);
                threatened = true;
            }
        }
        return threatened;
    }

    public final static boolean canPawnMoveTo(byte row, byte col, byte movedRow, byte movedCol, byte[][] board, byte target, byte enemyColor, byte selfColor) {
        int xDiff = Math.abs(movedRow - row);
        int yDiff = movedCol - col;
        boolean threatened = false;
        byte tempX = 0;
        byte newPiece = 0;
        byte[][] tempBoard =  new byte[8][8];
        // newPiece is the square beside the pawn at the destination row, which is where an en
        // passant victim would stand.
        newPiece = board[movedRow][col];
        if (getPieceType(board[movedRow][movedCol]) == PIECE_NOTHING) {
            if (xDiff == 0) {
                if (yDiff == enemyColor) {
                    copyBoard(board, tempBoard);
                    threatened = true;
                } else if (yDiff == enemyColor * 2 && getCastleFlag(board[row][col])== 0 && getPieceType(board[row][(byte) (col + enemyColor)]) == PIECE_NOTHING) {
                    tempX = 1;
                    copyBoard(board, tempBoard);
                    threatened = true;
                }
            } else if (xDiff == 1 && yDiff == enemyColor) {
                // en passant: capture the pawn beside the moving one
                if (getPieceType(newPiece) == PIECE_PAWN && getColor(newPiece) != selfColor && getEnPassantFlag(newPiece) == 1) {
                        copyBoard(board, tempBoard);
                        // An en passant capture removes the passed pawn by hand, because the
                        // destination square is empty.
                        tempBoard[movedRow][col] = PIECE_NOTHING;
                        threatened = true;
                }
            }
        } else if (yDiff == enemyColor && xDiff == 1) {
            copyBoard(board, tempBoard);
            threatened = true;
        }
        if (threatened) {
            movePiece(row, col, movedRow, movedCol, tempBoard);
            // Every pawn move rewrites the en passant flag, so it stays set only after a double
            // step.
            tempBoard[movedRow][movedCol] = setEnPassantFlag(tempBoard[movedRow][movedCol], tempX);
            if (!isAttacked(target, selfColor, enemyColor, tempBoard, false, null)) {
                copyBoard(tempBoard, board);
                threatened = true;
            } else {
                threatened = false;
            }
        }
        return threatened;
    }

    public final static boolean isAdjacent(byte i, byte j, byte x, byte y) {
        int tempRow = Math.abs(x - i);
        int tempCol = Math.abs(y - j);
        boolean threatened = false;

        if (tempRow < 2 && tempCol < 2) {
            threatened = true;
        }
        return threatened;
    }

    public final static boolean isQueenLine(byte row, byte col, byte x, byte y) {
        return isDiagonal(row, col, x, y) || isStraight(row, col, x, y);
    }

    public final static boolean isStraight(byte row, byte col, byte x, byte y) {
        int tempRow = x - row;
        int tempCol = y - col;
        boolean threatened = false;

        if (tempRow == 0 || tempCol == 0) {
            threatened = true;
        }
        return threatened;
    }

    public final static boolean isDiagonal(byte row, byte col, byte x, byte y) {
        int tempRow = Math.abs(x - row);
        int tempCol = Math.abs(y - col);
        boolean threatened = false;

        if (tempRow == tempCol) {
            threatened = true;
        }
        return threatened;
    }

    public final static boolean isPawnStep(byte row, byte col, byte x, byte y, byte color) {
        int tempRow = Math.abs(x - row);
        int tempCol = y - col;
        boolean threatened = false;

        if (tempRow == 1 && tempCol == color) {
            threatened = true;
        }
        return threatened;
    }

    public final static boolean isPathClear( byte startRow, byte startCol, byte endRow, byte endCol, byte[][] board) {
        int xDirection = compare(startRow, endRow);
        int yDirection = compare(startCol, endCol);
        boolean pieceInBetween = false;
        byte nextRow = (byte) (startRow + xDirection);
        byte nextCol = (byte) (startCol + yDirection);

        // Only the squares strictly between start and end are checked. The start and end must lie
        // on one line, otherwise the walk runs past the end.
        while ((nextRow != endRow || nextCol != endCol) && !pieceInBetween) {
            pieceInBetween = getPieceType(board[nextRow][nextCol]) != PIECE_NOTHING;
            nextRow += xDirection;
            nextCol += yDirection;
        }
        return !pieceInBetween;
    }

    public final static void movePiece(byte row, byte col, byte movedRow, byte movedCol, byte[][] board) {
        // The moving piece gets its castle flag set, so a king or rook that has moved once can no
        // longer castle and a pawn can no longer make a double step. The source square becomes
        // empty.
        board[movedRow][movedCol] = setMovedFlag(setCastleFlag(board[row][col], 1), 0);
        board[row][col] = setMovedFlag((byte) 0, 0);
    }

    public final static byte getPieceType(byte piece) {
        // A piece byte holds the type in bits 0..2, the moved flag in bit 3, the castle flag in
        // bit 4, the en passant flag in bit 5 and the color in bit 6. A value of 0 is an empty
        // square, which getColor reads as BLACK.
        return (byte) (piece & 0x00000007);
    }

    public final static byte setPieceType(byte piece, byte type) {
        return (byte) ((piece &  0x00000078) | type);
    }

    public final static byte getColor(byte piece) {
        return (byte) ((piece >> 6) & 0x00000001);
    }

    public final static byte setColor(byte piece, int side) {
        return (byte) ((piece & 0x0000003F) | (side << 6));
    }

    public final static byte getMovedFlag(byte piece) {
        return (byte) ((piece >> 3) & 0x00000001);
    }

    public final static byte setMovedFlag(byte piece, int flag) {
        return (byte) ((piece & 0x00000077) | (flag << 3));
    }

    public final static int getCastleFlag(byte piece) {
        // The result is held in a byte and widened to int, so it is always 0 or 1.
        return (byte) ((piece >> 4) & 0x00000001);
    }

    public final static byte setCastleFlag(byte piece, int flag) {
        return (byte) ((piece & 0x0000006F) | (flag << 4));
    }

    public final static int getEnPassantFlag(byte piece) {
            return (byte) ((piece >> 5) & 0x00000001);
    }

    public final static byte setEnPassantFlag(byte piece, int flag) {
        return (byte) ((piece & 0x0000005F) | (flag << 5));
    }

    public final static int compare(byte a, byte b) {
        // Returns the unit step from a to b: 1 when b is larger, -1 when b is smaller, 0 when they
        // are equal.
        return (a != b) ? ((a < b) ? 1 : -1) : 0;
    }

    public final static void clearEnPassantFlags(byte[][] board, byte enemyColor) {
        // The color is flipped first, so this clears the flags on the pawns of the other color
        // from the one given.
        enemyColor ^= 1;
        byte piece;
        for (int i = 0; i < board.length; i ++) {
            for (int j = 0; j < board[i].length; j ++) {
                piece = board[i][j];
                if (getColor(piece) == enemyColor && getPieceType(piece) == PIECE_PAWN && getEnPassantFlag(piece) == 1) {
                        board[i][j] = setEnPassantFlag(piece, 0);
                }
            }
        }
    }

    private static void markPath(byte startRow, byte startCol, byte endRow, byte endCol,
            boolean[][] markers) {
        int xDirection = compare(startRow, endRow);
        int yDirection = compare(startCol, endCol);
        // Marks every square from the attacker up to, but not including, the target. The start and
        // end must share a row, a column or a diagonal, otherwise the loop never reaches the end
        // square.
        while (startRow != endRow || startCol != endCol) {
            markers[startRow][startCol] = true;
            startRow += xDirection;
            startCol += yDirection;
        }
    }

    public final static byte makeSquare(byte x, byte y) {
        // Packs a square into one byte as row * 8 + col; row 6, col 3 gives 51. Rows and columns
        // must be 0..7 so the byte stays non-negative and getRow and getCol can split it back.
        return (byte) ((x << 3) | y);
    }

    public final static byte getRow(byte targetXY) {
        return (byte) (targetXY >> 3);
    }

    public final static byte getCol(byte targetXY) {
        return (byte) (targetXY & 0x00000007);
    }

    private static void copyBoard(byte[][] CB, byte[][] TB) {
        for (int x = 0; x < 8; x++) {
            System.arraycopy(CB[x], 0, TB[x], 0, 8);
        }
    }

}
