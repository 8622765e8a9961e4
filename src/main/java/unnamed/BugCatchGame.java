/*
 * Runs the game's top-level loop. update and render dispatch on a byte state (3 splash logos, 5
 * sound prompt, 2 menu, 0 title, 1 board, 4 tutorial) to the scene object that setState created. A
 * static dialogMode of zero or more lays an SMS purchase dialog over the scene, takes its input
 * and stops it from updating. Purchases start in startPurchase and go through beginPlay, either to
 * the MapManager or straight to onSmsResult, which logs each sent message, grants the reward and
 * saves progress. Score, rankings and item counts are static fields kept as two records in one
 * store; level unlocks come from a separate store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Owns the scene objects and the global game data. The constructor seeds or loads saved progress
 * and onEnter starts the splash; after that, update advances input and timers and render draws the
 * current state.
 */
public final class BugCatchGame implements GameContext {

	public final void releaseImages() {
		
	}

	/**
	 * Cleared when the menu is entered through setState(2).
	 */
	public boolean showIntro = true;

	public BoardScene boardScene;

	public GameMenuScreen menuScreen;

	public TutorialScreen tutorialScreen;

	public TitleScene titleScene;

	public Storage storage = Storage.getInstance();

	/**
	 * Shared singleton used here for input polling, pointer position, screen size, music control,
	 * frame timing and repaints.
	 */
	private ErrorLogger canvas = ErrorLogger.getInstance();

	/**
	 * One flag per level, filled from storage by loadLevelUnlocks; onEnter then forces index 0 to
	 * true.
	 */
	public static boolean[] levelUnlocked = new boolean[10];

	/**
	 * Picks level music as levelMusic[rotation % 3], so non-negative values cycle over three
	 * tracks.
	 */
	public static int rotation;
	
	/**
	 * While true, update only waits for key code 262144 to resume, and render draws the pause
	 * screen instead of the scene.
	 */
	public static boolean paused;
	
	/**
	 * Current screen code set by setState: 3 splash, 5 sound prompt, 2 menu, 0 title, 1 board, 4
	 * tutorial; any other value updates and draws nothing.
	 */
	public byte state;

	/**
	 * Each logo is drawn while non-null; update clears companyLogo after about 2 s and splashLogo
	 * after about 4 s at a 100 ms frame delay.
	 */
	public Image companyLogo;
	public Image splashLogo;

	/**
	 * Frames spent in the splash state, multiplied by canvas.frameDelay to get milliseconds.
	 */
	public int splashTimer;


	/**
	 * Set by beginPlay and cleared at the end of onSmsResult, so it is true while a send is
	 * outstanding.
	 */
	public boolean smsPending;

	public static int spareItemCount = 0;
	/**
	 * Counts for items 0 to 4 (itemCount4 is declared further down). Together with totalScore and
	 * stageLevel they form the second score record; onSmsResult tops them up, and applying a
	 * pending item spends one.
	 */
	public static int itemCount0 = 0;
	public static int itemCount1 = 0;
	public static int itemCount2 = 0;
	public static int itemCount3 = 0;

	// 短信计数
	public static int smsRemaining;
	// 购买类型
	public static int purchaseType;
	
	
	/** 消息 */
	private String[] messages = new String[] {
			"\u5978\u5546\u7532\uff1a\u8d85\u5f3a\u529b\u6740\u866b\u5242\uff0c\u53ea\u55b7\u4e00\u6b21\u5bb3\u866b\u6b7b\u5149\u5149\uff01\u7edd\u5bf9\u662f\u5c45\u5bb6\u65c5\u6e38\u670d\u6bd2\u81ea\u5c3d\u4e4b\u5fc5\u5907\u826f\u836f\uff01\u8d2d\u4e7010\u74f6\u4ec5\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff08\u4e0d\u542b\u901a\u8baf\u8d39\uff09",
			"\u7237\u7237\u6211\u548c\u4f60\u4eec\u62fc\u4e86\uff0c\u5929\u65cb\u5730\u8f6c\uff01\uff01\u54a6\uff1f\uff1f\u600e\u4e48\u7528\u5b8c\u4e86\u3002\u8d2d\u4e7015\u74f6\u4ec5\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff08\u4e0d\u542b\u901a\u8baf\u8d39\uff09",
			"\u8001\u773c\u660f\u82b1\u54af\uff0c\u53c8\u770b\u4e0d\u6e05\u4e86\u3002\u6211\u7684\u653e\u5927\u955c\u5462\uff1f\u8d2d\u4e7015\u4e2a\u653e\u5927\u955c\u4ec5\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff08\u4e0d\u542b\u901a\u8baf\u8d39\uff09",
			"\u5929\u9ed1\u4e86,\u8fd9\u4e9b\u866b\u5b50\u6b63\u5728\u4f11\u606f,\u6b64\u65f6\u6b63\u662f\u6349\u866b\u7684\u597d\u65f6\u673a(\u80dc\u5229\u5c06\u83b7\u53cc\u500d\u79ef\u5206),\u4e0d\u8fc7\u5f97\u6709\u624b\u7535\u7b52\u7167\u660e\u624d\u597d\u3002\u8d2d\u4e705\u4e2a\u624b\u7535\u7b52\u4ec5\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff08\u4e0d\u542b\u901a\u8baf\u8d39\uff09",
			"\u8fde\u73af\u6740\uff0c\u5b8c\u5168\u8d85\u8d8a\u654c\u654c\u754f\u7684\u65b0\u4e00\u4ee3\u4ea7\u54c1\uff0c\u4e00\u51fb\u5fc5\u6740\uff01\uff01\u771f\u6b63\u7684\u4e00\u51fb\u5fc5\u6740\uff01\uff01\u3002\u8d2d\u4e7010\u74f6\u4ec5\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff08\u4e0d\u542b\u901a\u8baf\u8d39\uff09",
			"\u554a\u5440\uff0c\u82e6\u5fc3\u7ecf\u8425\u7684\u519c\u573a\u5373\u5c06\u6bc1\u4e8e\u4e00\u65e6\uff0c\u60f3\u8981\u62ef\u6551\u60a8\u7684\u519c\u573a\u5417\uff1f\uff08\u79ef\u5206\u4fdd\u7559\uff0c\u51b2\u51fb3000\u5206\u5927\u5956\uff09\u4ec5\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff08\u4e0d\u542b\u901a\u8baf\u8d39\uff09",
			"\u80a5\u6599\u4e0d\u591f\uff01\uff01\u8981\u7ecf\u8425\u519c\u573a\uff0c\u4e0d\u65bd\u80a5\u600e\u4e48\u884c\uff01\u7acb\u523b\u8d2d\u4e701000\u4efd\u80a5\u6599\u4ec5\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff08\u4e0d\u542b\u901a\u8baf\u8d39\uff09",
			"\u53cb\u60c5\u63d0\u793a\uff1a\u8bd5\u73a9\u7248\u65e0\u6cd5\u4f7f\u7528\u9053\u5177\uff0c\u662f\u5426\u6b63\u7248\u6fc0\u6d3b\uff1f\u4ec5\u97004\u5143\uff0c\u53d1\u90012\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff08\u4e0d\u542b\u901a\u8baf\u8d39\uff09",
			"\u77ed\u4fe1\u53d1\u9001\u4e2d,\u8bf7\u7a0d\u5019!",
			"\u77ed\u4fe1\u53d1\u9001\u6210\u529f,\u8bf7\u6309\u4efb\u610f\u952e\u8fd4\u56de",
			"\u77ed\u4fe1\u53d1\u9001\u5931\u8d25,\u662f\u5426\u91cd\u65b0\u53d1\u9001?" };
	
	/**
	 * Created in the constructor with this game as owner; beginPlay hands it the purchase type
	 * through openMap.
	 */
	public static MapManager mapManager = null;
	
	/** 对话框的显示类型。如果>=0，这表示显示对话框和暂停游戏 */
	public static int dialogMode = -1;

	/**
	 * Loaded on entering state 5 and dropped once the sound prompt is answered.
	 */
	private Image certifyImage;
	
	/**
	 * Arms the purchase dialog. cell selects the prompt text and the reward in onSmsResult, and
	 * count is how many sends must succeed before the reward. Setting dialogMode to 0 makes the
	 * next update and render take over with the prompt.
	 */
	public static void startPurchase(int cell, int count) {
		smsRemaining = count;
		purchaseType = cell;
		dialogMode = 0;
	}

	// 为true时左键取消，右键确定
	public boolean buttonsSwapped;
	/**
	 * Store of per-send log entries, written by logSmsRecord and counted by countSmsRecords.
	 */
	private static String smsStoreName = "sms_KXGYZCJ";
	/**
	 * Store holding the rankings as record 1 and score, item counts and stage as record 2; if it
	 * is absent at construction, the game treats this as a first launch.
	 */
	private static String scoreStoreName = "score_KXGYZCJ";

	/**
	 * Starts one send. It locks board input and stops music, then either reports success at once
	 * when smsEnabled is set, or passes purchaseType to the map manager, whose outcome arrives
	 * through onSmsResult. onSmsResult calls back here while sends remain, so with smsEnabled the
	 * whole count runs in one call chain.
	 */
	private void beginPlay() {
		BoardScene.inputLocked = true;
		if (!canvas.isSoundOff()) canvas.stopMusic();
		smsPending = true;
		if (smsEnabled) {
			onSmsResult(true, purchaseType);
			return;
		}
		mapManager.openMap(purchaseType);
	}

	/**
	 * Vertical offset of dialog text that overflows its box. drawDialog decrements it on each
	 * draw, and any key or touch resets it to 20 unless it is exactly 0.
	 */
	private int textScroll = 20;

	/**
	 * Kept at zero or above by addScore; written to and read from the second score record.
	 */
	private static int totalScore = 0;

	/**
	 * When true, addScore ignores every change; the constructor sets it when the loaded stageLevel
	 * is 3 or more.
	 */
	public static boolean scoreLocked = false;

	public static int itemCount4 = 0;

	/**
	 * Three ranking entries held in parallel arrays. saveRecords and loadRecords loop over exactly
	 * three, so each array must keep at least that length.
	 */
	public static String[] rankNames = new String[] { "Ray", "Mal", "Bob" };

	public static int[] rankScores = new int[] { 3000, 1500, 500 };

	public static int[] rankRounds = new int[] { 12, 6, 3 };
	
	public static String defaultRankName = "\u4edf\u6307";

	public static int[] rankScoresBackup = new int[] { 3000, 1500, 500 };

	/**
	 * Saved as a single byte at the end of the second score record.
	 */
	public static byte stageLevel = 0;

	/**
	 * True when the score store did not exist at construction; that launch receives the starting
	 * score and items.
	 */
	public static boolean firstLaunch = false;

	public Image birdImage;

	/**
	 * Set at construction when purchaseCount exceeds 1, or by a successful point-7 send.
	 */
	public static boolean bonusUnlocked = false;

	/**
	 * Logged point-7 sends, counted from the message log at construction and raised by each later
	 * successful point-7 send.
	 */
	public static int purchaseCount = 0;
	
	/**
	 * When true, beginPlay treats every send as successful without opening the map.
	 */
	public static boolean smsEnabled = false;
	
	/**
	 * Sets a 100 ms frame delay, which the splash timing in update relies on, reads the level
	 * unlocks, and moves to the splash state.
	 */
	public final void onEnter() {
		canvas.frameDelay = 100;
		canvas.debug = false;
		
		birdImage = GameUtil.loadImage("/bird.png");
		loadLevelUnlocks();
		// Done after loading, so saved data cannot lock the first level.
		levelUnlocked[0] = true;
		setState((byte) 3);
	}

	/**
	 * Builds the resources for the new screen before storing its code in state. Codes without a
	 * case only change state, including unknown ones, which then update and draw nothing.
	 */
	public final void setState(byte s) {
		switch (s) {
		case 5:
			this.certifyImage = GameUtil.loadImage("/certify.png");
			break;
		case 0:
			titleScene = new TitleScene(this);
			titleScene.onEnter();
			break;
		// Entering play drops the other screens but keeps an existing board, so setState(1) with a
		// live board resumes it instead of restarting.
		case 1:
			menuScreen = null;
			titleScene = null;
			tutorialScreen = null;
			if (boardScene == null) {
				boardScene = new BoardScene(this);
				boardScene.start();
			}
			break;
		// Going to the menu releases the board and the title images first, so the next setState(1)
		// builds a fresh board.
		case 2:
			if (boardScene != null) {
				boardScene.release();
			}
			boardScene = null;
			if (titleScene != null) {
				titleScene.releaseImages();
				titleScene = null;
			}
			menuScreen = new GameMenuScreen(this);
			menuScreen.onEnter();
			showIntro = false;
			break;
		case 4:
			menuScreen = null;
			tutorialScreen = new TutorialScreen(this);
			tutorialScreen.onEnter();
			break;
		// Logo load failures are ignored; render skips a null logo and the timer still moves on to
		// state 5.
		case 3:
			try {
				companyLogo = GameUtil.loadImage("/cplogo.png");
				splashLogo = GameUtil.loadImage("/splogo.png");
			} catch (Exception e) {
			}
			break;
		}

		state = s;
	}

	/**
	 * Runs one frame of logic. Pause is checked first, then an open dialog, which takes all input
	 * and keeps the screen beneath from updating. Only when neither applies does the current
	 * state's scene update. The dialog and normal paths both clear input at the end, so each press
	 * is handled once.
	 */
	public final void update() {
			if (paused) {
				// Only this key resumes play, and music restarts only if sound is on.
				if (canvas.consumeKey(262144)) {
					BoardScene.inputLocked = false;
					if (!canvas.isSoundOff()) canvas.playMusic(BoardScene.bgMusic, true);
					paused = false;
				}
				return;
			}

			// 触屏时重置文本滚动
			if (canvas.hasKeyInput() || canvas.pointer[0] != -1) {
				if (textScroll != 0) {
					textScroll = 20;
				}
			}

			// 处理对话框
			if (dialogMode >= 0) {
				// Re-locked on every frame a dialog is open, so the board cannot react underneath
				// it.
				BoardScene.inputLocked = true;
				switch (dialogMode) {
				// 提示发送短信
				case 0:
				case 3:
					// Confirm is key 65536 in either layout, or the side chosen by buttonsSwapped.
					// When swapped, that is key 262144 or a 40x25 touch in the bottom-right
					// corner; otherwise it is key 131072 or the bottom-left corner. Mode 3 shares
					// this handling, so confirming after a failure retries the send.
					if (canvas.consumeKey(65536) || 
							(buttonsSwapped && (canvas.consumeKey(262144) || canvas.inRect(canvas.pointer[0], canvas.pointer[1], canvas.screenWidth - 40, canvas.screenHeight - 25, 40, 25)))
							|| 
							(!buttonsSwapped && (canvas.consumeKey(131072) || canvas.inRect(canvas.pointer[0], canvas.pointer[1], 0, canvas.screenHeight - 25, 40, 25)))
							) {
						// Switches to the sending dialog and asks for a repaint before beginPlay
						// starts the send.
						dialogMode = 1;
						canvas.repaint();
						beginPlay();
					} else {
						if ((buttonsSwapped && (canvas.consumeKey(131072) || canvas.inRect(canvas.pointer[0], canvas.pointer[1], 0, canvas.screenHeight - 25, 40, 25)))
								||
								(!buttonsSwapped && (canvas.consumeKey(262144) || canvas.inRect(canvas.pointer[0], canvas.pointer[1], canvas.screenWidth - 40, canvas.screenHeight - 25, 40, 25)))
								) {
							// Cancel closes the dialog, restores input and music, then backs out:
							// type 6 sets the board to mode 3, or goes to the menu when there is
							// no board; type 5 sets board mode 3.
							dialogMode = -1;
							BoardScene.inputLocked = false;
							if (!canvas.isSoundOff()) canvas.playMusic(BoardScene.bgMusic, true);
							switch (purchaseType) {
								case 6:
									if (boardScene != null) {
										boardScene.setMode(3);
									} else {
										setState((byte) 2);
									}
									break;
								case 5:
									boardScene.setMode(3);
									break;
							}
						}
					}
					break;
				// Success dialog: any touch closes it. For item purchases, it also applies the
				// item use that was waiting on the purchase. It spends one of that item and clears
				// pendingItem so the use happens only once.
				case 2: {
					if (canvas.hasKeyInput() || canvas.pointer[0] != -1) {
						switch (purchaseType) {
							// Type 6 continues play: from the menu it enters state 1, otherwise it
							// switches the existing board to mode 1.
							case 6:
								if (boardScene == null) {
									setState((byte) 1);
								} else {
									boardScene.setMode(1);
								}
								break;
							// Type 7 applies whichever item use was waiting; types 0 to 4 below
							// apply it only when the waiting item matches the type bought.
							case 7:
								switch (boardScene.pendingItem) {
									case 0:
										boardScene.pendingItem = -1; boardScene.itemAnimating = true; itemCount0 --; boardScene.insecticidePairs = 0; break;
									case 1:
										boardScene.pendingItem = -1; boardScene.itemAnimating = true; itemCount1 --; boardScene.stunSprayFrames = 5; break;
									case 2:
										boardScene.pendingItem = -1; boardScene.itemAnimating = true; itemCount2 --; boardScene.magnifierFrames = 0; break;
									case 3:
										boardScene.pendingItem = -1; itemCount3 --; boardScene.flashlightOn = true; BoardScene.playMusic(BoardScene.levelMusic[rotation % 3]); break;
									case 4:
										boardScene.pendingItem = -1; itemCount4 --; boardScene.chainKillArmed = true; break;
								}
								break;
							case 0:
								if (boardScene.pendingItem == 0) {
									boardScene.pendingItem = -1; boardScene.itemAnimating = true; itemCount0 --; boardScene.insecticidePairs = 0; 
								}
								break;
							case 1:
								if (boardScene.pendingItem == 1) {
									boardScene.pendingItem = -1; boardScene.itemAnimating = true; itemCount1 --; boardScene.stunSprayFrames = 5; 
								}
								break;
							case 2:
								if (boardScene.pendingItem == 2) {
									boardScene.pendingItem = -1; boardScene.itemAnimating = true; itemCount2 --; boardScene.magnifierFrames = 0; 
								}
								break;
							case 3:
								if (boardScene.pendingItem == 3) {
									boardScene.pendingItem = -1; itemCount3 --; boardScene.flashlightOn = true; BoardScene.playMusic(BoardScene.levelMusic[rotation % 3]); 
								}
								break;
							case 4:
								System.out.println("existKind=" + boardScene.chainKillArmed + ", kind=" + boardScene.chainKillKind);
								if (boardScene.pendingItem == 4) {
									boardScene.pendingItem = -1; itemCount4 --; boardScene.chainKillArmed = true; 
								}
								break;
						}

						// Closed only after a key or touch, so the success text stays until the
						// player acknowledges it.
						dialogMode = -1;
						BoardScene.inputLocked = false;
						if (!canvas.isSoundOff()) canvas.playMusic(BoardScene.bgMusic, true);
					}
				}
					break;
				}
				// Clearing input and returning here keeps the scene below from getting any update
				// while a dialog is open.
				canvas.clearInput();
				return;
			}
			else
			{
				// 事件循环
				switch (state) {
				// The sound choice is set, and the game moves to the menu only when one of the
				// two answers is given. Otherwise the break keeps the prompt on screen.
				case 5:
					if (canvas.consumeKey(65536) || 
							(buttonsSwapped && (canvas.consumeKey(262144) || canvas.inRect(canvas.pointer[0], canvas.pointer[1], canvas.screenWidth - 40, canvas.screenHeight - 25, 40, 25)))
							|| 
							(!buttonsSwapped && (canvas.consumeKey(131072) || canvas.inRect(canvas.pointer[0], canvas.pointer[1], 0, canvas.screenHeight - 25, 40, 25)))
							) {
						canvas.setSoundOff(false);
						canvas.playMusic(BoardScene.bgMusic, true);						
					} else {
						if ((buttonsSwapped && (canvas.consumeKey(131072) || canvas.inRect(canvas.pointer[0], canvas.pointer[1], 0, canvas.screenHeight - 25, 40, 25)))
								||
								(!buttonsSwapped && (canvas.consumeKey(262144) || canvas.inRect(canvas.pointer[0], canvas.pointer[1], canvas.screenWidth - 40, canvas.screenHeight - 25, 40, 25)))
								) {
							canvas.setSoundOff(true);
						}
						else {
							break;
						}
					}
					certifyImage = null;
					setState((byte) 2);
					break;
				case 0:
					if (titleScene != null) {
						titleScene.update();
					}
					break;
				case 1:
					if (boardScene != null) {
						boardScene.update();
						// Key input reaches the board after its own update in the same frame.
						if (canvas.hasKeyInput()) {
							boardScene.handlePress();
						}
					}
					break;
				case 2:
					if (menuScreen != null) {
						menuScreen.update();
					}
					break;
				case 3:
					// The first test uses the count before the increment and the second uses it
					// after. With a 100 ms delay, the company logo is cleared when the old count
					// reaches 21 (2100 ms), and the splash ends when the new count reaches 41
					// (4100 ms), moving to the sound prompt.
					if ((splashTimer++) * canvas.frameDelay > 2000) {
						companyLogo = null;
						if ((splashTimer * canvas.frameDelay) > 4000) {
							splashLogo = null;
							setState((byte) 5);
						}
					}
					break;
				case 4:
					if (tutorialScreen != null) {
						tutorialScreen.update();
					}
					break;

				default:
					break;
				}
			}

		canvas.clearInput();
	}

	/**
	 * When paused, draws only the pause screen. Otherwise it draws the current state, then, if
	 * dialogMode is 0 or more, draws the matching dialog on top.
	 */
	public final void render(Graphics g) {
		if (paused) {
			canvas.clearScreen(g, 0);
			g.setColor(0xffffff);
			// The two pause labels are placed at screen centre and in the bottom-right corner.
			g.drawString("\u6682\u505c", canvas.screenWidth >> 1, canvas.screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString("\u8fd4\u56de", canvas.screenWidth, canvas.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
			return;
		}

		switch (state) {
			case 5:
				g.setColor(0x000000);
				g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
				// The sound prompt may use the full screen height (y0 of 0), and its two labels
				// swap with buttonsSwapped so they match the sides update accepts.
				g.drawImage(certifyImage, canvas.screenWidth >> 1, 80, Graphics.TOP | Graphics.HCENTER);
				drawDialog(g, canvas.screenWidth >> 1, canvas.screenHeight, 0, canvas.screenWidth, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", buttonsSwapped ? "\u5426" : "\u662f", buttonsSwapped ? "\u662f" : "\u5426", 0);
				break;
			case 0:
				if (titleScene != null) {
					titleScene.render(g);
				}
				break;
			case 1:
				if (boardScene != null) {
					boardScene.render(g);
				}
				break;
			case 2:
				if (menuScreen != null) {
					menuScreen.render(g);
				}
				break;
			case 3:
				// While companyLogo is set, its white fill and image cover the splash logo.
				if (splashLogo != null) {
					g.drawImage(splashLogo, canvas.getWidth() >> 1,
							canvas.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (companyLogo != null) {
					g.setColor(0xffffff);
					g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
					g.drawImage(companyLogo, canvas.getWidth() >> 1,
							canvas.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			case 4:
				if (tutorialScreen != null) {
					tutorialScreen.render(g);
				}
				break;
			default:
				break;
		}
			
		if (dialogMode >= 0) {
			switch (dialogMode) {
			case 0:
				// messages[purchaseType] picks the prompt, so purchase types 0 to 7 map to the
				// first eight entries; the last three entries are the texts for modes 1 to 3.
				// Passing y0 of 215 caps the box height at screenHeight minus 215.
				drawDialog(g, canvas.screenWidth >> 1, canvas.screenHeight, 215, canvas.screenWidth, messages[purchaseType], buttonsSwapped ? "\u53d6\u6d88" : "\u786e\u5b9a", buttonsSwapped ? "\u786e\u5b9a" : "\u53d6\u6d88", 0);
				break;
			case 1:
				drawDialog(g, canvas.screenWidth >> 1, canvas.screenHeight, 215, canvas.screenWidth, messages[messages.length - 3], null, null, 0);
				break;
			case 2:
				drawDialog(g, canvas.screenWidth >> 1, canvas.screenHeight, 215, canvas.screenWidth, messages[messages.length - 2], null, null, 0);
				break;
			case 3:
				drawDialog(g, canvas.screenWidth >> 1, canvas.screenHeight, 215, canvas.screenWidth, messages[messages.length - 1], buttonsSwapped ? "\u53d6\u6d88" : "\u786e\u5b9a", buttonsSwapped ? "\u786e\u5b9a" : "\u53d6\u6d88", 0);
				break;
			}
		}
	}
	
	
	/**
	 * Reads one boolean per levelUnlocked slot from the record in store llk3. Any failure ends the
	 * read and keeps the values already set.
	 */
	private void loadLevelUnlocks() {
		storage.openStore("llk3");
		try {
			DataInputStream in = storage.readRecord("\u5173\u5361");
			for (int i = 0; i < levelUnlocked.length; i++) {
				levelUnlocked[i] = in.readBoolean();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Copies the whole image with its alpha replaced, through copyWithAlpha.
	 */
	public static Image withAlpha(Image img, int alpha) {
		return copyWithAlpha(img, alpha, 0, 0, img.getWidth(), img.getHeight());
	}
	
	/**
	 * Returns a new image of the given region. Each pixel whose alpha is not zero takes the given
	 * alpha and keeps its RGB; fully transparent pixels stay transparent. Alpha is shifted into
	 * the top byte, so it belongs in 0 to 255.
	 */
	public static Image copyWithAlpha(Image img, int alpha, int x, int y, int width, int height) {
		Image copyImg = null;
		int[] rgbData = new int[width * height];
		img.getRGB(rgbData, 0, width, x, y, width, height);
		alpha <<= 24;
		for (int i = 0; i < rgbData.length; i++) {
			if ((rgbData[i] & 0xff000000) != 0) {
				// Example: alpha 128 becomes 0x80000000, so pixel 0xFF123456 turns into
				// 0x80123456; after masking, the addition just fills the top byte.
				rgbData[i] = (rgbData[i] & 0x00ffffff) + alpha;
			}
		}
		copyImg = Image.createRGBImage(rgbData, width, height, true);
		return copyImg;
	}

	/**
	 * Clears the bonus flag and creates the map manager on this MIDlet's display, then either
	 * seeds a first launch or loads saved progress. bonusUnlocked ends true when more than one
	 * point-7 send is logged: two entries give purchaseCount 2.
	 */
	public BugCatchGame() {
		try
		{
			bonusUnlocked = false;
		}
		catch(Exception ex)
		{
			ErrorLogger.logException(ex);
		}
		mapManager = new MapManager(Display.getDisplay(canvas.midlet));
		
		mapManager.owner = this;
		// 是否第一次打开游戏
		this.firstLaunch = !hasRecordStore(scoreStoreName);
		purchaseCount = countSmsRecords(7);
		bonusUnlocked = (purchaseCount > 1);
		// A first launch gets 1000 points and starting items, then writes both records; on an
		// empty store, saveRecords creates record 1 (rankings) and record 2 (progress).
		if (this.firstLaunch) {
			addScore(1000);
			this.itemCount0 = 5;
			this.itemCount1 = 5;
			this.itemCount2 = 5;
			this.itemCount3 = 2;
			this.itemCount4 = 5;
			// 保存得分
			this.saveRecords(2);
		} else {
			loadRecords(2);
			// Loaded progress at stage 3 or above freezes the score.
			if (stageLevel >= 3) {
				this.scoreLocked = true;
			}
		}
	}

	/**
	 * Handles the outcome of one send for the given reward point. On success it logs the send; if
	 * more sends remain it starts the next one and returns, and after the last one it grants the
	 * reward and shows the success dialog. On failure it shows the retry dialog without lowering
	 * the remaining count.
	 */
	public final void onSmsResult(boolean sent, int point) {
		System.out.println("smsPoint=" + point);
		if (sent) {
			if(point==7)
			{
				purchaseCount ++;
			}
			logSmsRecord(point,smsRemaining);
			
			// Example: count 2 logs the first send with times 2, drops to 1 and sends again; the
			// second send logs times 1, drops to 0 and falls through to the reward.
			if (--smsRemaining > 0) {
				beginPlay();
				return;
			}
			// The reward is applied once per purchase, after the last send. Every point except 5
			// saves the progress record, and point 6 adds score only when the score is not locked.
			switch (point) {
				case 6:
					addScore(1000);
					this.saveRecords(1);
					break;
				case 2:
					this.itemCount2 += 15;
					this.saveRecords(1);
					break;
				case 3:
					this.itemCount3 += 5;
					this.saveRecords(1);
					break;
				case 4:
					this.itemCount4 += 10;
					this.saveRecords(1);
					break;
				case 1:
					this.itemCount1 += 15;
					this.saveRecords(1);
					break;
				case 0:
					this.itemCount0 += 10;
					this.saveRecords(1);
					break;
				case 7:
					bonusUnlocked = true;
					this.saveRecords(1);
					break;
				// Point 5 applies the board's last stored result and restarts level music; it
				// relies on a board being present.
				case 5:
					boardScene.applyResult(BoardScene.lastResult);
					BoardScene.playMusic(BoardScene.levelMusic[rotation % 3]);
					break;
				}
			
				dialogMode = 2;
		} else {
			dialogMode = 3;
		}
		smsPending = false;
	}
	
	/**
	 * Appends one log entry: a two-digit point, the times value and the date text. For example,
	 * point 7 on the first of two sends gives "07_2_" followed by the date. countSmsRecords
	 * matches on the two-digit prefix.
	 */
	private static void logSmsRecord(int point, int times) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		String record = new StringBuffer((point>9?"":"0")).append(point).append("_").append(times)
				.append("_").append(calendar.getTime()).toString();
		byte[] data = record.getBytes();
		try {
			RecordStore store = RecordStore.openRecordStore(smsStoreName, true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts log entries whose first two characters equal the zero-padded point, reading record
	 * IDs 1 up to the record count. A missing store is ignored quietly and yields 0.
	 */
	private static int countSmsRecords(int point) {
		RecordStore store = null;
		int counts = 0;
		try {
			store = RecordStore.openRecordStore(smsStoreName, false);
			for (int i = 1; i <= store.getNumRecords(); i++) {
				String record = new String(store.getRecord(i), 0, 2);
				if (record.equals(new StringBuffer((point>9?"":"0")).append(point).toString())) {
					counts++;
				}
			}
			store.closeRecordStore();
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(point +": count=" + counts);
		return counts;
	}
	
	/**
	 * 绘制对话框 全屏自动增加滚动
	 */
	public final void drawDialog(Graphics g, int x, int y, int y0, int width,
			String msg, String ok, String cancel, int offsetX) {
		// Draws a framed box with its bottom centre at (x, y), the given width, and at most y - y0
		// pixels of height, holding wrapped msg text and an optional button row. Returns without
		// drawing when msg is null.
		if (msg == null) {
			return;
		}
		g.setFont(BoardScene.font);
		String[] lines = GameUtil.wrapText(msg, BoardScene.font, width - 20);
		// Example: with lineHeight 14, h is 16, so three lines plus buttons need 48 + 16 + 16 = 80
		// pixels. On a 320-pixel screen with y0 215 the cap is 105, so the text fits without
		// scrolling.
		int h = BoardScene.lineHeight + 2;
		int h2 = lines.length * h + (ok == null && cancel == null?0:h) + 16;
		int boxH = Math.min(h2, y - y0);
		
		//画鸟头
		Image birdImg = GameUtil.loadImage("/bird.png");
		// Nested fills and an outline form the frame: a light outer edge, a dark band 2 px in, a
		// white outline 4 px in, and the light body 5 px in.
		g.setClip(x - (width >> 1), y - boxH, width, boxH);
		g.setColor(0x49c1fc);
		g.fillRect(x - (width >> 1), y - boxH, width, boxH);
		g.setColor(0x0054ff);
		g.fillRect(x - (width >> 1) + 2, y - boxH + 2, width - 4, boxH - 4);
		g.setColor(0xffffff);
		g.drawRect(x - (width >> 1) + 4, y - boxH + 4, width - 9, boxH - 9);
		g.setColor(0x49c1fc);
		g.fillRect(x - (width >> 1) + 5, y - boxH + 5, width - 10, boxH - 10);
		g.setColor(0x000000);
		// This clip lets the bird image, anchored top-right, show a 43 by 63 area starting 20
		// pixels above the box.
		g.setClip(x + (width >> 1) - 43, y - boxH - 20, 43, 63);
		
		g.drawImage(birdImg, x + (width >> 1), y - boxH - 20, Graphics.RIGHT | Graphics.TOP);
		// 文本对齐
		int anchor;
		int textX;
		// offsetX -1 left-aligns the text, 1 right-aligns it, and any other value centres it.
		switch (offsetX) {
		case -1:
			anchor = Graphics.LEFT | Graphics.TOP;
			textX = x - (width >> 1) + 8;
			break;
		case 1:
			anchor = Graphics.RIGHT | Graphics.TOP;
			textX = x + (width >> 1) - 8;
			break;
		default:
			anchor = Graphics.HCENTER | Graphics.TOP;
			textX = x;
			break;
		}
		// Text is clipped inside an 8-pixel margin and excludes the button row when there is one.
		g.setClip(x - (width >> 1) + (8), y - boxH + (8), width - ((8) << 1), boxH - 16 - (ok == null && cancel == null?0:h));
		if (h2 <= boxH) {
			for (int i = 0; i < lines.length; i++) {
				int yy = y - boxH + (8) + i * h;
				g.drawString(lines[i], textX, yy, anchor);
			}
		} else {
			// Overflowing text moves up one pixel per draw. Once it has moved past its full
			// height, textScroll restarts at the text-area height, so the text enters again from
			// the bottom.
			for (int i = 0; i < lines.length; i++) {
				int yy = y - boxH + 8 + i * h + textScroll;
				g.drawString(lines[i], textX, yy, anchor);
			}
			textScroll--;
			if (textScroll + (h2 - (ok == null && cancel == null?0:h)) < 0) {
				textScroll = boxH - 16 - (ok == null && cancel == null?0:h);
			}
		}
		// 菜单
		if (ok != null || cancel != null) {
			// Buttons share the bottom row: ok at the left edge, cancel at the right.
			g.setClip(x - (width >> 1) + (8), y - (8 + h), width - (8 << 1), h);
			if (ok != null) {				
				g.drawString(ok, x - (width >> 1) + (8), y - (8), Graphics.LEFT | Graphics.BOTTOM);
			}
			if (cancel != null) {
				g.drawString(cancel, x + (width >> 1) - (8), y - (8), Graphics.RIGHT | Graphics.BOTTOM);
			}
		}
	}

	/**
	 * Adds value to the total unless the score is locked; negative values can lower it but not
	 * below zero, so 300 plus -500 gives 0. Nothing is saved here.
	 */
	public static void addScore(int value) {
		if (BugCatchGame.scoreLocked) {
			return;
		}
		totalScore += value;
		if (totalScore < 0) {
			totalScore = 0;
		}
	}

	public static int getTotalScore() {
		return totalScore;
	}

	
	/**
	 * Writes to the score store: type 0 writes the rankings (record 1), 1 the progress (record 2),
	 * 2 both. On an empty store both records are added whatever the type, in that order, so they
	 * get IDs 1 and 2. Errors are printed and otherwise ignored.
	 */
	public final void saveRecords(int type) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(scoreStoreName, true);
			if (recordStore.getNumRecords() == 0) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				// 写排行
				for (int i = 0; i < 3; i++) {

					// Each ranking is a UTF name, then its score, then its rounds; loadRecords
					// reads them in the same order.
					dos.writeUTF(rankNames[i]);
					dos.writeInt(rankScores[i]);
					dos.writeInt(rankRounds[i]);
				}

				byte[] bytes = baos.toByteArray();
				recordStore.addRecord(bytes, 0, bytes.length);
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				// Progress layout is the total score, five item counts, then stageLevel as one
				// byte; loadRecords must read the same order.
				dos.writeInt(totalScore);
				dos.writeInt(this.itemCount0);
				dos.writeInt(this.itemCount1);
				dos.writeInt(this.itemCount2);
				dos.writeInt(this.itemCount3);
				dos.writeInt(this.itemCount4);
				dos.writeByte(stageLevel);
				bytes = baos.toByteArray();
				recordStore.addRecord(bytes, 0, bytes.length);
			} else {
				if (type == 0 || type == 2) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					for (int i = 0; i < 3; i++) {

						dos.writeUTF(rankNames[i]);
						dos.writeInt(rankScores[i]);
						dos.writeInt(rankRounds[i]);
					}
					byte[] bytes = baos.toByteArray();
					recordStore.setRecord(1, bytes, 0, bytes.length);
				}
				if (type == 1 || type == 2) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					dos.writeInt(totalScore);
					dos.writeInt(this.itemCount0);
					dos.writeInt(this.itemCount1);
					dos.writeInt(this.itemCount2);
					dos.writeInt(this.itemCount3);
					dos.writeInt(this.itemCount4);
					dos.writeByte(stageLevel);
					byte[] bytes = baos.toByteArray();
					recordStore.setRecord(2, bytes, 0, bytes.length);
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads back what saveRecords wrote, using the same type codes. Because the store is opened
	 * with create set, an absent store is created empty and nothing is loaded.
	 */
	private static void loadRecords(int type) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(scoreStoreName, true);
			if (recordStore.getNumRecords() > 0) {
				// 加载排行
				if (type == 0 || type == 2) {
					byte[] record = recordStore.getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(record);
					DataInputStream dis = new DataInputStream(bais);
					for (int i = 0; i < 3; i++) {
						rankNames[i] = dis.readUTF();
						rankScores[i] = dis.readInt();
						rankRounds[i] = dis.readInt();
					}
					dis.close();
					bais.close();
				}
				if (type == 1 || type == 2) {
					byte[] record = recordStore.getRecord(2);
					ByteArrayInputStream bais = new ByteArrayInputStream(record);
					DataInputStream dis = new DataInputStream(bais);
					BugCatchGame.totalScore = dis.readInt();
					itemCount0 = dis.readInt();
					itemCount1 = dis.readInt();
					itemCount2 = dis.readInt();
					itemCount3 = dis.readInt();
					itemCount4 = dis.readInt();
					stageLevel = dis.readByte();
					dis.close();
					bais.close();
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks for the name among this suite's record stores; listRecordStores gives null when there
	 * are none, which counts as not found.
	 */
	private static boolean hasRecordStore(String recordStoreName) {
		String[] recordStores = RecordStore.listRecordStores();
		if (recordStores == null) {
			return false;
		}
		int i = recordStores.length;
		while (--i >= 0) {
			if (recordStores[i].equals(recordStoreName)) {
				return true;
			}
		}
		return false;
	}
}
