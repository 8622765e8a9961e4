/*
 * Runs a scripted tutorial on a 5×6 grid of tiles. onEnter loads the shared images and the first
 * board, then setStage(0). Each later setStage call frees the resources of the lesson being left,
 * builds the next lesson's board and sets the flags and counters it needs. update reads keys and
 * touch for the current state and advances the lessons. render draws the board, the lesson's
 * overlay and the dialog text. Animations advance inside render: animStep and timer change while
 * drawing, so update relies on render running between ticks to see an animation finish. Both
 * methods share the board, cursor, selection and the busy, paused and animating flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TutorialScreen implements GameContext {
	public BugCatchGame game;
	/**
	 * Singleton that supplies screen size, key consumption, pointer position and hit testing to
	 * this screen.
	 */
	private ErrorLogger screen = ErrorLogger.getInstance();
	
	private Image background = null;
	private Image tile = null;
	private Image select = null;
	private Image[] bombs = null;
	private Image[] kImages = null;
	private Image topBg = null;
	private Image recycle = null;
	private Image tip = null;
	private Image flashlight = null;
	
	public int boardX;
	public int boardY;
	/**
	 * Incremented on every drawBoard call; its parity picks the 0 or 30 pixel frame of the select
	 * strip, so cursor and selection highlights alternate each frame.
	 */
	private int blinkTick;
	/**
	 * Pixel size of one cell; the 30×30 frame images are drawn 2 pixels up and left of a cell so
	 * they overlap its edges.
	 */
	private int cellSize = 26;
	
	/**
	 * Indexed board[row][col]; 0 is empty and a positive value is a tile kind, which drawBoard
	 * uses as the row in the tile strip.
	 */
	private byte[][] board = null;
	/**
	 * Both hold {row, col}; during a pick, cursor keeps the first tile and selected is the second
	 * one being moved.
	 */
	private int[] cursor = new int[2];
	private int[] selected = new int[2];
	private boolean hasSelection = false;
	/**
	 * {fromRow, fromCol, toRow, toCol} of the pair being removed; animStep counts bomb frames
	 * down, and -1 means no removal is running.
	 */
	private int[] animPath;
	private int animStep = -1;
	
	/**
	 * Current lesson 0–5, written only at the end of setStage; lessonIndex selects the entry of
	 * lessonTexts shown by drawMessage.
	 */
	private byte state;
	private String[] lessonTexts;
	private int lessonIndex;
	private boolean paused = false;
	/**
	 * Shared per lesson: it counts up in drawIntro and drawTip, counts down from 5 in drawRecycle,
	 * and drives the flashlight blink in lesson 5.
	 */
	private int timer = 0;
	private boolean animating = false;
	private int[][] script;
	private int scriptStep;
	
	private int[] recycleFrames = null;
	private int[][] tipPositions = null;
	private int[] fadePixels = null;
	private boolean fading;
	
	/**
	 * Blocks new input while a removal or a tool demonstration is running.
	 */
	private boolean busy = false;

	public TutorialScreen(BugCatchGame game) {
		try {
			state = 0;
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
		this.game = game;
		// With state 0, the first setStage call's cleanup switch takes its default branch and
		// frees nothing.
		state = 0;
	}

	public final void onEnter() {
		background = GameUtil.loadImage("/background.png");
		tile = GameUtil.loadImage("/tile.png");
		select = GameUtil.loadImage("/select.png");
		byte[][] initialBoard = new byte[5][];
		byte[] row0 = new byte[6];
		row0[2] = 1;
		initialBoard[0] = row0;
		initialBoard[1] = new byte[6];
		byte[] row2 = new byte[6];
		row2[2] = 2;
		initialBoard[2] = row2;
		byte[] row3 = new byte[6];
		row3[4] = 2;
		initialBoard[3] = row3;
		byte[] row4 = new byte[6];
		row4[2] = 1;
		initialBoard[4] = row4;
		board = initialBoard;
		// Centres the board horizontally; the shift binds looser than the minus, so with
		// screenWidth 240 this gives (240 - 156) >> 1 = 42.
		boardX = (screen.screenWidth - cellSize * board[0].length >> 1);
		boardY = 35;
		lessonTexts = new String[]{
			"课程一:  基本操作\n选择地图上的任一蔬菜，按确认键锁定该蔬菜．",
			"请再选择一个相同的蔬菜并按确认键．",
			"您真聪明！！！帮另一种蔬菜也抓抓虫子吧！！",
			"课程二:  杀虫剂的使用\n杀虫剂可以连续杀掉三对害虫;请按1键试用.",
			"课程三:  晕虫剂的使用\n晕虫剂可以重新排列害虫的位置;请按3键试用.",
			"课程四:  放大镜的使用\n放大镜可以立即找出其中一对害虫;请按*键试用.",
			"课程五:  连环杀的使用\n连环杀可以完全消灭一种害虫;选择地图上的任一蔬菜，再按#键.",
			"课程六:  手电筒的使用\n使用手电筒可以让黑夜亮如白昼;请按9键试用.",
			"您已学会了所有技术,可以前往农场显示您的身手了,立即出发吧!",
			"您真聪明!是否学习其它技能?"
		};
		lessonIndex = 0;
		// Lesson 0 also loads the bomb frames and topBg, which drawBoard, startMatch and lesson 5
		// need, so onEnter must run before render or update.
		setStage((byte)0);
	}

	/**
	 * Freeing switches on the old state before state is overwritten at the end, so each branch
	 * releases only what its own setup case created.
	 */
	private void setStage(byte stageIndex) {
		// Free the resources of the lesson being left
		switch (state) {
			case 1:
				script = null;
				for (int i = 0; kImages != null && i < 4; i++) {
					kImages[i] = null;
				}
				kImages = null;
				recycleFrames = null;
				break;
			case 2:
				recycle = null;
				break;
			case 3:
				tipPositions = null;
				tip = null;
				break;
			default:
				break;
		}
		// Asks for collection right after the old lesson's images and arrays lose their
		// references, before the next lesson's images load.
		System.gc();
		switch (stageIndex) {
			case 0:
				background = GameUtil.loadImage("/background.png");
				tile = GameUtil.loadImage("/tile.png");
				select = GameUtil.loadImage("/select.png");
				GameUtil.loadImage("/back.png");
				// Five bomb frames; startMatch counts animStep down from bombs.length - 1, so this
				// length sets the removal animation's length.
				bombs = new Image[5];
				for (int i = 0; i < bombs.length; i++) {
					bombs[i] = GameUtil.loadImage(new StringBuffer().append("/bom_").append(i).append(".png").toString());
				}
				topBg = GameUtil.loadImage("/topbg.png");
				break;
			case 1:
				// Three pairs for the scripted removals below, plus two kind-3 tiles at (1,4) and
				// (3,1) that the script leaves in place.
				board = null;
				byte[][] bombBoard = new byte[5][];
				bombBoard[0] = new byte[6];
				byte[] row1 = new byte[6];
				row1[1] = 1;
				row1[4] = 3;
				bombBoard[1] = row1;
				byte[] row2 = new byte[6];
				row2[0] = 1;
				row2[2] = 2;
				bombBoard[2] = row2;
				byte[] row3 = new byte[6];
				row3[1] = 3;
				row3[5] = 1;
				bombBoard[3] = row3;
				byte[] row4 = new byte[6];
				row4[2] = 1;
				row4[5] = 2;
				bombBoard[4] = row4;
				board = bombBoard;
				// Pairs removed one after another: fromRow, fromCol, toRow, toCol
				script = new int[][]{{1, 1, 2, 0},
						{2, 2, 4, 5},
						{4, 2, 3, 5}};
				kImages = new Image[4];
				for (int i = 0; i < 4; i++) {
					kImages[i] = GameUtil.loadImage(new StringBuffer().append("/k").append(i).append(".png").toString());
				}
				// Resets the script counters so update starts script row 0 once the intro
				// animation ends.
				paused = false;
				scriptStep = 0;
				animStep = -1;
				lessonIndex = 3;
				cursor[1] = 0;
				cursor[0] = 0;
				break;
			case 2:
				board = null;
				byte[][] recycleBoard = new byte[5][];
				recycleBoard[0] = new byte[6];
				byte[] rrow1 = new byte[6];
				rrow1[1] = 2;
				rrow1[2] = 1;
				rrow1[3] = 3;
				recycleBoard[1] = rrow1;
				byte[] rrow2 = new byte[6];
				rrow2[1] = 1;
				rrow2[2] = 3;
				rrow2[3] = 2;
				recycleBoard[2] = rrow2;
				byte[] rrow3 = new byte[6];
				rrow3[1] = 1;
				rrow3[4] = 1;
				recycleBoard[3] = rrow3;
				recycleBoard[4] = new byte[6];
				board = recycleBoard;
				recycle = GameUtil.loadImage("/recycle.png");
				// drawRecycle indexes these rotations with timer % 4, so the image turns a quarter
				// each frame.
				recycleFrames = new int[]{Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
				lessonIndex = 4;
				paused = false;
				// drawRecycle decrements before testing, so the values 5 down to 0 give six frames
				// before timer reaches -1 and update sees it below zero.
				timer = 5;
				break;
			case 3:
				board = null;
				byte[][] tipBoard = new byte[5][];
				byte[] trow0 = new byte[6];
				trow0[1] = 1;
				tipBoard[0] = trow0;
				byte[] trow1 = new byte[6];
				trow1[0] = 2;
				trow1[1] = 3;
				trow1[2] = 1;
				trow1[3] = 3;
				tipBoard[1] = trow1;
				byte[] trow2 = new byte[6];
				trow2[1] = 1;
				trow2[2] = 3;
				trow2[3] = 2;
				trow2[5] = 4;
				tipBoard[2] = trow2;
				byte[] trow3 = new byte[6];
				trow3[0] = 4;
				trow3[1] = 3;
				trow3[2] = 1;
				tipBoard[3] = trow3;
				tipBoard[4] = new byte[6];
				board = tipBoard;
				// Row 0 holds x and row 1 holds y of five screen positions that drawTip cycles
				// through with timer % 5.
				tipPositions = new int[][]{{210, 230, 160, 90, 110}, {255, 185, 165, 185, 255}};
				tip = GameUtil.loadImage("/tip.png");
				lessonIndex = 5;
				paused = false;
				timer = 0;
				break;
			case 4:
				board = null;
				byte[][] flashBoard = new byte[5][];
				byte[] frow0 = new byte[6];
				frow0[1] = 1;
				flashBoard[0] = frow0;
				byte[] frow1 = new byte[6];
				frow1[0] = 2;
				frow1[1] = 3;
				frow1[2] = 1;
				frow1[3] = 3;
				flashBoard[1] = frow1;
				byte[] frow2 = new byte[6];
				frow2[1] = 1;
				frow2[2] = 3;
				frow2[3] = 2;
				frow2[4] = 3;
				frow2[5] = 5;
				flashBoard[2] = frow2;
				byte[] frow3 = new byte[6];
				frow3[0] = 5;
				frow3[1] = 3;
				frow3[2] = 1;
				flashBoard[3] = frow3;
				byte[] frow4 = new byte[6];
				frow4[4] = 3;
				flashBoard[4] = frow4;
				board = flashBoard;
				lessonIndex = 6;
				paused = false;
				cursor[1] = 0;
				cursor[0] = 0;
				// Stays true until the sweep in update clears it, which keeps the advance key
				// locked until the tool has been used.
				animating = true;
				break;
			case 5:
				// If the board is empty, two kind-1 tiles are placed so it is not blank under the
				// overlay.
				if (isBoardEmpty()) {
					board[2][4] = 1;
					board[3][3] = 1;
				}
				lessonIndex = 7;
				timer = 0;
				fading = true;
				// Translucent dark overlay below the top bar
				fadePixels = new int[screen.screenWidth * (screen.screenHeight - topBg.getHeight())];
				for (int i = 0; i < fadePixels.length; i++) {
					fadePixels[i] = 0xF0000407;
				}
				flashlight = GameUtil.loadImage("/f1.png");
				break;
			default:
				break;
		}
		state = stageIndex;
	}

	public final void update() {
		// Exit key, chosen by buttonsSwapped: it leaves only when scoreLocked is set or the total
		// score is at least 200, otherwise it calls startPurchase(6, 1) and stays.
		if (screen.consumeKey(game.buttonsSwapped ? 0x20000 : 0x40000)) {
			if (BugCatchGame.scoreLocked || BugCatchGame.getTotalScore() >= 200) {
				releaseImages();
				game.setState((byte)1);
				return;
			}
			BugCatchGame.startPurchase(6, 1);
			return;
		}
		switch (state) {
			case 0:
				// While busy, input is ignored and the code after this block waits for the removal
				// animation to end.
				if (!busy) {
					// The advance key is honoured only once every tile is cleared.
					if (isBoardEmpty() && screen.consumeKey(game.buttonsSwapped ? 0x40000 : 0x20000)) {
						setStage((byte)1);
						return;
					}
					// Arrow keys move selected when a first tile is picked, otherwise cursor; each
					// axis wraps, e.g. column 0 moving left becomes column 5.
					if (screen.consumeKey(0x4000)) {
						if (hasSelection) {
							selected[1]--;
							if (selected[1] < 0) {
								selected[1] = board[0].length - 1;
								return;
							}
							break;
						}
						cursor[1]--;
						if (cursor[1] < 0) {
							cursor[1] = board[0].length - 1;
							return;
						}
						break;
					}
					if (screen.consumeKey(0x8000)) {
						if (hasSelection) {
							selected[1]++;
							if (selected[1] == board[0].length) {
								selected[1] = 0;
								return;
							}
							break;
						}
						cursor[1]++;
						if (cursor[1] == board[0].length) {
							cursor[1] = 0;
							return;
						}
						break;
					}
					if (screen.consumeKey(0x1000)) {
						if (hasSelection) {
							selected[0]--;
							if (selected[0] < 0) {
								selected[0] = board.length - 1;
								return;
							}
							break;
						}
						cursor[0]--;
						if (cursor[0] < 0) {
							cursor[0] = board.length - 1;
							return;
						}
						break;
					}
					if (screen.consumeKey(0x2000)) {
						if (hasSelection) {
							selected[0]++;
							if (selected[0] == board.length) {
								selected[0] = 0;
								return;
							}
							break;
						}
						cursor[0]++;
						if (cursor[0] == board.length) {
							cursor[0] = 0;
							return;
						}
						break;
					}
					// The first confirm on a non-empty cell picks it; the second starts a match if
					// both cells hold the same kind but differ, or else jumps the cursor to the
					// non-empty cell under selected.
					if (screen.consumeKey(0x10000)) {
						if (!hasSelection && board[cursor[0]][cursor[1]] > 0) {
							selected[0] = cursor[0];
							selected[1] = cursor[1];
							lessonIndex = 1;
							hasSelection = true;
							return;
						}
						if (hasSelection) {
							if (board[selected[0]][selected[1]] == board[cursor[0]][cursor[1]] && (selected[0] != cursor[0] || selected[1] != cursor[1])) {
								busy = true;
								startMatch(cursor[0], cursor[1], selected[0], selected[1]);
								return;
							}
							if (board[selected[0]][selected[1]] > 0) {
								cursor[0] = selected[0];
								cursor[1] = selected[1];
								return;
							}
						}
						break;
					}
					// Touch is checked only when no key was consumed this tick.
					handleTouch();
					return;
				}
				// Animation finished: remove the matched pair
				if (animStep < 0) {
					byte[] selRow = board[animPath[0]];
					int selCol = animPath[1];
					board[animPath[2]][animPath[3]] = 0;
					selRow[selCol] = 0;
					cursor[0] = selected[0];
					cursor[1] = selected[1];
					hasSelection = false;
					animPath = null;
					if (lessonIndex == 1) {
						lessonIndex = 2;
					}
					if (isBoardEmpty()) {
						lessonIndex = lessonTexts.length - 1;
					}
					busy = false;
					return;
				}
				break;
			case 1:
				// Hides the dialog (paused) and makes render play drawIntro, whose timer passing
				// 15 starts the script below.
				if (!busy && screen.consumeKey(2)) {
					busy = true;
					paused = true;
					animating = true;
				}
				// Each script row starts only after the previous removal ends (animStep < 0);
				// after three rows the last text shows and the advance key moves to lesson 2.
				if (timer > 15 && animStep < 0) {
					if (scriptStep >= 3) {
						paused = false;
						lessonIndex = lessonTexts.length - 1;
						if (screen.consumeKey(game.buttonsSwapped ? 0x40000 : 0x20000)) {
							busy = false;
							setStage((byte)2);
						}
						return;
					}
					startMatch(script[scriptStep][0], script[scriptStep][1], script[scriptStep][2], script[scriptStep][3]);
					scriptStep++;
					return;
				}
				break;
			case 2:
				if (!busy && screen.consumeKey(8)) {
					busy = true;
					paused = true;
					animating = true;
				}
				// Becomes true once drawRecycle has counted timer below zero and swapped in the
				// rearranged board.
				if (timer < 0) {
					paused = false;
					lessonIndex = lessonTexts.length - 1;
					if (screen.consumeKey(game.buttonsSwapped ? 0x40000 : 0x20000)) {
						busy = false;
						setStage((byte)3);
						return;
					}
				}
				break;
			case 3:
				if (!busy && screen.consumeKey(1024)) {
					busy = true;
					paused = true;
					animating = true;
				}
				// Set by drawTip after ten frames; render then draws the hint path instead of the
				// moving tip.
				if (timer >= 10) {
					paused = false;
					lessonIndex = lessonTexts.length - 1;
					if (screen.consumeKey(game.buttonsSwapped ? 0x40000 : 0x20000)) {
						busy = false;
						setStage((byte)4);
						return;
					}
				}
				break;
			case 4:
				// Advancing needs animating false, which only the sweep below sets.
				if (!animating && screen.consumeKey(game.buttonsSwapped ? 0x40000 : 0x20000)) {
					setStage((byte)5);
					return;
				}
				if (screen.consumeKey(0x4000)) {
					cursor[1]--;
					if (cursor[1] < 0) {
						cursor[1] = board[0].length - 1;
						return;
					}
					break;
				}
				if (screen.consumeKey(0x8000)) {
					cursor[1]++;
					if (cursor[1] > board[0].length - 1) {
						cursor[1] = 0;
						return;
					}
					break;
				}
				if (screen.consumeKey(0x1000)) {
					cursor[0]--;
					if (cursor[0] < 0) {
						cursor[0] = board.length - 1;
						return;
					}
					break;
				}
				if (screen.consumeKey(0x2000)) {
					cursor[0]++;
					if (cursor[0] > board.length - 1) {
						cursor[0] = 0;
						return;
					}
					break;
				}
				// Clears every cell equal to the cursor's kind; on this board a kind-3 cursor
				// removes the six tiles at (1,1), (1,3), (2,2), (2,4), (3,1) and (4,4).
				if (screen.consumeKey(2048) && board[cursor[0]][cursor[1]] > 0) {
					busy = true;
					byte targetValue = board[cursor[0]][cursor[1]];
					for (int row = 0; row < board.length; row++) {
						for (int col = 0; col < board[0].length; col++) {
							if (board[row][col] == targetValue) {
								board[row][col] = 0;
							}
						}
					}
					lessonIndex = lessonTexts.length - 1;
					busy = false;
					animating = false;
					return;
				}
				break;
			case 5:
				// Drops the overlay and shows the second-to-last text; the flashlight then stays
				// drawn without blinking.
				if (screen.consumeKey(512)) {
					fading = false;
					lessonIndex = lessonTexts.length - 2;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The hit rectangle is 168 pixels wide for six columns, wider than the 156-pixel board, so
	 * division can yield column 6; the bounds check discards those taps.
	 */
	private void handleTouch() {
		int[] tapPos = screen.pointer;
		if (!screen.inRect(tapPos[0], tapPos[1], boardX, boardY, (cellSize + 2) * board[0].length, (cellSize + 2) * board.length)) {
			return;
		}
		int tapCol = (tapPos[0] - boardX) / cellSize;
		int tapRow;
		if ((tapRow = (tapPos[1] - boardY) / cellSize) >= 0 && tapCol >= 0 && tapRow < board.length && tapCol < board[0].length) {
			// Unlike the key path, a tap on a non-empty cell moves cursor and selected together,
			// and the next tap is compared against cursor.
			if (!hasSelection) {
				cursor[0] = tapRow;
				cursor[1] = tapCol;
				if (board[tapRow][tapCol] > 0) {
					selected[0] = tapRow;
					selected[1] = tapCol;
					lessonIndex = 1;
					hasSelection = true;
					return;
				}
				return;
			}
			selected[0] = tapRow;
			selected[1] = tapCol;
			if (board[selected[0]][selected[1]] == board[cursor[0]][cursor[1]] && (selected[0] != cursor[0] || selected[1] != cursor[1])) {
				busy = true;
				startMatch(cursor[0], cursor[1], selected[0], selected[1]);
				return;
			}
			if (board[selected[0]][selected[1]] > 0) {
				cursor[0] = selected[0];
				cursor[1] = selected[1];
			}
		}
	}

	/**
	 * The dialog is drawn last so it covers the lesson overlays.
	 */
	public final void render(Graphics g) {
		drawBoard(g);
		switch (state) {
			case 0:
				drawMatchPath(g);
				break;
			case 1:
				if (animating) {
					drawIntro(g);
					break;
				}
				if (animStep >= 0) {
					drawSolution(g);
				}
				break;
			case 2:
				if (animating) {
					drawRecycle(g);
				}
				break;
			case 3:
				if (animating) {
					drawTip(g);
					break;
				}
				if (timer >= 10) {
					drawLine(g, 3, 2, 3, 4);
					drawLine(g, 3, 4, 0, 4);
					drawLine(g, 0, 4, 0, 1);
				}
				break;
			case 5:
				drawFade(g);
				break;
			default:
				break;
		}
		drawMessage(g);
	}

	private void drawBoard(Graphics g) {
		g.drawImage(background, 0, 0, 0);
		g.drawImage(topBg, 0, 0, 0);
		g.setColor(0xFFFFFF);
		g.fillRect(boardX, boardY, cellSize * board[0].length, cellSize * board.length);
		for (int row = 0; row < board.length; row++) {
			for (int col = 0; col < board[row].length; col++) {
				// Frame x 60 marks cursor or selection cells and frame x 90 the rest, both taken
				// from the same strip.
				if ((cursor[0] == row && cursor[1] == col) || (selected[0] == row && selected[1] == col && hasSelection)) {
					SpriteUtil.drawRegion(g, select, 60, 0, 30, 30, Sprite.TRANS_NONE, boardX - 2 + cellSize * col, boardY - 2 + cellSize * row, Graphics.TOP | Graphics.LEFT);
				} else {
					SpriteUtil.drawRegion(g, select, 90, 0, 30, 30, Sprite.TRANS_NONE, boardX - 2 + cellSize * col, boardY - 2 + cellSize * row, Graphics.TOP | Graphics.LEFT);
				}
				if (board[row][col] > 0) {
					// The tile strip is a vertical column of cellSize-high frames, so kind k is
					// read from y = 26·k.
					SpriteUtil.drawRegion(g, tile, 0, cellSize * board[row][col], cellSize, cellSize, Sprite.TRANS_NONE, boardX + cellSize * col + (cellSize >> 1), boardY + cellSize * row + (cellSize >> 1), Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
		SpriteUtil.drawRegion(g, select, 30 * (++blinkTick % 2), 0, 30, 30, Sprite.TRANS_NONE, boardX + cellSize * cursor[1] + (cellSize >> 1), boardY + cellSize * cursor[0] + (cellSize >> 1), Graphics.HCENTER | Graphics.VCENTER);
		if (hasSelection) {
			SpriteUtil.drawRegion(g, select, 30 * (blinkTick % 2), 0, 30, 30, Sprite.TRANS_NONE, boardX + cellSize * selected[1] + (cellSize >> 1), boardY + cellSize * selected[0] + (cellSize >> 1), Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * The path shapes fit only lesson 0's board: a first pick in row 0 or 4 is the kind-1 pair in
	 * column 2, which detours through column 3 while (2,2) is occupied, and any other pick is the
	 * kind-2 pair.
	 */
	private void drawMatchPath(Graphics g) {
		if (animPath == null || animStep < 0) {
			return;
		}
		drawBombIcon(g, animPath[0], animPath[1]);
		drawBombIcon(g, animPath[2], animPath[3]);
		g.setColor(0xFF);
		if (cursor[0] == 0 || cursor[0] == 4) {
			if (board[2][2] > 0) {
				drawLine(g, 0, 2, 0, 3);
				drawLine(g, 0, 3, 4, 3);
				drawLine(g, 4, 3, 4, 2);
			} else {
				drawLine(g, 0, 2, 4, 2);
			}
		} else {
			drawLine(g, 2, 2, 2, 4);
			drawLine(g, 2, 4, 3, 4);
		}
		// Each frame lowers animStep, so starting from 4 five frames play before update clears the
		// pair.
		animStep--;
	}

	private void drawBombIcon(Graphics g, int row, int col) {
		// The bomb rises as animStep falls: frame 4 is drawn 10 pixels above the cell centre and
		// frame 0 is 50 pixels above.
		g.drawImage(bombs[animStep], boardX + cellSize * col + (cellSize >> 1), boardY + cellSize * row + (cellSize >> 1) - (5 - animStep) * 10, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void drawLine(Graphics g, int fromRow, int fromCol, int toRow, int toCol) {
		g.setColor(0xFF);
		// Joins cell centres; colour 0xFF is pure blue.
		g.drawLine(boardX + cellSize * fromCol + (cellSize >> 1), boardY + cellSize * fromRow + (cellSize >> 1), boardX + cellSize * toCol + (cellSize >> 1), boardY + cellSize * toRow + (cellSize >> 1));
	}

	private void startMatch(int fromRow, int fromCol, int toRow, int toCol) {
		animPath = new int[]{fromRow, fromCol, toRow, toCol};
		// Starts at the last bomb frame, 4 with five frames, and the drawing methods count it
		// down.
		animStep = bombs.length - 1;
	}

	private void drawMessage(Graphics g) {
		if (BugCatchGame.dialogMode < 0 && !paused) {
			// Soft-key labels swap sides with buttonsSwapped; the label that is not the exit label
			// appears only while the last text is shown.
			game.drawDialog(g, screen.screenWidth >> 1, screen.screenHeight, screen.screenHeight >> 1, screen.screenWidth, lessonTexts[lessonIndex], game.buttonsSwapped ? "退出学堂" : (lessonIndex == lessonTexts.length - 1 ? "继续学习" : null), game.buttonsSwapped ? (lessonIndex == lessonTexts.length - 1 ? "继续学习" : null) : "退出学堂", -1);
		}
	}

	private void drawIntro(Graphics g) {
		// timer % 8 >> 1 gives frames 0–3, each held two ticks; frame 0 adds nothing over the base
		// image drawn first.
		int frame = timer % (kImages.length << 1) >> 1;
		g.drawImage(kImages[0], screen.screenWidth, 40, Graphics.TOP | Graphics.RIGHT);
		switch (frame) {
			case 1:
				g.drawImage(kImages[frame], screen.screenWidth, 40, Graphics.TOP | Graphics.RIGHT);
				break;
			case 2:
				g.drawImage(kImages[frame], (screen.screenWidth >> 1) + 40, (screen.screenHeight >> 1) - 40, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 3:
				g.drawImage(kImages[frame], screen.screenWidth >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				break;
			default:
				break;
		}
		// The pre-increment ends the intro once timer reaches 16, which update's timer > 15 check
		// matches.
		if (++timer > 15) {
			animating = false;
		}
	}

	/**
	 * scriptStep was already incremented after startMatch, so case n draws the path for script row
	 * n-1.
	 */
	private void drawSolution(Graphics g) {
		switch (scriptStep) {
			case 1:
				drawBombIcon(g, animPath[0], animPath[1]);
				drawBombIcon(g, animPath[2], animPath[3]);
				drawLine(g, 2, 0, 1, 0);
				drawLine(g, 1, 0, 1, 1);
				break;
			case 2:
				drawBombIcon(g, animPath[0], animPath[1]);
				drawBombIcon(g, animPath[2], animPath[3]);
				drawLine(g, 2, 2, 2, 3);
				drawLine(g, 2, 3, 4, 3);
				drawLine(g, 4, 3, 4, 5);
				break;
			case 3:
				drawBombIcon(g, animPath[0], animPath[1]);
				drawBombIcon(g, animPath[2], animPath[3]);
				drawLine(g, 4, 2, 4, 5);
				drawLine(g, 4, 5, 3, 5);
				break;
			default:
				break;
		}
		// When the count passes zero the pair is cleared here, not in update; update then sees
		// animStep < 0 and starts the next script row.
		if (--animStep < 0) {
			byte[] solRow = board[animPath[0]];
			int solCol = animPath[1];
			board[animPath[2]][animPath[3]] = 0;
			solRow[solCol] = 0;
		}
	}

	private void drawRecycle(Graphics g) {
		// timer runs from 5 down to 0, so rotation indexes 1, 0, 3, 2, 1, 0 are shown.
		SpriteUtil.drawRegion(g, recycle, 0, 0, recycle.getWidth(), recycle.getHeight(), recycleFrames[timer % 4], screen.getWidth() >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		// When the animation ends the board is shown rearranged
		if (--timer < 0) {
			animating = false;
			board = null;
			byte[][] newBoard = new byte[5][];
			newBoard[0] = new byte[6];
			byte[] row1 = new byte[6];
			row1[1] = 1;
			row1[2] = 1;
			row1[3] = 1;
			newBoard[1] = row1;
			byte[] row2 = new byte[6];
			row2[1] = 3;
			row2[2] = 1;
			row2[3] = 2;
			newBoard[2] = row2;
			byte[] row3 = new byte[6];
			row3[1] = 3;
			row3[4] = 2;
			newBoard[3] = row3;
			newBoard[4] = new byte[6];
			board = newBoard;
		}
	}

	private void drawTip(Graphics g) {
		g.drawImage(tip, tipPositions[0][timer % 5], tipPositions[1][timer % 5], Graphics.HCENTER | Graphics.VCENTER);
		// Ten frames visit each of the five positions twice.
		if (++timer >= 10) {
			animating = false;
		}
	}

	private void drawFade(Graphics g) {
		if (fading) {
			g.drawRGB(fadePixels, 0, 0, 0, topBg.getHeight(), screen.screenWidth, screen.screenHeight - topBg.getHeight(), true);
		}
		// Blinks while the overlay is shown
		if (!fading || timer++ % 4 < 2) {
			g.drawImage(flashlight, boardX + board[0].length * cellSize + 20, boardY + board.length * cellSize + 20, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	private boolean isBoardEmpty() {
		for (int row = 0; row < board.length; row++) {
			// Every row has board[0].length columns because each row is built with six cells.
			for (int col = 0; col < board[0].length; col++) {
				if (board[row][col] > 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Called before switching to game state 1; it assumes bombs was loaded by setStage(0), so it
	 * must not run before onEnter.
	 */
	public final void releaseImages() {
		background = null;
		tile = null;
		select = null;
		for (int i = 0; i < bombs.length; i++) {
			bombs[i] = null;
		}
		bombs = null;
		board = null;
		lessonTexts = null;
		fadePixels = null;
	}
}
