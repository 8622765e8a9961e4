package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet main.Main in MicroEmulator, headless at 240x320, once per test class (each
 * class runs in a JVM of its own, record stores in memory), and plays it through the canvas's own
 * key and pointer handlers, as the emulator's event thread does.
 */
abstract class GameHarness {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static ErrorLogger canvas;
	static BugCatchGame game;

	interface Condition {
		boolean holds() throws Exception;
	}

	@BeforeClass
	public static void startGame() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "main.Main"});
		// the emulator hands its MIDlet to the threads it makes; the canvas's frame thread is a plain one
		MIDletBridge.setCurrentMIDlet(MIDletBridge.getCurrentMIDlet());
		canvas = ErrorLogger.getInstance();
		game = BugCatchGame.mapManager.owner;
		// Press and tap timings below scale with this.
		canvas.frameDelay = 40;
	}

	static void waitFor(Condition condition) throws Exception {
		// Ten seconds, then the test fails.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	// a key held over a few frames, pressed again when the frame it fell in missed it
	static void press(int key, Condition then) throws Exception {
		// Up to three presses, 500 ms each, then waitFor gives ten more seconds before failing.
		for (int tries = 0; tries < 3 && !then.holds(); tries++) {
			press(key);
			long end = System.currentTimeMillis() + 500;
			while (System.currentTimeMillis() < end && !then.holds()) {
				Thread.sleep(10);
			}
		}
		waitFor(then);
	}

	static void press(int key) throws Exception {
		canvas.keyPressed(key);
		// Held for three frames so at least one frame sees it down, then one frame for the release
		// to land.
		Thread.sleep(3 * canvas.frameDelay);
		canvas.keyReleased(key);
		Thread.sleep(canvas.frameDelay);
	}

	static void tap(int x, int y) throws Exception {
		canvas.pointerPressed(x, y);
		Thread.sleep(3 * canvas.frameDelay);
		canvas.pointerReleased(x, y);
	}

	static Object get(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared in the object's own class, not in its
		// superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	// answers the sound question and lets the menu's intro run to the main menu
	static void toMainMenu(int soundAnswer) throws Exception {
		waitFor(() -> game.state == 5);
		press(soundAnswer, () -> game.state == 2);
		press(FIRE, () -> game.menuScreen.state == 0);
		waitFor(() -> (Boolean) get(game.menuScreen, "showButtons"));
	}

	// moves the main menu's selection to the action and runs it
	static void menuAction(int action, Condition then) throws Exception {
		while (game.menuScreen.selectedAction != action) {
			int from = game.menuScreen.selectedAction;
			// Each press waits for the selection to move, so one RIGHT moves one step.
			press(RIGHT, () -> game.menuScreen.selectedAction != from);
		}
		press(FIRE, then);
	}

	// main menu, start, "no" to the tutorial: the board
	static void startBoard() throws Exception {
		menuAction(0, () -> game.menuScreen.state == 5);
		press(RIGHT_SOFT, () -> game.state == 1 && game.boardScene != null);
	}
}
