/*
 * Checks buying through the purchase dialog and then checks that the saved data survives a
 * restart. MapManager answers each send a second later, unpaid in test a and paid from test b on.
 * The tests run in name order on one game: a opens a board, b buys on it, and c ends it and
 * reloads it. dialogMode gives the dialog's stage: 0 asks, 1 sends, 2 has succeeded, 3 offers a
 * retry, and -1 is closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The purchase dialog, the billing stand-in (unpaid, or paid when this test says so) and the
 * saved data.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest extends GameHarness {

	/**
	 * LEFT_SOFT confirms the question. With then set to 2, the wait also covers the one-second
	 * sending stage.
	 */
	static void buy(int then) throws Exception {
		press(LEFT_SOFT, () -> BugCatchGame.dialogMode == then);
	}

	@Test
	public void a_anUnpaidSendShowsSendingThenTheRetryPrompt() throws Exception {
		// LEFT_SOFT says yes to sound. RIGHT_SOFT on the board then opens the tools list, and FIRE
		// asks to buy item 0.
		toMainMenu(LEFT_SOFT);
		startBoard();
		press(RIGHT_SOFT, () -> game.state == 0);
		press(FIRE, () -> BugCatchGame.dialogMode == 0);
		buy(1);
		waitFor(() -> BugCatchGame.dialogMode == 3);
		// the prompt's corner taps: retry, then cancel
		tap(37, 300);
		waitFor(() -> BugCatchGame.dialogMode == 1);
		waitFor(() -> BugCatchGame.dialogMode == 3);
		tap(203, 300);
		waitFor(() -> BugCatchGame.dialogMode == -1);
		// An unpaid answer grants nothing, so the insecticide count stays at 5.
		assertEquals(5, BugCatchGame.itemCount0);
	}

	@Test
	public void b_paidSendsLandEachReward() throws Exception {
		// Paid stays set for the rest of the class. Each tool adds its reward, and DOWN steps to
		// the next tool, wrapping from 4 to 0.
		MapManager.setPaid(true);
		int[] rewards = {10, 15, 15, 5, 10};
		for (int item = 0; item < 5; item++) {
			int before = count(item);
			press(FIRE, () -> BugCatchGame.dialogMode == 0);
			assertEquals(item, BugCatchGame.purchaseType);
			buy(2);
			press(FIRE, () -> BugCatchGame.dialogMode == -1);
			assertEquals(before + rewards[item], count(item));
			int next = item + 1;
			press(DOWN, () -> (Integer) get(game.titleScene, "selectedIndex") == next % 5);
		}
		press(RIGHT_SOFT, () -> game.state == 1);

		// fertilizer
		BugCatchGame.startPurchase(6, 1);
		buy(2);
		press(FIRE, () -> BugCatchGame.dialogMode == -1);
		assertEquals(1800, BugCatchGame.getTotalScore());

		// the rescue fills the clock again on the same board
		BoardScene board = game.boardScene;
		board.timeLeft = 1;
		waitFor(() -> BugCatchGame.dialogMode == 0 && BugCatchGame.purchaseType == 5);
		buy(2);
		press(FIRE, () -> BugCatchGame.dialogMode == -1);
		// The rescue keeps the same board, puts it back in play (mode 1) and refills timeLeft.
		assertTrue(game.boardScene == board && board.mode == 1 && board.timeLeft > 200000);

		// activation takes two sends, then the item that asked for it is used
		press('1', () -> BugCatchGame.dialogMode == 0 && BugCatchGame.purchaseType == 7);
		// Both activation sends have gone by the time mode 2 shows, so bonusUnlocked is already
		// set. The waiting insecticide then catches three pairs, 3 × 10 = 30, on a board that had
		// scored nothing.
		buy(2);
		assertTrue(BugCatchGame.bonusUnlocked);
		press(FIRE, () -> BugCatchGame.dialogMode == -1);
		waitFor(() -> board.score == 30 && !board.itemAnimating);
		assertEquals("past 1000 the stage level rises", 1, BugCatchGame.stageLevel);
	}

	/**
	 * Maps an item number 0–4 to its count field, reading the fields afresh on each call.
	 */
	static int count(int item) {
		int[] counts = {BugCatchGame.itemCount0, BugCatchGame.itemCount1, BugCatchGame.itemCount2, BugCatchGame.itemCount3, BugCatchGame.itemCount4};
		return counts[item];
	}

	@Test
	public void c_aRestartKeepsScoreItemsStageAndTheActivation() throws Exception {
		// the game ends through the in-game menu, which saves it
		press(LEFT_SOFT, () -> game.state == 0);
		press(UP, () -> (Integer) get(game.titleScene, "selectedIndex") == 4);
		press(FIRE, () -> game.state == 2);
		// Nine paid sends were logged: five tools, the fertilizer, the rescue and two for
		// activation. The unpaid tries in test a are not among them.
		RecordStore sends = RecordStore.openRecordStore("sms_KXGYZCJ", false);
		assertEquals("every paid send is logged", 9, sends.getNumRecords());
		sends.closeRecordStore();
		int total = BugCatchGame.getTotalScore();
		int[] items = new int[5];
		for (int item = 0; item < 5; item++) {
			items[item] = count(item);
		}
		// Zeroing the total, counts and stage level in memory means the values asserted next can
		// come only from what the new BugCatchGame loads.
		BugCatchGame.addScore(-total);
		BugCatchGame.itemCount0 = BugCatchGame.itemCount1 = BugCatchGame.itemCount2 = BugCatchGame.itemCount3 = BugCatchGame.itemCount4 = 0;
		BugCatchGame.stageLevel = 0;

		new BugCatchGame();
		assertFalse(BugCatchGame.firstLaunch);
		assertTrue(BugCatchGame.bonusUnlocked);
		assertEquals(total, BugCatchGame.getTotalScore());
		for (int item = 0; item < 5; item++) {
			assertEquals(items[item], count(item));
		}
		assertEquals(1, BugCatchGame.stageLevel);
	}
}
