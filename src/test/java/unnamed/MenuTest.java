/*
 * Checks start-up and the main menu on a fresh game, in name order, with each test going on from
 * the screen the last one left. menuAction picks one of the six actions by index: 0 start, 1
 * ranking, 2 help, 4 sound, 5 exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Start-up, the main menu's actions, help, ranking and sound.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

	@Test
	public void a_startUpShowsLogosThenSoundQuestionAndYesOpensTheMenuWithMusic() throws Exception {
		// The canvas is 240 by 320. State 3 shows the logos and state 5 asks about sound, where
		// LEFT_SOFT answers yes and leads to state 2 with music on.
		assertEquals(240, canvas.screenWidth);
		assertEquals(320, canvas.screenHeight);
		assertEquals(3, game.state);
		assertNotNull(game.splashLogo);
		waitFor(() -> game.state == 5);
		press(LEFT_SOFT, () -> game.state == 2);
		assertFalse("sound is on", canvas.isSoundOff());
		// The menu screen starts at -1 and needs FIRE to reach its action choice, state 0.
		assertEquals(-1, game.menuScreen.state);
		press(FIRE, () -> game.menuScreen.state == 0);
	}

	@Test
	public void b_mainMenuCyclesTheSixActionsBothWays() throws Exception {
		waitFor(() -> (Boolean) get(game.menuScreen, "showButtons"));
		// From action 0, LEFT wraps to 5 and RIGHT wraps back to 0, so the six actions cycle both
		// ways.
		press(LEFT, () -> game.menuScreen.selectedAction == 5);
		press(RIGHT, () -> game.menuScreen.selectedAction == 0);
		// the right arrow's tap area
		tap(170, 238);
		waitFor(() -> game.menuScreen.selectedAction == 1);
	}

	@Test
	public void c_helpPagesScrollAndGoBack() throws Exception {
		// Help item 1 is longer than the panel, so DOWN and UP scroll it by one line. RIGHT_SOFT
		// goes from a page back to the item list (option 2), and from the list back to the menu.
		menuAction(2, () -> game.menuScreen.state == 2);
		press(DOWN, () -> (Integer) get(game.menuScreen, "selectedItem") == 1);
		press(FIRE, () -> (Byte) get(game.menuScreen, "selectedOption") == 1);
		TextPanel panel = (TextPanel) get(game.menuScreen, "contentPanel");
		assertTrue("the key help is longer than the panel", ((String[]) get(panel, "lines")).length > 7);
		press(DOWN, () -> (Integer) get(panel, "topLine") == 1);
		press(UP, () -> (Integer) get(panel, "topLine") == 0);
		press(RIGHT_SOFT, () -> (Byte) get(game.menuScreen, "selectedOption") == 2);
		press(DOWN, () -> (Integer) get(game.menuScreen, "selectedItem") == 2);
		press(FIRE, () -> (Byte) get(game.menuScreen, "selectedOption") == 3);
		press(RIGHT_SOFT, () -> (Byte) get(game.menuScreen, "selectedOption") == 2);
		press(RIGHT_SOFT, () -> game.menuScreen.state == 0);
	}

	@Test
	public void d_rankingShowsAfterTheReveal() throws Exception {
		menuAction(1, () -> game.menuScreen.state == 6);
		// The ranking rows appear one at a time; the wait ends when all 10 show.
		waitFor(() -> game.menuScreen.revealRows == 10);
		assertEquals("Ray", BugCatchGame.rankNames[0]);
		press(RIGHT_SOFT, () -> game.menuScreen.state == 0);
	}

	@Test
	public void e_soundScreenTurnsTheMusicOffAndOnAndTheChoiceHolds() throws Exception {
		menuAction(4, () -> game.menuScreen.state == 3);
		// FIRE toggles the music, and leaving and reopening the sound screen keeps it off until
		// FIRE is pressed again.
		press(FIRE, () -> canvas.isSoundOff());
		press(RIGHT_SOFT, () -> game.menuScreen.state == 0);
		menuAction(4, () -> game.menuScreen.state == 3);
		assertTrue("still off", canvas.isSoundOff());
		press(FIRE, () -> !canvas.isSoundOff());
		press(RIGHT_SOFT, () -> game.menuScreen.state == 0);
	}

	@Test
	public void f_exitEndsTheMidlet() throws Exception {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		// Exit ends the MIDlet, after which the bridge holds no context for it.
		menuAction(5, () -> MIDletBridge.getMIDletContext(midlet) == null);
	}
}
