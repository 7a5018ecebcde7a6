/*
 * Runs the building board: a cursor walks diagonal lanes over LevelData.cells and
 * LevelData.states, a popup offers actions for the cell under it, dialogs build, demolish or start
 * sales, and a message panel shows refusals and hints. The static flags popupShown and dialogOpen
 * give three modes. With neither set the board is active, with popupShown alone paintPopup and the
 * rotate methods run, and with dialogOpen alone paintDialog and the dialog branches of moveLeft
 * and moveRight run. processInput acts only while GameScreen.frameCounter is above 0 and zeroes it
 * when it has acted, so later stages skip. GameScreen.selectedCell holds the current message code
 * (-1 for none) and is shared by processInput, the paint methods and clearSelection. Sprites are
 * loaded when first needed and dropped by setting them to null, followed by System.gc().
 */
package unnamed;

import java.io.IOException;

import com.fenvinix.title.GameView;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BoardScreen {
    /**
     * Counts paint calls while the popup or dialog is drawn. Animations step on even values, and
     * several state changes reset it to 0. processInput needs it above 0 to confirm a sale item
     * and above 5 to close a popup that carries only a message.
     */
    private int frameTick;
    /**
     * Choice in the demolish dialog (popup sequence 14), toggled between 0 and 1 with wrap by
     * moveLeft and moveRight. 0 refunds and clears the building; 1 closes the dialog and returns
     * to the popup.
     */
    private short dialogChoice;
    /**
     * Row of the sale menu, 0 to 2 with wrap. Row 0 starts a sale on all four goal cells at once.
     * Rows 1 and 2 start one on the cursor cell and are allowed only on side-0 and side-1 cells
     * respectively. It also selects the price row of LevelData.salePrices and the frame of
     * priceTag.
     */
    private short saleChoice;
    /**
     * 0 for cells whose class (cells value / 100) is 1 or 2, and 1 for class 3 or 4. It is the
     * first index of every per-side LevelData table and picks the wood sprites and the building
     * counter in use.
     */
    private int side;
    /**
     * Lane of the cursor, 0 to 3, indexing maxCol, minCol, placeMaxCol and placeMinCol. updateZone
     * sets it on the four goal cells, moveUp lowers it and moveDown raises it, both staying inside
     * 0..3.
     */
    private int zoneIndex;
    /**
     * Index into minRowByStep and maxRowByStep, kept within 0..7. moveLeft lowers it and moveRight
     * raises it; updateZone and the snap cases in moveUp and moveDown set it directly.
     */
    private int stepIndex;
    /**
     * Popup sequence picked by the last rotate call. processInput turns it into a message code or
     * a dialog, and the value 13 also makes processInput close the info dialog. It returns to 0
     * after a completed action.
     */
    private int actionKind;
    /**
     * Item in the sale list: 0 to 2 when saleChoice is 0, and 0 to 3 otherwise. The state written
     * on confirm is 401 plus the item for the shared sale and 404 plus the item for a single cell.
     */
    private short saleItem;
    /**
     * Sequence the popup switches to after its opening frames: 1 for an empty cell, 11 for a built
     * cell or its -5/-6 extension, and 6 for a -1 cell. It also chooses which ring of sequences
     * the rotate methods cycle through.
     */
    private int popupKind;
    /**
     * Set when the message panel is created or finishes its opening, and cleared with the message.
     * While it is set, paintPopup hides the popup and paintDialog hides the build and sale panels
     * for codes 0..14.
     */
    private boolean oopsVisible;
    /**
     * Counts paintOops calls. The panel loop advances on even values and the open icon on
     * multiples of 4. A nonzero value with a visible panel lets the next processInput close the
     * message.
     */
    private int animTick;
    /**
     * Frames the sale-end hint (message 14) has been painted. A nonzero value makes processInput
     * and clearSelection end the hint and clear GameScreen.saleEnded.
     */
    private short saleEndHintTicks;
    /**
     * Frames the upkeep hint (message 15) has been painted. A nonzero value makes processInput and
     * clearSelection end the hint and clear GameScreen.upkeepNotice.
     */
    private short upkeepHintTicks;
    private GameView canvas;
    /**
     * Set while a build confirm is being handled; each exit from a dialog clears it.
     */
    private boolean purchasePending;
    /**
     * Board cursor. Its offset is the cell position in pixels, column*20-40 across and row*10
     * down, and paintCursor draws it shifted by the GameScreen camera values.
     */
    public static Sprite2 cursor;
    /**
     * Cursor cell as indices into LevelData.cells and LevelData.states. Every move changes row and
     * column by the same amount, so the cursor stays on diagonal lanes.
     */
    public static int cursorRow;
    public static int cursorCol;
    /**
     * True when the cursor stands on the goal cell of its current lane. processInput then opens
     * the popup unless message 7 or 8 was raised in the same call.
     */
    private static boolean atGoal;
    public static boolean popupShown;
    public static boolean dialogOpen;
    /**
     * Building level chosen in the build dialog, one entry per side, so each side keeps its last
     * pick.
     */
    private short[] selectedLevel;
    /**
     * Limits per lane and per step. maxCol and minCol bound moveRight and moveLeft, and
     * placeMaxCol and placeMinCol bound how far a 2- or 3-cell building may extend. minRowByStep
     * and maxRowByStep bound moveUp and moveDown. Example: in lane 0 the cursor column stays
     * within 8..18, and a building may reach columns 8..16.
     */
    private int[] maxCol, minCol, placeMaxCol, placeMinCol, maxRowByStep, minRowByStep;
    /**
     * Built side-0 and side-1 buildings. loadAllTiles counts them from the grid and unloadTileAt
     * decrements them, not below 0. The sale menu and message 7 test whether they are zero.
     */
    public static int typeACount;
    public static int typeBCount;
    /**
     * Sale start times in whole seconds. Index 0 is the shared sale on all goal cells. Indices 1
     * to 4 are the single-cell sales at goal cells (row 10, column 18), (18, 18), (8, 0) and (16,
     * 0).
     */
    public static long[] saleTimestamps;
    /**
     * Building sprites and their optional effect icons, indexed by the tile id in the last two
     * digits of LevelData.cells; the 24 slots hold ids 0..23.
     */
    public static Sprite2[] tileSprites;
    public static Sprite2[] tileIcons;
    /**
     * One sale badge per goal cell, slots 0 to 3 in the same goal order as saleTimestamps 1..4,
     * each on its own animation sequence.
     */
    public static Sprite2[] saleBadges;
    /**
     * Action popup. Its sequence number is the highlighted action and decides which dialog
     * processInput opens: 2 build, 13 info, 14 demolish, 10 sale.
     */
    private Sprite2 popup;
    /**
     * Background of the open dialog. processInput builds a new dialog only while it is null, so a
     * non-null value marks the dialog already set up.
     */
    private Sprite2 dialogFrame;
    private Sprite2 overlay;
    private Sprite2 typeAIcon;
    private Sprite2 menuButton;
    private Sprite2 zoneFrame;
    private Sprite2 choiceIcon;
    private Sprite2 oopsBg;
    private Sprite2 openIcon;
    private Sprite numberFont;
    private Sprite woodFrontL;
    private Sprite woodBackL;
    private Sprite woodFrontR;
    private Sprite woodBackR;
    private Sprite valueFont;
    private Sprite ppIcon;
    private Sprite incomeIcon;
    private Sprite incomeFont;
    private Sprite priceFont;
    private Sprite oopsSprite;
    private Sprite saleIconA;
    private Sprite saleIconB;
    private Sprite priceTag;
    private Sprite[] saleLabels;
    /**
     * Digit displays: 5 digits each, except 7 for the balance. Cost and income are capped at 99999
     * before being set.
     */
    private NumberDisplay costDisplay;
    private NumberDisplay incomeDisplay;
    private NumberDisplay goldDisplay;
    private NumberDisplay priceDisplay;
    private NumberDisplay saleDisplay;

    /**
     * Loads a whole image as a one-frame sprite. An IOException is rethrown as a RuntimeException
     * carrying the path, so a missing resource stops the caller instead of producing null.
     */
    public static Sprite loadSprite(String path) {
        try {
            Image image = Image.createImage(path);
            return new Sprite(image);
        } catch (IOException e) {
            throw new RuntimeException(path + "這張發生錯誤:" + e);
        }
    }

    /**
     * Splits the image into cols by rows equal frames. Integer division drops leftover pixels: a
     * 125-pixel-wide image with 12 columns gives 10-pixel frames and 5 unused pixels.
     */
    public static Sprite loadSpriteGrid(String path, int cols, int rows) {
        try {
            Image image = Image.createImage(path);
            return new Sprite(image, image.getWidth() / cols, image.getHeight() / rows);
        } catch (IOException e) {
            throw new RuntimeException(path + "這張發生錯誤:" + e);
        }
    }

    /**
     * Sets the lane limits, loads the cursor and the balance font, and allocates the shared sprite
     * arrays, then resets state and rebuilds sprites from the grid. selectedLevel and
     * saleTimestamps must exist before resetState writes them. The static arrays are replaced, so
     * a second instance starts with empty sprite slots.
     */
    public BoardScreen(GameView canvas) {
        this.maxCol = new int[]{18, 18, 14, 10};
        this.minCol = new int[]{8, 4, 0, 0};
        this.placeMaxCol = new int[]{16, 16, 14, 10};
        this.placeMinCol = new int[]{8, 4, 2, 2};
        this.maxRowByStep = new int[]{16, 16, 16, 18, 20, 22, 24, 26};
        this.minRowByStep = new int[]{0, 2, 4, 6, 8, 10, 10, 10};
        this.canvas = canvas;
        cursor = Sprite2.load("frame1", "/file/newsprite/");
        this.numberFont = loadSpriteGrid("/images/game/sys_num.png", 12, 1);
        // The start cell, column 8 and row 0, is the lower column limit of lane 0.
        cursorCol = 8;
        cursorRow = 0;
        this.selectedLevel = new short[2];
        tileSprites = new Sprite2[24];
        saleBadges = new Sprite2[24];
        tileIcons = new Sprite2[24];
        this.saleLabels = new Sprite[7];
        this.costDisplay = new NumberDisplay(5);
        this.incomeDisplay = new NumberDisplay(5);
        this.goldDisplay = new NumberDisplay(7);
        this.priceDisplay = new NumberDisplay(5);
        this.saleDisplay = new NumberDisplay(5);
        saleTimestamps = new long[5];
        // resetState zeroes the building counters before loadAllTiles adds the built buildings
        // back, so the counts match the grid.
        this.resetState();
        this.loadAllTiles();
        // Column 8 and row 0 place the cursor at pixel (120, 0).
        cursor.setOffset(cursorCol * 20 - 40, cursorRow * 10);
        System.gc();
    }

    /**
     * Loads the sprite of a building just placed, using the chosen level's sprite name. offset is
     * how many steps back along the diagonal the head cell lies (0, 2 or 4), and the tile id is
     * read from that head. The icon loads only with effects on and a non-empty icon name. Slots
     * already filled are kept.
     */
    private void loadTileAt(int offset) {
        if (tileSprites[LevelData.cells[cursorRow - offset][cursorCol - offset] % 100] == null) {
            tileSprites[LevelData.cells[cursorRow - offset][cursorCol - offset] % 100] = Sprite2.load(LevelData.spriteNames[this.side][this.selectedLevel[this.side]], "/file/newsprite/");
        }

        if (GameScreen.showEffects && !LevelData.iconNames[this.side][this.selectedLevel[this.side]].equals("") && tileIcons[LevelData.cells[cursorRow - offset][cursorCol - offset] % 100] == null) {
            tileIcons[LevelData.cells[cursorRow - offset][cursorCol - offset] % 100] = Sprite2.load(LevelData.iconNames[this.side][this.selectedLevel[this.side]], "/file/newsprite/");
        }

    }

    /**
     * Drops the sprites of a demolished building. The head cell is at cursorRow+offset,
     * cursorCol+offset, so callers pass 0, -2 or -4. The current side's counter is then
     * decremented, never below 0.
     */
    private void unloadTileAt(int offset) {
        if (tileSprites[LevelData.cells[cursorRow + offset][cursorCol + offset] % 100] != null) {
            tileSprites[LevelData.cells[cursorRow + offset][cursorCol + offset] % 100] = null;
        }

        if (GameScreen.showEffects && tileIcons[LevelData.cells[cursorRow + offset][cursorCol + offset] % 100] != null) {
            tileIcons[LevelData.cells[cursorRow + offset][cursorCol + offset] % 100] = null;
        }

        System.gc();
        if (this.side == 0) {
            if (typeACount > 0) {
                --typeACount;
            }
        } else if (typeBCount > 0) {
            --typeBCount;
        }

    }

    /**
     * Prepares the message panel for code. The panel is created once, centred across the canvas,
     * with its top 130 pixels above GameView.offsetY + GameView.screenHeight. The message image is
     * dropped and reloaded on every call; code 12 loads ooops12.png, centred in the panel and
     * moved 10 pixels right. The open icon is added only with effects on.
     */
    private void showOops(int code) {
        if (this.oopsBg == null) {
            this.oopsBg = Sprite2.load("sys9", "/file/newsprite/");
            this.oopsBg.setOffset((this.canvas.getWidth() - this.oopsBg.getWidth()) / 2, GameView.offsetY + GameView.screenHeight - 130);
            this.oopsVisible = true;
        }

        if (this.oopsSprite != null) {
            this.oopsSprite = null;
            System.gc();
        }

        if (this.oopsSprite == null) {
            this.oopsSprite = loadSprite("/images/game/ooops" + code + ".png");
            this.oopsSprite.setPosition(this.oopsBg.getX() + (this.oopsBg.getWidth() - this.oopsSprite.getWidth()) / 2 + 10, this.oopsBg.getY() + (this.oopsBg.getHeight() - this.oopsSprite.getHeight()) / 2);
        }

        if (GameScreen.showEffects && this.openIcon == null) {
            this.openIcon = Sprite2.load("open4", "/file/newsprite/");
            this.openIcon.setOffset((this.canvas.getWidth() - this.openIcon.getWidth()) / 2, this.oopsBg.getY());
        }

    }

    /**
     * Animates and draws the panel for codes 0 to 15. In opening sequence 0 the panel steps one
     * frame per call until frameIndex reaches 3, then switches to loop sequence 1 and becomes
     * visible; after that it advances every second call. The open icon has the same opening,
     * stepping every fourth call. animTick counts every call, including codes outside the range.
     */
    private void paintOops(Graphics g, int code) {
        if (code >= 0 && code <= 15) {
            if (this.oopsBg != null && this.oopsBg.sequence == 0) {
                if (this.oopsBg.frameIndex < 3) {
                    this.oopsBg.nextFrame();
                } else {
                    this.oopsBg.setSequence(1);
                    this.oopsBg.frameIndex = 0;
                    this.oopsVisible = true;
                }

                this.oopsBg.paint(g);
            }

            if (this.oopsVisible) {
                if (this.animTick % 2 == 0) {
                    this.oopsBg.nextFrame();
                }

                if (this.openIcon != null) {
                    if (this.openIcon.sequence == 0) {
                        if (this.openIcon.frameIndex < 3) {
                            if (this.animTick % 4 == 0) {
                                this.openIcon.nextFrame();
                            }
                        } else {
                            this.openIcon.setSequence(1);
                            this.openIcon.frameIndex = 0;
                        }
                    } else if (this.animTick % 4 == 0) {
                        this.openIcon.nextFrame();
                    }

                    this.openIcon.paint(g);
                }

                // The message image is drawn after the panel so it lies on top.
                this.oopsBg.paint(g);
                this.oopsSprite.paint(g);
            }
        }

        ++this.animTick;
    }

    /**
     * Draws the level info for the current side: back and front wood frames for level, the
     * footprint digit, then ppIcon and incomeIcon rows counted by LevelData.iconCountA and
     * iconCountB, 11 pixels apart, then the income number. Example: iconCountA 3 puts icons at
     * x+98, x+109 and x+120 of the dialog frame. All positions are relative to dialogFrame, so it
     * must exist.
     */
    private void paintWoodPanel(Graphics g, int level) {
        if (this.side == 0) {
            this.woodBackL.setFrame(level);
            this.woodBackL.paint(g);
            this.woodFrontL.setFrame(level);
            this.woodFrontL.paint(g);
        } else {
            this.woodBackR.setFrame(level);
            this.woodBackR.paint(g);
            this.woodFrontR.setFrame(level);
            this.woodFrontR.paint(g);
        }

        this.valueFont.setFrame(LevelData.footprints[this.side][level]);
        this.valueFont.setPosition(this.dialogFrame.getX() + 157, this.dialogFrame.getY() + 76);
        this.valueFont.paint(g);

        for(int i = 0; i < LevelData.iconCountA[this.side][level]; ++i) {
            this.ppIcon.setPosition(this.dialogFrame.getX() + 98 + i * 11, this.dialogFrame.getY() + 88);
            this.ppIcon.paint(g);
        }

        for(int j = 0; j < LevelData.iconCountB[this.side][level]; ++j) {
            this.incomeIcon.setPosition(this.dialogFrame.getX() + 97 + j * 11, this.dialogFrame.getY() + 100);
            this.incomeIcon.paint(g);
        }

        this.incomeDisplay.paintScore(g, this.incomeFont, this.dialogFrame.getX() + 97, this.dialogFrame.getY() + 113, 1);
    }

    /**
     * Clears every flag, choice, counter and sale timer. It leaves sprites, the cursor cell and
     * the lane and step indices untouched.
     */
    private void resetState() {
        atGoal = false;
        popupShown = false;
        this.purchasePending = false;
        dialogOpen = false;
        this.frameTick = 0;
        this.dialogChoice = 0;
        this.saleChoice = 0;
        this.side = 0;
        this.actionKind = 0;
        typeBCount = 0;
        typeACount = 0;
        this.saleItem = 0;
        this.popupKind = 0;
        this.oopsVisible = false;
        this.animTick = 0;
        this.saleEndHintTicks = 0;
        this.upkeepHintTicks = 0;
        this.selectedLevel[0] = 0;
        this.selectedLevel[1] = 0;

        for(int i = 0; i < 5; ++i) {
            saleTimestamps[i] = 0L;
        }

    }

    /**
     * Fixes lane and step when the cursor stands on one of the four goal cells. On any other cell
     * the previous values stay, so they depend on earlier moves. Example: column 0, row 16 gives
     * lane 3, step 2.
     */
    private void updateZone() {
        if (cursorCol == 18 && cursorRow == 10) {
            this.zoneIndex = 0;
            this.stepIndex = 5;
        }

        if (cursorCol == 18 && cursorRow == 18) {
            this.zoneIndex = 1;
            this.stepIndex = 7;
        }

        if (cursorCol == 0 && cursorRow == 8) {
            this.zoneIndex = 2;
            this.stepIndex = 0;
        }

        if (cursorCol == 0 && cursorRow == 16) {
            this.zoneIndex = 3;
            this.stepIndex = 2;
        }

    }

    /**
     * Ends the current message, but only when the panel exists. It clears GameScreen.selectedCell,
     * rewinds panel and icon to their opening sequence, and clears atGoal and visibility. It also
     * ends a running sale-end or upkeep hint together with its GameScreen flag.
     */
    private void clearSelection() {
        if (this.oopsBg != null) {
            GameScreen.selectedCell = -1;
            this.oopsBg.setSequence(0);
            this.oopsBg.frameIndex = 0;
            if (this.openIcon != null) {
                this.openIcon.setSequence(0);
                this.openIcon.frameIndex = 0;
            }

            atGoal = false;
            this.oopsVisible = false;
            if (this.saleEndHintTicks != 0) {
                this.saleEndHintTicks = 0;
                GameScreen.saleEnded = false;
            }

            if (this.upkeepHintTicks != 0) {
                this.upkeepHintTicks = 0;
                GameScreen.upkeepNotice = false;
            }
        }

    }

    /**
     * Drops every dialog sprite and the message panel, icon and text, resets the message state and
     * requests a collection. popup, dialogFrame and the sale icon sheets are not released here, so
     * callers clear those themselves.
     */
    private void releaseSprites() {
        if (this.typeAIcon != null) {
            this.typeAIcon = null;
        }

        if (this.menuButton != null) {
            this.menuButton = null;
        }

        if (this.priceTag != null) {
            this.priceTag = null;
        }

        for(int i = 0; i < 7; ++i) {
            if (this.saleLabels[i] != null) {
                this.saleLabels[i] = null;
            }
        }

        if (this.zoneFrame != null) {
            this.zoneFrame = null;
        }

        if (this.choiceIcon != null) {
            this.choiceIcon = null;
        }

        if (this.overlay != null) {
            this.overlay = null;
        }

        if (this.woodFrontL != null) {
            this.woodFrontL = null;
        }

        if (this.woodBackL != null) {
            this.woodBackL = null;
        }

        if (this.woodFrontR != null) {
            this.woodFrontR = null;
        }

        if (this.woodBackR != null) {
            this.woodBackR = null;
        }

        if (this.valueFont != null) {
            this.valueFont = null;
        }

        if (this.ppIcon != null) {
            this.ppIcon = null;
        }

        if (this.incomeIcon != null) {
            this.incomeIcon = null;
        }

        if (this.incomeFont != null) {
            this.incomeFont = null;
        }

        if (this.priceFont != null) {
            this.priceFont = null;
        }

        if (this.oopsSprite != null) {
            this.oopsSprite = null;
        }

        if (this.oopsBg != null) {
            this.oopsBg = null;
        }

        if (this.openIcon != null) {
            this.openIcon = null;
        }

        this.oopsVisible = false;
        this.animTick = 0;
        GameScreen.selectedCell = -1;
        System.gc();
    }

    /**
     * Opens the action popup at the cursor after dropping any message on screen. The position is
     * held at least 25 pixels from the left and 50 from the top, and at most canvas size minus
     * popup size minus that margin. Example: canvas width 240, popup width 100 and cursor x 180
     * give x 115. The cell state then sets popupKind.
     */
    private void openPopup() {
        int openX = 25;
        int openY = 50;
        if (this.oopsSprite != null) {
            this.oopsSprite = null;
            this.oopsBg = null;
            this.oopsVisible = false;
            if (this.openIcon != null) {
                this.openIcon = null;
            }

            this.animTick = 0;
            System.gc();
        }

        if (this.popup == null) {
            this.popup = Sprite2.load("sys0", "/file/newsprite/");
        }

        if (cursor.getX() >= 25 && cursor.getX() <= this.canvas.getWidth() - this.popup.getWidth() - 25) {
            openX = cursor.getX();
        } else {
            // Reached only when x is out of range. If x is at least 25 it is past the right limit,
            // so the next test replaces this 0.
            if (cursor.getX() >= 25) {
                openX = 0;
            }

            if (cursor.getX() > this.canvas.getWidth() - this.popup.getWidth() - 25) {
                openX = this.canvas.getWidth() - this.popup.getWidth() - 25;
            }
        }

        if (cursor.getY() >= 50 && cursor.getY() <= this.canvas.getHeight() - this.popup.getHeight() - 50) {
            openY = cursor.getY();
        } else {
            if (cursor.getY() >= 50) {
                openY = 0;
            }

            if (cursor.getY() > this.canvas.getHeight() - this.popup.getHeight() - 50) {
                openY = this.canvas.getHeight() - this.popup.getHeight() - 50;
            }
        }

        this.popup.setOffset(openX, openY);
        this.popup.setSequence(0);
        popupShown = true;
        // States other than 0, positive values, -1, -5 and -6 leave popupKind unchanged.
        if (LevelData.states[cursorRow][cursorCol] == 0) {
            this.popupKind = 1;
        }

        if (LevelData.states[cursorRow][cursorCol] > 0 || LevelData.states[cursorRow][cursorCol] == -5 || LevelData.states[cursorRow][cursorCol] == -6) {
            this.popupKind = 11;
        }

        if (LevelData.states[cursorRow][cursorCol] == -1) {
            this.popupKind = 6;
        }

    }

    /**
     * Rebuilds building sprites, badges and the per-side counters from the grid. A head cell has
     * class 1..4 in cells and a state whose hundreds digit (1..3) is the footprint and whose last
     * two digits are the level. Example: state 205 on a class-3 cell loads side 1, level 5 into
     * that cell's tile slot. Filled slots keep their sprite.
     */
    public final void loadAllTiles() {
        int y;
        int x;
        for(y = 0; y < LevelData.states.length; ++y) {
            for(x = 0; x < LevelData.states[0].length; ++x) {
                if ((LevelData.cells[y][x] / 100 == 1 || LevelData.cells[y][x] / 100 == 2) && LevelData.states[y][x] / 100 > 0 && LevelData.states[y][x] / 100 <= 3) {
                    if (tileSprites[LevelData.cells[y][x] % 100] == null) {
                        tileSprites[LevelData.cells[y][x] % 100] = Sprite2.load(LevelData.spriteNames[0][LevelData.states[y][x] % 100], "/file/newsprite/");
                        tileSprites[LevelData.cells[y][x] % 100].setSequence(1);
                    }

                    if (GameScreen.showEffects && !LevelData.iconNames[0][LevelData.states[y][x] % 100].equals("") && tileIcons[LevelData.cells[y][x] % 100] == null) {
                        tileIcons[LevelData.cells[y][x] % 100] = Sprite2.load(LevelData.iconNames[0][LevelData.states[y][x] % 100], "/file/newsprite/");
                    }

                    // The counter rises for every matching head, whether or not its slot was
                    // already filled.
                    ++typeACount;
                }

                if ((LevelData.cells[y][x] / 100 == 3 || LevelData.cells[y][x] / 100 == 4) && LevelData.states[y][x] / 100 > 0 && LevelData.states[y][x] / 100 <= 3) {
                    if (tileSprites[LevelData.cells[y][x] % 100] == null) {
                        tileSprites[LevelData.cells[y][x] % 100] = Sprite2.load(LevelData.spriteNames[1][LevelData.states[y][x] % 100], "/file/newsprite/");
                        tileSprites[LevelData.cells[y][x] % 100].setSequence(1);
                    }

                    if (GameScreen.showEffects && !LevelData.iconNames[1][LevelData.states[y][x] % 100].equals("") && tileIcons[LevelData.cells[y][x] % 100] == null) {
                        tileIcons[LevelData.cells[y][x] % 100] = Sprite2.load(LevelData.iconNames[1][LevelData.states[y][x] % 100], "/file/newsprite/");
                    }

                    ++typeBCount;
                }

                // Cells with ids 105, 212, 319 and 424 fill badge slots 0 to 3 when their state is
                // in the 400s. The last two digits name the badge: state 402 loads sale2. Existing
                // badges are kept.
                if (LevelData.cells[y][x] == 105 && LevelData.states[y][x] / 100 == 4 && saleBadges[0] == null) {
                    saleBadges[0] = Sprite2.load("sale" + (LevelData.states[y][x] % 100), "/file/newsprite/");
                    saleBadges[0].setSequence(0);
                }

                if (LevelData.cells[y][x] == 212 && LevelData.states[y][x] / 100 == 4 && saleBadges[1] == null) {
                    saleBadges[1] = Sprite2.load("sale" + (LevelData.states[y][x] % 100), "/file/newsprite/");
                    saleBadges[1].setSequence(2);
                }

                if (LevelData.cells[y][x] == 319 && LevelData.states[y][x] / 100 == 4 && saleBadges[2] == null) {
                    saleBadges[2] = Sprite2.load("sale" + (LevelData.states[y][x] % 100), "/file/newsprite/");
                    saleBadges[2].setSequence(1);
                }

                if (LevelData.cells[y][x] == 424 && LevelData.states[y][x] / 100 == 4 && saleBadges[3] == null) {
                    saleBadges[3] = Sprite2.load("sale" + (LevelData.states[y][x] % 100), "/file/newsprite/");
                    saleBadges[3].setSequence(3);
                }
            }
        }

        // Running sale timers restart from the current time. A state at (row 10, column 18) ending
        // in 1..3 marks the shared sale, written as 401..403, so only timer 0 restarts. Otherwise
        // each goal cell ending in 4 or more, written as 404..407, restarts its own timer.
        if (LevelData.states[10][18] % 100 > 0 && LevelData.states[10][18] % 100 <= 3) {
            saleTimestamps[0] = System.currentTimeMillis() / 1000L;
        } else {
            if (LevelData.states[10][18] % 100 >= 4) {
                saleTimestamps[1] = System.currentTimeMillis() / 1000L;
            }

            if (LevelData.states[18][18] % 100 >= 4) {
                saleTimestamps[2] = System.currentTimeMillis() / 1000L;
            }

            if (LevelData.states[8][0] % 100 >= 4) {
                saleTimestamps[3] = System.currentTimeMillis() / 1000L;
            }

            if (LevelData.states[16][0] % 100 >= 4) {
                saleTimestamps[4] = System.currentTimeMillis() / 1000L;
            }
        }

    }

    /**
     * Draws the open dialog, only while dialogOpen is set and popupShown is not. The frame plays
     * its opening, then loops in sequence 1. Contents are drawn only once the frame loops, and
     * they follow popup.sequence. The build and sale panels are hidden while a visible message
     * with code 0..14 is selected.
     */
    public final void paintDialog(Graphics g) {
        if (!popupShown && dialogOpen) {
            int level;
            if (!this.oopsVisible || GameScreen.selectedCell < 0 || GameScreen.selectedCell >= 15) {
                this.dialogFrame.paint(g);
            }

            // Each opening here steps on even frameTick values. Once frameIndex passes 0 (1 for
            // menuButton), it switches to loop sequence 1 at frame 0.
            if (this.dialogFrame.sequence == 0) {
                if (this.dialogFrame.frameIndex > 0) {
                    if (this.frameTick % 2 == 0) {
                        this.dialogFrame.setSequence(1);
                        this.dialogFrame.frameIndex = 0;
                    }
                } else if (this.frameTick % 2 == 0) {
                    this.dialogFrame.nextFrame();
                }
            }

            if (this.popup.sequence == 2) {
                if (this.dialogFrame.sequence == 1) {
                    if (!this.oopsVisible || GameScreen.selectedCell < 0 || GameScreen.selectedCell >= 15) {
                        this.typeAIcon.paint(g);
                        this.overlay.paint(g);
                    }

                    if (this.typeAIcon.frameIndex > 0) {
                        if (this.frameTick % 2 == 0) {
                            this.typeAIcon.setSequence(1);
                            this.typeAIcon.frameIndex = 0;
                        }
                    } else if (this.typeAIcon.sequence == 0 && this.frameTick % 2 == 0) {
                        this.typeAIcon.nextFrame();
                    }

                    if (this.frameTick % 2 == 0) {
                        this.overlay.nextFrame();
                    }

                    if (!this.oopsVisible || GameScreen.selectedCell < 0 || GameScreen.selectedCell >= 15) {
                        this.paintWoodPanel(g, this.selectedLevel[this.side]);
                        this.costDisplay.paintScore(g, this.valueFont, this.dialogFrame.getX() + 73, this.dialogFrame.getY() + 76, 0);
                    }
                }
            } else if (this.popup.sequence == 13) {
                if (this.dialogFrame.sequence == 1) {
                    this.zoneFrame.paint(g);
                    if (this.zoneFrame.frameIndex > 0) {
                        if (this.frameTick % 2 == 0) {
                            this.zoneFrame.setSequence(1);
                            this.zoneFrame.frameIndex = 0;
                        }
                    } else if (this.zoneFrame.sequence == 0 && this.frameTick % 2 == 0) {
                        this.zoneFrame.nextFrame();
                    }

                    // A -5 cell lies 2 steps and a -6 cell 4 steps down the diagonal from the
                    // building's head, whose state holds the level. Example: a -6 at row 14,
                    // column 12 reads the level from row 10, column 8.
                    if (LevelData.states[cursorRow][cursorCol] % 100 == -5) {
                        level = LevelData.states[cursorRow - 2][cursorCol - 2] % 100;
                        this.paintWoodPanel(g, level);
                    } else if (LevelData.states[cursorRow][cursorCol] % 100 == -6) {
                        level = LevelData.states[cursorRow - 4][cursorCol - 4] % 100;
                        this.paintWoodPanel(g, level);
                    } else {
                        level = LevelData.states[cursorRow][cursorCol] % 100;
                        this.paintWoodPanel(g, level);
                    }
                }
            } else if (this.popup.sequence == 14) {
                if (this.dialogFrame.sequence == 1) {
                    this.choiceIcon.paint(g);
                    if (this.choiceIcon.frameIndex > 0) {
                        if (this.frameTick % 2 == 0) {
                            this.choiceIcon.setSequence(1);
                            this.choiceIcon.frameIndex = 0;
                        }
                    } else if (this.choiceIcon.sequence == 0 && this.frameTick % 2 == 0) {
                        this.choiceIcon.nextFrame();
                    }

                    // In the loop sequence, the frame index shows the current choice, 0 or 1.
                    if (this.choiceIcon.sequence == 1) {
                        this.choiceIcon.frameIndex = this.dialogChoice;
                    }

                    if (this.side == 0) {
                        if (LevelData.states[cursorRow][cursorCol] % 100 == -5) {
                            this.woodFrontL.setFrame(LevelData.states[cursorRow - 2][cursorCol - 2] % 100);
                        } else if (LevelData.states[cursorRow][cursorCol] % 100 == -6) {
                            this.woodFrontL.setFrame(LevelData.states[cursorRow - 4][cursorCol - 4] % 100);
                        } else {
                            this.woodFrontL.setFrame(LevelData.states[cursorRow][cursorCol] % 100);
                        }

                        this.woodFrontL.paint(g);
                    } else {
                        if (LevelData.states[cursorRow][cursorCol] % 100 == -5) {
                            this.woodFrontR.setFrame(LevelData.states[cursorRow - 2][cursorCol - 2] % 100);
                        } else if (LevelData.states[cursorRow][cursorCol] % 100 == -6) {
                            this.woodFrontR.setFrame(LevelData.states[cursorRow - 4][cursorCol - 4] % 100);
                        } else {
                            this.woodFrontR.setFrame(LevelData.states[cursorRow][cursorCol] % 100);
                        }

                        this.woodFrontR.paint(g);
                    }

                    this.priceDisplay.paintScore(g, this.priceFont, this.dialogFrame.getX() + 125, this.dialogFrame.getY() + 88, 0);
                }
            } else if (this.popup.sequence == 10 && this.dialogFrame.sequence == 1) {
                if (!this.oopsVisible || GameScreen.selectedCell < 0 || GameScreen.selectedCell >= 15) {
                    this.menuButton.paint(g);
                }

                if (this.menuButton.frameIndex > 1) {
                    if (this.frameTick % 2 == 0) {
                        this.menuButton.setSequence(1);
                        this.menuButton.frameIndex = 0;
                    }
                } else if (this.menuButton.sequence == 0 && this.frameTick % 2 == 0) {
                    this.menuButton.nextFrame();
                }

                // Codes 16 and 17 switch the sale menu to sequences 3 and 4 instead of opening the
                // message panel; other codes draw the panel through paintOops.
                if (this.menuButton.sequence == 1) {
                    if (GameScreen.selectedCell == 16) {
                        this.menuButton.setSequence(3);
                    } else if (GameScreen.selectedCell == 17) {
                        this.menuButton.setSequence(4);
                    } else {
                        this.menuButton.frameIndex = this.saleChoice;
                        this.paintOops(g, GameScreen.selectedCell);
                    }
                } else if (this.menuButton.sequence == 2) {
                    // Label images load on first use into slot saleItem for the shared sale, or
                    // saleItem+3 for single-cell sales, so slots 0..2 and 3..6 fill the 7-slot
                    // array. Example: saleChoice 2 with saleItem 3 loads sale_w6.png,
                    // right-aligned 18 pixels inside the frame edge.
                    if (this.saleChoice == 0) {
                        if (this.saleLabels[this.saleItem] == null) {
                            this.saleLabels[this.saleItem] = loadSprite("/images/game/sale_w" + this.saleItem + ".png");
                            this.saleLabels[this.saleItem].setPosition(this.dialogFrame.getX() + this.dialogFrame.getWidth() - this.saleLabels[this.saleItem].getWidth() - 18, this.dialogFrame.getY() + 90);
                        }
                    } else if (this.saleLabels[this.saleItem + 3] == null) {
                        this.saleLabels[this.saleItem + 3] = loadSprite("/images/game/sale_w" + (this.saleItem + 3) + ".png");
                        this.saleLabels[this.saleItem + 3].setPosition(this.dialogFrame.getX() + this.dialogFrame.getWidth() - this.saleLabels[this.saleItem + 3].getWidth() - 18, this.dialogFrame.getY() + 90);
                    }

                    // Both icon sheets take the current item as their frame, and the price tag
                    // takes the menu row.
                    this.saleIconA.setFrame(this.saleItem);
                    this.saleIconB.setFrame(this.saleItem);
                    this.priceTag.setFrame(this.saleChoice);
                    if (!this.oopsVisible || GameScreen.selectedCell < 0 || GameScreen.selectedCell >= 15) {
                        this.saleIconA.paint(g);
                        this.saleIconB.paint(g);
                        this.overlay.paint(g);
                        this.priceTag.paint(g);
                        if (this.saleChoice == 0) {
                            this.saleLabels[this.saleItem].paint(g);
                        } else {
                            this.saleLabels[this.saleItem + 3].paint(g);
                        }

                        this.saleDisplay.paintScore(g, this.priceFont, this.dialogFrame.getX() + 57, this.dialogFrame.getY() + 80, 0);
                    }

                    if (this.frameTick % 2 == 0) {
                        this.overlay.nextFrame();
                    }
                }
            }

            ++this.frameTick;
        }

    }

    /**
     * Draws the popup only while it is shown without a dialog. Opening sequence 0 plays frames
     * 0..2 on even ticks, then switches to popupKind and resets frameTick; later sequences keep
     * stepping every second tick. A message with code 0 or more is drawn afterwards in any mode.
     */
    public final void paintPopup(Graphics g, int code) {
        if (popupShown && !dialogOpen) {
            // The popup is hidden while a visible message with code 0 or more is drawn over it.
            if (!this.oopsVisible || code < 0) {
                this.popup.paint(g);
            }

            if (this.popup.sequence == 0) {
                if (this.popup.frameIndex > 2) {
                    this.popup.setSequence(this.popupKind);
                    this.popup.frameIndex = 0;
                    this.frameTick = 0;
                } else if (this.frameTick % 2 == 0) {
                    this.popup.nextFrame();
                }
            } else if (this.popup.sequence > 0 && this.frameTick % 2 == 0) {
                this.popup.nextFrame();
            }

            ++this.frameTick;
        }

        if (code >= 0) {
            this.paintOops(g, code);
        }

    }

    /**
     * Recomputes the cursor offset from its cell each frame and draws it shifted by the camera.
     * Unless frozen, the cursor animates on every fourth GameScreen.frameCounter value.
     */
    public final void paintCursor(Graphics g, boolean frozen) {
        cursor.setOffset(cursorCol * 20 - 40, cursorRow * 10);
        cursor.paintAt(g, GameScreen.cameraX, GameScreen.cameraY);
        if (!frozen && GameScreen.frameCounter % 4 == 0) {
            cursor.nextFrame();
        }

    }

    /**
     * Draws GameScreen.balance with the 7-digit counter at the given position.
     */
    public final void paintGold(Graphics g, int x, int y) {
        this.goldDisplay.paintCounter(g, this.numberFont, x, y, GameScreen.balance);
    }

    /**
     * Moves the cursor one lane step up: column +4, row -4, only on the board and while the row is
     * above minRowByStep[stepIndex]. Landing on one of the listed positions snaps to a fixed cell
     * with its lane and step. Example: from column 16, row 16 the move lands on column 20, row 12
     * and snaps to the goal at column 18, row 10, lane 0, step 5.
     */
    public final void moveUp() {
        if (!popupShown && !dialogOpen) {
            this.updateZone();
            if (this.zoneIndex > 0) {
                --this.zoneIndex;
            }

            if (cursorRow > this.minRowByStep[this.stepIndex]) {
                cursorCol += 4;
                cursorRow -= 4;
                if (cursorCol == 20 && cursorRow == 12) {
                    cursorCol = 18;
                    cursorRow = 10;
                    this.zoneIndex = 0;
                    this.stepIndex = 5;
                }

                if (cursorCol == 22 && cursorRow == 14) {
                    cursorCol = 18;
                    cursorRow = 10;
                    this.zoneIndex = 0;
                    this.stepIndex = 5;
                }

                if (cursorCol == 16 && cursorRow == 0) {
                    cursorCol = 12;
                    cursorRow = 4;
                    this.zoneIndex = 1;
                    this.stepIndex = 0;
                }

                if (cursorCol == 18 && cursorRow == 2) {
                    cursorCol = 14;
                    cursorRow = 6;
                    this.zoneIndex = 1;
                    this.stepIndex = 1;
                }

                if (cursorCol == 20 && cursorRow == 4) {
                    cursorCol = 16;
                    cursorRow = 8;
                    this.zoneIndex = 1;
                    this.stepIndex = 2;
                }

                if (cursorCol == 22 && cursorRow == 6) {
                    cursorCol = 18;
                    cursorRow = 10;
                    this.zoneIndex = 1;
                    this.stepIndex = 4;
                }
            }

            // Any message on screen is closed after a board move.
            this.clearSelection();
        }

    }

    /**
     * The upkeep hint is message 15. On its first tick, the message animations restart from their
     * opening sequence.
     */
    public final void showUpkeepHint(Graphics g, int code) {
        if (GameScreen.upkeepNotice && !popupShown && !dialogOpen) {
            if (this.upkeepHintTicks == 0) {
                GameScreen.selectedCell = -1;
                if (this.oopsBg != null) {
                    this.oopsBg.setSequence(0);
                    this.oopsBg.frameIndex = 0;
                }

                if (this.openIcon != null) {
                    this.openIcon.setSequence(0);
                    this.openIcon.frameIndex = 0;
                }

                atGoal = false;
                this.oopsVisible = false;
            }

            // showOops runs on every tick of the hint, dropping and reloading the message image
            // each time.
            this.showOops(15);
            this.paintOops(g, 15);
            // The count keeps rising while GameScreen.upkeepNotice stays set. Once it is above 0,
            // the next processInput ends the hint.
            ++this.upkeepHintTicks;
        }

    }

    /**
     * Moves one lane step down: column -4, row +4, while the row is below maxRowByStep[stepIndex].
     * Example: on the goal at column 0, row 8, updateZone sets lane 2, step 0, and the lane
     * becomes 3. Row 8 is below 16, so the move lands on column -4, row 12 and snaps to the goal
     * at column 0, row 16, lane 3, step 2.
     */
    public final void moveDown() {
        if (!popupShown && !dialogOpen) {
            this.updateZone();
            if (this.zoneIndex <= 2) {
                ++this.zoneIndex;
            }

            if (cursorRow < this.maxRowByStep[this.stepIndex]) {
                cursorCol -= 4;
                cursorRow += 4;
                if (cursorCol == -4 && cursorRow == 12) {
                    cursorCol = 0;
                    cursorRow = 16;
                    this.zoneIndex = 3;
                    this.stepIndex = 2;
                }

                if (cursorCol == -2 && cursorRow == 14) {
                    cursorCol = 0;
                    cursorRow = 16;
                    this.zoneIndex = 3;
                    this.stepIndex = 2;
                }

                if (cursorCol == 2 && cursorRow == 26) {
                    cursorCol = 6;
                    cursorRow = 22;
                    this.zoneIndex = 2;
                    this.stepIndex = 7;
                }

                if (cursorCol == 4 && cursorRow == 28) {
                    cursorCol = 8;
                    cursorRow = 24;
                    this.zoneIndex = 2;
                    this.stepIndex = 7;
                }
            }

            this.clearSelection();
        }

    }

    /**
     * This is the same as showUpkeepHint, but for the sale-end hint, using message 14.
     */
    public final void showSaleEndHint(Graphics g, int code) {
        if (GameScreen.saleEnded && !popupShown && !dialogOpen) {
            if (this.saleEndHintTicks == 0) {
                GameScreen.selectedCell = -1;
                if (this.oopsBg != null) {
                    this.oopsBg.setSequence(0);
                    this.oopsBg.frameIndex = 0;
                }

                if (this.openIcon != null) {
                    this.openIcon.setSequence(0);
                    this.openIcon.frameIndex = 0;
                }

                atGoal = false;
                this.oopsVisible = false;
            }

            this.showOops(14);
            this.paintOops(g, 14);
            // The count keeps rising while GameScreen.saleEnded stays set. Once it is above 0, the
            // next processInput ends the hint.
            ++this.saleEndHintTicks;
        }

    }

    /**
     * On the board, moves the cursor one cell back along its lane (column and row both -2) while
     * the column is above minCol[zoneIndex], lowering stepIndex first. With a dialog open, it
     * cycles the current dialog choice downward instead.
     */
    public final void moveLeft() {
        if (!popupShown && !dialogOpen) {
            this.updateZone();
            if (this.stepIndex > 0) {
                --this.stepIndex;
            }

            if (cursorCol > this.minCol[this.zoneIndex]) {
                cursorCol -= 2;
                cursorRow -= 2;
            }

            this.clearSelection();
        }

        if (!popupShown && dialogOpen) {
            int maxLevel;
            // Build dialog, once its icon loops: the level steps down, and below 0 it wraps to the
            // highest level allowed by the side's stage, where stage 3 uses the limit of stage 2.
            // Example: side 0, level 0, cashStage 3 wraps to LevelData.maxLevels[0][2].
            if (this.popup.sequence == 2) {
                if (this.typeAIcon.sequence == 1) {
                    --this.selectedLevel[this.side];
                    if (this.side == 0) {
                        maxLevel = GameScreen.cashStage != 3 ? GameScreen.cashStage : 2;
                    } else {
                        maxLevel = GameScreen.fundsStage != 3 ? GameScreen.fundsStage : 2;
                    }

                    if (this.selectedLevel[this.side] < 0) {
                        this.selectedLevel[this.side] = LevelData.maxLevels[this.side][maxLevel];
                    }

                    // Values above 99999 are capped in the shared table itself, so the 5-digit
                    // displays can show them and later reads also get the capped value.
                    if (LevelData.costs[this.side][this.selectedLevel[this.side]] >= 99999) {
                        LevelData.costs[this.side][this.selectedLevel[this.side]] = 99999;
                    }

                    if (LevelData.incomes[this.side][this.selectedLevel[this.side]] >= 99999) {
                        LevelData.incomes[this.side][this.selectedLevel[this.side]] = 99999;
                    }

                    this.costDisplay.setScore(LevelData.costs[this.side][this.selectedLevel[this.side]]);
                    this.incomeDisplay.setScore(LevelData.incomes[this.side][this.selectedLevel[this.side]]);
                    this.clearSelection();
                }
            } else if (this.popup.sequence == 14) {
                if (this.choiceIcon.sequence == 1) {
                    --this.dialogChoice;
                    if (this.dialogChoice < 0) {
                        this.dialogChoice = 1;
                    }
                }
            } else if (this.popup.sequence == 10) {
                if (this.menuButton.sequence == 1) {
                    --this.saleChoice;
                    if (this.saleChoice < 0) {
                        this.saleChoice = 2;
                    }

                    GameScreen.selectedCell = -1;
                    this.clearSelection();
                } else if (this.menuButton.sequence == 2) {
                    GameScreen.selectedCell = -1;
                    if (this.saleChoice == 0) {
                        --this.saleItem;
                        if (this.saleItem < 0) {
                            this.saleItem = 2;
                        }
                    } else {
                        --this.saleItem;
                        if (this.saleItem < 0) {
                            this.saleItem = 3;
                        }
                    }

                    this.saleDisplay.setScore(LevelData.salePrices[this.saleChoice][this.saleItem]);
                } else {
                    GameScreen.selectedCell = -1;
                    --this.saleChoice;
                    if (this.saleChoice < 0) {
                        this.saleChoice = 2;
                    }

                    this.menuButton.setSequence(1);
                    this.menuButton.frameIndex = this.saleChoice;
                }
            }
        }

    }

    /**
     * Mirror of moveLeft. On the board, column and row rise by 2 while the column is below
     * maxCol[zoneIndex], raising stepIndex first. With a dialog open, the current choice cycles
     * upward and wraps to 0.
     */
    public final void moveRight() {
        if (!popupShown && !dialogOpen) {
            this.updateZone();
            if (this.stepIndex <= 6) {
                ++this.stepIndex;
            }

            if (cursorCol < this.maxCol[this.zoneIndex]) {
                cursorCol += 2;
                cursorRow += 2;
            }

            this.clearSelection();
        }

        if (!popupShown && dialogOpen) {
            int maxLevel;
            if (this.popup.sequence == 2) {
                if (this.typeAIcon.sequence == 1) {
                    ++this.selectedLevel[this.side];
                    if (this.side == 0) {
                        maxLevel = GameScreen.cashStage != 3 ? GameScreen.cashStage : 2;
                    } else {
                        maxLevel = GameScreen.fundsStage != 3 ? GameScreen.fundsStage : 2;
                    }

                    // Passing the highest allowed level wraps back to 0.
                    if (this.selectedLevel[this.side] > LevelData.maxLevels[this.side][maxLevel]) {
                        this.selectedLevel[this.side] = 0;
                    }

                    if (LevelData.costs[this.side][this.selectedLevel[this.side]] >= 99999) {
                        LevelData.costs[this.side][this.selectedLevel[this.side]] = 99999;
                    }

                    if (LevelData.incomes[this.side][this.selectedLevel[this.side]] >= 99999) {
                        LevelData.incomes[this.side][this.selectedLevel[this.side]] = 99999;
                    }

                    this.costDisplay.setScore(LevelData.costs[this.side][this.selectedLevel[this.side]]);
                    this.incomeDisplay.setScore(LevelData.incomes[this.side][this.selectedLevel[this.side]]);
                    this.clearSelection();
                }
            } else if (this.popup.sequence == 14) {
                if (this.choiceIcon.sequence == 1) {
                    ++this.dialogChoice;
                    if (this.dialogChoice > 1) {
                        this.dialogChoice = 0;
                    }
                }
            } else if (this.popup.sequence == 10) {
                // Sale dialog, mirrored from moveLeft: the menu row, the item and the refusal
                // sequences step forward instead of back.
                if (this.menuButton.sequence == 1) {
                    ++this.saleChoice;
                    if (this.saleChoice > 2) {
                        this.saleChoice = 0;
                    }

                    GameScreen.selectedCell = -1;
                    this.clearSelection();
                } else if (this.menuButton.sequence == 2) {
                    GameScreen.selectedCell = -1;
                    if (this.saleChoice == 0) {
                        ++this.saleItem;
                        if (this.saleItem > 2) {
                            this.saleItem = 0;
                        }
                    } else {
                        ++this.saleItem;
                        if (this.saleItem > 3) {
                            this.saleItem = 0;
                        }
                    }

                    this.saleDisplay.setScore(LevelData.salePrices[this.saleChoice][this.saleItem]);
                } else {
                    GameScreen.selectedCell = -1;
                    ++this.saleChoice;
                    if (this.saleChoice > 2) {
                        this.saleChoice = 0;
                    }

                    this.menuButton.setSequence(1);
                    this.menuButton.frameIndex = this.saleChoice;
                }
            }
        }

    }

    /**
     * Handles one confirm in stages, in this order: end hints, board refusals, popup action
     * messages, opening the popup, opening or confirming a dialog, closing a visible message, then
     * closing the info dialog. Most stages need GameScreen.frameCounter above 0, and several zero
     * it so later stages skip. The dialog stage runs only while GameScreen.selectedCell is -1.
     */
    public final void processInput() {
        // A running hint is ended and frameCounter zeroed, so no other stage acts in this call.
        if (this.saleEndHintTicks > 0) {
            this.clearSelection();
            GameScreen.frameCounter = 0;
        }

        if (this.upkeepHintTicks > 0) {
            this.clearSelection();
            GameScreen.frameCounter = 0;
        }

        if (GameScreen.frameCounter > 0 && !popupShown) {
            // Board mode: a negative state other than -1, -5 and -6 gives message 0. A -1 state
            // with no buildings on either side gives 7, and a state in the 400s, where a sale
            // runs, gives 8.
            if (cursorCol >= 0 && LevelData.states[cursorRow][cursorCol] < -1 && LevelData.states[cursorRow][cursorCol] != -5 && LevelData.states[cursorRow][cursorCol] != -6) {
                GameScreen.selectedCell = 0;
                this.showOops(GameScreen.selectedCell);
            }

            if (LevelData.states[cursorRow][cursorCol] == -1 && typeBCount == 0 && typeACount == 0) {
                GameScreen.selectedCell = 7;
                this.showOops(GameScreen.selectedCell);
            }

            if (LevelData.states[cursorRow][cursorCol] / 100 == 4) {
                GameScreen.selectedCell = 8;
                this.showOops(GameScreen.selectedCell);
            }
        }

        // Popup mode: the highlighted action and the cell state pick a message. On an empty cell,
        // action 3 gives 6, 4 gives 4, 5 gives 9, and others give none. On a built or extension
        // cell, 12 gives 2, 15 gives 9, 11 gives none, and others keep the previous code. On a -1
        // cell, 7 gives 1, 8 gives 5, 9 gives 3, and 6 gives none.
        if (popupShown && !dialogOpen && GameScreen.frameCounter > 0) {
            if (LevelData.states[cursorRow][cursorCol] == 0) {
                if (this.actionKind == 3) {
                    GameScreen.selectedCell = 6;
                } else if (this.actionKind == 4) {
                    GameScreen.selectedCell = 4;
                } else if (this.actionKind == 5) {
                    GameScreen.selectedCell = 9;
                } else {
                    GameScreen.selectedCell = -1;
                }

                if (GameScreen.selectedCell > 0) {
                    this.showOops(GameScreen.selectedCell);
                }
            }

            if (LevelData.states[cursorRow][cursorCol] > 0 || LevelData.states[cursorRow][cursorCol] <= -5) {
                if (this.actionKind == 12) {
                    GameScreen.selectedCell = 2;
                } else if (this.actionKind == 15) {
                    GameScreen.selectedCell = 9;
                } else if (this.actionKind == 11) {
                    GameScreen.selectedCell = -1;
                }

                if (GameScreen.selectedCell > 0) {
                    this.showOops(GameScreen.selectedCell);
                }
            }

            if (LevelData.states[cursorRow][cursorCol] == -1) {
                if (this.actionKind == 7) {
                    GameScreen.selectedCell = 1;
                } else if (this.actionKind == 8) {
                    GameScreen.selectedCell = 5;
                } else if (this.actionKind == 9) {
                    GameScreen.selectedCell = 3;
                } else if (this.actionKind == 6) {
                    GameScreen.selectedCell = -1;
                }

                if (GameScreen.selectedCell > 0) {
                    this.showOops(GameScreen.selectedCell);
                }
            }
        }

        // Board mode: decides whether the popup opens. Off the goal it opens on states of 0 or
        // more and -5 or less. On the lane's goal it opens unless message 7 or 8 was raised above
        // in this call.
        if (GameScreen.frameCounter > 0 && !popupShown && !dialogOpen) {
            atGoal = false;
            if (this.zoneIndex == 0) {
                if (cursorCol == 18 && cursorRow == 10) {
                    atGoal = true;
                }
            } else if (this.zoneIndex == 1) {
                if (cursorCol == 18 && cursorRow == 18) {
                    atGoal = true;
                }
            } else if (this.zoneIndex == 2) {
                if (cursorCol == 0 && cursorRow == 8) {
                    atGoal = true;
                }
            } else if (this.zoneIndex == 3 && cursorCol == 0 && cursorRow == 16) {
                atGoal = true;
            }

            if (!atGoal) {
                if (LevelData.states[cursorRow][cursorCol] >= 0 || LevelData.states[cursorRow][cursorCol] <= -5) {
                    this.openPopup();
                }
            } else if (GameScreen.selectedCell != 7 && GameScreen.selectedCell != 8) {
                this.openPopup();
            }
        }

        // With no message selected, the call goes to the popup or dialog. The first call for a
        // popup sequence of 2 or more other than 6 and 11 creates the dialog frame, switches from
        // popup to dialog mode, and loads and places the sprites for that dialog.
        if (GameScreen.selectedCell < 0 && GameScreen.frameCounter > 0) {
            int remaining;
            if (this.popup != null) {
                if (this.popup.sequence >= 2 && this.popup.sequence != 6 && this.popup.sequence != 11 && this.dialogFrame == null) {
                    dialogOpen = true;
                    popupShown = false;
                    if (this.dialogFrame == null) {
                        this.dialogFrame = Sprite2.load("sys1", "/file/newsprite/");
                    }

                    // Centred across the canvas; vertically centred within GameView.screenHeight,
                    // which is itself centred in the canvas height.
                    this.dialogFrame.setOffset((this.canvas.getWidth() - this.dialogFrame.getWidth()) / 2, (this.canvas.getHeight() - GameView.screenHeight) / 2 + (GameView.screenHeight - this.dialogFrame.getHeight()) / 2);
                    if (this.popup.sequence == 2) {
                        if (this.typeAIcon == null) {
                            this.typeAIcon = Sprite2.load("sys7", "/file/newsprite/");
                        }

                        this.typeAIcon.setOffset(this.dialogFrame.getX(), this.dialogFrame.getY());
                        if (this.overlay == null) {
                            this.overlay = Sprite2.load("sys3", "/file/newsprite/");
                        }

                        this.overlay.setOffset(this.dialogFrame.getX(), this.dialogFrame.getY());
                    } else if (this.popup.sequence == 13) {
                        if (this.zoneFrame == null) {
                            this.zoneFrame = Sprite2.load("sys6", "/file/newsprite/");
                        }

                        this.zoneFrame.setOffset(this.dialogFrame.getX(), this.dialogFrame.getY());
                    } else if (this.popup.sequence == 14) {
                        if (this.choiceIcon == null) {
                            this.choiceIcon = Sprite2.load("sys5", "/file/newsprite/");
                        }

                        this.choiceIcon.setOffset(this.dialogFrame.getX(), this.dialogFrame.getY());
                        // Demolish dialog: the side follows the cell class. The shown refund is
                        // the payout for the building's level, read through the head cell when the
                        // cursor is on a -5 or -6 extension.
                        if (LevelData.cells[cursorRow][cursorCol] / 100 != 1 && LevelData.cells[cursorRow][cursorCol] / 100 != 2) {
                            if (LevelData.cells[cursorRow][cursorCol] / 100 == 3 || LevelData.cells[cursorRow][cursorCol] / 100 == 4) {
                                this.side = 1;
                                if (this.woodFrontR == null) {
                                    this.woodFrontR = loadSpriteGrid("/images/game/sys7_w1.png", 1, 15);
                                }

                                this.woodFrontR.setPosition(this.dialogFrame.getX() + 83, this.dialogFrame.getY() + 70);
                            }
                        } else {
                            this.side = 0;
                            if (this.woodFrontL == null) {
                                this.woodFrontL = loadSpriteGrid("/images/game/sys7_w2.png", 1, 15);
                            }

                            this.woodFrontL.setPosition(this.dialogFrame.getX() + 77, this.dialogFrame.getY() + 70);
                        }

                        if (this.priceFont == null) {
                            this.priceFont = loadSpriteGrid("/images/game/sys_num4.png", 10, 1);
                        }

                        if (LevelData.states[cursorRow][cursorCol] % 100 == -5) {
                            this.priceDisplay.setScore(LevelData.payouts[this.side][LevelData.states[cursorRow - 2][cursorCol - 2] % 100]);
                        } else if (LevelData.states[cursorRow][cursorCol] % 100 == -6) {
                            this.priceDisplay.setScore(LevelData.payouts[this.side][LevelData.states[cursorRow - 4][cursorCol - 4] % 100]);
                        } else {
                            this.priceDisplay.setScore(LevelData.payouts[this.side][LevelData.states[cursorRow][cursorCol] % 100]);
                        }
                    } else if (this.popup.sequence == 10) {
                        if (this.menuButton == null) {
                            this.menuButton = Sprite2.load("sys2", "/file/newsprite/");
                        }

                        this.menuButton.setOffset(this.dialogFrame.getX(), this.dialogFrame.getY());
                        if (this.overlay == null) {
                            this.overlay = Sprite2.load("sys3", "/file/newsprite/");
                        }

                        this.overlay.setOffset(this.dialogFrame.getX(), this.dialogFrame.getY());
                        if (this.priceTag == null) {
                            this.priceTag = loadSpriteGrid("/images/game/sys_a5.png", 1, 3);
                        }

                        this.priceTag.setPosition(this.dialogFrame.getX() + this.dialogFrame.getWidth() - (this.priceTag.getWidth() + 7), this.dialogFrame.getY() + 77);
                    }

                    // Build, info and sale dialogs share the wood panel, the fonts and the cost
                    // and income of the side's selected level. Here the wood front sits 40 pixels
                    // higher than in the demolish dialog.
                    if (this.popup.sequence == 2 || this.popup.sequence == 13 || this.popup.sequence == 10) {
                        if (LevelData.cells[cursorRow][cursorCol] / 100 != 1 && LevelData.cells[cursorRow][cursorCol] / 100 != 2) {
                            if (LevelData.cells[cursorRow][cursorCol] / 100 == 3 || LevelData.cells[cursorRow][cursorCol] / 100 == 4) {
                                this.side = 1;
                                if (this.woodFrontR == null) {
                                    this.woodFrontR = loadSpriteGrid("/images/game/sys7_w1.png", 1, 15);
                                }

                                this.woodFrontR.setPosition(this.dialogFrame.getX() + 83, this.dialogFrame.getY() + 30);
                                if (this.woodBackR == null) {
                                    this.woodBackR = loadSpriteGrid("/images/game/sys7_w3.png", 1, 15);
                                }

                                this.woodBackR.setPosition(this.dialogFrame.getX() + 82, this.dialogFrame.getY() + 44);
                            }
                        } else {
                            this.side = 0;
                            if (this.woodFrontL == null) {
                                this.woodFrontL = loadSpriteGrid("/images/game/sys7_w2.png", 1, 15);
                            }

                            this.woodFrontL.setPosition(this.dialogFrame.getX() + 77, this.dialogFrame.getY() + 30);
                            if (this.woodBackL == null) {
                                this.woodBackL = loadSpriteGrid("/images/game/sys7_w4.png", 1, 15);
                            }

                            this.woodBackL.setPosition(this.dialogFrame.getX() + 82, this.dialogFrame.getY() + 44);
                        }

                        if (this.valueFont == null) {
                            this.valueFont = loadSpriteGrid("/images/game/sys_num2.png", 10, 1);
                        }

                        if (this.ppIcon == null) {
                            this.ppIcon = loadSprite("/images/game/sys_pp.png");
                        }

                        if (this.incomeIcon == null) {
                            this.incomeIcon = loadSprite("/images/game/sys_income.png");
                        }

                        if (this.incomeFont == null) {
                            this.incomeFont = loadSpriteGrid("/images/game/sys_num3.png", 10, 1);
                        }

                        if (this.priceFont == null) {
                            this.priceFont = loadSpriteGrid("/images/game/sys_num4.png", 10, 1);
                        }

                        if (LevelData.costs[this.side][this.selectedLevel[this.side]] >= 99999) {
                            LevelData.costs[this.side][this.selectedLevel[this.side]] = 99999;
                        }

                        if (LevelData.incomes[this.side][this.selectedLevel[this.side]] >= 99999) {
                            LevelData.incomes[this.side][this.selectedLevel[this.side]] = 99999;
                        }

                        this.costDisplay.setScore(LevelData.costs[this.side][this.selectedLevel[this.side]]);
                        this.incomeDisplay.setScore(LevelData.incomes[this.side][this.selectedLevel[this.side]]);
                    }
                }

                // Build confirm, accepted only once the build icon loops. The head state is 100
                // times the footprint plus the level: footprint 3 at level 5 gives 305. If the
                // cost is more than the balance, message 12 is shown and the dialog stays open.
                if (this.popup.sequence == 2) {
                    if (this.typeAIcon.sequence == 1) {
                        remaining = GameScreen.balance - LevelData.costs[this.side][this.selectedLevel[this.side]];
                        if (remaining >= 0) {
                            if (!this.purchasePending) {
                                this.purchasePending = true;
                            }

                            if (this.purchasePending) {
                                // Wider buildings mark their second and third cells with -5 and -6
                                if (LevelData.footprints[this.side][this.selectedLevel[this.side]] == 1) {
                                    if (LevelData.states[cursorRow][cursorCol] == 0) {
                                        LevelData.states[cursorRow][cursorCol] = (short)(100 + this.selectedLevel[this.side]);
                                        this.loadTileAt(0);
                                        GameScreen.balance -= LevelData.costs[this.side][this.selectedLevel[this.side]];
                                        if (GameScreen.balance <= 0) {
                                            GameScreen.balance = 0;
                                        }

                                        // A successful placement closes popup and dialog, frees
                                        // their sprites and clears the action; every placement
                                        // branch below ends the same way.
                                        this.frameTick = 0;
                                        popupShown = false;
                                        this.purchasePending = false;
                                        dialogOpen = false;
                                        this.releaseSprites();
                                        if (this.popup != null) {
                                            this.popup = null;
                                            System.gc();
                                        }

                                        this.actionKind = 0;
                                        this.clearSelection();
                                    }
                                } else if (LevelData.footprints[this.side][this.selectedLevel[this.side]] == 2) {
                                    // Two-cell building: it first tries to extend forward to
                                    // column+2 within placeMaxCol, otherwise backward with the
                                    // head at column-2, not below placeMinCol; both cells must be
                                    // empty, or message 13 is shown. Example: in lane 0 at column
                                    // 16, 18 exceeds 16, so the head goes to column 14 and the
                                    // cursor cell becomes -5.
                                    if (cursorCol + 2 <= this.placeMaxCol[this.zoneIndex] && LevelData.states[cursorRow][cursorCol] == 0 && LevelData.states[cursorRow + 2][cursorCol + 2] == 0) {
                                        LevelData.states[cursorRow][cursorCol] = (short)(200 + this.selectedLevel[this.side]);
                                        LevelData.states[cursorRow + 2][cursorCol + 2] = -5;
                                        this.loadTileAt(0);
                                        GameScreen.balance -= LevelData.costs[this.side][this.selectedLevel[this.side]];
                                        if (GameScreen.balance <= 0) {
                                            GameScreen.balance = 0;
                                        }

                                        this.frameTick = 0;
                                        popupShown = false;
                                        this.purchasePending = false;
                                        dialogOpen = false;
                                        this.releaseSprites();
                                        if (this.popup != null) {
                                            this.popup = null;
                                            System.gc();
                                        }

                                        this.actionKind = 0;
                                        this.clearSelection();
                                    } else if (cursorCol - 2 >= this.placeMinCol[this.zoneIndex] && LevelData.states[cursorRow][cursorCol] == 0 && LevelData.states[cursorRow - 2][cursorCol - 2] == 0) {
                                        LevelData.states[cursorRow - 2][cursorCol - 2] = (short)(200 + this.selectedLevel[this.side]);
                                        LevelData.states[cursorRow][cursorCol] = -5;
                                        // The head lies 2 steps back, so its tile id decides the
                                        // sprite slot.
                                        this.loadTileAt(2);
                                        GameScreen.balance -= LevelData.costs[this.side][this.selectedLevel[this.side]];
                                        if (GameScreen.balance <= 0) {
                                            GameScreen.balance = 0;
                                        }

                                        this.frameTick = 0;
                                        popupShown = false;
                                        this.purchasePending = false;
                                        dialogOpen = false;
                                        this.releaseSprites();
                                        if (this.popup != null) {
                                            this.popup = null;
                                            System.gc();
                                        }

                                        this.actionKind = 0;
                                        this.clearSelection();
                                    } else {
                                        GameScreen.selectedCell = 13;
                                        this.showOops(GameScreen.selectedCell);
                                    }
                                } else if (LevelData.footprints[this.side][this.selectedLevel[this.side]] == 3) {
                                    // Three-cell building: the same test with cells at +2 and +4,
                                    // or, going backward, with the head at -4 and the cursor cell
                                    // as -6. All three cells must be empty.
                                    if (cursorCol + 4 <= this.placeMaxCol[this.zoneIndex] && LevelData.states[cursorRow][cursorCol] == 0 && LevelData.states[cursorRow + 2][cursorCol + 2] == 0 && LevelData.states[cursorRow + 4][cursorCol + 4] == 0) {
                                        LevelData.states[cursorRow][cursorCol] = (short)(300 + this.selectedLevel[this.side]);
                                        LevelData.states[cursorRow + 2][cursorCol + 2] = -5;
                                        LevelData.states[cursorRow + 4][cursorCol + 4] = -6;
                                        this.loadTileAt(0);
                                        GameScreen.balance -= LevelData.costs[this.side][this.selectedLevel[this.side]];
                                        if (GameScreen.balance <= 0) {
                                            GameScreen.balance = 0;
                                        }

                                        this.frameTick = 0;
                                        popupShown = false;
                                        this.purchasePending = false;
                                        dialogOpen = false;
                                        this.releaseSprites();
                                        if (this.popup != null) {
                                            this.popup = null;
                                            System.gc();
                                        }

                                        this.actionKind = 0;
                                        this.clearSelection();
                                    } else if (cursorCol - 4 >= this.placeMinCol[this.zoneIndex] && LevelData.states[cursorRow][cursorCol] == 0 && LevelData.states[cursorRow - 2][cursorCol - 2] == 0 && LevelData.states[cursorRow - 4][cursorCol - 4] == 0) {
                                        LevelData.states[cursorRow - 4][cursorCol - 4] = (short)(300 + this.selectedLevel[this.side]);
                                        LevelData.states[cursorRow - 2][cursorCol - 2] = -5;
                                        LevelData.states[cursorRow][cursorCol] = -6;
                                        this.loadTileAt(4);
                                        GameScreen.balance -= LevelData.costs[this.side][this.selectedLevel[this.side]];
                                        if (GameScreen.balance <= 0) {
                                            GameScreen.balance = 0;
                                        }

                                        this.frameTick = 0;
                                        popupShown = false;
                                        this.purchasePending = false;
                                        dialogOpen = false;
                                        this.releaseSprites();
                                        if (this.popup != null) {
                                            this.popup = null;
                                            System.gc();
                                        }

                                        this.actionKind = 0;
                                        this.clearSelection();
                                    } else {
                                        GameScreen.selectedCell = 13;
                                        this.showOops(GameScreen.selectedCell);
                                    }
                                }
                            }
                        } else {
                            GameScreen.selectedCell = 12;
                            this.showOops(GameScreen.selectedCell);
                        }
                    }
                } else if (this.popup.sequence == 14) {
                    // Demolish confirm. Choice 0 adds the payout for the building's level, resets
                    // every cell of its footprint to 0 and drops its sprites. Choice 1 closes the
                    // dialog and returns to the popup.
                    if (this.choiceIcon.sequence == 1) {
                        if (this.dialogChoice == 0) {
                            if (LevelData.states[cursorRow][cursorCol] % 100 == -5) {
                                GameScreen.balance += LevelData.payouts[this.side][LevelData.states[cursorRow - 2][cursorCol - 2] % 100];
                            } else if (LevelData.states[cursorRow][cursorCol] % 100 == -6) {
                                GameScreen.balance += LevelData.payouts[this.side][LevelData.states[cursorRow - 4][cursorCol - 4] % 100];
                            } else {
                                GameScreen.balance += LevelData.payouts[this.side][LevelData.states[cursorRow][cursorCol] % 100];
                            }

                            if (GameScreen.balance <= 0) {
                                GameScreen.balance = 0;
                            }

                            this.purchasePending = false;
                            // Cursor on the head: its hundreds digit is the footprint, so 1, 2 or
                            // 3 cells forward are cleared.
                            if (LevelData.states[cursorRow][cursorCol] / 100 > 0) {
                                if (LevelData.states[cursorRow][cursorCol] / 100 == 1) {
                                    LevelData.states[cursorRow][cursorCol] = 0;
                                } else if (LevelData.states[cursorRow][cursorCol] / 100 == 2) {
                                    LevelData.states[cursorRow][cursorCol] = 0;
                                    LevelData.states[cursorRow + 2][cursorCol + 2] = 0;
                                } else if (LevelData.states[cursorRow][cursorCol] / 100 == 3) {
                                    LevelData.states[cursorRow][cursorCol] = 0;
                                    LevelData.states[cursorRow + 2][cursorCol + 2] = 0;
                                    LevelData.states[cursorRow + 4][cursorCol + 4] = 0;
                                }

                                this.unloadTileAt(0);
                            }

                            // Cursor on a -5: the head is 2 steps back, and a 3-cell building also
                            // has its -6 2 steps forward. unloadTileAt(-2) reaches the head
                            // through LevelData.cells, which the state reset does not change.
                            if (LevelData.states[cursorRow][cursorCol] == -5) {
                                if (LevelData.states[cursorRow - 2][cursorCol - 2] / 100 == 2) {
                                    LevelData.states[cursorRow][cursorCol] = 0;
                                    LevelData.states[cursorRow - 2][cursorCol - 2] = 0;
                                } else if (LevelData.states[cursorRow - 2][cursorCol - 2] / 100 == 3) {
                                    LevelData.states[cursorRow][cursorCol] = 0;
                                    LevelData.states[cursorRow - 2][cursorCol - 2] = 0;
                                    LevelData.states[cursorRow + 2][cursorCol + 2] = 0;
                                }

                                this.unloadTileAt(-2);
                            }

                            // Cursor on a -6: the head is 4 steps back, and all three cells are
                            // cleared.
                            if (LevelData.states[cursorRow][cursorCol] == -6) {
                                LevelData.states[cursorRow][cursorCol] = 0;
                                LevelData.states[cursorRow - 2][cursorCol - 2] = 0;
                                LevelData.states[cursorRow - 4][cursorCol - 4] = 0;
                                this.unloadTileAt(-4);
                            }

                            this.releaseSprites();
                            GameScreen.selectedCell = -1;
                            this.frameTick = 0;
                            popupShown = false;
                            this.purchasePending = false;
                            dialogOpen = false;
                            this.releaseSprites();
                            if (this.popup != null) {
                                this.popup = null;
                                System.gc();
                            }

                            this.actionKind = 0;
                            this.clearSelection();
                        } else if (this.dialogChoice == 1) {
                            this.purchasePending = false;
                            this.releaseSprites();
                            dialogOpen = false;
                            popupShown = true;
                            this.frameTick = 0;
                        }
                    }
                } else if (this.popup.sequence == 10) {
                    // Sale menu confirm. Row 0 gives message 8 when both sides have buildings and
                    // any goal cell is not -1; it gives 11 when only side 1 has buildings and 10
                    // when only side 0 does. Row 1 sets code 16 on a side-1 cell, or message 6
                    // without side-0 buildings; row 2 mirrors this with 17 and side 1. With no
                    // code set, the item list opens.
                    if (this.menuButton.sequence == 1) {
                        if (this.saleChoice == 0) {
                            if (typeBCount > 0 && typeACount > 0) {
                                if (LevelData.states[10][18] != -1 || LevelData.states[18][18] != -1 || LevelData.states[8][0] != -1 || LevelData.states[16][0] != -1) {
                                    GameScreen.selectedCell = 8;
                                    this.showOops(GameScreen.selectedCell);
                                }
                            } else if (typeBCount > 0 && typeACount == 0) {
                                GameScreen.selectedCell = 11;
                                this.showOops(GameScreen.selectedCell);
                            } else if (typeBCount == 0 && typeACount > 0) {
                                GameScreen.selectedCell = 10;
                                this.showOops(GameScreen.selectedCell);
                            }
                        } else if (this.saleChoice == 1) {
                            if (LevelData.cells[cursorRow][cursorCol] / 100 > 2) {
                                GameScreen.selectedCell = 16;
                            } else if (typeACount <= 0) {
                                GameScreen.selectedCell = 6;
                                this.showOops(GameScreen.selectedCell);
                            }
                        } else if (this.saleChoice == 2) {
                            if (LevelData.cells[cursorRow][cursorCol] / 100 < 3) {
                                GameScreen.selectedCell = 17;
                            } else if (typeBCount <= 0) {
                                GameScreen.selectedCell = 6;
                                this.showOops(GameScreen.selectedCell);
                            }
                        }

                        if (GameScreen.selectedCell < 0) {
                            this.menuButton.setSequence(2);
                            this.menuButton.frameIndex = 0;
                            // The shared sale loads 3-frame icon sheets and single-cell sales load
                            // 4-frame sheets. A sheet already loaded is reused as it is.
                            if (this.saleChoice == 0) {
                                if (this.saleIconA == null) {
                                    this.saleIconA = loadSpriteGrid("/images/game/sys2_a1.png", 1, 3);
                                }

                                this.saleIconA.setPosition(this.dialogFrame.getX() + 62, this.dialogFrame.getY() + 35);
                                if (this.saleIconB == null) {
                                    this.saleIconB = loadSpriteGrid("/images/game/sys2_a3.png", 1, 3);
                                }

                                this.saleIconB.setPosition(this.dialogFrame.getX() + 80, this.dialogFrame.getY() + 50);
                            } else if (this.saleChoice > 0) {
                                if (this.saleIconA == null) {
                                    this.saleIconA = loadSpriteGrid("/images/game/sys2_a2.png", 1, 4);
                                }

                                this.saleIconA.setPosition(this.dialogFrame.getX() + 60, this.dialogFrame.getY() + 35);
                                if (this.saleIconB == null) {
                                    this.saleIconB = loadSpriteGrid("/images/game/sys2_a4.png", 1, 4);
                                }

                                this.saleIconB.setPosition(this.dialogFrame.getX() + 78, this.dialogFrame.getY() + 50);
                            }

                            this.saleDisplay.setScore(LevelData.salePrices[this.saleChoice][this.saleItem]);
                            this.frameTick = 0;
                        }
                    } else if (this.menuButton.sequence == 2 && this.frameTick > 0) {
                        if (this.saleChoice == 0) {
                            if (GameScreen.balance >= LevelData.salePrices[this.saleChoice][this.saleItem]) {
                                LevelData.states[10][18] = (short)(this.saleItem + 1 + 400);
                                LevelData.states[18][18] = (short)(this.saleItem + 1 + 400);
                                LevelData.states[8][0] = (short)(this.saleItem + 1 + 400);
                                LevelData.states[16][0] = (short)(this.saleItem + 1 + 400);
                                // Only empty badge slots load a new image; an existing badge keeps
                                // its image and sequence.
                                if (saleBadges[0] == null) {
                                    saleBadges[0] = Sprite2.load("sale" + (this.saleItem + 1), "/file/newsprite/");
                                    saleBadges[0].setSequence(0);
                                }

                                if (saleBadges[1] == null) {
                                    saleBadges[1] = Sprite2.load("sale" + (this.saleItem + 1), "/file/newsprite/");
                                    saleBadges[1].setSequence(2);
                                }

                                if (saleBadges[2] == null) {
                                    saleBadges[2] = Sprite2.load("sale" + (this.saleItem + 1), "/file/newsprite/");
                                    saleBadges[2].setSequence(1);
                                }

                                if (saleBadges[3] == null) {
                                    saleBadges[3] = Sprite2.load("sale" + (this.saleItem + 1), "/file/newsprite/");
                                    saleBadges[3].setSequence(3);
                                }

                                saleTimestamps[0] = System.currentTimeMillis() / 1000L;
                                GameScreen.balance -= LevelData.salePrices[this.saleChoice][this.saleItem];
                                if (GameScreen.balance <= 0) {
                                    GameScreen.balance = 0;
                                }

                                this.frameTick = 0;
                                popupShown = false;
                                dialogOpen = false;
                                atGoal = false;
                                if (this.saleIconA != null) {
                                    this.saleIconA = null;
                                }

                                if (this.saleIconB != null) {
                                    this.saleIconB = null;
                                }

                                this.releaseSprites();
                                this.clearSelection();
                                this.saleItem = 0;
                                this.saleChoice = 0;
                            } else {
                                GameScreen.selectedCell = 12;
                                this.showOops(GameScreen.selectedCell);
                            }
                        } else if (this.saleChoice > 0) {
                            if (GameScreen.balance >= LevelData.salePrices[this.saleChoice][this.saleItem]) {
                                // Only the four goal cells have a badge slot and timer; the state
                                // is written on any cursor cell.
                                LevelData.states[cursorRow][cursorCol] = (short)(this.saleItem + 4 + 400);
                                if (cursorRow == 10 && cursorCol == 18) {
                                    if (saleBadges[0] == null) {
                                        saleBadges[0] = Sprite2.load("sale" + (this.saleItem + 4), "/file/newsprite/");
                                    }

                                    saleBadges[0].setSequence(0);
                                    saleTimestamps[1] = System.currentTimeMillis() / 1000L;
                                }

                                if (cursorRow == 18 && cursorCol == 18) {
                                    if (saleBadges[1] == null) {
                                        saleBadges[1] = Sprite2.load("sale" + (this.saleItem + 4), "/file/newsprite/");
                                    }

                                    saleBadges[1].setSequence(2);
                                    saleTimestamps[2] = System.currentTimeMillis() / 1000L;
                                }

                                if (cursorRow == 8 && cursorCol == 0) {
                                    if (saleBadges[2] == null) {
                                        saleBadges[2] = Sprite2.load("sale" + (this.saleItem + 4), "/file/newsprite/");
                                    }

                                    saleBadges[2].setSequence(1);
                                    saleTimestamps[3] = System.currentTimeMillis() / 1000L;
                                }

                                if (cursorRow == 16 && cursorCol == 0) {
                                    if (saleBadges[3] == null) {
                                        saleBadges[3] = Sprite2.load("sale" + (this.saleItem + 4), "/file/newsprite/");
                                    }

                                    saleBadges[3].setSequence(3);
                                    saleTimestamps[4] = System.currentTimeMillis() / 1000L;
                                }

                                GameScreen.balance -= LevelData.salePrices[this.saleChoice][this.saleItem];
                                if (GameScreen.balance <= 0) {
                                    GameScreen.balance = 0;
                                }

                                this.frameTick = 0;
                                popupShown = false;
                                dialogOpen = false;
                                atGoal = false;
                                if (this.saleIconA != null) {
                                    this.saleIconA = null;
                                }

                                if (this.saleIconB != null) {
                                    this.saleIconB = null;
                                }

                                this.releaseSprites();
                                this.clearSelection();
                                this.saleItem = 0;
                                this.saleChoice = 0;
                            } else {
                                GameScreen.selectedCell = 12;
                                this.showOops(GameScreen.selectedCell);
                            }
                        }
                    }
                } else if (this.popup.sequence == 1 || this.popup.sequence == 6 || this.popup.sequence == 11) {
                    if (this.frameTick > 5) {
                        this.frameTick = 0;
                        popupShown = false;
                        this.purchasePending = false;
                        GameScreen.selectedCell = -1;
                        atGoal = false;
                        if (this.popup != null) {
                            this.popup = null;
                            System.gc();
                        }
                    }
                }

                // When this call closed the dialog, its frame is freed. Message 4 is kept and
                // shown again; any other code is cleared.
                if (!dialogOpen && this.dialogFrame != null) {
                    this.dialogFrame = null;
                    dialogOpen = false;
                    if (GameScreen.selectedCell != 4) {
                        GameScreen.selectedCell = -1;
                    } else {
                        this.showOops(GameScreen.selectedCell);
                    }

                    System.gc();
                }
            }

            GameScreen.frameCounter = 0;
        }

        // If a message is still visible when a confirm reaches here, that message is closed.
        if (this.animTick > 0 && this.oopsVisible && GameScreen.frameCounter > 0) {
            this.clearSelection();
        }

        // Action 13 is the info dialog. Whenever processInput runs with that dialog's frame in its
        // loop sequence, the dialog closes and the popup returns.
        if (this.actionKind == 13) {
            if (dialogOpen && this.zoneFrame.sequence == 1) {
                this.purchasePending = false;
                if (this.dialogFrame != null) {
                    this.dialogFrame = null;
                    System.gc();
                }

                this.releaseSprites();
                dialogOpen = false;
                popupShown = true;
                this.frameTick = 0;
            }
        }

    }

    /**
     * Moves the popup highlight within the ring of popupKind, whose base sequence is 1, 11 or 6.
     * Left and right cycle base, base+2 and base+4; up and down cycle base, base+1 and base+3.
     * Left runs base to base+4 to base+2, for example 1 to 5 to 3 to 1, and from an up/down
     * position it jumps to base+4. The result becomes actionKind, and the popup restarts at frame
     * 0.
     */
    public final void rotateLeft() {
        // Only after the opening sequence 0. A sequence outside the five of its ring leaves
        // actionKind as it was.
        if (popupShown && !dialogOpen && this.popup.sequence > 0) {
            if (this.popupKind == 1) {
                if (this.popup.sequence == 1) {
                    this.actionKind = 5;
                } else if (this.popup.sequence == 2) {
                    this.actionKind = 5;
                } else if (this.popup.sequence == 3) {
                    this.actionKind = 1;
                } else if (this.popup.sequence == 4) {
                    this.actionKind = 5;
                } else if (this.popup.sequence == 5) {
                    this.actionKind = 3;
                }
            } else if (this.popupKind == 11) {
                if (this.popup.sequence == 11) {
                    this.actionKind = 15;
                } else if (this.popup.sequence == 12) {
                    this.actionKind = 15;
                } else if (this.popup.sequence == 13) {
                    this.actionKind = 11;
                } else if (this.popup.sequence == 14) {
                    this.actionKind = 15;
                } else if (this.popup.sequence == 15) {
                    this.actionKind = 13;
                }
            } else if (this.popupKind == 6) {
                if (this.popup.sequence == 6) {
                    this.actionKind = 10;
                } else if (this.popup.sequence == 7) {
                    this.actionKind = 10;
                } else if (this.popup.sequence == 8) {
                    this.actionKind = 6;
                } else if (this.popup.sequence == 9) {
                    this.actionKind = 10;
                } else if (this.popup.sequence == 10) {
                    this.actionKind = 8;
                }
            }

            this.clearSelection();
            this.popup.setSequence(this.actionKind);
            this.popup.frameIndex = 0;
        }

    }

    /**
     * Right runs base to base+2 to base+4 and back to base, for example 11 to 13 to 15 to 11. From
     * an up/down position it goes to base+2.
     */
    public final void rotateRight() {
        if (popupShown && !dialogOpen && this.popup.sequence > 0) {
            if (this.popupKind == 1) {
                if (this.popup.sequence == 1) {
                    this.actionKind = 3;
                } else if (this.popup.sequence == 2) {
                    this.actionKind = 3;
                } else if (this.popup.sequence == 3) {
                    this.actionKind = 5;
                } else if (this.popup.sequence == 4) {
                    this.actionKind = 3;
                } else if (this.popup.sequence == 5) {
                    this.actionKind = 1;
                }
            } else if (this.popupKind == 11) {
                if (this.popup.sequence == 11) {
                    this.actionKind = 13;
                } else if (this.popup.sequence == 12) {
                    this.actionKind = 13;
                } else if (this.popup.sequence == 13) {
                    this.actionKind = 15;
                } else if (this.popup.sequence == 14) {
                    this.actionKind = 13;
                } else if (this.popup.sequence == 15) {
                    this.actionKind = 11;
                }
            } else if (this.popupKind == 6) {
                if (this.popup.sequence == 6) {
                    this.actionKind = 8;
                } else if (this.popup.sequence == 7) {
                    this.actionKind = 8;
                } else if (this.popup.sequence == 8) {
                    this.actionKind = 10;
                } else if (this.popup.sequence == 9) {
                    this.actionKind = 8;
                } else if (this.popup.sequence == 10) {
                    this.actionKind = 6;
                }
            }

            this.clearSelection();
            this.popup.setSequence(this.actionKind);
            this.popup.frameIndex = 0;
        }

    }

    /**
     * Up runs base to base+1 to base+3 and back to base, for example 6 to 7 to 9 to 6. From a
     * left/right position it goes to base+1.
     */
    public final void rotateUp() {
        if (popupShown && !dialogOpen && this.popup.sequence > 0) {
            if (this.popupKind == 1) {
                if (this.popup.sequence == 1) {
                    this.actionKind = 2;
                } else if (this.popup.sequence == 2) {
                    this.actionKind = 4;
                } else if (this.popup.sequence == 3) {
                    this.actionKind = 2;
                } else if (this.popup.sequence == 4) {
                    this.actionKind = 1;
                } else if (this.popup.sequence == 5) {
                    this.actionKind = 2;
                }
            } else if (this.popupKind == 11) {
                if (this.popup.sequence == 11) {
                    this.actionKind = 12;
                } else if (this.popup.sequence == 12) {
                    this.actionKind = 14;
                } else if (this.popup.sequence == 13) {
                    this.actionKind = 12;
                } else if (this.popup.sequence == 14) {
                    this.actionKind = 11;
                } else if (this.popup.sequence == 15) {
                    this.actionKind = 12;
                }
            } else if (this.popupKind == 6) {
                if (this.popup.sequence == 6) {
                    this.actionKind = 7;
                } else if (this.popup.sequence == 7) {
                    this.actionKind = 9;
                } else if (this.popup.sequence == 8) {
                    this.actionKind = 7;
                } else if (this.popup.sequence == 9) {
                    this.actionKind = 6;
                } else if (this.popup.sequence == 10) {
                    this.actionKind = 7;
                }
            }

            this.clearSelection();
            this.popup.setSequence(this.actionKind);
            this.popup.frameIndex = 0;
        }

    }

    /**
     * Down runs the up ring backwards, base to base+3 to base+1 to base. From a left/right
     * position it goes to base+3.
     */
    public final void rotateDown() {
        if (popupShown && !dialogOpen && this.popup.sequence > 0) {
            if (this.popupKind == 1) {
                if (this.popup.sequence == 1) {
                    this.actionKind = 4;
                } else if (this.popup.sequence == 2) {
                    this.actionKind = 1;
                } else if (this.popup.sequence == 3) {
                    this.actionKind = 4;
                } else if (this.popup.sequence == 4) {
                    this.actionKind = 2;
                } else if (this.popup.sequence == 5) {
                    this.actionKind = 4;
                }
            } else if (this.popupKind == 11) {
                if (this.popup.sequence == 11) {
                    this.actionKind = 14;
                } else if (this.popup.sequence == 12) {
                    this.actionKind = 11;
                } else if (this.popup.sequence == 13) {
                    this.actionKind = 14;
                } else if (this.popup.sequence == 14) {
                    this.actionKind = 12;
                } else if (this.popup.sequence == 15) {
                    this.actionKind = 14;
                }
            } else if (this.popupKind == 6) {
                if (this.popup.sequence == 6) {
                    this.actionKind = 9;
                } else if (this.popup.sequence == 7) {
                    this.actionKind = 6;
                } else if (this.popup.sequence == 8) {
                    this.actionKind = 9;
                } else if (this.popup.sequence == 9) {
                    this.actionKind = 7;
                } else if (this.popup.sequence == 10) {
                    this.actionKind = 9;
                }
            }

            this.clearSelection();
            this.popup.setSequence(this.actionKind);
            this.popup.frameIndex = 0;
        }

    }

    /**
     * Backs out one level. A popup painted at least once closes entirely and frameCounter is
     * zeroed. In a dialog, the sale item list returns to the sale menu, and any other dialog
     * closes and shows the popup again in its last sequence. The board step then clears the
     * message, also right after the popup closed here.
     */
    public final void cancelDialog() {
        if (popupShown && this.frameTick > 0) {
            this.frameTick = 0;
            this.purchasePending = false;
            atGoal = false;
            popupShown = false;
            GameScreen.selectedCell = -1;
            GameScreen.frameCounter = 0;
            dialogOpen = false;
            if (this.popup != null) {
                this.popup = null;
                System.gc();
            }

            this.actionKind = 0;
        }

        if (dialogOpen) {
            if (this.menuButton != null && this.menuButton.sequence == 2) {
                this.menuButton.setSequence(1);
                this.menuButton.frameIndex = this.saleChoice;
                if (this.saleIconA != null) {
                    this.saleIconA = null;
                }

                if (this.saleIconB != null) {
                    this.saleIconB = null;
                }

                GameScreen.selectedCell = -1;
                this.saleItem = 0;
                System.gc();
            } else {
                this.purchasePending = false;
                if (this.dialogFrame != null) {
                    this.dialogFrame = null;
                    System.gc();
                }

                this.releaseSprites();
                dialogOpen = false;
                popupShown = true;
                this.frameTick = 0;
            }
        }

        if (!popupShown && !dialogOpen) {
            // frameCounter is zeroed only when the panel is past its opening sequence.
            if (this.oopsBg != null && this.oopsBg.sequence != 0) {
                GameScreen.frameCounter = 0;
            }

            this.clearSelection();
        }

    }

    /**
     * The board-mode step of cancelDialog on its own: clears the message and zeroes frameCounter
     * when the panel is past its opening sequence.
     */
    public final void dismissOops() {
        if (!popupShown && !dialogOpen) {
            if (this.oopsBg != null && this.oopsBg.sequence != 0) {
                GameScreen.frameCounter = 0;
            }

            this.clearSelection();
        }

    }

    /**
     * Leaves every instance field at its default: no canvas, limit tables, displays or arrays are
     * set and no sprite is loaded.
     */
    public BoardScreen() {
    }
}
