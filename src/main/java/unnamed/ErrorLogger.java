/*
 * Runs the game as a full-screen canvas with its own frame loop. One instance is built when the
 * class is initialized and starts its thread at once; each frame calls tick, then repaint and
 * serviceRepaints, then sleeps so the frame lasts at least frameDelay ms. Key and pointer
 * callbacks fold input into the keyStates bit mask and the pointer array, and the current scene
 * reads them during update through consumeKey, hasKeyInput and pointer. init must be called with
 * the MIDlet to build the scene; until then tick and paint skip the null scene. Once stopRunning
 * clears the flag, the loop ends, the scene's images are released and the MIDlet is asked to quit.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Main;

public final class ErrorLogger extends FullCanvas implements Runnable
{

    /**
     * Hands out the single canvas created by the static initializer; callers such as TitleScene
     * store the result in a field when they are built.
     */
    public static ErrorLogger getInstance()
    {
        // no instance is handed out when the reported heap is exactly 8,000,000 bytes
        if(Runtime.getRuntime().totalMemory() == 0x7a1200L)
            return null;
        else
            return instance;
    }

    /**
     * Runs from the static initializer of instance, so the frame thread starts before init has
     * supplied the MIDlet or the scene.
     */
    private ErrorLogger()
    {
        softKeySize = 35;
        frameDelay = 50;
        // Holds the x and y of the latest press not yet consumed, or -1 for both when there is
        // none.
        pointer = new int[2];
        try
        {
            gameData = null;
        }
        catch(Exception exception)
        {
            logException(exception);
        }
        // The static gameData is set here, so it exists as soon as the class has been initialized.
        gameData = new GameData("/kxlc_n73");
        setFullScreenMode(true);
        (new Thread(this)).start();
    }

    /**
     * Stores the MIDlet, which showNotify and the end of run need, and builds the scene; ready is
     * set only after both have happened.
     */
    public final void init(Main main)
    {
        midlet = main;
        setupGame();
        ready = true;
    }

    private void setupGame()
    {
        // The size read here is kept current afterwards by sizeChanged.
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Playback and the sound-off flag all go through this shared MessageBox.
        musicPlayer = MessageBox.getInstance();
        try
        {
            // A failure here is only printed and logged; the key codes are still set up, so input
            // keeps working.
            scene = new BugCatchGame();
            scene.onEnter();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            log("JAD\u91CCgame\u4F4D\u7F6E\u4FE1\u606F\u51FA\u9519");
        }
        initKeyCodes();
        frameCount = 0;
    }

    private void releaseScene()
    {
        scene.releaseImages();
    }

    // key presses are kept as bits in keyStates
    public final void keyPressed(int key)
    {
        // Arrow and soft keys are matched against the codes from initKeyCodes, and the switch
        // below still runs. Keypad 2, 4, 5, 6 and 8 therefore set the same bits as up, left, fire,
        // right and down, so a scene tests one bit for either key.
        if(key == keyUp)
            keyStates |= 0x1000;
        else
        if(key == keyDown)
            keyStates |= 0x2000;
        else
        if(key == keyLeft)
            keyStates |= 0x4000;
        else
        if(key == keyRight)
            keyStates |= 0x8000;
        else
        if(key == keyFire)
            keyStates |= 0x10000;
        else
        if(key == keyLeftSoft)
            keyStates |= 0x20000;
        else
        if(key == keyRightSoft)
            keyStates |= 0x40000;
        // The other number keys get their own bits: 0 sets 1, 1 sets 2, 3 sets 8, 7 sets 0x80, 9
        // sets 0x200, pound sets 0x800 and star sets 0x400.
        switch(key)
        {
        case KEY_NUM0:
            keyStates |= 1;
            break;

        case KEY_NUM1:
            keyStates |= 2;
            break;

        case KEY_NUM2:
            keyStates |= 0x1000;
            break;

        case KEY_NUM3:
            keyStates |= 8;
            break;

        case KEY_NUM4:
            keyStates |= 0x4000;
            break;

        case KEY_NUM5:
            keyStates |= 0x10000;
            break;

        case KEY_NUM6:
            keyStates |= 0x8000;
            break;

        case KEY_NUM7:
            keyStates |= 0x80;
            break;

        case KEY_NUM8:
            keyStates |= 0x2000;
            break;

        case KEY_NUM9:
            keyStates |= 0x200;
            break;

        case KEY_POUND:
            keyStates |= 0x800;
            break;

        case KEY_STAR:
            keyStates |= 0x400;
            break;
        }
    }

    public final void keyReleased(int key)
    {
        // Clears the bit that keyPressed set for the same key, each mask being that bit's
        // complement; 0xffffefff is ~0x1000, the up bit. Because up and keypad 2 share a bit,
        // releasing either one clears it.
        if(key == keyUp)
            keyStates &= 0xffffefff;
        else
        if(key == keyDown)
            keyStates &= 0xffffdfff;
        else
        if(key == keyLeft)
            keyStates &= 0xffffbfff;
        else
        if(key == keyRight)
            keyStates &= 0xffff7fff;
        else
        if(key == keyFire)
            keyStates &= 0xfffeffff;
        else
        if(key == keyLeftSoft)
            keyStates &= 0xfffdffff;
        else
        if(key == keyRightSoft)
            keyStates &= 0xfffbffff;
        switch(key)
        {
        case KEY_NUM0:
            // -2, -3 and -9 are ~1, ~2 and ~8, the complements of the bits set for keys 0, 1 and
            // 3.
            keyStates &= -2;
            break;

        case KEY_NUM1:
            keyStates &= -3;
            break;

        case KEY_NUM2:
            keyStates &= 0xffffefff;
            break;

        case KEY_NUM3:
            keyStates &= -9;
            break;

        case KEY_NUM4:
            keyStates &= 0xffffbfff;
            break;

        case KEY_NUM5:
            keyStates &= 0xfffeffff;
            break;

        case KEY_NUM6:
            keyStates &= 0xffff7fff;
            break;

        case KEY_NUM7:
            keyStates &= 0xffffff7f;
            break;

        case KEY_NUM8:
            keyStates &= 0xffffdfff;
            break;

        case KEY_NUM9:
            keyStates &= 0xfffffdff;
            break;

        case KEY_POUND:
            keyStates &= 0xfffff7ff;
            break;

        case KEY_STAR:
            keyStates &= 0xfffffbff;
            break;
        }
    }

    /**
     * When a splash image is set, it replaces the scene and the debug overlay entirely.
     */
    public final void paint(Graphics g)
    {
        clearScreen(g, 0xffffff);
        g.setFont(font);
        if(splashImage != null)
        {
            g.drawImage(splashImage, 0, 0, 0);
        } else
        {
            if(scene != null)
                scene.render(g);
            if(debug)
                drawDebugInfo(g);
        }
    }

    // the bottom corners act as the two soft keys on touch screens
    public final void pointerPressed(int x, int y)
    {
        // Corners are softKeySize (35) px squares tested by inRect. On a 240x320 screen the left
        // one takes x 1..34 and y 286..319 and sets 0x20000, the same bit as the left soft key.
        if(inRect(x, y, 0, screenHeight - softKeySize, softKeySize, softKeySize))
        {
            keyStates |= 0x20000;
            return;
        }
        if(inRect(x, y, screenWidth - softKeySize, screenHeight - softKeySize, softKeySize, softKeySize))
        {
            keyStates |= 0x40000;
            return;
        } else
        {
            // Any other tap is stored for the scene to read during the next tick.
            pointer[0] = x;
            pointer[1] = y;
            return;
        }
    }

    public final void pointerReleased(int x, int y)
    {
        if(inRect(x, y, 0, screenHeight - softKeySize, softKeySize, softKeySize))
        {
            keyStates &= 0xfffdffff;
            return;
        }
        if(inRect(x, y, screenWidth - softKeySize, screenHeight - softKeySize, softKeySize, softKeySize))
        {
            keyStates &= 0xfffbffff;
            return;
        } else
        {
            // A release outside the corners drops a press that tick has not consumed yet.
            pointer[0] = -1;
            pointer[1] = -1;
            return;
        }
    }

    public final void sizeChanged(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
    }

    public final void showNotify()
    {
        // A screen that BoardScene has waiting is shown in place of the canvas.
        if(BoardScene.hasPendingScreen())
            Display.getDisplay(midlet).setCurrent(BoardScene.getPendingScreen());
    }

    public final void hideNotify()
    {
        // Unless the game has an SMS pending or BoardScene has a screen waiting, losing focus
        // marks the board interrupted, pauses the game and, if sound is on, stops the music.
        if(!((BugCatchGame)scene).smsPending && !BoardScene.hasPendingScreen())
        {
            BoardScene.interrupted = true;
            BugCatchGame.paused = true;
            if(!isSoundOff())
                stopMusic();
        }
    }

    public final void run()
    {
        running = true;
        // l1 first holds the frame's start time and then its elapsed ms. With frameDelay 50, a 20
        // ms frame sleeps 30 ms, and a 70 ms frame does not sleep.
        for(long l1 = 0L; running;)
        {
            frameCount++;
            l1 = System.currentTimeMillis();
            tick();
            repaint();
            // serviceRepaints makes paint finish before the next tick, so render never overlaps
            // update.
            serviceRepaints();
            if((l1 = System.currentTimeMillis() - l1) < frameDelay)
                try
                {
                    Thread.sleep(frameDelay - l1);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            // In debug mode a frame within budget reports 1000/50 = 20 fps; an 80 ms frame reports
            // 1000/80 = 12.
            if(debug)
                if(frameDelay > l1)
                    fps = 1000 / frameDelay;
                else
                    fps = (int)(1000L / l1);
        }

        // Reached only after stopRunning has ended the loop.
        releaseScene();
        midlet.quit();
    }

    private void tick()
    {
        if(scene != null)
            scene.update();
        // Clearing the pointer after update means each tap is seen by exactly one update.
        pointer[0] = -1;
        pointer[1] = -1;
    }

    private void drawDebugInfo(Graphics g)
    {
        // Total, free and used memory in KB are drawn on three lines at the top left. FPS is
        // right-aligned 5 px from the edge.
        long l1 = Runtime.getRuntime().totalMemory() / 1024L;
        long l2 = Runtime.getRuntime().freeMemory() / 1024L;
        long l3 = l1 - l2;
        g.setColor(0xff0000);
        g.drawString((new StringBuffer("\u603B\u5185\u5B58\uFF1A")).append(l1).append("k").toString(), 0, 0, 0);
        g.drawString((new StringBuffer("\u5269\u4F59\u5185\u5B58\uFF1A")).append(l2).append("k").toString(), 0, g.getFont().getHeight(), 0);
        g.drawString((new StringBuffer("\u5DF2\u7528\u5185\u5B58\uFF1A")).append(l3).append("k").toString(), 0, g.getFont().getHeight() * 2, 0);
        String s = (new StringBuffer("FPS\uFF1A")).append(fps).toString();
        g.drawString(s, screenWidth - g.getFont().stringWidth(s) - 5, 0, 0);
    }

    public final boolean hasKeyInput()
    {
        // True while any key bit or soft-corner bit is still held.
        return keyStates != 0;
    }

    // a matching key clears all pending input
    public final boolean consumeKey(int keyBits)
    {
        // keyBits may combine several bits, and any overlap counts. A match clears all input, the
        // pointer included, so later consumeKey calls in the same update return false.
        boolean matched;
        if(matched = (keyStates & keyBits) != 0)
            clearInput();
        return matched;
    }

    public final void clearInput()
    {
        keyStates = 0;
        pointer[0] = -1;
        pointer[1] = -1;
    }

    public final void stopRunning()
    {
        running = false;
    }

    /**
     * Fixed codes -1 to -7 stand for the arrows, fire and the two soft keys; they are not read
     * from the device.
     */
    private void initKeyCodes()
    {
        keyUp = -1;
        keyDown = -2;
        keyLeft = -3;
        keyRight = -4;
        keyFire = -5;
        keyLeftSoft = -6;
        keyRightSoft = -7;
    }

    private static boolean intersects(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2)
    {
        // The comparisons are strict, so rectangles that only share an edge do not intersect.
        return x2 < x1 + width1 && y2 < y1 + height1 && x2 + width2 > x1 && y2 + height2 > y1;
    }

    public final boolean inRect(int px, int py, int x, int y, int width, int height)
    {
        // The point is treated as a zero-size rectangle, so it counts as inside only when x < px <
        // x+width and y < py < y+height; a tap exactly at x misses.
        return intersects(px, py, 0, 0, x, y, width, height);
    }

    public final void playMusic(String resource, boolean loop)
    {
        // A loop passes -1 as the count to MessageBox.play; a single play passes 1.
        if(loop)
            musicPlayer.play(resource, -1);
        else
            musicPlayer.play(resource, 1);
    }

    public final void stopMusic()
    {
        musicPlayer.stop();
    }

    public final void log(String message)
    {
        if(debug)
            System.out.println(message);
    }

    public final void clearScreen(Graphics graphics, int color)
    {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public final void setSoundOff(boolean soundOff)
    {
        musicPlayer.soundOff = soundOff;
    }

    public final boolean isSoundOff()
    {
        return musicPlayer.soundOff;
    }

    public static void logException(Exception exception)
    {
        exception.toString();
    }

    private static ErrorLogger instance = new ErrorLogger();
    public boolean ready;
    private int keyLeft;
    private int keyRight;
    private int keyUp;
    private int keyDown;
    private int keyFire;
    private int keyLeftSoft;
    private int keyRightSoft;
    /**
     * Bit mask of held inputs: 0x1000 up, 0x2000 down, 0x4000 left, 0x8000 right, 0x10000 fire,
     * 0x20000 left soft, 0x40000 right soft, with lower bits for the other keypad keys.
     */
    private int keyStates;
    private int softKeySize;
    private boolean running;
    public boolean debug;
    /**
     * Minimum length of one frame in ms; run sleeps off whatever time remains.
     */
    public int frameDelay;
    public Main midlet;
    private int frameCount;
    public static GameData gameData;
    private Image splashImage;
    private GameContext scene;
    private MessageBox musicPlayer;
    public int screenWidth;
    public int screenHeight;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public int[] pointer;
    private int fps;

}
