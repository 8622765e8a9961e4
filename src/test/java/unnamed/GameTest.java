/*
 * Plays one live game with the harness's key and touch helpers and checks the board, item use, the
 * in-game menu, pausing, the time-up rescue and the ranking entry. The tests run in name order and
 * share the one game, so each starts where the last one stopped: b to e play on the board that a
 * opens, and f starts a fresh board after e ends the game. Private scene fields are read by name
 * through get.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The board, its items, the in-game menu, the pause and the ranking entry, on a live game:
 * main menu, start, "no" to the tutorial.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends GameHarness {

	/**
	 * Moves the board cursor to (row, col) with DOWN and RIGHT only, and each press waits until
	 * that coordinate changes. A target above or left of the cursor is reached only if the cursor
	 * wraps. The conditions reread the same cursor array, so the scene must update that array in
	 * place.
	 */
	static void moveCursorTo(int row, int col) throws Exception {
		int[] cursor = (int[]) get(game.boardScene, "cursor");
		while (cursor[0] != row) {
			int from = cursor[0];
			press(DOWN, () -> cursor[0] != from);
		}
		while (cursor[1] != col) {
			int from = cursor[1];
			press(RIGHT, () -> cursor[1] != from);
		}
	}

	@Test
	public void a_aPairMatchedByKeysIsCaughtAndScores() throws Exception {
		// RIGHT_SOFT answers no to the sound question, so sound stays off until test c turns it
		// on.
		toMainMenu(RIGHT_SOFT);
		assertTrue("no to the sound question leaves it off", canvas.isSoundOff());
		startBoard();
		BoardScene board = game.boardScene;
		// Starting a board spends 200 points of fertilizer, so a total of 800 here means it was
		// 1000 before.
		assertEquals("fertilizer spent", 800, BugCatchGame.getTotalScore());
		// Entries 0–1 of the path are the row and column of one tile and entries 6–7 those of its
		// partner; the first FIRE selects and the second catches.
		int[] path = board.findPair();
		moveCursorTo(path[0], path[1]);
		press(FIRE, () -> (Boolean) get(board, "hasSelection"));
		moveCursorTo(path[6], path[7]);
		// A caught pair is worth 10 on the board and in the total (800 + 10 = 810), and both of
		// its cells become 0.
		press(FIRE, () -> board.score == 10);
		assertEquals(0, board.board[path[0]][path[1]]);
		assertEquals(0, board.board[path[6]][path[7]]);
		assertEquals(810, BugCatchGame.getTotalScore());
	}

	@Test
	public void b_itemsAskForActivationInTheTrialThenForPurchaseWhenNoneAreLeft() throws Exception {
		BoardScene board = game.boardScene;
		// Before activation, item '1' opens purchase 7 with two sends left and records item 0 as
		// the item to use once activation is done.
		press('1', () -> BugCatchGame.dialogMode == 0);
		assertEquals(7, BugCatchGame.purchaseType);
		assertEquals(2, BugCatchGame.smsRemaining);
		assertEquals(0, board.pendingItem);
		press(RIGHT_SOFT, () -> BugCatchGame.dialogMode == -1);

		// With activation forced on and no magnifiers left, '*' asks to buy item 2 instead.
		BugCatchGame.bonusUnlocked = true;
		BugCatchGame.itemCount2 = 0;
		press('*', () -> BugCatchGame.dialogMode == 0);
		assertEquals(2, BugCatchGame.purchaseType);
		press(RIGHT_SOFT, () -> BugCatchGame.dialogMode == -1);

		// the last insecticide catches three pairs one after another
		BugCatchGame.itemCount0 = 1;
		// Three pairs at 10 each take the score from 10 to 40, and the wait also lets the
		// animation finish.
		press('1', () -> BugCatchGame.itemCount0 == 0);
		waitFor(() -> board.score == 40 && !board.itemAnimating);
	}

	@Test
	public void c_inGameMenuLeadsToToolsHelpSoundAndBack() throws Exception {
		// LEFT_SOFT opens the in-game menu. Entry 1 opens the tools list (menu state 2) and entry
		// 2 opens menu state 1, and RIGHT_SOFT backs out of each. Entry 3 turns sound on, since
		// test a left it off.
		press(LEFT_SOFT, () -> game.state == 0);
		TitleScene menu = game.titleScene;
		press(DOWN, () -> (Integer) get(menu, "selectedIndex") == 1);
		press(FIRE, () -> (Byte) get(menu, "state") == 2);
		press(RIGHT_SOFT, () -> (Byte) get(menu, "state") == 0);
		// From entry 1, the first UP lands on 4, the last entry, so the list wraps.
		press(UP, () -> (Integer) get(menu, "selectedIndex") == 4);
		press(UP, () -> (Integer) get(menu, "selectedIndex") == 3);
		press(FIRE, () -> !canvas.isSoundOff());
		press(UP, () -> (Integer) get(menu, "selectedIndex") == 2);
		press(FIRE, () -> (Byte) get(menu, "state") == 1);
		press(RIGHT_SOFT, () -> (Byte) get(menu, "state") == 0);
		press(FIRE, () -> game.state == 1);

		// the right soft key opens the tools list straight away; buying asks first
		press(RIGHT_SOFT, () -> game.state == 0 && (Byte) get(game.titleScene, "state") == 2);
		// FIRE on the first tool asks to buy item 0. RIGHT_SOFT declines, and a second RIGHT_SOFT
		// goes straight back to the board.
		press(FIRE, () -> BugCatchGame.dialogMode == 0);
		assertEquals(0, BugCatchGame.purchaseType);
		press(RIGHT_SOFT, () -> BugCatchGame.dialogMode == -1);
		press(RIGHT_SOFT, () -> game.state == 1);
	}

	@Test
	public void d_hidingTheCanvasPausesUntilTheRightSoftKey() throws Exception {
		// Making a Form current hides the canvas, which pauses the game. Showing the canvas again
		// does not resume it, and FIRE leaves it paused.
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		display.setCurrent(new Form("call"));
		waitFor(() -> BugCatchGame.paused);
		display.setCurrent(canvas);
		press(FIRE);
		assertTrue(BugCatchGame.paused);
		press(RIGHT_SOFT, () -> !BugCatchGame.paused);
	}

	@Test
	public void e_timeUpOffersTheRescueAndDecliningEndsTheGame() throws Exception {
		// Setting the clock to 1 runs time out at once. The offer is the rescue, purchase 5, and
		// declining it ends the game: state 2 with the board dropped.
		game.boardScene.timeLeft = 1;
		waitFor(() -> BugCatchGame.dialogMode == 0);
		assertEquals(5, BugCatchGame.purchaseType);
		press(RIGHT_SOFT, () -> game.state == 2 && game.boardScene == null);
	}

	@Test
	public void f_aScoreThatBeatsTheRankingAsksForANameAndStoresIt() throws Exception {
		waitFor(() -> game.menuScreen.state == 0 && (Boolean) get(game.menuScreen, "showButtons"));
		startBoard();
		// 2000 must beat a ranked score. Ending through entry 4 then leaves a TextBox pending,
		// prefilled with the default name.
		game.boardScene.score = 2000;
		press(LEFT_SOFT, () -> game.state == 0);
		press(UP, () -> (Integer) get(game.titleScene, "selectedIndex") == 4);
		press(FIRE, () -> BoardScene.hasPendingScreen());
		TextBox box = (TextBox) BoardScene.getPendingScreen();
		assertEquals(BugCatchGame.defaultRankName, box.getString());
		box.setString("Tester");
		// Calling commandAction with a null command is how the test submits the box.
		game.boardScene.commandAction(null, box);
		waitFor(() -> game.state == 2);
		// 2000 goes in at rank 1: Ray stays first and Mal's 1500 moves down to rank 2.
		assertEquals("Ray", BugCatchGame.rankNames[0]);
		assertEquals("Tester", BugCatchGame.rankNames[1]);
		assertEquals(2000, BugCatchGame.rankScores[1]);
		assertEquals(1500, BugCatchGame.rankScores[2]);
		assertEquals("Mal", BugCatchGame.rankNames[2]);
	}
}
