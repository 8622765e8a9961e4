/*
 * Drives the title menu and the item shop as one scene: a five-entry main menu, a help dialog, a
 * five-item tools list and a purchase prompt, chosen by state. update reads taps from the shared
 * canvas's pointer and keys through consumeKey, moves selectedIndex with wraparound, and either
 * changes state or hands control back to the game. render draws the current state from images
 * loaded in onEnter. Starting play restarts the board and sets the game to state 1. open enters
 * the tools list so that backing out returns to the board.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TitleScene implements GameContext
{

    /**
     * Field initializers have already run by now, fetching the canvas and sizing the panel from
     * its screen size.
     */
    public TitleScene(BugCatchGame bugCatchGame)
    {
        try
        {
            selectedIndex = 0;
        }
        catch(Exception exception)
        {
            ErrorLogger.logException(exception);
        }
        game = bugCatchGame;
    }

    /**
     * Shows the tools list from inside play. openedFromGame makes the right soft key restart the
     * board instead of returning to the menu.
     */
    public final void open()
    {
        openedFromGame = true;
        selectedIndex = 0;
        state = 2;
    }

    /**
     * Only stage 0 loads anything. When a board scene exists, its background is reused rather than
     * loaded again.
     */
    private void load(byte stage)
        throws Exception
    {
        switch(stage)
        {
        case 0:
            if(game.boardScene == null)
                background = GameUtil.loadImage("/background.png");
            else
                background = game.boardScene.background;
            back = GameUtil.loadImage("/back.png");
            popMenu = GameUtil.loadImage("/popmenu.png");
            bar = GameUtil.loadImage("/bar.png");
            hand = GameUtil.loadImage("/hand.png");
            soundOn = GameUtil.loadImage("/sound_on.png");
            soundOff = GameUtil.loadImage("/sound_off.png");
            buy = GameUtil.loadImage("/buy.png");
            tools = GameUtil.loadImage("/tools.png");
            // The five names and descriptions follow tools-list order and are indexed by
            // selectedIndex.
            selectedIndex = 0;
            itemNames[0] = "\u6740\u866B\u5242";
            itemNames[1] = "\u6655\u866B\u5242";
            itemNames[2] = "\u653E\u5927\u955C";
            itemNames[3] = "\u624B\u7535\u7B52";
            itemNames[4] = "\u8FDE\u73AF\u6740";
            itemDescriptions[0] = "\u6740\u866B\u5242\uFF0C\u8FDE\u7EED\u6740\u706D\u4E09\u5757\u5730\u533A\u7684\u5BB3\u866B\u3002";
            itemDescriptions[1] = "\u6655\u866B\u5242\uFF0C\u6363\u4E71\u6240\u6709\u5BB3\u866B\u7684\u4F4D\u7F6E\u3002";
            itemDescriptions[2] = "\u653E\u5927\u955C\uFF0C\u5E2E\u4F60\u627E\u51FA\u9690\u533F\u7684\u5BB3\u866B\u3002";
            itemDescriptions[3] = "\u624B\u7535\u7B52\uFF0C\u6D88\u9664\u9ED1\u6697\u7684\u7B3C\u7F69\u3002";
            itemDescriptions[4] = "\u8FDE\u73AF\u6740\uFF0C\u5B8C\u5168\u6D88\u706D\u4E00\u79CD\u5BB3\u866B\u3002";
            break;

        default:
            return;
        }
    }

    /**
     * If loading throws, the error is printed and any later images stay null.
     */
    public final void onEnter()
    {
        try
        {
            panel.setText(GameMenuScreen.keyHelpText);
            load((byte)0);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Only the menu and hand images are dropped; state 0 draws both, and state 2 draws hand.
     */
    public final void releaseImages()
    {
        popMenu = null;
        hand = null;
    }

    public final void update()
    {
        int touch[] = canvas.pointer;
        switch(state)
        {
        case 0:
            int i1;
            if(touch[0] != -1)
            {
                // Rows are menuRect[3] = 23 px tall from y 180. A tap at y 210 gives 203 < 210 <
                // 226, so it picks row 1 and opens the tools list; x must lie between 53 and 163.
                for(i1 = 0; i1 < 5; i1++)
                    if(canvas.inRect(touch[0], touch[1], menuRect[0], menuRect[1] + i1 * menuRect[3], menuRect[2], menuRect[3]))
                    {
                        selectedIndex = i1;
                        // Entries: 0 starts play, 1 opens the tools list, 2 opens help, 3 toggles
                        // sound, and 4 starts play and then sets board mode 3.
                        if(selectedIndex == 0)
                        {
                            game.boardScene.restart();
                            game.setState((byte)1);
                        } else
                        if(selectedIndex == 1)
                        {
                            selectedIndex = 0;
                            state = 2;
                        } else
                        if(selectedIndex == 2)
                            state = 1;
                        else
                        if(selectedIndex == 3)
                        {
                            // The sound-off flag also picks the sound icon in render: set, it
                            // shows soundOff.
                            canvas.setSoundOff(!canvas.isSoundOff());
                            // Turning sound back on restarts the board's background music looping.
                            if(canvas.isSoundOff())
                                canvas.stopMusic();
                            else
                                canvas.playMusic(BoardScene.bgMusic, true);
                        } else
                        if(selectedIndex == 4)
                        {
                            game.boardScene.restart();
                            game.setState((byte)1);
                            game.boardScene.setMode(3);
                        }
                        // Returning after a tap skips key handling for this frame.
                        return;
                    }

            }
            // 4096 is the up bit and 8192 the down bit. Since a match clears all input, this
            // else-if chain acts on one key per frame. Up from entry 0 wraps to 4, and down from 4
            // wraps to 0.
            if(canvas.consumeKey(4096))
            {
                selectedIndex--;
                if(selectedIndex < 0)
                {
                    selectedIndex = 4;
                    return;
                }
            } else
            if(canvas.consumeKey(8192))
            {
                selectedIndex++;
                if(selectedIndex > 4)
                {
                    selectedIndex = 0;
                    return;
                }
            } else
            if(canvas.consumeKey(0x10000) || canvas.consumeKey(0x20000))
            {
                if(selectedIndex == 0)
                {
                    game.boardScene.restart();
                    game.setState((byte)1);
                    return;
                }
                if(selectedIndex == 1)
                {
                    selectedIndex = 0;
                    state = 2;
                    return;
                }
                if(selectedIndex == 2)
                {
                    state = 1;
                    return;
                }
                if(selectedIndex == 3)
                {
                    canvas.setSoundOff(!canvas.isSoundOff());
                    if(canvas.isSoundOff())
                    {
                        canvas.stopMusic();
                        return;
                    }
                    canvas.playMusic(BoardScene.bgMusic, true);
                    return;
                }
                if(selectedIndex == 4)
                {
                    game.boardScene.restart();
                    game.setState((byte)1);
                    game.boardScene.setMode(3);
                    return;
                }
            }
            break;

        case 1:
            // Only the right soft key leaves help, returning to menu entry 0.
            if(canvas.consumeKey(0x40000))
            {
                state = 0;
                selectedIndex = 0;
                return;
            }
            break;

        case 2:
            if(touch[0] != -1)
            {
                // Tool rows are 25 px tall from y 86, with x between 57 and 177. A tap selects the
                // row and at once starts buying one of that item.
                for(int j1 = 0; j1 < 5; j1++)
                    if(canvas.inRect(touch[0], touch[1], toolRect[0], toolRect[1] + j1 * toolRect[3], toolRect[2], toolRect[3]))
                    {
                        selectedIndex = j1;
                        BugCatchGame.startPurchase(selectedIndex, 1);
                        return;
                    }

            }
            if(canvas.consumeKey(4096))
            {
                selectedIndex--;
                if(selectedIndex < 0)
                    selectedIndex = 4;
                // 30 restarts the description ticker 30 px right of its window's left edge.
                scrollX = 30;
            } else
            if(canvas.consumeKey(8192))
            {
                selectedIndex++;
                if(selectedIndex > 4)
                    selectedIndex = 0;
                scrollX = 30;
            }
            // Not chained to the arrows above: after an arrow match, input is already cleared, so
            // this test fails in the same frame.
            if(canvas.consumeKey(0x20000) || canvas.consumeKey(0x10000))
            {
                BugCatchGame.startPurchase(selectedIndex, 1);
                return;
            }
            // The right soft key returns to menu entry 0, or straight to play when the list was
            // opened from the game.
            if(canvas.consumeKey(0x40000))
            {
                state = 0;
                selectedIndex = 0;
                if(openedFromGame)
                {
                    game.boardScene.restart();
                    game.setState((byte)1);
                }
            }
            break;
        }
    }

    public final void render(Graphics graphics)
    {
        graphics.drawImage(background, 0, 0, 0);
        int i1 = 0;
        switch(state)
        {
        case 0:
            cursorX = 60;
            cursorY = 188;
            // The hand moves by its own height plus 4; with a 20 px hand, entry 2 sits at y 188 +
            // 2*24 = 236.
            cursorStep = hand.getHeight() + 4;
            // The bar image is tiled across the full width at y 158.
            for(i1 = 0; i1 < canvas.screenWidth; i1 += bar.getWidth())
                graphics.drawImage(bar, i1, 158, 0);

            // x is the centre of the image.
            graphics.drawImage(popMenu, canvas.screenWidth >> 1, 180, Graphics.HCENTER | Graphics.TOP);
            graphics.drawImage(hand, cursorX, cursorY + selectedIndex * cursorStep, 0);
            if(!canvas.isSoundOff())
                graphics.drawImage(soundOn, soundIconX, soundIconY, 0);
            else
                graphics.drawImage(soundOff, soundIconX, soundIconY, 0);
            // The logo ends at x 182.
            graphics.drawImage(game.birdImage, 182, 160, Graphics.RIGHT | Graphics.TOP);
            break;

        case 1:
            // The help text comes from GameMenuScreen and is drawn as a game dialog, with one
            // label for the soft key that leaves.
            game.drawDialog(graphics, canvas.screenWidth >> 1, canvas.screenHeight, 0, canvas.screenWidth, GameMenuScreen.keyHelpText, null, "\u8FD4\u56DE", -1);
            break;

        case 2:
            cursorX = 57;
            cursorY = 97;
            cursorStep = 25;
            // The description line is centred on y 238; with a 16 px line height its top is at
            // 230.
            int j1 = 238 - (BoardScene.lineHeight >> 1);
            graphics.drawImage(tools, canvas.screenWidth >> 1, 52, Graphics.HCENTER | Graphics.TOP);
            // nums loads on the first tools-list frame, and counts are drawn from the next frame
            // on.
            if(nums == null)
            {
                nums = GameUtil.loadImage("/nums.png");
            } else
            {
                // Counts are drawn at x 160: the first row at y 104, the rest at 105 + n*25,
                // giving 130, 155, 180 and 205.
                drawNumber(graphics, nums, (new StringBuffer()).append(BugCatchGame.itemCount0).toString(), 160, 104);
                drawNumber(graphics, nums, (new StringBuffer()).append(BugCatchGame.itemCount1).toString(), 160, 105 + cursorStep);
                drawNumber(graphics, nums, (new StringBuffer()).append(BugCatchGame.itemCount2).toString(), 160, 105 + 2 * cursorStep);
                drawNumber(graphics, nums, (new StringBuffer()).append(BugCatchGame.itemCount3).toString(), 160, 105 + 3 * cursorStep);
                drawNumber(graphics, nums, (new StringBuffer()).append(BugCatchGame.itemCount4).toString(), 160, 105 + 4 * cursorStep);
            }
            graphics.setColor(0);
            // The description scrolls left 2 px a frame inside a 128 px clip. Once its right end
            // passes cursorX, scrollX jumps to 138, so it re-enters at x 195, just past the clip's
            // right edge at 185.
            graphics.setClip(cursorX, j1, 128, BoardScene.lineHeight);
            graphics.drawString(itemDescriptions[selectedIndex], scrollX + cursorX, j1, 0);
            scrollX -= 2;
            if(scrollX + graphics.getFont().stringWidth(itemDescriptions[selectedIndex]) < cursorX)
                scrollX = 138;
            // The clip is narrowed to the hand so it draws only in its own row.
            graphics.setClip(cursorX, cursorY + selectedIndex * cursorStep, hand.getWidth(), hand.getHeight());
            graphics.drawImage(hand, cursorX, cursorY + selectedIndex * cursorStep, 0);
            // The bottom 50 px strip holds the buy and back images at y 295.
            graphics.setClip(0, canvas.screenHeight - 50, canvas.screenWidth, 50);
            graphics.drawImage(buy, 0, 295, 0);
            graphics.drawImage(back, 200, 295, 0);
            break;

        case 3:
            graphics.drawImage(buyBackground, 0, 0, 0);
            graphics.drawImage(back, 200, 295, 0);
            graphics.setColor(0xffffff);
            // buyState picks one of three centred messages, and only state 0 shows the buy image.
            // Centring is (screenWidth - textWidth) >> 1: on a 240 px screen, a 100 px string
            // starts at x 70.
            if(buyState == 0)
            {
                String s1 = (new StringBuffer("\u8D2D\u4E70")).append(itemNames[selectedIndex]).append("\u5417?").toString();
                graphics.drawString(s1, canvas.screenWidth - graphics.getFont().stringWidth(s1) >> 1, 50, 0);
                s1 = "\u4E3A\u4F60\u6E38\u620F\u6DFB\u6D3B\u529B\u54E6";
                graphics.drawString(s1, canvas.screenWidth - graphics.getFont().stringWidth(s1) >> 1, 50 + graphics.getFont().getHeight() + 5, 0);
                graphics.drawImage(buy, 0, 295, 0);
            } else
            if(buyState == 1)
            {
                String s2 = "\u8D2D\u4E70\u6210\u529F\uFF01";
                graphics.drawString(s2, canvas.screenWidth - graphics.getFont().stringWidth(s2) >> 1, 50, 0);
            } else
            if(buyState == 2)
            {
                String s3 = "\u79EF\u5206\u4E0D\u8DB3\uFF0C\u52A0\u6CB9\u54E6\uFF01";
                graphics.drawString(s3, canvas.screenWidth - graphics.getFont().stringWidth(s3) >> 1, 50, 0);
            }
            break;
        }
    }

    // draws each decimal digit from a strip of ten equally wide glyphs
    private static void drawNumber(Graphics graphics, Image image, String digits, int x, int y)
    {
        // Each glyph is a tenth of the strip's width. On a 100 px strip, digit 7 is cut from x 70
        // with width 10. A character that is not a digit, such as a minus sign, makes parseInt
        // throw NumberFormatException.
        for(int i = 0; i < digits.length(); i++)
            SpriteUtil.drawRegion(graphics, image, Integer.parseInt(digits.substring(i, i + 1)) * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), Sprite.TRANS_NONE, x + image.getWidth() / 10 * i, y, Graphics.TOP | Graphics.LEFT);

    }

    private Image background;
    private Image popMenu;
    private Image hand;
    private Image bar;
    private Image soundOn;
    private Image soundOff;
    private Image back;
    private Image buy;
    private Image tools;
    private Image buyBackground;
    private BugCatchGame game;
    private Image nums;
    private int cursorX = 60;
    private int cursorY = 110;
    private int cursorStep = 22;
    private int selectedIndex;
    private int soundIconX = 143;
    private int soundIconY = 253;
    // 0 main menu, 1 help dialog, 2 tools list, 3 purchase prompt
    private byte state;
    /**
     * 0 asks to confirm, 1 reports success, 2 shows the third message.
     */
    private byte buyState;
    private String itemNames[] = new String[5];
    private String itemDescriptions[] = new String[5];
    /**
     * Left x, top y, width and row height of the main menu's five tap rows.
     */
    private int menuRect[] = {53, 180, 110, 23};
    /**
     * Left x, top y, width and row height of the tools list's five tap rows.
     */
    private int toolRect[] = {57, 86, 120, 25};
    private boolean openedFromGame;
    private ErrorLogger canvas = ErrorLogger.getInstance();
    /**
     * Sized from the canvas's screen size at the moment this scene is built.
     */
    private TextPanel panel = new TextPanel(10, 10, canvas.screenWidth - 10, canvas.screenHeight - 30);
    /**
     * Horizontal offset of the scrolling description, relative to cursorX.
     */
    private int scrollX;

}
