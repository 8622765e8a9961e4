/*
 * Runs the front end of a board game: a title intro, a six-entry main menu, a help screen with
 * three pages, a sound toggle, a tip-and-loading bar, a tutorial prompt and a top-three ranking,
 * and it hands off to the board scene in state -2. The byte field state selects the screen: update
 * reads keys and taps through the shared ErrorLogger instance and changes screen by calling
 * setState, and render draws the current screen. setState drops the previous screen's images,
 * calls System.gc and loads the images and starting positions the new screen needs, so the meaning
 * of each images index depends on the state. The draw methods also advance the slide and blink
 * animations, so animation speed follows how often render is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Keeps one screen's state at a time; the flags and positions below are shared between update,
 * which reacts to input, and the draw methods, which move them.
 */
public final class GameMenuScreen implements GameContext {


    /**
     * Shared singleton that supplies the screen size, pointer and key input, sound control and the
     * MIDlet; it is static, so every instance of this screen uses the same one.
     */
    private static ErrorLogger canvas = ErrorLogger.getInstance();
    /**
     * When false, menu entry 3 is skipped in both directions, so the selection cycles through five
     * entries.
     */
    private boolean hasMoreGames = true;
    /**
     * Menu entry 3 opens one of these two addresses, picked with GameUtil.randomRange(0, 2).
     */
    private String[] urls = {"http://games.example", "http://games.example"};

    //下面是个创建一个新的GameMenuScreen的举动。
    public GameMenuScreen(BugCatchGame game) {
        // Title y offsets, one per intro frame; drawIntro steps through them once, so the title
        // drops to 25 and settles back at 15, and the last value also seeds titleY for the menu.
        this.introFrame = new byte[]{0,5,10,15,20,25,20,15,10,15};
        this.rulesButton = "游戏规则";
        this.helpButton = "操作说明";
        this.contactButton = "客服信息";
        this.helpText = "游戏规则:将游戏画面中的2个相同图案连接起来,连接线不多于3条直线,即可将对子成功消除.\n胜利条件:将棋盘上的对子全部消除掉,判定为当前关胜利.";
        this.aboutText = "游戏名称：开心农场捉虫记\n发行商：示例出版\n开发商:示例工作室[Sample Studio]\n客服电话：12345678900\n客服信箱：support@studio.example";

        //实例化一个TextPanel，并设置其间距。
        this.contentPanel = new TextPanel(5, this.contentTop + 20, canvas.screenWidth - 10, canvas.screenHeight - (this.contentTop + 20) - 30);
        //设置revealRows为0.
        this.revealRows = 0;
        try {
            // The first label frame the menu draws is entry 0, which matches selectedAction's
            // default of 0.
            this.displayedAction = 0;
        }
        catch (Exception err) {
            ErrorLogger.logException(err);

        }
        // game must be set before onEnter, which reads game.showIntro.
        this.game = game;
    }

    /**
     * Shows the intro once per raised showIntro flag and clears the flag, so a later entry goes
     * straight to the main menu.
     */
    public final void onEnter() {
        if (this.game.showIntro) {
            setState((byte) -1);
            this.game.showIntro = false;
        }
        else {
            setState((byte) 0);
        }
    }


    /**
     * Reads input for the current state and switches screens through setState; it moves no
     * animations, because the draw methods do that.
     */
    public final void update() {
        int[] pointer = canvas.pointer;
        switch (this.state) {
            case -2://交给棋盘场景处理
                this.game.boardScene.update();
                return;
            case -1:
                // personX reaching personTargetX marks the end of the intro; before that, a key or
                // tap only skips the slide-in, and a second input then opens the menu.
                if (this.personX <= this.personTargetX) {
                    if (canvas.hasKeyInput()) {
                        this.showTitle = true;
                        setState((byte) 0);
                    }
                    // A tap counts like a key; pointer[0] is -1 when there is no tap.
                    if (canvas.pointer[0] != -1) {
                        this.showTitle = true;
                        setState((byte) 0);
                    }
                    return;
                }
                else if ((canvas.hasKeyInput()) || (pointer[0] != -1)) {
                    // Snaps both figures to their resting places and shows the title, so the next
                    // input passes the check above.
                    this.personX = this.personTargetX;
                    this.chickenX = this.chickenTargetX;
                    this.showTitle = true;
                    return;
                }

                return;
            case 0:
                // Input is acted on only once the board and buttons have arrived, or when there is
                // no input at all; input during the slide falls to the else branch, which skips
                // the animation instead of being taken as a command.
                if ((this.showMenu && this.showButtons) || ((pointer[0] == -1) && (!canvas.hasKeyInput()))) {
                    if (pointer[0] != -1) {
                        // prevRect, nextRect and labelRect are fixed [x, y, width, height] boxes
                        // set in setState(0); labelRect matches the label drawn at x 82 when the
                        // board rests at y 207, since 207 + 25 = 232 falls inside 230 to 252.
                        if (canvas.inRect(pointer[0], pointer[1], this.prevRect[0], this.prevRect[1], this.prevRect[2], this.prevRect[3])) {
                            this.selectedAction--;
                            if (this.selectedAction < 0) {
                                this.selectedAction = 5;
                            }

                            // Without more games, index 3 is skipped in the direction of travel.
                            // Going up it lands on 2 and going down on 4, so wrapping between 0
                            // and 5 still works.
                            if ((this.selectedAction == 3) && (!(this.hasMoreGames))) {
                                this.selectedAction = 2;
                            }

                            // Setting both targets to 247 starts the change animation in
                            // drawMainMenu: the bar rises from 274 to 247, the board dips to 247,
                            // and the new label appears when the bar arrives.
                            this.targetY = 247;
                            this.targetButtonY = 247;

                        }
                        if (canvas.inRect(pointer[0], pointer[1], this.nextRect[0], this.nextRect[1], this.nextRect[2], this.nextRect[3])) {
                            this.selectedAction++;
                            if (this.selectedAction > 5) {
                                this.selectedAction = 0;
                            }

                            if ((this.selectedAction == 3) && (!(this.hasMoreGames))) {
                                this.selectedAction = 4;
                            }

                            this.targetY = 247;
                            this.targetButtonY = 247;

                        }
                        // Each entry leads to its own screen or action: 0 the tutorial prompt
                        // (state 5), 1 the ranking (6), 2 help (2), 3 an external link, 4 sound
                        // (3) and 5 quitting.
                        if (canvas.inRect(pointer[0], pointer[1], this.labelRect[0], this.labelRect[1], this.labelRect[2], this.labelRect[3])) {
                            if (this.selectedAction == 0) {
                                setState((byte) 5);
                            }
                            else if (this.selectedAction == 1) {
                                setState((byte) 6);
                            }
                            else if (this.selectedAction == 2) {
                                setState((byte) 2);
                            }
                            else if (this.selectedAction == 3) {

                                // If platformRequest throws, stopRunning is not reached and the
                                // menu stays open.
                                int index = GameUtil.randomRange(0, 2);
                                String url = this.urls[index];
                                System.out.println("url= " + url);
                                try {
                                    canvas.midlet.platformRequest(url);
                                    canvas.stopRunning();
                                }
                                catch (Exception err) {
                                }


                            }
                            else if (this.selectedAction == 4) {

                                setState((byte) 3);

                            }
                            else if (this.selectedAction == 5) {

                                canvas.stopRunning();

                            }
                        }
                    }
                    // Keys 16384 or 4096 step the selection back, with the same wrap and skip as
                    // the prev box; the second code is tested only when consumeKey returns false
                    // for the first.
                    if ((canvas.consumeKey(16384)) || (canvas.consumeKey(4096))) {//键盘
                        this.selectedAction--;
                        if (this.selectedAction < 0) {
                            this.selectedAction = 5;
                        }

                        if ((this.selectedAction == 3) && (!(this.hasMoreGames))) {
                            this.selectedAction = 2;
                        }

                        this.targetY = 247;
                        this.targetButtonY = 247;

                    }
                    else if ((canvas.consumeKey(32768)) || (canvas.consumeKey(8192))) {//键盘
                        this.selectedAction++;
                        if (this.selectedAction > 5) {
                            this.selectedAction = 0;
                        }

                        if ((this.selectedAction == 3) && (!(this.hasMoreGames))) {
                            this.selectedAction = 4;
                        }

                        this.targetY = 247;
                        this.targetButtonY = 247;

                    }
                    else if ((canvas.consumeKey(65536)) || (canvas.consumeKey(131072))) {//键盘
                        if (this.selectedAction == 0) {
                            setState((byte) 5);
                        }
                        else if (this.selectedAction == 1) {
                            setState((byte) 6);
                        }
                        else if (this.selectedAction == 2) {
                            setState((byte) 2);
                        }
                        else if (this.selectedAction == 3) {

                            int index = GameUtil.randomRange(0, 2);
                            String url = this.urls[index];
                            System.out.println("url= " + url);
                            try {
                                canvas.midlet.platformRequest(url);
                                canvas.stopRunning();
                            }
                            catch (Exception err) {
                            }


                        }
                        else if (this.selectedAction == 4) {

                            setState((byte) 3);

                        }
                        else if (this.selectedAction == 5) {

                            canvas.stopRunning();

                        }
                    }
                }
                else {
                    // Input during the slide-in jumps the bar and board to their targets and hides
                    // the figures and title, so the next input is handled as a command.
                    this.contentY = this.targetY;
                    this.buttonY = this.targetButtonY;
                    this.personVisible = false;
                    this.chickenVisible = false;
                    this.showMenu = true;
                    this.showButtons = true;
                    this.showTitle = false;

                }
                return;
            // selectedOption 2 is the three-item list; 0, 1 and 3 are the rules, key and about
            // pages shown in contentPanel.
            case 2:
                // Key 262144 goes back one level: from a page to the list, and from the list to
                // the main menu.
                if (canvas.consumeKey(262144)) {
                    if (this.selectedOption == 2) {
                        setState((byte) 0);
                    }
                    else {
                        this.selectedOption = 2;
                    }

                    return;
                }
                // On the list, 4096 moves the hand up and wraps from 0 to 2; on a page it scrolls
                // contentPanel instead.
                if (canvas.consumeKey(4096)) {
                    if (this.selectedOption == 2) {
                        this.selectedItem--;
                        if (this.selectedItem < 0) {
                            this.selectedItem = 2;
                        }

                    }
                    else {
                        this.contentPanel.handleKey(4096);

                    }

                    return;
                }
                else if (canvas.consumeKey(8192)) {
                    if (this.selectedOption == 2) {
                        this.selectedItem++;
                        if (this.selectedItem == 3) {
                            this.selectedItem = 0;
                        }

                    }
                    else {
                        this.contentPanel.handleKey(8192);

                    }

                    return;
                }

                // Only key 65536 opens the item under the hand and loads its text into
                // contentPanel; option 3, not 2, marks the about page because 2 already means the
                // list.
                if (!(canvas.consumeKey(65536)))
                    return;
                if (this.selectedItem == 0) {
                    this.selectedOption = 0;
                    this.contentPanel.setText(this.helpText);
                }
                else if (this.selectedItem == 1) {
                    this.selectedOption = 1;
                    this.contentPanel.setText(keyHelpText);
                }
                else if (this.selectedItem == 2) {
                    this.selectedOption = 3;
                    this.contentPanel.setText(this.aboutText);
                }
                return;
            // A confirm key or a tap on musicClickArea toggles sound; otherwise key 262144 breaks
            // out to the main menu. drawSoundToggle fills in musicClickArea, so it is null until
            // that screen has been drawn once.
            case 3:
                if ((!(canvas.consumeKey(65536))) && (!(canvas.consumeKey(131072))) && ((pointer[0] == -1) || (!(canvas.inRect(pointer[0], pointer[1], this.musicClickArea[0], this.musicClickArea[1], this.musicClickArea[2], this.musicClickArea[3]))))) {
                    if (canvas.consumeKey(262144))
                        break;
                    return;
                }

                // Turning sound off stops the music; turning it on restarts BoardScene.bgMusic
                // with looping requested.
                canvas.setSoundOff(!(canvas.isSoundOff()));
                if (canvas.isSoundOff()) {
                    canvas.stopMusic();
                    return;
                }
                canvas.playMusic(BoardScene.bgMusic, true);
                return;
            case 4:
                // Grows the bar by barSpeed per update, and render draws it barX pixels in and
                // loadProgress pixels wide; at 5 per update it is 100 wide after 20 updates.
                this.loadProgress += this.barSpeed;
                return;
            // Tutorial prompt. Key 65536 means yes in every case; otherwise the yes soft key and
            // its 40 by 25 corner box are on the left when game.buttonsSwapped is false and on the
            // right when it is true, matching the labels drawn in render.
            case 5:
                if ((!(canvas.consumeKey(65536)))
                        && ((!(this.game.buttonsSwapped)) || ((!(canvas.consumeKey(262144))) && (!(canvas.inRect(canvas.pointer[0], canvas.pointer[1], canvas.screenWidth - 40, canvas.screenHeight - 25, 40, 25)))))
                        && ((this.game.buttonsSwapped) || ((!(canvas.consumeKey(131072))) && (!(canvas.inRect(canvas.pointer[0], canvas.pointer[1], 0, canvas.screenHeight - 25, 40, 25)))))) {
                    // The opposite corner or soft key means no: with a total score below 200 and
                    // no score lock this starts a purchase, and otherwise it sets the game's state
                    // 1.
                    if (((this.game.buttonsSwapped) && ((canvas.consumeKey(131072)) || (canvas.inRect(canvas.pointer[0], canvas.pointer[1], 0, canvas.screenHeight - 25, 40, 25)))) || ((!(this.game.buttonsSwapped)) && ((canvas.consumeKey(262144)) || (canvas.inRect(canvas.pointer[0], canvas.pointer[1], canvas.screenWidth - 40, canvas.screenHeight - 25, 40, 25))))) {
                        if ((!(BugCatchGame.scoreLocked)) && (BugCatchGame.getTotalScore() < 200)) {
                            BugCatchGame.startPurchase(6, 1);
                            return;
                        }
                        this.game.setState((byte) 1);
                        return;
                    }
                    return;
                }
                // Yes moves the game to its state 4.
                this.game.setState((byte) 4);
                return;
            case 6:
                // The back soft key or its corner box breaks out to the main menu; buttonsSwapped
                // picks its side the same way as for no in case 5.
                if (((this.game.buttonsSwapped) && ((canvas.consumeKey(131072)) || (canvas.inRect(canvas.pointer[0], canvas.pointer[1], 0, canvas.screenHeight - 25, 40, 25)))) || ((!(this.game.buttonsSwapped)) && ((canvas.consumeKey(262144)) || (canvas.inRect(canvas.pointer[0], canvas.pointer[1], canvas.screenWidth - 40, canvas.screenHeight - 25, 40, 25)))))
                    break;
                return;
            default:
                return;
        }

        // This is reached only by a break, from the sound screen (case 3) or the ranking screen
        // (case 6). Both go back to the main menu.
        setState((byte) 0);
    }


    /**
     * Draws the current state; each screen's draw helper also advances that screen's animation on
     * every call.
     */
    public final void render(Graphics g) {
        switch (this.state) {
            case -2:
                this.game.boardScene.draw(g);
                return;
            case -1:
                drawIntro(g);
                return;
            case 0:
                drawMainMenu(g);
                return;
            case 2:
                drawHelpMenu(g);
                return;
            case 3:
                drawSoundToggle(g);
                return;
            case 4:
                g.setColor(0);
                // Clears a fixed 240 by 320 area to black before drawing the yellow tip and the
                // bar.
                g.fillRect(0, 0, 240, 320);
                g.setColor(255, 255, 0);
                // The x is computed so the string is centred.
                g.drawString(this.message, (canvas.screenWidth - g.getFont().stringWidth(this.message)) >> 1, canvas.screenHeight - 35, Graphics.LEFT | Graphics.BOTTOM);
                g.fillRect(this.barX, canvas.screenHeight - 30, this.loadProgress, 10);
                return;
            case 5:
                g.drawImage(this.images[0], 0, 0, 0);
                // The yes/no dialog is drawn only while BugCatchGame.dialogMode is negative; the
                // labels follow buttonsSwapped so the yes label sits on the side update treats as
                // yes.
                if (BugCatchGame.dialogMode < 0) {
                    this.game.drawDialog(g, canvas.screenWidth >> 1, canvas.screenHeight, 0, canvas.screenWidth, "是否进入新手学堂？", this.game.buttonsSwapped ? "否" : "是", this.game.buttonsSwapped ? "是" : "否", 0);
                }
                return;
            case 6:
                drawRanking(g);
                return;
            default:
                return;
        }
    }

    public final void releaseImages() {
    }

    /**
     * Switches screen and reloads its resources. The old image array is cleared and dropped before
     * loading, so only one screen's images are held at a time; any exception while loading is
     * caught silently, which can leave some image slots null.
     */
    public final void setState(byte newState) {
        this.state = newState;
        if (this.images != null) {
            for (int i = 0; i < this.images.length; i++) {
                this.images[i] = null;
            }
        }
        this.images = null;
        System.gc();
        try {
            switch (this.state) {
                case -2:
                    // The board scene loads its own resources, and this screen holds no images in
                    // this state.
                    this.game.boardScene.load();
                    return;
                case -1:
                    this.images = new Image[5];
                    this.images[0] = GameUtil.loadImage("/background.png");
                    this.images[1] = GameUtil.loadImage("/name.png");

                    this.images[2] = GameUtil.loadImage("/person.png");

                    this.images[3] = GameUtil.loadImage("/chicken.png");

                    this.images[4] = GameUtil.loadImage("/anykey.png");

                    anyKeyVisible = false;
                    chickenVisible = false;
                    personVisible = false;
                    // Both figures start just off the right edge and slide left in drawIntro.
                    personX = canvas.screenWidth;
                    // Stands the person on the blinking prompt with a 4-pixel gap: on a 320-high
                    // screen with a 20-high prompt and an 80-high person, personY is 216.
                    personY = canvas.screenHeight - this.images[4].getHeight() - this.images[2].getHeight() - 4;
                    // Because >> binds looser than -, this is (width - image width) / 2, which
                    // centres the person; a 240-wide screen and a 60-wide image give 90.
                    personTargetX = canvas.screenWidth - this.images[2].getWidth() >> 1;
                    chickenX = canvas.screenWidth;
                    chickenY = canvas.screenHeight - this.images[4].getHeight() - this.images[3].getHeight() - 4;
                    // The chicken rests 20 pixels right of centre, at 140 on a 240-wide screen.
                    chickenTargetX = (canvas.screenWidth >> 1) + 20;

                    // The title starts at the intro's last offset, so the menu title continues
                    // from where the intro left it.
                    this.titleY = this.introFrame[(this.introFrame.length - 1)];
                    this.blinkCounter = 0;

                    return;
                case 0:
                    this.images = new Image[7];
                    this.images[0] = GameUtil.loadImage("/background.png");
                    this.images[1] = GameUtil.loadImage("/name.png");

                    this.images[2] = GameUtil.loadImage("/person.png");

                    this.images[3] = GameUtil.loadImage("/chicken.png");

                    this.images[4] = GameUtil.loadImage("/board.png");
                    this.images[5] = GameUtil.loadImage("/bar.png");

                    this.images[6] = GameUtil.loadImage("/mainmenu.png");
                    // One third of the bar image height; with a 320-high screen and a 60-high bar,
                    // targetY is 320 - 20 + 10 = 310.
                    int buttonHeight = this.images[5].getHeight() / 3;
                    this.targetY = canvas.screenHeight - buttonHeight + 10;
                    // The board's resting place overlaps the bar by 10 pixels; buttonY starts 10
                    // below the bar target, so the board rises into place.
                    this.targetButtonY = this.targetY - this.images[4].getHeight() + 10;
                    this.buttonY = this.targetY + 10;
                    // The board and label stay hidden until drawMainMenu has moved the bar into
                    // place.
                    this.showButtons = false;
                    this.showMenu = false;
                    this.prevRect = new int[]{58, 230, 20, 18};
                    this.nextRect = new int[]{164, 230, 20, 18};
                    this.labelRect = new int[]{82, 230, 76, 22};
                    return;
                case 2:
                    // Opens the help screen on the list, with the hand on the first item.
                    this.selectedOption = 2;
                    this.selectedItem = 0;
                    this.images = new Image[4];
                    this.images[0] = GameUtil.loadImage("/background.png");
                    this.images[1] = GameUtil.loadImage("/back.png");

                    this.images[2] = GameUtil.loadImage("/hand.png");

                    this.images[3] = GameUtil.loadImage("/bar.png");

                    // Hides the panel until the bar has slid up to contentTop in drawHelpMenu.
                    this.panelVisible = false;

                    return;
                case 3:
                    // Image slots here are ordered differently from the help screen: the hand
                    // comes first and the background second.
                    this.images = new Image[4];
                    this.images[0] = GameUtil.loadImage("/hand.png");
                    this.images[1] = GameUtil.loadImage("/background.png");

                    this.images[2] = GameUtil.loadImage("/back.png");

                    this.images[3] = GameUtil.loadImage("/bar.png");

                    this.panelVisible = false;

                    return;
                case 4:
                    // Restarts the bar and picks one of the tip messages at random.
                    this.loadProgress = 0;

                    int randomType = GameUtil.randomInt(4);
                    switch (randomType) {
                        case 0:
                            this.message = "数字1使用强力炸弹";
                            break;

                        case 1:
                            this.message = "数字3使用重新排列";
                            break;

                        case 2:
                            this.message = "*号键使用图案提示";
                            break;
                    }


                    return;
                case 5:
                    this.images = new Image[1];
                    this.images[0] = GameUtil.loadImage("/background.png");
                    return;
                case 6:
                    this.images = new Image[6];
                    this.images[0] = GameUtil.loadImage("/background.png");
                    this.images[1] = GameUtil.loadImage("/ad.png");

                    this.images[2] = GameUtil.loadImage("/lvName.png");
                    this.images[3] = GameUtil.loadImage("/nums.png");
                    this.images[4] = GameUtil.loadImage("/bar.png");
                    this.images[5] = GameUtil.loadImage("/back.png");

                    // Restarts the banner reveal in drawRanking.
                    this.revealRows = 0;
                    return;
            }
        }
        catch (Exception localException) {
        }
    }

    /**
     * Draws the menu and advances its animations: first the title, person and chicken leave the
     * screen, then the bar slides to targetY, and once it arrives the board follows toward
     * targetButtonY.
     */
    private void drawMainMenu(Graphics g) {
        g.drawImage(this.images[0], 0, 0, 0);
        if (this.showTitle) {
            g.drawImage(this.images[1], canvas.screenWidth >> 1, this.titleY, Graphics.HCENTER | Graphics.TOP);
        }
        if (this.personVisible) {
            g.drawImage(this.images[2], this.personX, this.personY, 0);
        }
        if (this.chickenVisible) {

            // The chicken is drawn mirrored here, unlike in drawIntro.
            SpriteUtil.drawRegion(g, this.images[3], 0, 0, this.images[3].getWidth(), this.images[3].getHeight(), Sprite.TRANS_MIRROR, this.chickenX, this.chickenY, 0);

        }

        if (this.showMenu) {
            g.drawImage(this.images[4], canvas.screenWidth >> 1, this.buttonY, Graphics.HCENTER | Graphics.TOP);
        }
        if (this.showButtons) {
            // mainmenu.png holds one 22-pixel-high label per entry, so entry 4 is cut from y 88;
            // displayedAction rather than selectedAction picks the frame, so the label changes
            // only when the bar reaches its target.
            SpriteUtil.drawRegion(g, this.images[6], 0, this.displayedAction * 22, 76, 22, Sprite.TRANS_NONE, 82, this.buttonY + 25, 0);
        }

        if ((!(this.personVisible)) && (!(this.chickenVisible))) {
            drawRepeatedBar(g, this.images[5], this.contentY);
        }
        // The title rises 5 pixels a frame until its bottom is above the top edge, and is then
        // hidden.
        if (this.titleY + this.images[1].getHeight() > 0) {
            this.titleY -= 5;
        }
        else {
            this.showTitle = false;
        }
        if (this.personX + this.images[2].getWidth() > 0) {
            this.personX -= 5;
        }
        else {
            this.personVisible = false;
        }
        if (this.chickenX < canvas.screenWidth) {
            this.chickenX += 5;
        }
        else {
            this.chickenVisible = false;
        }
        if ((!(this.personVisible)) && (!(this.chickenVisible))) {
            // Above its target the bar rises 5 a frame and snaps on the last step; below it, the
            // bar falls 10 a frame. Arriving shows the board, updates the label and sets the next
            // target to 274, so after a change the bar rises to 247 and drops back; from 274 it
            // takes 5 steps to 249, then snaps to 247.
            if (this.contentY > this.targetY) {
                if (this.contentY - 5 > this.targetY) {
                    this.contentY -= 5;
                }
                else {
                    this.contentY = this.targetY;
                    this.showMenu = true;
                    this.displayedAction = this.selectedAction;
                    this.targetY = 274;
                }
            }
            else if (this.contentY + 10 < this.targetY) {
                this.showMenu = true;
                this.contentY += 10;

            }
            else {
                this.contentY = this.targetY;
                this.showMenu = true;
                this.displayedAction = this.selectedAction;
                this.targetY = 274;

            }

        }
        if (this.showMenu) {
            this.showButtons = true;

            // The board follows the same pattern; reaching its target from above leaves it there,
            // but arriving from below resets targetButtonY to 207, so a dip to 247 returns to 207
            // at 5 a frame.
            if (this.buttonY > this.targetButtonY) {
                if (this.buttonY - 5 > this.targetButtonY) {
                    this.buttonY -= 5;
                }
                else {
                    this.buttonY = this.targetButtonY;
                }
            }
            else if (this.buttonY + 10 < this.targetButtonY) {
                this.buttonY += 10;
            }
            else {
                this.buttonY = this.targetButtonY;

                this.targetButtonY = 207;
            }
        }
    }

    /**
     * Tiles img across the screen width from x 0, one image width apart; a null image draws
     * nothing.
     */
    private static void drawRepeatedBar(Graphics g, Image img, int y) {
        if (img == null) {
            return;
        }
        int x = 0;
        while (x < canvas.screenWidth) {
            g.drawImage(img, x, y, 0);
            x += img.getWidth();
        }

    }

    /**
     * Draws the sound screen: the bar slides up 10 a frame to contentTop, then the label, the
     * current setting and the hand appear.
     */
    private void drawSoundToggle(Graphics g) {
        g.drawImage(this.images[1], 0, 0, 0);
        drawRepeatedBar(g, this.images[3], this.contentY);
        if (this.panelVisible) {
            g.drawImage(this.images[2], canvas.screenWidth - 1, canvas.screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
        }
        g.setColor(0);
        // The width of one setting glyph is used to centre whichever setting text is shown.
        int toggleWidth = g.getFont().stringWidth("开");
        int toggleX = canvas.screenWidth - toggleWidth >> 1;
        int contentY = this.contentTop + 20;
        if (this.panelVisible) {
            g.drawString(this.musicLabel, (canvas.screenWidth - g.getFont().stringWidth(this.musicLabel)) >> 1, contentY, 0);
        }
        String toggleText;
        contentY += (g.getFont().getHeight() + 20);
        if (canvas.isSoundOff()) {
            toggleText = "关";
        }
        else {
            toggleText = "开";
        }


        // The tap box is fixed on the first draw, 20 by 20 at the setting's position.
        if (this.musicClickArea == null) {
            this.musicClickArea = new int[]{toggleX, contentY, 20, 20};
        }

        if (this.panelVisible) {
            g.drawString(toggleText, toggleX, contentY, 0);
        }

        if (this.panelVisible) {
            g.drawImage(this.images[0], toggleX - this.images[0].getWidth() - 5, contentY, 0);
        }
        if (this.contentY - 10 > this.contentTop) {
            this.contentY -= 10;
        }
        else {
            this.contentY = this.contentTop;
            this.panelVisible = true;
        }
    }

    /**
     * Draws the intro and advances it one step: the title follows introFrame, then the chicken
     * slides in, then the person, and then the prompt blinks.
     */
    private void drawIntro(Graphics g) {
        g.drawImage(this.images[0], 0, 0, 0);
        g.drawImage(this.images[1], canvas.screenWidth >> 1, this.introFrame[this.frameIndex], Graphics.HCENTER | Graphics.TOP);
        if (this.personVisible) {
            g.drawImage(this.images[2], this.personX, this.personY, 0);
        }
        if (this.chickenVisible) {
            g.drawImage(this.images[3], this.chickenX, this.chickenY, 0);
        }
        if (this.anyKeyVisible) {
            // The prompt is drawn on every third call; blinkCounter is a byte and wraps past 127,
            // but -126 and other negative multiples of 3 still give 0.
            this.blinkCounter = (byte) (this.blinkCounter + 1);
            if (this.blinkCounter % 3 == 0) {
                g.drawImage(this.images[4], canvas.screenWidth >> 1, canvas.screenHeight - 4, Graphics.HCENTER | Graphics.BOTTOM);
            }

        }

        // frameIndex stops at the last entry, which holds the title still and starts the slide-in.
        this.frameIndex = this.frameIndex + 1;
        if (this.frameIndex == this.introFrame.length) {
            this.frameIndex = this.introFrame.length - 1;
        }

        if (this.frameIndex == this.introFrame.length - 1) {
            this.chickenVisible = true;
            this.chickenX -= 5;
            // Clamping stops a 5-pixel step from passing the target; the person starts only once
            // the chicken is exactly at its target.
            this.chickenX = (this.chickenX < this.chickenTargetX) ? this.chickenTargetX : this.chickenX;
            if (this.chickenX == this.chickenTargetX) {
                this.personVisible = true;
                this.personX -= 5;
                this.personX = ((this.personX < this.personTargetX) ? this.personTargetX : this.personX);
                if (this.personX == this.personTargetX) {
                    this.anyKeyVisible = true;
                }
            }
        }
    }

    /**
     * Draws the help screen: text pages are shown through contentPanel, and the list is drawn here
     * with the hand beside selectedItem.
     */
    private void drawHelpMenu(Graphics g) {
        g.drawImage(this.images[0], 0, 0, 0);

        drawRepeatedBar(g, this.images[3], this.contentY);
        if (this.panelVisible) {
            g.drawImage(this.images[1], canvas.screenWidth - 1, canvas.screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
        }
        g.setColor(0);

        if ((this.selectedOption == 3) && (this.panelVisible)) {
            this.contentPanel.render(g);
        }
        else if ((this.selectedOption == 2)) {
            int textX = canvas.screenWidth - g.getFont().stringWidth(this.rulesButton) >> 1;
            int helpY = this.contentTop + 20;
            // The rules and contact boxes are stored once, on the first draw, 100 wide and one
            // font line high.
            if (this.rulesClickArea == null) {
                this.rulesClickArea = new int[]{textX, helpY, 100, g.getFont().getHeight()};
            }
            if (this.panelVisible) {
                g.drawString(this.rulesButton, textX, helpY, 0);
            }
            if ((this.selectedItem == 0) && (this.panelVisible)) {
                g.drawImage(this.images[2], textX - this.images[2].getWidth() - 5, helpY, 0);
            }
            // List entries are a font height plus 10 pixels apart.
            helpY += (g.getFont().getHeight() + 10);

            if (this.panelVisible) {
                g.drawString(this.helpButton, textX, helpY, 0);
            }
            if ((this.selectedItem == 1) && (this.panelVisible)) {
                g.drawImage(this.images[2], textX - this.images[2].getWidth() - 5, helpY, 0);
            }
            helpY += (g.getFont().getHeight() + 10);

            if (this.panelVisible) {
                g.drawString(this.contactButton, textX, helpY, 0);
            }
            if ((this.selectedItem == 2) && (this.panelVisible)) {
                g.drawImage(this.images[2], textX - this.images[2].getWidth() - 5, helpY, 0);
            }
            if (this.contactClickArea == null) {
                this.contactClickArea = new int[]{textX, helpY, 100, g.getFont().getHeight()};
            }

        }
        else if ((this.selectedOption == 1) && (this.panelVisible)) {
            this.contentPanel.render(g);
        }
        else if ((this.selectedOption == 0) && (this.panelVisible)) {
            this.contentPanel.render(g);
        }
        // Same slide as the sound screen: from 274 the bar reaches 164 after 11 steps, then snaps
        // to 163 and the panel appears.
        if (this.contentY - 10 > this.contentTop) {
            this.contentY -= 10;
        }
        else {
            this.contentY = this.contentTop;
            this.panelVisible = true;
        }
    }

    /**
     * Draws the ranking: the banner image is revealed in bands, stageLevel picks a level label,
     * and once the reveal ends the top three names, scores and rounds are drawn.
     */
    private void drawRanking(Graphics g) {
        g.drawImage(this.images[0], 0, 0, 0);
        // The picture is revealed in 10-pixel bands. Each band shows revealRows rows, which grows
        // by 2 a frame to 10, so it is fully shown after five frames.
        for (int i = 0; i < this.images[1].getHeight() / 10; i++) {
            SpriteUtil.drawRegion(g, this.images[1], 0, i * 10, this.images[1].getWidth(), this.revealRows, Sprite.TRANS_NONE, 0, i * 10 + 8, Graphics.TOP | Graphics.LEFT);
        }
        this.revealRows = Math.min(this.revealRows + 2, 10);
        // lvName.png holds 26 by 14 labels stacked vertically, so stageLevel 2 takes y 28.
        SpriteUtil.drawRegion(g, this.images[2], 0, BugCatchGame.stageLevel * 14, 26, 14, Sprite.TRANS_NONE, (canvas.screenWidth >> 1) + 78, 44, Graphics.HCENTER | Graphics.TOP);

        g.setColor(16777215);

        g.setFont(BoardScene.font);
        // Rows appear only after the reveal ends; they are 32 pixels apart, with names centred at
        // x 63, scores from 111 and rounds from 177, and the digits lowered to meet the middle of
        // the font.
        if (this.revealRows == 10) {

            int colX = 63;
            int colY = 118;
            for (int i = 0; i < 3; i++) {
                g.drawString(BugCatchGame.rankNames[i], colX, colY + i * 32, Graphics.HCENTER | Graphics.TOP);
                drawNumber(g, this.images[3], BugCatchGame.rankScores[i] + "", 111, colY + (BoardScene.fontHeight >> 1) - 5 + i * 32);
                drawNumber(g, this.images[3], BugCatchGame.rankRounds[i] + "", 177, colY + (BoardScene.fontHeight >> 1) - 5 + i * 32);
            }
        }

        // The clip keeps the bar and back icon to the bottom targetY + 10 rows.
        g.setClip(0, canvas.screenHeight - (this.targetY + 10), canvas.screenWidth, this.targetY + 10);
        drawRepeatedBar(g, this.images[4], this.targetY);
        g.drawImage(this.images[5], canvas.screenWidth, canvas.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Draws text digit by digit from a strip of ten equal glyphs ordered 0 to 9; with a 100-wide
     * strip, "305" uses source x 30, 0 and 50 and is drawn at x, x + 10 and x + 20. Any non-digit
     * character makes parseInt throw.
     */
    private static void drawNumber(Graphics g, Image img, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++)
            SpriteUtil.drawRegion(g, img, Integer.parseInt(text.substring(i, i + 1)) * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), Sprite.TRANS_NONE, x + img.getWidth() / 10 * i, y, Graphics.TOP | Graphics.LEFT);
    }


////////////////////////////////////////成员区//////////////////////////////////////////////////////////////////////////////////////////////
    public byte state;
    /**
     * The menu entry under selection, 0 to 5, moved by update.
     */
    public byte selectedAction;
    /**
     * The label frame actually drawn; it is copied from selectedAction when the bar finishes
     * moving.
     */
    private byte displayedAction;
    /**
     * Pointer boxes stored as [x, y, width, height] and set in setState(0).
     */
    public int[] labelRect;
    public int[] prevRect;
    public int[] nextRect;
    private String helpButton;
    private String contactButton;
    private String aboutText;

    private TextPanel contentPanel;
    /**
     * The sound screen's tap box, null until drawSoundToggle first runs.
     */
    private int[] musicClickArea;
    public String message;
    public int loadProgress;


    public int barX = 30;

    public int barSpeed = 5;

    /**
     * The bar's y, starting at the screen height; setState does not reset it, so each screen's bar
     * slides from where the last one left it.
     */
    private int contentY = canvas.screenHeight;
    private boolean panelVisible;
    /**
     * The bar's target in the menu, 274 at rest and 247 during a change; drawRanking also uses it
     * for its clip.
     */
    private int targetY;
    /**
     * The board's target: 207 at rest after the first change animation, and 247 during one.
     */
    private int targetButtonY;
    private int buttonY;
    private String musicLabel = "[音乐设置]";
    private boolean showTitle;
    private boolean showMenu;
    private boolean showButtons;
    private byte[] introFrame;
    private int frameIndex;
    private boolean personVisible;
    private boolean chickenVisible;
    private boolean anyKeyVisible;
    private int personX;
    private int chickenX;
    private int personY;
    private int chickenY;
    private int personTargetX;
    private int chickenTargetX;
    private byte blinkCounter;
    private String rulesButton;

    /**
     * 2 means the help list; 0, 1 and 3 mean the rules, key and about pages.
     */
    private byte selectedOption;

    /**
     * The help list item under the hand, 0 to 2.
     */
    private int selectedItem;

    private String helpText;
    
    private int[] rulesClickArea;
    private int[] contactClickArea;
    /**
     * The top y that the help and sound bars settle at; their text starts 20 pixels below it.
     */
    public int contentTop = 163;
    private int titleY;
    /**
     * How many rows of each 10-pixel band drawRanking shows, 0 to 10.
     */
    public int revealRows;

    /**
     * Holds the current screen's images only; the meaning of each index depends on state.
     */
    public Image images[];
    public BugCatchGame game;

    /**
     * Static text shown as the help screen's key page.
     */
    public static String keyHelpText = "上下左右或数字2、4、6、8键控制光标,按下确定键或数字5键消去。\n按下数字1使用杀虫剂可连续杀灭三块地区的害虫;按下数字3使用晕虫剂可捣乱所有害虫的位置;按下*键使用放大镜可找出隐匿的害虫;按下#键使用连环杀可完全消灭一种害虫;黑夜模式时按下数字9键使用手电筒可消除黑暗的笼罩。";

}
