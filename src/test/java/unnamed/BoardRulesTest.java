/*
 * Checks BoardScene's rules on a board built fresh for each test, beside the game the harness
 * runs. walled and emptied lay out cells directly, and match plays a pair through select and
 * update. The rules also change static fields of BoardScene and BugCatchGame, so some tests put
 * them back when they finish.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The board's rules on a board of its own, beside the running game: the three-line path, the
 * free shuffle, rounds, the clock, the stage level and the chain kill.
 */
public class BoardRulesTest extends GameHarness {
	BoardScene board;

	@Before
	public void newBoard() {
		board = new BoardScene(game);
		board.load();
		board.round = 1;
		// setMode sets lastTick to now, so the first update only charges the time since setup.
		board.setMode(1);
		board.timeLeft = 100000;
	}

	// every cell blocked but the corridor
	void walled(int[][] open) {
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				// Any kind other than 0 blocks a path; 9 simply fills the cells.
				board.board[row][col] = 9;
			}
		}
		for (int i = 0; i < open.length; i++) {
			board.board[open[i][0]][open[i][1]] = 0;
		}
	}

	void emptied() {
		board.board = new byte[8][8];
	}

	// a pair selected in turn, then the frames of its removal
	void match(int r1, int c1, int r2, int c2) throws Exception {
		board.select(r1, c1);
		board.select(r2, c2);
		// startMatch sets animStep to 4, one less than the five bomb frames; the fifth update
		// takes it below 0 and removes the pair, so six updates are enough.
		for (int frame = 0; frame < 6; frame++) {
			board.update();
		}
	}

	@Test
	public void pathsOfUpToThreeLinesThroughEmptyCellsOrAroundTheEdge() {
		// findPath does not compare kinds, so occupied end cells still join through the open cells
		// between them.
		walled(new int[][] {{3, 3}, {3, 4}});
		assertNotNull("straight", board.findPath(3, 2, 3, 5));
		walled(new int[][] {{3, 3}});
		assertNull("blocked", board.findPath(3, 2, 3, 5));
		walled(new int[][] {{2, 3}, {2, 4}, {3, 4}, {4, 4}});
		assertNotNull("one turn", board.findPath(2, 2, 5, 4));
		walled(new int[][] {{3, 2}, {4, 2}, {4, 3}, {4, 4}, {4, 5}});
		assertNotNull("two turns", board.findPath(2, 2, 5, 5));
		// The open cells form a staircase, which needs more than two turns.
		walled(new int[][] {{2, 3}, {3, 3}, {3, 4}, {4, 4}, {4, 5}});
		assertNull("more than two turns", board.findPath(2, 2, 5, 5));
		// With every cell full, the first row tried is -1, outside the top edge, so path[2] is -1.
		walled(new int[][] {});
		int[] path = board.findPath(0, 2, 0, 6);
		assertEquals("around the top edge", -1, path[2]);
		assertNull("not through the middle", board.findPath(3, 2, 3, 6));
	}

	@Test
	public void aBoardLeftWithNoPairIsShuffledFree() throws Exception {
		emptied();
		// The 1s and 2s cross in a square, so once the 3s go neither kind has a path and
		// afterRemoval must shuffle the four tiles left.
		board.board[3][3] = board.board[4][4] = 1;
		board.board[3][4] = board.board[4][3] = 2;
		board.board[0][0] = board.board[0][1] = 3;
		match(0, 0, 0, 1);
		assertEquals(0, board.board[0][0]);
		assertNotNull(board.findPair());
		byte[] kinds = {board.board[3][3], board.board[3][4], board.board[4][3], board.board[4][4]};
		java.util.Arrays.sort(kinds);
		assertArrayEquals("the same tiles on the same cells", new byte[] {1, 1, 2, 2}, kinds);
	}

	@Test
	public void aClearedNightRoundPaysDoubleAndTheNextRoundIsBuilt() throws Exception {
		board.round = 3;
		emptied();
		board.board[5][5] = board.board[5][6] = 4;
		match(5, 5, 5, 6);
		// Round 3 is a night round: 10 for the pair, then 10 more as its round score when the
		// board is empty.
		assertEquals(20, board.score);
		assertEquals(4, board.round);
		assertNotNull(board.findPair());
		assertEquals(0, board.findPair().length % 2);
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				assertTrue(board.board[row][col] > 0);
			}
		}
	}

	@Test
	public void theClockStandsStillWhileLockedOrHiddenAndRunningOutOffersTheRescue() throws Exception {
		board.update();
		BoardScene.inputLocked = true;
		Thread.sleep(100);
		board.update();
		BoardScene.inputLocked = false;
		BoardScene.interrupted = true;
		Thread.sleep(100);
		// The locked frame and the interrupted frame both charge nothing, so only the setup time
		// counts before the 60 ms check.
		board.update();
		assertTrue(board.timeLeft > 100000 - 60);
		Thread.sleep(100);
		board.update();
		assertTrue(board.timeLeft <= 100000 - 100);

		// The next update takes about 20 ms off, which ends the time and starts purchase type 5.
		board.timeLeft = 1;
		Thread.sleep(20);
		board.update();
		assertEquals(2, board.mode);
		assertEquals(2, BoardScene.lastResult);
		assertEquals(0, BugCatchGame.dialogMode);
		assertEquals(5, BugCatchGame.purchaseType);
		BugCatchGame.dialogMode = -1;
		// Result 2 refills the clock and returns to play on the same board.
		board.applyResult(BoardScene.lastResult);
		assertEquals(1, board.mode);
	}

	@Test
	public void theStageLevelRisesPerThousandAndLocksTheTotalAtThree() throws Exception {
		BugCatchGame.stageLevel = 0;
		// The total is set to 995, so one pair's 10 points reach 1005 and raise the level to 1;
		// the second pair remains, so no new round is built.
		BugCatchGame.addScore(995 - BugCatchGame.getTotalScore());
		emptied();
		board.board[1][1] = board.board[1][2] = board.board[6][6] = board.board[6][7] = 2;
		match(1, 1, 1, 2);
		assertEquals(1, BugCatchGame.stageLevel);
		BugCatchGame.stageLevel = 2;
		BugCatchGame.addScore(2995 - BugCatchGame.getTotalScore());
		match(6, 6, 6, 7);
		assertEquals(3, BugCatchGame.stageLevel);
		assertTrue(BugCatchGame.scoreLocked);
		// scoreLocked is static and would carry into later tests.
		BugCatchGame.scoreLocked = false;
	}

	@Test
	public void anArmedChainKillTakesEveryTileOfTheChosenKind() {
		emptied();
		board.board[0][0] = board.board[7][7] = board.board[2][5] = board.board[5][2] = 6;
		// The 1s sit side by side, so afterRemoval finds a pair and neither shuffles nor starts a
		// new round.
		board.board[3][3] = board.board[3][4] = 1;
		board.chainKillArmed = true;
		board.select(7, 7);
		assertEquals(6, board.chainKillKind);
		assertEquals(0, board.board[0][0] + board.board[7][7] + board.board[2][5] + board.board[5][2]);
		assertEquals(1, board.board[3][3]);
		assertTrue(!board.chainKillArmed);
	}
}
