package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game board: pairs of vegetables on 8x8 cells. Two tiles of one kind that can be joined by at
 * most three straight lines through empty cells (the ring of cells just outside the board counts as
 * empty) are removed. mode is 1 while playing, 2 once the time has run out and the rescue is
 * offered, 3 when the game is left.
 */
public final class BoardScene implements CommandListener {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int fontHeight = font.getHeight();
	public static int lineHeight = fontHeight + 2;
	public static boolean inputLocked;
	public static boolean interrupted;
	// one music resource per level theme; bgMusic is the one playing now
	public static String[] levelMusic = {"/music0.mid", "/music1.mid", "/music2.mid"};
	public static String bgMusic = levelMusic[0];
	public static int lastResult;
	private static TextBox nameBox;
	/**
	 * Milliseconds per round: 240 seconds, which the top bar counts down in whole seconds.
	 */
	private static final int ROUND_TIME = 240000;

	public Image background = null;
	public int pendingItem = -1;
	// set while an item's animation runs: insecticidePairs counts the insecticide's pairs up to 3,
	// stunSprayFrames counts the stun spray down to -1, magnifierFrames the magnifier up to 10
	public boolean itemAnimating;
	public int insecticidePairs = 3;
	public int stunSprayFrames = -1;
	public int magnifierFrames = 10;
	// the flashlight is on, so a night round is lit
	public boolean flashlightOn;
	// the chain kill is armed; chainKillKind is the kind it removed last
	public boolean chainKillArmed;
	public int chainKillKind;

	private BugCatchGame game;
	private ErrorLogger screen = ErrorLogger.getInstance();
	private Image tile = null;
	private Image select = null;
	private Image[] bombs = null;
	private Image topBg = null;
	private Image recycle = null;
	private Image tip = null;
	private Image flashlight = null;
	private int[] fadePixels = null;
	private int[] recycleFrames = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};

	private int cellSize = 26;
	private int boardX;
	private int boardY;
	private int blinkTick;
	/**
	 * 0 is an empty cell; tile kinds start at 1, which is also the frame index in tile.png.
	 */
	byte[][] board = new byte[8][8];
	private int[] cursor = new int[2];
	private int[] selected = new int[2];
	private boolean hasSelection = false;
	// row, column pairs of the path being removed, and of the magnifier's pair
	private int[] animPath;
	/**
	 * -1 while no pair is being removed; otherwise it counts down through the frames of bombs.
	 */
	private int animStep = -1;
	private int[] hintPath;

	int mode;
	int round;
	int score;
	private int roundScore;
	int timeLeft;
	private long lastTick;

	public BoardScene(BugCatchGame game) {
		this.game = game;
	}

	/**
	 * A game costs 200 points of fertilizer, the amount the menu and the tutorial check for.
	 */
	public final void start() {
		load();
		BugCatchGame.addScore(-200);
		round = 1;
		newRound();
		setMode(1);
	}

	public final void load() {
		background = GameUtil.loadImage("/background.png");
		topBg = GameUtil.loadImage("/topbg.png");
		tile = GameUtil.loadImage("/tile.png");
		select = GameUtil.loadImage("/select.png");
		recycle = GameUtil.loadImage("/recycle.png");
		tip = GameUtil.loadImage("/tip.png");
		flashlight = GameUtil.loadImage("/f1.png");
		bombs = new Image[5];
		for (int i = 0; i < bombs.length; i++) {
			bombs[i] = GameUtil.loadImage(new StringBuffer().append("/bom_").append(i).append(".png").toString());
		}
		// The board is centred, and the shift binds after the subtraction: on a 240-pixel screen,
		// (240 - 26 * 8) >> 1 = 16.
		boardX = (screen.screenWidth - cellSize * board[0].length >> 1);
		boardY = topBg.getHeight() + 10;
		// Translucent dark overlay below the top bar, for night rounds
		fadePixels = new int[screen.screenWidth * (screen.screenHeight - topBg.getHeight())];
		for (int i = 0; i < fadePixels.length; i++) {
			// drawRGB is called with processAlpha set, so the top byte of each value is its alpha.
			fadePixels[i] = 0xF0000407;
		}
	}

	public final void release() {
		background = null;
		topBg = null;
		tile = null;
		select = null;
		recycle = null;
		tip = null;
		flashlight = null;
		bombs = null;
		fadePixels = null;
	}

	/**
	 * Fills the board with random pairs of the kinds in tile.png (frame k at y 26 * k, from 1) and
	 * plays the level's music. Every third round is a night round.
	 */
	private void newRound() {
		// Frame 0 of the sheet is never drawn because kind 0 is empty. A sheet 208 pixels tall
		// gives 8 - 1 = 7 kinds. Under two frames it gives 0, and randomInt then throws.
		int kindCount = tile.getHeight() / cellSize - 1;
		int cols = board[0].length;
		// Kinds are laid down two cells at a time in row order, which needs an even cell count (64
		// here), then shuffled apart.
		for (int i = 0; i < board.length * cols; i += 2) {
			byte pairKind = (byte)(1 + GameUtil.randomInt(kindCount));
			board[i / cols][i % cols] = pairKind;
			board[(i + 1) / cols][(i + 1) % cols] = pairKind;
		}
		// Besides mixing the pairs, shuffle leaves at least one matchable pair.
		shuffle();
		hasSelection = false;
		hintPath = null;
		animStep = -1;
		insecticidePairs = 3;
		stunSprayFrames = -1;
		magnifierFrames = 10;
		itemAnimating = false;
		flashlightOn = false;
		roundScore = 0;
		timeLeft = ROUND_TIME;
		// rotation goes on counting across rounds and games, so the three tracks take turns.
		playMusic(levelMusic[BugCatchGame.rotation % 3]);
		BugCatchGame.rotation++;
	}

	private boolean isNight() {
		// Rounds 3, 6, 9 and so on are night rounds.
		return round % 3 == 0;
	}

	public final void restart() {
		// The time the scene was not updated is not charged to the clock.
		lastTick = System.currentTimeMillis();
	}

	/**
	 * 1 plays on. 3 ends the game: the stats are saved and, when the score beats the lowest
	 * ranking entry, the name entry stands in front of the canvas before the main menu.
	 */
	public final void setMode(int newMode) {
		mode = newMode;
		lastTick = System.currentTimeMillis();
		if (newMode != 3) {
			return;
		}
		game.saveRecords(1);
		// rankScores is kept highest first, so [2] is the lowest of the three places.
		if (score > BugCatchGame.rankScores[2]) {
			nameBox = new TextBox("排行榜", BugCatchGame.defaultRankName, 8, TextField.ANY);
			nameBox.addCommand(new Command("确定", Command.OK, 1));
			nameBox.setCommandListener(this);
			Display.getDisplay(screen.midlet).setCurrent(nameBox);
			return;
		}
		// No new record: straight on to the main menu.
		game.setState((byte)2);
	}

	// the name entered: the ranking takes the score in its place
	public final void commandAction(Command command, Displayable displayable) {
		// Walks up from the last place, moving each beaten entry one place down; the old last
		// entry drops out. With {500, 300, 100} and a score of 400, the scores become {500, 400,
		// 300}. A tie stays below the earlier entry.
		int place = 2;
		while (place > 0 && score > BugCatchGame.rankScores[place - 1]) {
			BugCatchGame.rankNames[place] = BugCatchGame.rankNames[place - 1];
			BugCatchGame.rankScores[place] = BugCatchGame.rankScores[place - 1];
			BugCatchGame.rankRounds[place] = BugCatchGame.rankRounds[place - 1];
			place--;
		}
		BugCatchGame.rankNames[place] = nameBox.getString();
		BugCatchGame.rankScores[place] = score;
		BugCatchGame.rankRounds[place] = round;
		game.saveRecords(0);
		nameBox = null;
		// With nameBox cleared, the next update in mode 3 moves on to the main menu.
		Display.getDisplay(screen.midlet).setCurrent(screen);
	}

	public static boolean hasPendingScreen() {
		return nameBox != null;
	}

	public static Displayable getPendingScreen() {
		return nameBox;
	}

	public static void playMusic(String name) {
		bgMusic = name;
		ErrorLogger canvas = ErrorLogger.getInstance();
		// bgMusic is set even while the sound is off.
		if (!canvas.isSoundOff()) {
			canvas.playMusic(name, true);
		}
	}

	// the rescue bought after the time ran out: the clock is full again on the same board
	public final void applyResult(int result) {
		// Only result 2, the bought rescue, resumes play; any other result leaves the mode as it
		// is.
		if (result == 2) {
			timeLeft = ROUND_TIME;
			// The next update does not charge the time the dialog was up.
			interrupted = true;
			setMode(1);
		}
	}

	/**
	 * Per frame: the clock, the running animation, then a tap on a cell. The clock stands still
	 * while input is locked and skips the time the canvas was hidden or a dialog was up.
	 */
	public final void update() {
		// Mode 3 waits until the name entry is done.
		if (mode == 3) {
			if (nameBox == null) {
				screen.clearInput();
				game.setState((byte)2);
			}
			return;
		}
		long now = System.currentTimeMillis();
		if (mode == 1 && !inputLocked && !interrupted) {
			// Time since the last frame. One frame's worth is skipped after an interruption, and
			// the flag is cleared below whether or not time was counted.
			timeLeft -= (int)(now - lastTick);
		}
		interrupted = false;
		lastTick = now;
		if (mode != 1 || inputLocked) {
			return;
		}
		// The clock is clamped at 0 so the bar and the seconds never go negative. interrupted
		// keeps the purchase dialog's time off the rescued clock.
		if (timeLeft <= 0) {
			timeLeft = 0;
			mode = 2;
			lastResult = 2;
			interrupted = true;
			BugCatchGame.startPurchase(5, 1);
			return;
		}
		// Only one animation advances per frame, in this order, and taps are read only when none
		// runs. The removal takes five updates: animStep goes 4, 3, 2, 1, 0, then -1.
		if (animStep >= 0) {
			// Animation finished: remove the matched pair
			if (--animStep < 0) {
				board[animPath[0]][animPath[1]] = 0;
				// The two tiles are the path's first and last corners.
				board[animPath[animPath.length - 2]][animPath[animPath.length - 1]] = 0;
				animPath = null;
				addPoints(10);
				afterRemoval();
			}
			return;
		}
		if (stunSprayFrames >= 0) {
			// Set to 5, so the spray shows for six updates before the board is shuffled.
			if (--stunSprayFrames < 0) {
				hintPath = null;
				shuffle();
			}
			return;
		}
		if (magnifierFrames < 10) {
			if (++magnifierFrames == 10) {
				// Ten updates of the magnifier, then the first matchable pair is shown.
				hintPath = findPair();
			}
			return;
		}
		// One pair is started per idle frame, three in all. The counter rises even when no pair is
		// left, so the insecticide still ends.
		if (insecticidePairs < 3) {
			insecticidePairs++;
			int[] path = findPair();
			if (path != null) {
				startMatch(path);
				return;
			}
		}
		// Cleared only once no item animation is running, so item keys stay blocked until then.
		itemAnimating = false;
		int[] tapPos = screen.pointer;
		// pointer[0] is -1 when there is no tap. The row comes from y and the column from x.
		if (tapPos[0] != -1 && screen.inRect(tapPos[0], tapPos[1], boardX, boardY, cellSize * board[0].length, cellSize * board.length)) {
			select((tapPos[1] - boardY) / cellSize, (tapPos[0] - boardX) / cellSize);
		}
	}

	/**
	 * Keys: the soft keys open the in-game menu (left) or its tools list (right); 1, 3, *, 9 and #
	 * use the items; the arrows or 2, 4, 6, 8 move the cursor, wrapping; fire or 5 selects.
	 */
	public final void handlePress() {
		if (mode != 1 || inputLocked) {
			return;
		}
		if (screen.consumeKey(0x20000)) {
			game.setState((byte)0);
			return;
		}
		if (screen.consumeKey(0x40000)) {
			game.setState((byte)0);
			game.titleScene.open();
			return;
		}
		// The menu soft keys above still work during an animation; items, moves and selection do
		// not.
		if (itemAnimating || animStep >= 0) {
			return;
		}
		if (screen.consumeKey(2)) {
			useItem(0);
		} else if (screen.consumeKey(8)) {
			useItem(1);
		} else if (screen.consumeKey(0x400)) {
			useItem(2);
		} else if (screen.consumeKey(0x200)) {
			// The flashlight is taken only on a night round that is still dark; otherwise its key
			// is used up with no effect.
			if (isNight() && !flashlightOn) {
				useItem(3);
			}
		} else if (screen.consumeKey(0x800)) {
			useItem(4);
		} else if (screen.consumeKey(0x1000)) {
			// Adding length - 1 instead of subtracting 1 keeps % non-negative, so row 0 wraps to
			// 7.
			cursor[0] = (cursor[0] + board.length - 1) % board.length;
		} else if (screen.consumeKey(0x2000)) {
			cursor[0] = (cursor[0] + 1) % board.length;
		} else if (screen.consumeKey(0x4000)) {
			cursor[1] = (cursor[1] + board[0].length - 1) % board[0].length;
		} else if (screen.consumeKey(0x8000)) {
			cursor[1] = (cursor[1] + 1) % board[0].length;
		} else if (screen.consumeKey(0x10000)) {
			select(cursor[0], cursor[1]);
		}
	}

	/**
	 * The trial asks for activation first; with none of the item left, it asks to buy it. The
	 * effects start with the same statements as BugCatchGame's success dialog.
	 */
	private void useItem(int item) {
		// pendingItem records which item the activation was asked for.
		if (!BugCatchGame.bonusUnlocked) {
			pendingItem = item;
			interrupted = true;
			BugCatchGame.startPurchase(7, 2);
			return;
		}
		switch (item) {
			case 0:
				if (BugCatchGame.itemCount0 > 0) {
					BugCatchGame.itemCount0 --; itemAnimating = true; insecticidePairs = 0; return;
				}
				break;
			case 1:
				if (BugCatchGame.itemCount1 > 0) {
					BugCatchGame.itemCount1 --; itemAnimating = true; stunSprayFrames = 5; return;
				}
				break;
			case 2:
				if (BugCatchGame.itemCount2 > 0) {
					BugCatchGame.itemCount2 --; itemAnimating = true; magnifierFrames = 0; return;
				}
				break;
			case 3:
				if (BugCatchGame.itemCount3 > 0) {
					BugCatchGame.itemCount3 --; flashlightOn = true; playMusic(levelMusic[BugCatchGame.rotation % 3]); return;
				}
				break;
			case 4:
				if (BugCatchGame.itemCount4 > 0) {
					BugCatchGame.itemCount4 --; chainKillArmed = true; return;
				}
				break;
		}
		// Out of stock: a purchase of this item is offered, and the clock skips the dialog's time.
		pendingItem = item;
		interrupted = true;
		BugCatchGame.startPurchase(item, 1);
	}

	/**
	 * A second tile of the first one's kind that a path reaches is a match; any other tile becomes
	 * the selection. An armed chain kill removes every tile of the chosen kind.
	 */
	void select(int row, int col) {
		cursor[0] = row;
		cursor[1] = col;
		// An empty cell only moves the cursor.
		if (board[row][col] == 0) {
			return;
		}
		// No path is needed. Every tile of the kind goes, at 5 points each: four tiles give 20.
		if (chainKillArmed) {
			chainKillArmed = false;
			hasSelection = false;
			chainKillKind = board[row][col];
			int removed = 0;
			for (int r = 0; r < board.length; r++) {
				for (int c = 0; c < board[0].length; c++) {
					if (board[r][c] == chainKillKind) {
						board[r][c] = 0;
						removed++;
					}
				}
			}
			addPoints(removed * 5);
			afterRemoval();
			return;
		}
		// Tapping the selected cell again, a tile of another kind, or a pair with no path makes
		// this cell the selection.
		if (hasSelection && (selected[0] != row || selected[1] != col) && board[selected[0]][selected[1]] == board[row][col]) {
			int[] path = findPath(selected[0], selected[1], row, col);
			if (path != null) {
				hasSelection = false;
				startMatch(path);
				return;
			}
		}
		selected[0] = row;
		selected[1] = col;
		hasSelection = true;
	}

	private void startMatch(int[] path) {
		hintPath = null;
		animPath = path;
		// Starts at the last bomb image; draw indexes bombs[animStep] down to 0.
		animStep = bombs.length - 1;
	}

	/**
	 * Every 1000 points of the total raise the stage level, up to 3, where the total is locked.
	 */
	private void addPoints(int points) {
		score += points;
		roundScore += points;
		BugCatchGame.addScore(points);
		// A loop, so one large gain can raise more than one level. At level 0, a total of 995 plus
		// 10 gives 1005 and level 1; at level 2, 2995 plus 10 gives level 3, which locks the
		// total.
		while (BugCatchGame.stageLevel < 3 && BugCatchGame.getTotalScore() >= (BugCatchGame.stageLevel + 1) * 1000) {
			BugCatchGame.stageLevel++;
			BugCatchGame.scoreLocked = BugCatchGame.stageLevel >= 3;
			game.saveRecords(1);
		}
	}

	// an empty board wins the round (a night round pays double); a stuck one is shuffled free
	private void afterRemoval() {
		hintPath = null;
		// No pair but tiles left: shuffle. No tiles at all: the round is won. A night round adds
		// roundScore once more, so one last pair scores 10 + 10.
		if (findPair() == null) {
			for (int r = 0; r < board.length; r++) {
				for (int c = 0; c < board[0].length; c++) {
					if (board[r][c] > 0) {
						shuffle();
						return;
					}
				}
			}
			if (isNight()) {
				addPoints(roundScore);
			}
			round++;
			newRound();
		}
	}

	/**
	 * Moves the tiles over the occupied cells at random until some pair can be matched.
	 */
	void shuffle() {
		// Only occupied cells take part, so empty cells stay empty and each kind keeps its count.
		int cols = board[0].length;
		int[] cells = new int[board.length * cols];
		int count = 0;
		for (int i = 0; i < cells.length; i++) {
			if (board[i / cols][i % cols] > 0) {
				cells[count++] = i;
			}
		}
		// Reshuffles with no limit on tries until findPair succeeds; an empty board returns at
		// once.
		while (count > 0) {
			// Each occupied cell, from the last back, is swapped with a random one of those up to
			// and including it.
			for (int i = count - 1; i > 0; i--) {
				int a = cells[i];
				int b = cells[GameUtil.randomInt(i + 1)];
				byte t = board[a / cols][a % cols];
				board[a / cols][a % cols] = board[b / cols][b % cols];
				board[b / cols][b % cols] = t;
			}
			if (findPair() != null) {
				return;
			}
		}
	}

	// the path of the first pair that can be matched, or null
	int[] findPair() {
		int cols = board[0].length;
		// Cells are numbered row by row, a = row * 8 + col; the first joinable pair in that order
		// is returned.
		for (int a = 0; a < board.length * cols; a++) {
			for (int b = a + 1; b < board.length * cols; b++) {
				if (board[a / cols][a % cols] > 0 && board[a / cols][a % cols] == board[b / cols][b % cols]) {
					int[] path = findPath(a / cols, a % cols, b / cols, b % cols);
					if (path != null) {
						return path;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The path's corners, from (r1, c1) to (r2, c2), or null when no path of at most three lines
	 * joins them. The middle line runs along some row r from column c1 to c2, or along some column
	 * c from row r1 to r2; rows and columns -1 and the board's size lie just outside it.
	 */
	int[] findPath(int r1, int c1, int r2, int c2) {
		// Straight lines and single turns come out as cases where a corner equals an end: (3,2) to
		// (3,5) at r = 3 gives corners (3,2), (3,2), (3,5), (3,5).
		for (int r = -1; r <= board.length; r++) {
			if (isLinked(r1, c1, r, c1, r, c2, r2, c2)) {
				return new int[]{r1, c1, r, c1, r, c2, r2, c2};
			}
		}
		for (int c = -1; c <= board[0].length; c++) {
			if (isLinked(r1, c1, r1, c, r2, c, r2, c2)) {
				return new int[]{r1, c1, r1, c, r2, c, r2, c2};
			}
		}
		return null;
	}

	private boolean isLinked(int r1, int c1, int ra, int ca, int rb, int cb, int r2, int c2) {
		// A corner must be empty unless it is the end tile itself.
		return (ra == r1 && ca == c1 || isEmpty(ra, ca)) && (rb == r2 && cb == c2 || isEmpty(rb, cb))
				&& isClear(r1, c1, ra, ca) && isClear(ra, ca, rb, cb) && isClear(rb, cb, r2, c2);
	}

	// every cell strictly between two cells of one row or column is empty
	private boolean isClear(int r1, int c1, int r2, int c2) {
		int dr = r2 > r1 ? 1 : (r2 < r1 ? -1 : 0);
		int dc = c2 > c1 ? 1 : (c2 < c1 ? -1 : 0);
		// Starts past the first cell and stops before the last, so neither end needs to be empty,
		// and equal cells check nothing. Callers always pass cells sharing a row or a column.
		for (int r = r1 + dr, c = c1 + dc; r != r2 || c != c2; r += dr, c += dc) {
			if (!isEmpty(r, c)) {
				return false;
			}
		}
		return true;
	}

	private boolean isEmpty(int row, int col) {
		// Anything outside the board counts as empty; that ring lets paths go around the edge.
		return row < 0 || col < 0 || row >= board.length || col >= board[0].length || board[row][col] == 0;
	}

	public final void render(Graphics g) {
		draw(g);
	}

	public final void draw(Graphics g) {
		g.drawImage(background, 0, 0, 0);
		g.drawImage(topBg, 0, 0, 0);
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString("分数 " + score, 4, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("第" + round + "关", screen.screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString(timeLeft / 1000 + "秒", screen.screenWidth - 4, 2, Graphics.TOP | Graphics.RIGHT);
		g.setColor(0x00FF00);
		// Whole seconds only: halfway, 232 * 120 / 240 = 116 pixels wide.
		g.fillRect(4, topBg.getHeight() - 6, (screen.screenWidth - 8) * (timeLeft / 1000) / (ROUND_TIME / 1000), 4);
		g.setColor(0xFFFFFF);
		g.fillRect(boardX, boardY, cellSize * board[0].length, cellSize * board.length);
		for (int row = 0; row < board.length; row++) {
			for (int col = 0; col < board[row].length; col++) {
				// The highlighted frame (x 60) marks the cursor and the selection, the plain one
				// (x 90) the other cells.
				if ((cursor[0] == row && cursor[1] == col) || (selected[0] == row && selected[1] == col && hasSelection)) {
					// Each 30-pixel frame is drawn 2 pixels up and left, framing a 26-pixel cell.
					SpriteUtil.drawRegion(g, select, 60, 0, 30, 30, Sprite.TRANS_NONE, boardX - 2 + cellSize * col, boardY - 2 + cellSize * row, Graphics.TOP | Graphics.LEFT);
				} else {
					SpriteUtil.drawRegion(g, select, 90, 0, 30, 30, Sprite.TRANS_NONE, boardX - 2 + cellSize * col, boardY - 2 + cellSize * row, Graphics.TOP | Graphics.LEFT);
				}
				if (board[row][col] > 0) {
					SpriteUtil.drawRegion(g, tile, 0, cellSize * board[row][col], cellSize, cellSize, Sprite.TRANS_NONE, boardX + cellSize * col + (cellSize >> 1), boardY + cellSize * row + (cellSize >> 1), Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
		// blinkTick advances once per draw, switching between frames 0 and 30 of select.png.
		SpriteUtil.drawRegion(g, select, 30 * (++blinkTick % 2), 0, 30, 30, Sprite.TRANS_NONE, boardX + cellSize * cursor[1] + (cellSize >> 1), boardY + cellSize * cursor[0] + (cellSize >> 1), Graphics.HCENTER | Graphics.VCENTER);
		if (hasSelection) {
			SpriteUtil.drawRegion(g, select, 30 * (blinkTick % 2), 0, 30, 30, Sprite.TRANS_NONE, boardX + cellSize * selected[1] + (cellSize >> 1), boardY + cellSize * selected[0] + (cellSize >> 1), Graphics.HCENTER | Graphics.VCENTER);
		}
		if (hintPath != null) {
			drawPath(g, hintPath);
		}
		// The offset is (4 - animStep) * 10, from 0 at step 4 to 40 at step 0. Corners [0..1] and
		// [6..7] are the two tiles.
		if (animPath != null && animStep >= 0) {
			// The icons rise 10 pixels a frame over both tiles of the pair.
			g.drawImage(bombs[animStep], boardX + cellSize * animPath[1] + (cellSize >> 1), boardY + cellSize * animPath[0] + (cellSize >> 1) - (4 - animStep) * 10, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(bombs[animStep], boardX + cellSize * animPath[7] + (cellSize >> 1), boardY + cellSize * animPath[6] + (cellSize >> 1) - (4 - animStep) * 10, Graphics.HCENTER | Graphics.VCENTER);
			drawPath(g, animPath);
		}
		if (stunSprayFrames >= 0) {
			// One quarter turn per frame.
			SpriteUtil.drawRegion(g, recycle, 0, 0, recycle.getWidth(), recycle.getHeight(), recycleFrames[stunSprayFrames % 4], screen.screenWidth >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (magnifierFrames < 10) {
			// The magnifier steps over columns 0, 2, 4, 6 and 8, in row 2 for frames 0 to 4, then
			// row 6.
			g.drawImage(tip, boardX + cellSize * (magnifierFrames % 5 * 2) + (cellSize >> 1), boardY + cellSize * (magnifierFrames / 5 * 4 + 2), Graphics.HCENTER | Graphics.VCENTER);
		}
		if (isNight() && !flashlightOn) {
			g.drawRGB(fadePixels, 0, screen.screenWidth, 0, topBg.getHeight(), screen.screenWidth, screen.screenHeight - topBg.getHeight(), true);
			// Blinks while the overlay is shown
			if (blinkTick % 4 < 2) {
				// Shown two frames out of four, 20 pixels past the board's lower right corner.
				g.drawImage(flashlight, boardX + board[0].length * cellSize + 20, boardY + board.length * cellSize + 20, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
		g.setColor(0xFFFFFF);
		g.drawString("菜单", 2, screen.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("道具", screen.screenWidth - 2, screen.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	private void drawPath(Graphics g, int[] path) {
		g.setColor(0xFF);
		// One line per neighbouring pair of corners: eight values give three lines.
		for (int i = 0; i + 3 < path.length; i += 2) {
			g.drawLine(boardX + cellSize * path[i + 1] + (cellSize >> 1), boardY + cellSize * path[i] + (cellSize >> 1), boardX + cellSize * path[i + 3] + (cellSize >> 1), boardY + cellSize * path[i + 2] + (cellSize >> 1));
		}
	}
}
