/*
 * Plays the tutorial from the main menu, one lesson after another, then checks how much fertilizer
 * a game needs. lesson reads the tutorial's state, the lesson number 0–5. learned waits for
 * lessonIndex 9, where each lesson ends before LEFT_SOFT moves on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tutorial's six lessons, and the fertilizer check before a game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest extends GameHarness {

	static byte lesson() throws Exception {
		return (Byte) get(game.tutorialScreen, "state");
	}

	static void learned() throws Exception {
		waitFor(() -> (Integer) get(game.tutorialScreen, "lessonIndex") == 9);
	}

	@Test
	public void a_sixLessonsFromAPairToTheFlashlightThenTheGame() throws Exception {
		toMainMenu(LEFT_SOFT);
		menuAction(0, () -> game.menuScreen.state == 5);
		// Start, then FIRE at the question, opens the tutorial as game state 4.
		press(FIRE, () -> game.state == 4);
		TutorialScreen tutorial = game.tutorialScreen;
		int[] cursor = (int[]) get(tutorial, "cursor");
		int[] selected = (int[]) get(tutorial, "selected");
		// lesson one: a pair by keys, the other by touch
		press(RIGHT, () -> cursor[1] == 1);
		press(RIGHT, () -> cursor[1] == 2);
		press(FIRE, () -> (Integer) get(tutorial, "lessonIndex") == 1);
		// Once a tile is picked, DOWN moves the selection one row per press, from row 1 to row 4.
		for (int row = 1; row <= 4; row++) {
			int to = row;
			press(DOWN, () -> selected[0] == to);
		}
		press(FIRE, () -> (Integer) get(tutorial, "lessonIndex") == 2);
		// Each tap is 13 pixels into a 26-pixel step, counted from 42 across and 35 down, at
		// column 2 row 2 and column 4 row 3.
		tap(42 + 26 * 2 + 13, 35 + 26 * 2 + 13);
		tap(42 + 26 * 4 + 13, 35 + 26 * 3 + 13);
		learned();
		press(LEFT_SOFT, () -> lesson() == 1);
		// insecticide
		press('1', () -> (Boolean) get(tutorial, "busy"));
		learned();
		press(LEFT_SOFT, () -> lesson() == 2);
		// stun spray
		press('3', () -> (Boolean) get(tutorial, "busy"));
		learned();
		press(LEFT_SOFT, () -> lesson() == 3);
		// magnifier
		press('*', () -> (Boolean) get(tutorial, "busy"));
		learned();
		press(LEFT_SOFT, () -> lesson() == 4);
		// chain kill on the tile at (0, 1)
		press(RIGHT, () -> cursor[1] == 1);
		// '#' on that tile finishes the lesson at once.
		press('#', () -> (Integer) get(tutorial, "lessonIndex") == 9);
		press(LEFT_SOFT, () -> lesson() == 5);
		// flashlight
		press('9', () -> !(Boolean) get(tutorial, "fading"));
		press(RIGHT_SOFT, () -> game.state == 1 && game.boardScene != null);
	}

	@Test
	public void b_aGameNeedsTwoHundredPointsOfFertilizer() throws Exception {
		press(LEFT_SOFT, () -> game.state == 0);
		press(UP, () -> (Integer) get(game.titleScene, "selectedIndex") == 4);
		press(FIRE, () -> game.state == 2);
		waitFor(() -> (Boolean) get(game.menuScreen, "showButtons"));
		// addScore(199 - total) sets the total to 199 whatever it was. One point short of 200,
		// skipping the tutorial asks to buy fertilizer (purchase 6), and declining goes back to
		// the menu.
		BugCatchGame.addScore(199 - BugCatchGame.getTotalScore());
		menuAction(0, () -> game.menuScreen.state == 5);
		press(FIRE, () -> game.state == 4);
		press(RIGHT_SOFT, () -> BugCatchGame.dialogMode == 0);
		assertEquals(6, BugCatchGame.purchaseType);
		press(RIGHT_SOFT, () -> game.state == 2);

		// At exactly 200 the board starts, and all 200 points are spent.
		BugCatchGame.addScore(1);
		waitFor(() -> (Boolean) get(game.menuScreen, "showButtons"));
		startBoard();
		assertEquals(0, BugCatchGame.getTotalScore());
	}
}
