/*
 * Runs the main play screen of a city-building game. runLoop reads the canvas key state once per
 * iteration and routes it to the HUD, the menu, the help pages, the stage panel or the event
 * popup, then calls paintScene and sleeps 30 ms. paintScene both advances the simulation (building
 * construction and payouts in updateCell, walker movement, the calendar, the mode and sale timers,
 * stage unlocks, spawning and random events) and draws the frame, ending with the HUD, the digits
 * and the upkeep deduction. Layout and progress live in the shared LevelData.cells and
 * LevelData.states grids: the hundreds digit of a cell gives its building type and the remainder
 * indexes the 24-entry per-slot arrays, while the hundreds digit of a state gives the footprint
 * size and the remainder gives the level used to index the LevelData tables. The constructor runs
 * resetState or a record-store load before it builds BoardScreen and runs initCells, and
 * saveRecords writes the same ten records the constructor reads back.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import com.fenvinix.title.GameView;
import com.fenvinix.title.ScreenThread;
import com.fenvinix.title.VolumeScreen;

public final class GameScreen {
   /**
    * Number of walkers currently alive. It rises by one for each spawn call in paintScene and
    * falls when a walker completes its route; the spawn check compares it against half the spawn
    * cap.
    */
   public static short walkerCount;
   /**
    * Counts the paintScene frames since the last reset. Many key handlers set it to 0 and then
    * require it to be above 0, so an overlay opened by one key press cannot be closed by that same
    * press before a frame has been drawn. Its parity also paces the panel and pointer animations
    * to every second frame.
    */
   public static int frameCounter;
   private static Sprite2[] loadSprites;
   /**
    * While true, the extra spawn(1) walker is not created. paintScene sets it back to false when a
    * kind-3 walker leaves its lane at the end of its route.
    */
   public static boolean saleWalkerOut;
   private static Sprite2[] loadIcons;
   /**
    * Raised together with upkeepDue on each seventh day while at least one building is active.
    * deductUpkeep does nothing until this flag is false again.
    */
   public static boolean upkeepNotice;
   /**
    * Set whenever a sale expires in paintScene. Within this class, only resetState clears it.
    */
   public static boolean saleEnded;
   /**
    * Horizontal map scroll offset. paintScene moves it each frame by one sixth of the remaining
    * distance to a target that centres the cursor.
    */
   public static int cameraX;
   public static int cameraY;
   /**
    * True while the eased camera still moves by at least one step per frame. While it is true no
    * event opens and the event countdown is held.
    */
   private static boolean cameraMoving;
   /**
    * When false, the event opening and closing animations and the stage intro sprite are skipped,
    * and the event popup is closed directly in the key handler instead of through paintScene.
    */
   public static boolean showEffects = true;
   /**
    * Cash-side unlock stage from 0 to 3. paintScene raises it when cashValue passes 50000, 150000
    * and 300000, and paintHelp reads it.
    */
   public static int cashStage = 0;
   public static int fundsStage = 0;
   /**
    * Passed to hud.paintPopup each frame. resetState sets it back to -1.
    */
   public static int selectedCell = -1;
   /**
    * Player money, clamped to 0..9999999 after every change: payouts, event answers and upkeep.
    */
   public static int balance = 50000;
   private boolean exitRequested;
   /**
    * Set on each frame that has at least one active building. It is consumed by the
    * once-per-second spawn check.
    */
   private boolean spawnPending;
   /**
    * Together with eventIndex, chooses the question pool through questionIndex =
    * randomInt(eventType) + eventIndex. For example, 6/18 gives questions 18..23, 8/24 gives
    * 24..31 and 32/0 gives 0..31. applyEventAnswer matches on the same pairs.
    */
   private int eventType;
   private int eventIndex;
   /**
    * Selected answer of the event popup, 0 or 1. The up and down keys toggle it until the answer
    * image is loaded.
    */
   private int answerIndex;
   /**
    * Counts frames while the menu sprite exists, and is 0 when no menu is shown. Key handlers
    * treat a non-zero value as "menu active", and its parity paces the menu animation.
    */
   private int menuOpen;
   /**
    * Row of LevelData.rollTable used for the spawn cap. It is 0..3 by building count in modes 0
    * and 4, and 4..6 in modes 1..3.
    */
   private short level;
   private Sprite2 openAnim7;
   /**
    * Number of 30-second periods that passed with no sale active. It picks currentMode 0..3, and a
    * sale resets it to 0.
    */
   private short cycleCount;
   private Sprite2 openAnim6;
   private Sprite2 openAnim1;
   /**
    * Counts the frames in which the answer was drawn. The key handler closes the popup only once
    * it is above 1, so the answer is shown for at least two frames.
    */
   private short revealCount;
   private Sprite2 panelSprite;
   private Sprite questionImage;
   /**
    * Frames spent in mode 4. It is compared against 1 to start the bonus windows when a sale
    * begins.
    */
   private short saleTicks;
   /**
    * While true, the simulation is frozen: no cell updates, walker movement, calendar or mode
    * changes. nowSeconds also stops being refreshed, and the key handlers only serve the event
    * popup.
    */
   private boolean eventPopupOpen;
   private Sprite2 panelOverlay;
   private Sprite choiceSprite;
   /**
    * Choice in the quit prompt. 0 exits the game on confirmation and 1 closes the prompt. The left
    * and right keys toggle it.
    */
   private short quitChoice;
   private Sprite answerImage;
   /**
    * True once the answer image has replaced the question. A second select press then applies the
    * answer.
    */
   private boolean answerShown;
   private short helpPage;
   /**
    * True while the event closing animation plays. paintScene finishes the cleanup once openAnim6
    * reaches frame 2.
    */
   private boolean eventClosing;
   private Sprite answerIcon;
   private Sprite2 quitSprite;
   private Sprite eventNumbers;
   /**
    * Set on each seventh day when buildings exist. deductUpkeep charges once for it and then
    * clears it.
    */
   private boolean upkeepDue;
   private Sprite2 helpSprite;
   /**
    * True while the save-done or quit-confirm panel is shown over the menu. It blocks menu
    * navigation and menu actions.
    */
   private boolean quitPrompt;
   private Sprite2 helpPointer;
   private boolean helpOpen;
   private Sprite2 introSprite;
   /**
    * True while the cash stage-up panel is shown. The key handlers ignore board input until
    * dismissStagePanel clears it, and it keeps the funds stage panel from opening at the same
    * time.
    */
   private boolean cashStageShown;
   private Sprite2 stageBadge;
   private boolean fundsStageShown;
   private Sprite2 menuSprite;
   private boolean menuPanelOpen;
   /**
    * Calendar month 1..12. It advances when the day wraps from 30 to 1.
    */
   private int monthNumber = 1;
   /**
    * Calendar day 1..30. It advances every 30 s of unpaused play.
    */
   private int dayNumber = 1;
   /**
    * Starts at 2, so the first 10-second step in paintScene wraps it to 0.
    */
   private short monthFrame = 2;
   /**
    * Lane indices in draw order. paintScene draws entries (type-1)*6 up to type*6-1 after the
    * buildings of each type: type 1 draws lanes 0,13,1,14,2,15, and type 4 gets only the last four
    * entries, 18,27,28,29.
    */
   private int[] laneDrawOrder = new int[]{0, 13, 1, 14, 2, 15, 4, 19, 5, 20, 6, 21, 10, 23, 11, 24, 12, 25, 18, 27, 28, 29};
   /**
    * Seconds that must pass on eventTimer before maybeOpenEvent opens a popup. It is reset to
    * 60..140 when the first building completes and to 60..240 after each event.
    */
   private int nextEventDelay = 60;
   /**
    * Index of the current question. It selects the question, choice and answer images and the
    * column of LevelData.eventEffects.
    */
   private int questionIndex = 0;
   /**
    * Highlighted menu entry, cycling 1..4. Select then resumes (1), saves (2), opens the volume
    * screen (3) or opens the quit prompt (4). It is also used as the menu sprite's sequence.
    */
   private int menuSelection = 1;
   /**
    * Taken from GameView.hasSaveStore. saveRecords writes nothing while it is false.
    */
   private boolean recordsEnabled = false;
   private GameView canvas;
   private Graphics graphics;
   /**
    * Milliseconds passed to the sprite advance calls and to Thread.sleep in runLoop. It is 33
    * until the first sleep and 30 afterwards.
    */
   private long frameDelay;
   private int startFrame;
   /**
    * Read from record 9 and written as 1 by saveRecords. Only a value of 1 keeps a loaded game
    * instead of resetting it.
    */
   private int saveFlag;
   private SpriteSpawner walkers;
   private ArrayCodec codec;
   private Random random;
   /**
    * Per-slot timestamps in seconds, indexed by cells % 100. They mark the start of construction
    * loading or the time of the last payout of that slot.
    */
   private long[] cellLastTime;
   /**
    * Starts of the two 90-second windows in mode-4 payouts: index 0 for building types 1–2 and
    * index 1 for types 3–4.
    */
   private long[] bonusTimes;
   /**
    * Seconds each slot waits after cellLastTime before its next payout or its switch to operating.
    * It is drawn from minTimers and raised by timerJitter when the roll falls below it.
    */
   private long[] cellNextDelay;
   /**
    * 0 for cells of building type 1 or 2 and 1 for types 3 or 4. It is the first index of most
    * LevelData tables and chooses whether a payout feeds cashValue or fundsValue.
    */
   private short[] cellKind;
   /**
    * Last rolled payout of each slot. It is added to cellCash and to cashValue or fundsValue, and
    * it scales the balance gain.
    */
   private int[] cellPayout;
   /**
    * Sale bonuses: index 0 is the whole-map sale, 1 and 2 the cash-side sale cells, and 3 and 4
    * the funds-side sale cells.
    */
   private int[] bonusRolls;
   private short[] bonusFlags;
   /**
    * Running total of each slot's payouts, clamped to 0..999999. It chooses the tile's appearance
    * sequence against stageThresholds, and it is cleared when construction completes.
    */
   private int[] cellCash;
   /**
    * Six decimal digits of cashValue, most significant first, as filled by setCashDigits.
    */
   private int[] cashDigits;
   private int[] fundsDigits;
   /**
    * Four digits of the absolute balance effect of the chosen answer. The sign is passed
    * separately to drawDigitRow.
    */
   private int[] answerDigits;
   private int[] effectDigits;
   /**
    * Number of frames the loading bar of each slot has stepped. updateCell uses it to space the
    * steps evenly across the spawn delay.
    */
   private short[] loadProgress;
   private TiledMap tileMap;
   private Sprite2 cursorSprite;
   private Sprite hudBar;
   private Sprite menuBar;
   private Sprite calendar;
   private Sprite dayDigits;
   private Sprite monthDigits;
   private Sprite2 noBuildSprite;
   private Sprite barDigits;
   private Sprite numberDigits;
   private Sprite2 saleSprite;
   /**
    * Sum of the payouts of kind-0 slots and the event effects, clamped to 0..999999. It drives
    * cashStage, the HUD number and the left bar.
    */
   private int cashValue;
   private int fundsValue;
   /**
    * Mode 0 is normal play; modes 1..3 are reached after 90, 120 and 240 s without a sale and turn
    * rolled payouts negative; mode 4 means a sale is active. The mode indexes baseRolls,
    * baseOffsets and payoutScales.
    */
   private int currentMode;
   private BoardScreen hud;
   /**
    * Second-resolution timestamps compared against nowSeconds in paintScene. Closing an event
    * shifts each of them forward by the length of the pause.
    */
   private long monthTimer;
   private long spawnTimer;
   private long monthFrameTimer;
   private long modeTimer;
   private long eventTimer;
   /**
    * Current time in seconds. It is refreshed at the start of the timer section of paintScene only
    * while no event popup is open, so it stays frozen during a popup.
    */
   private long nowSeconds;
   private MidiPlayer music;

   /**
    * Builds the screen. mode 1 tries to resume from the record store "RMS", and any other value
    * starts a fresh game. The timers, digits and music are started only after the state has been
    * decided, so they reflect the loaded or reset values.
    */
   public GameScreen(GameView canvas, Graphics graphics, int mode) {
      this.canvas = canvas;
      this.graphics = graphics;
      canvas.setFullScreenMode(true);
      // First-frame value; runLoop switches it to 30 before its first sleep.
      this.frameDelay = 33L;
      this.startFrame = 0;
      this.recordsEnabled = GameView.hasSaveStore();
      this.saveFlag = 0;
      this.walkers = new SpriteSpawner();
      this.codec = new ArrayCodec();
      this.random = new Random();
      this.cellLastTime = new long[24];
      this.bonusTimes = new long[2];
      this.cellNextDelay = new long[24];
      this.cellKind = new short[24];
      this.cellPayout = new int[24];
      this.bonusRolls = new int[5];
      this.bonusFlags = new short[5];
      this.cellCash = new int[24];
      this.cashDigits = new int[6];
      this.fundsDigits = new int[6];
      this.answerDigits = new int[4];
      this.effectDigits = new int[4];
      // These static arrays are replaced on each construction, so any load-bar sprites left from
      // an earlier game are dropped.
      loadSprites = new Sprite2[24];
      loadIcons = new Sprite2[24];
      this.loadProgress = new short[24];
      this.tileMap = TiledMap.load("map_1.map", "/file/newsprite/", GameView.screenWidth, GameView.screenHeight);
      this.cursorSprite = Sprite2.load("frame2", "/file/newsprite/");
      this.hudBar = BoardScreen.loadSprite("/images/game/sys_ppbar.png");
      // Centres the HUD bar horizontally and puts it on the bottom edge of the play area. For
      // example, a 240-wide canvas and a 200-wide bar give x = 20.
      this.hudBar.setPosition((this.canvas.getWidth() - this.hudBar.getWidth()) / 2, GameView.offsetY + GameView.screenHeight - this.hudBar.getHeight());
      this.menuBar = BoardScreen.loadSpriteGrid("/images/game/sys_menu.png", 3, 2);
      this.calendar = BoardScreen.loadSprite("/images/game/calender.png");
      this.calendar.setPosition(this.canvas.getWidth() - this.calendar.getWidth(), 0);
      this.dayDigits = BoardScreen.loadSpriteGrid("/images/game/date.png", 10, 1);
      this.monthDigits = BoardScreen.loadSpriteGrid("/images/game/month.png", 10, 1);
      this.noBuildSprite = Sprite2.load("nobuild", "/file/newsprite/");
      this.barDigits = BoardScreen.loadSpriteGrid("/images/game/sys_bar.png", 31, 1);
      this.numberDigits = BoardScreen.loadSpriteGrid("/images/game/sys_ppnum.png", 10, 1);
      this.saleSprite = Sprite2.load("sale0", "/file/newsprite/");
      System.gc();
      // Resets first so every field holds a defined value even when the store is missing or a
      // record fails to parse.
      this.resetState();
      if(mode == 1) {
         RecordStore store = null;
         System.gc();

         try {
            // With false, openRecordStore does not create the store; a missing store throws, store
            // stays null, and the fresh state is kept.
            store = RecordStore.openRecordStore("RMS", false);
         } catch (Exception e) {
         }

         if(store != null) {
            try {
               // Records 1..10 are read in the same order saveRecords adds them: grid states,
               // balance, cashStage, fundsStage, cash, funds, day, month, saveFlag and mode.
               LevelData.states = ArrayCodec.toShortArray(store.getRecord(1), LevelData.states.length, LevelData.states[0].length);
               byte[] record = store.getRecord(2);
               balance = Integer.parseInt(new String(record));
               record = store.getRecord(3);
               cashStage = Integer.parseInt(new String(record));
               record = store.getRecord(4);
               fundsStage = Integer.parseInt(new String(record));
               record = store.getRecord(5);
               this.cashValue = Integer.parseInt(new String(record));
               record = store.getRecord(6);
               this.fundsValue = Integer.parseInt(new String(record));
               record = store.getRecord(7);
               this.dayNumber = Integer.parseInt(new String(record));
               record = store.getRecord(8);
               this.monthNumber = Integer.parseInt(new String(record));
               record = store.getRecord(9);
               this.saveFlag = Integer.parseInt(new String(record));
               record = store.getRecord(10);
               this.currentMode = Integer.parseInt(new String(record));
               store.closeRecordStore();
               System.gc();
            } catch (Exception e) {
               // A read or parse failure leaves the fields loaded so far in place; the saveFlag
               // check below decides whether they survive.
               System.err.println("Failed reading record!");
               try {
                  store.closeRecordStore();
               } catch (Exception e2) {
               }
            }
         }

         // saveFlag is record 9, so a failure before it leaves the value 0 and wipes any partially
         // loaded states and balance. A failure only at record 10 keeps the game with mode 0.
         if(this.saveFlag != 1) {
            this.resetState();
         }
      }

      // BoardScreen is created after the state is final, because the shared LevelData grids must
      // already hold the loaded or reset values.
      this.hud = new BoardScreen(this.canvas);
      // Schedules a first payout or switch for every already built cell, so resumed buildings do
      // not all fire at once.
      this.initCells();
      // All six timers start at the same second, so the calendar, the month frame, the mode cycle,
      // spawning and events count from the moment the screen opens.
      this.monthTimer = System.currentTimeMillis() / 1000L;
      this.spawnTimer = System.currentTimeMillis() / 1000L;
      this.monthFrameTimer = System.currentTimeMillis() / 1000L;
      this.modeTimer = System.currentTimeMillis() / 1000L;
      this.eventTimer = System.currentTimeMillis() / 1000L;
      this.nowSeconds = System.currentTimeMillis() / 1000L;
      // Fills the digit arrays from the loaded or reset values so the HUD is right on the first
      // frame.
      this.setCashDigits(this.cashValue);
      this.setFundsDigits(this.fundsValue);
      // The game music loops at the volume stored in GameView.
      this.music = new MidiPlayer("/sounds/game.mid", "audio/midi");
      this.music.setLooping(true);
      this.music.setVolume(GameView.getVolume());
      this.music.play(1);
      System.gc();
   }

   /**
    * Returns 0..bound-1. The remainder keeps the sign of nextInt, and Math.abs folds negative
    * values over: nextInt -17 with bound 5 gives -2 and then 2. A bound of 0 throws
    * ArithmeticException.
    */
   private int randomInt(int bound) {
      return Math.abs(this.random.nextInt() % bound);
   }

   /**
    * Splits value into six decimal digits, most significant first: 123456 gives 1,2,3,4,5,6 and
    * 4200 gives 0,0,4,2,0,0. The leading % 1000000 drops anything above six digits, and callers
    * clamp the value to 0..999999 first.
    */
   private void setCashDigits(int value) {
      this.cashDigits[0] = value % 1000000 / 100000;
      this.cashDigits[1] = value % 1000000 % 100000 / 10000;
      this.cashDigits[2] = value % 1000000 % 100000 % 10000 / 1000;
      this.cashDigits[3] = value % 1000000 % 100000 % 10000 % 1000 / 100;
      this.cashDigits[4] = value % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
      this.cashDigits[5] = value % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
   }

   /**
    * Advances one building cell for one frame. The slot is cells % 100 and the level is states %
    * 100. Sequence 0 plays construction and then a loading bar that fills over spawnDelays
    * seconds; once both finish, the tile switches to sequence 1 and counts toward typeACount or
    * typeBCount. In operation, each time cellNextDelay has passed it rolls a payout by mode, adds
    * it to the slot, cash or funds and balance, reschedules, and finally picks the tile's sequence
    * from the slot's cash.
    */
   private void updateCell(int row, int col) {
      // Grid to screen: x = mapX - 40 + col*20 and y = mapY + row*10. For example, row 10, col 18
      // lands at mapX + 320, mapY + 100.
      BoardScreen.tileSprites[LevelData.cells[row][col] % 100].setOffset(this.tileMap.getX() - 40 + col * 20, this.tileMap.getY() + row * 10);
      if(BoardScreen.tileIcons[LevelData.cells[row][col] % 100] != null) {
         BoardScreen.tileIcons[LevelData.cells[row][col] % 100].setOffset(this.tileMap.getX() - 40 + col * 20, this.tileMap.getY() + row * 10);
      }

      // Sequence 0 means the building is still being built or loaded.
      if(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].sequence == 0) {
         // Plays the construction animation once; when it reaches its last frame, the slot's cash
         // restarts at 0 and the loading bar is created once.
         if(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].frameIndex < BoardScreen.tileSprites[LevelData.cells[row][col] % 100].frameOrder.length - 1) {
            BoardScreen.tileSprites[LevelData.cells[row][col] % 100].advance(this.frameDelay);
            if(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].frameIndex == BoardScreen.tileSprites[LevelData.cells[row][col] % 100].frameOrder.length - 1) {
               this.cellCash[LevelData.cells[row][col] % 100] = 0;
               if(loadSprites[LevelData.cells[row][col] % 100] == null) {
                  this.loadProgress[LevelData.cells[row][col] % 100] = 0;
                  loadIcons[LevelData.cells[row][col] % 100] = Sprite2.load("load", "/file/newsprite/");
                  loadIcons[LevelData.cells[row][col] % 100].setSequence(1);
                  // Centres the bar over the tile and shifts it 10 px left: a tile at x 100 that
                  // is 60 wide with a 20-wide bar gives x = 100 + 20 - 10 = 110.
                  loadIcons[LevelData.cells[row][col] % 100].setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX() + (BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getWidth() - loadIcons[LevelData.cells[row][col] % 100].getWidth()) / 2 - 10, BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY());
                  loadSprites[LevelData.cells[row][col] % 100] = Sprite2.load("load", "/file/newsprite/");
                  loadSprites[LevelData.cells[row][col] % 100].setSequence(0);
                  loadSprites[LevelData.cells[row][col] % 100].setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX() + (BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getWidth() - loadSprites[LevelData.cells[row][col] % 100].getWidth()) / 2 - 10, BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY());
               }

               // Loading time is measured from this stamp, both for the bar steps and for the
               // switch to sequence 1.
               this.cellLastTime[LevelData.cells[row][col] % 100] = System.currentTimeMillis() / 1000L;
            }
         } else {
            // Building types 1–2 feed the cash side (kind 0) and types 3–4 the funds side (kind
            // 1).
            if(LevelData.cells[row][col] / 100 == 1 || LevelData.cells[row][col] / 100 == 2) {
               this.cellKind[LevelData.cells[row][col] % 100] = 0;
            }

            if(LevelData.cells[row][col] / 100 == 3 || LevelData.cells[row][col] / 100 == 4) {
               this.cellKind[LevelData.cells[row][col] % 100] = 1;
            }

            // The switch to operating needs both the full spawn delay since loading began and a
            // bar already on its last frame.
            if(this.nowSeconds - this.cellLastTime[LevelData.cells[row][col] % 100] >= LevelData.spawnDelays[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100] && loadSprites[LevelData.cells[row][col] % 100].frameIndex == loadSprites[LevelData.cells[row][col] % 100].frameOrder.length - 1) {
               BoardScreen.tileSprites[LevelData.cells[row][col] % 100].setSequence(1);
               BoardScreen.tileSprites[LevelData.cells[row][col] % 100].frameIndex = 0;
               // Both counts are zero only when this is the first building to complete, so the
               // event countdown is restarted with 60, 80, 100, 120 or 140 s.
               if(BoardScreen.typeACount == 0 && BoardScreen.typeBCount == 0) {
                  this.nextEventDelay = this.randomInt(5) * 20 + 60;
               }

               // The loading sprites are dropped here because the operating tile no longer draws
               // them; paintScene skips slots whose entry is null.
               if(loadSprites[LevelData.cells[row][col] % 100] != null) {
                  loadSprites[LevelData.cells[row][col] % 100] = null;
                  loadIcons[LevelData.cells[row][col] % 100] = null;
                  System.gc();
               }

               // The counts are raised only here and feed the spawn cap level, the event pools and
               // the upkeep trigger.
               if(this.cellKind[LevelData.cells[row][col] % 100] == 0) {
                  ++BoardScreen.typeACount;
               } else {
                  ++BoardScreen.typeBCount;
               }

               this.cellLastTime[LevelData.cells[row][col] % 100] = System.currentTimeMillis() / 1000L;
               // Next delay is randomInt(minTimers); a roll below timerJitter has timerJitter
               // added. With minTimers 20 and jitter 8, a roll of 5 gives 13 and a roll of 12
               // stays 12.
               this.cellNextDelay[LevelData.cells[row][col] % 100] = this.randomInt(LevelData.minTimers[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]);
               if(this.cellNextDelay[LevelData.cells[row][col] % 100] < LevelData.timerJitter[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]) {
                  this.cellNextDelay[LevelData.cells[row][col] % 100] += LevelData.timerJitter[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100];
               }
            } else {
               // Holds the tile on its final construction frame while the bar fills.
               BoardScreen.tileSprites[LevelData.cells[row][col] % 100].frameIndex = BoardScreen.tileSprites[LevelData.cells[row][col] % 100].frameOrder.length - 1;
               loadSprites[LevelData.cells[row][col] % 100].setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX() + (BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getWidth() - loadSprites[LevelData.cells[row][col] % 100].getWidth()) / 2 - 10, BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY());
               // The bar steps when the elapsed time reaches loadProgress × (spawnDelay/6 + 1).
               // With spawnDelay 30 the step is 6 s, so frames advance at 0, 6, 12, … seconds
               // until the last frame.
               if(this.nowSeconds - this.cellLastTime[LevelData.cells[row][col] % 100] >= this.loadProgress[LevelData.cells[row][col] % 100] * (LevelData.spawnDelays[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100] / 6 + 1) && loadSprites[LevelData.cells[row][col] % 100].frameIndex < loadSprites[LevelData.cells[row][col] % 100].frameOrder.length - 1) {
                  loadSprites[LevelData.cells[row][col] % 100].nextFrame();
                  ++this.loadProgress[LevelData.cells[row][col] % 100];
               }

               loadIcons[LevelData.cells[row][col] % 100].setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX() + (BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getWidth() - loadSprites[LevelData.cells[row][col] % 100].getWidth()) / 2 - 10, BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY());
               // The icon moves 10 ms faster per frame than the tiles.
               loadIcons[LevelData.cells[row][col] % 100].advance(this.frameDelay + 10L);
            }
         }
      } else {
         // Operating branch: nothing is paid until this slot's own delay has run out.
         if(this.nowSeconds - this.cellLastTime[LevelData.cells[row][col] % 100] >= this.cellNextDelay[LevelData.cells[row][col] % 100]) {
            if(this.currentMode != 4) {
               // Modes 0..3 roll 0..baseRolls and raise rolls under baseOffsets by that offset.
               // With baseRolls 10 and offset 4, a roll of 2 becomes 6 and a roll of 7 stays 7.
               this.cellPayout[LevelData.cells[row][col] % 100] = this.randomInt(LevelData.baseRolls[this.currentMode][this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100] + 1);
               if(this.cellPayout[LevelData.cells[row][col] % 100] < LevelData.baseOffsets[this.currentMode][this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]) {
                  this.cellPayout[LevelData.cells[row][col] % 100] += LevelData.baseOffsets[this.currentMode][this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100];
               }

               // In modes 1..3 the rolled amount is taken away instead of added: a roll of 7 in
               // mode 2 becomes -7.
               if(this.currentMode > 0) {
                  this.cellPayout[LevelData.cells[row][col] % 100] = -this.cellPayout[LevelData.cells[row][col] % 100];
               }
            } else {
               // Mode 4 uses the mode-0 tables but rolls only 0..baseRolls-1, then adds the sale
               // bonuses below.
               this.cellPayout[LevelData.cells[row][col] % 100] = this.randomInt(LevelData.baseRolls[0][this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]);
               if(this.cellPayout[LevelData.cells[row][col] % 100] < LevelData.baseOffsets[0][this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]) {
                  this.cellPayout[LevelData.cells[row][col] % 100] += LevelData.baseOffsets[0][this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100];
               }

               // A level 1..3 state on the (10,18) sale cell acts as a whole-map bonus: every cell
               // of either kind gets bonusRolls[0] added, drawn from bonusRanges[0] and raised by
               // bonusBase[0] when below it.
               if(LevelData.states[10][18] % 100 > 0 && LevelData.states[10][18] % 100 <= 3) {
                  this.bonusRolls[0] = this.randomInt(LevelData.bonusRanges[0][LevelData.states[10][18] % 100 - 1]);
                  if(this.bonusRolls[0] < LevelData.bonusBase[0][LevelData.states[10][18] % 100 - 1]) {
                     this.bonusRolls[0] += LevelData.bonusBase[0][LevelData.states[10][18] % 100 - 1];
                  }

                  this.cellPayout[LevelData.cells[row][col] % 100] += this.bonusRolls[0];
               } else {
                  // When both cash-side sale cells are inactive, type 1–2 cells get a flat 2..6
                  // until 90 s after bonusTimes[0], and after that a loss of 2, 4, 6, 8 or 10.
                  if(LevelData.states[10][18] % 100 == -1 && LevelData.states[18][18] % 100 == -1) {
                     if(this.nowSeconds - this.bonusTimes[0] >= 90L) {
                        if(LevelData.cells[row][col] / 100 <= 2) {
                           this.cellPayout[LevelData.cells[row][col] % 100] = (this.randomInt(5) + 1) * -2;
                        }
                     } else if(LevelData.cells[row][col] / 100 <= 2) {
                        this.cellPayout[LevelData.cells[row][col] % 100] = this.randomInt(5) + 2;
                     }
                  }

                  // While either cash-side sale cell is at level 4 or more, bonusTimes[0] is
                  // re-stamped on every payout, so the 90-second window above counts from the last
                  // payout made during that sale.
                  if(LevelData.states[10][18] % 100 >= 4 || LevelData.states[18][18] % 100 >= 4) {
                     this.bonusTimes[0] = System.currentTimeMillis() / 1000L;
                     if(LevelData.cells[row][col] / 100 <= 2) {
                        if(LevelData.states[10][18] % 100 >= 4) {
                           this.bonusRolls[1] = this.randomInt(LevelData.bonusRanges[1][LevelData.states[10][18] % 100 - 4]);
                           if(this.bonusRolls[1] < LevelData.bonusBase[1][LevelData.states[10][18] % 100 - 4]) {
                              this.bonusRolls[1] += LevelData.bonusBase[1][LevelData.states[10][18] % 100 - 4];
                           }
                        } else {
                           this.bonusRolls[1] = 0;
                        }

                        if(LevelData.states[18][18] % 100 >= 4) {
                           this.bonusRolls[2] = this.randomInt(LevelData.bonusRanges[1][LevelData.states[18][18] % 100 - 4]);
                           if(this.bonusRolls[2] < LevelData.bonusBase[1][LevelData.states[18][18] % 100 - 4]) {
                              this.bonusRolls[2] += LevelData.bonusBase[1][LevelData.states[18][18] % 100 - 4];
                           }
                        } else {
                           this.bonusRolls[2] = 0;
                        }

                        // Type 1–2 cells add one roll per active cash-side sale cell; an inactive
                        // cell contributes 0.
                        this.cellPayout[LevelData.cells[row][col] % 100] = this.cellPayout[LevelData.cells[row][col] % 100] + this.bonusRolls[1] + this.bonusRolls[2];
                     }
                  }

                  // Same rule for the funds-side sale cells (8,0) and (16,0), applied to type 3–4
                  // cells with bonusTimes[1], bonusRolls[3..4] and bonusRanges[2].
                  if(LevelData.states[8][0] % 100 == -1 && LevelData.states[16][0] % 100 == -1) {
                     if(this.nowSeconds - this.bonusTimes[1] >= 90L) {
                        if(LevelData.cells[row][col] / 100 >= 3) {
                           this.cellPayout[LevelData.cells[row][col] % 100] = (this.randomInt(5) + 1) * -2;
                        }
                     } else if(LevelData.cells[row][col] / 100 >= 3) {
                        this.cellPayout[LevelData.cells[row][col] % 100] = this.randomInt(5) + 2;
                     }
                  }

                  if(LevelData.states[8][0] % 100 >= 4 || LevelData.states[16][0] % 100 >= 4) {
                     this.bonusTimes[1] = System.currentTimeMillis() / 1000L;
                     if(LevelData.cells[row][col] / 100 >= 3) {
                        if(LevelData.states[8][0] % 100 >= 4) {
                           this.bonusRolls[3] = this.randomInt(LevelData.bonusRanges[2][LevelData.states[8][0] % 100 - 4]);
                           if(this.bonusRolls[3] < LevelData.bonusBase[2][LevelData.states[8][0] % 100 - 4]) {
                              this.bonusRolls[3] += LevelData.bonusBase[2][LevelData.states[8][0] % 100 - 4];
                           }
                        } else {
                           this.bonusRolls[3] = 0;
                        }

                        if(LevelData.states[16][0] % 100 >= 4) {
                           this.bonusRolls[4] = this.randomInt(LevelData.bonusRanges[2][LevelData.states[16][0] % 100 - 4]);
                           if(this.bonusRolls[4] < LevelData.bonusBase[2][LevelData.states[16][0] % 100 - 4]) {
                              this.bonusRolls[4] += LevelData.bonusBase[2][LevelData.states[16][0] % 100 - 4];
                           }
                        } else {
                           this.bonusRolls[4] = 0;
                        }

                        this.cellPayout[LevelData.cells[row][col] % 100] = this.cellPayout[LevelData.cells[row][col] % 100] + this.bonusRolls[3] + this.bonusRolls[4];
                     }
                  }
               }
            }

            // The slot total is clamped to 0..999999 so the appearance thresholds below see a
            // bounded value.
            this.cellCash[LevelData.cells[row][col] % 100] += this.cellPayout[LevelData.cells[row][col] % 100];
            if(this.cellCash[LevelData.cells[row][col] % 100] < 0) {
               this.cellCash[LevelData.cells[row][col] % 100] = 0;
            }

            if(this.cellCash[LevelData.cells[row][col] % 100] >= 999999) {
               this.cellCash[LevelData.cells[row][col] % 100] = 999999;
            }

            // Kind 0 payouts go to cashValue and kind 1 payouts to fundsValue, each clamped to
            // 0..999999, and the HUD digits are refreshed right away.
            if(this.cellKind[LevelData.cells[row][col] % 100] == 0) {
               this.cashValue += this.cellPayout[LevelData.cells[row][col] % 100];
               if(this.cashValue >= 999999) {
                  this.cashValue = 999999;
               }

               if(this.cashValue <= 0) {
                  this.cashValue = 0;
               }

               this.setCashDigits(this.cashValue);
            } else {
               this.fundsValue += this.cellPayout[LevelData.cells[row][col] % 100];
               if(this.fundsValue >= 999999) {
                  this.fundsValue = 999999;
               }

               if(this.fundsValue <= 0) {
                  this.fundsValue = 0;
               }

               this.setFundsDigits(this.fundsValue);
            }

            // In modes 0 and 4 the balance gains payouts[kind][level] × payout, for example 5 × 12
            // = 60, while a negative payout adds the table entry once. In modes 1..3 the rolled
            // amount is not used: the gain is payouts × payoutScales[mode-1], or the plain entry
            // when the scale is negative.
            if(this.currentMode != 1 && this.currentMode != 2 && this.currentMode != 3) {
               if(this.cellPayout[LevelData.cells[row][col] % 100] >= 0) {
                  balance += LevelData.payouts[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100] * this.cellPayout[LevelData.cells[row][col] % 100];
               } else {
                  balance += LevelData.payouts[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100];
               }
            } else if(LevelData.payoutScales[this.currentMode - 1][this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100] >= 0) {
               balance += LevelData.payouts[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100] * LevelData.payoutScales[this.currentMode - 1][this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100];
            } else {
               balance += LevelData.payouts[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100];
            }

            // Balance is kept within 0..9999999 after every payout.
            if(balance >= 9999999) {
               balance = 9999999;
            }

            if(balance <= 0) {
               balance = 0;
            }

            // Reschedules the next payout with the same minTimers/timerJitter rule used at the
            // switch to operating.
            this.cellLastTime[LevelData.cells[row][col] % 100] = System.currentTimeMillis() / 1000L;
            this.cellNextDelay[LevelData.cells[row][col] % 100] = this.randomInt(LevelData.minTimers[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]);
            if(this.cellNextDelay[LevelData.cells[row][col] % 100] < LevelData.timerJitter[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]) {
               this.cellNextDelay[LevelData.cells[row][col] % 100] += LevelData.timerJitter[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100];
            }
         }

         // Picks the appearance from the slot cash: sequence 1 at or below stageThresholds[0], 3
         // up to stageThresholds[1], and 2 above it. With thresholds 100/300, cash 250 gives 3.
         // Each test requires the sequence to differ, so a running animation is not restarted
         // every frame.
         if(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].sequence != 1 && this.cellCash[LevelData.cells[row][col] % 100] <= LevelData.stageThresholds[0][this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]) {
            BoardScreen.tileSprites[LevelData.cells[row][col] % 100].setSequence(1);
            BoardScreen.tileSprites[LevelData.cells[row][col] % 100].frameIndex = 0;
         } else if(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].sequence != 3 && this.cellCash[LevelData.cells[row][col] % 100] > LevelData.stageThresholds[0][this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100] && this.cellCash[LevelData.cells[row][col] % 100] <= LevelData.stageThresholds[1][this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]) {
            BoardScreen.tileSprites[LevelData.cells[row][col] % 100].setSequence(3);
            if(BoardScreen.tileIcons[LevelData.cells[row][col] % 100] != null) {
               BoardScreen.tileIcons[LevelData.cells[row][col] % 100].setSequence(0);
               BoardScreen.tileIcons[LevelData.cells[row][col] % 100].frameIndex = 0;
            }

            BoardScreen.tileSprites[LevelData.cells[row][col] % 100].frameIndex = 0;
         } else if(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].sequence != 2 && this.cellCash[LevelData.cells[row][col] % 100] > LevelData.stageThresholds[1][this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]) {
            BoardScreen.tileSprites[LevelData.cells[row][col] % 100].setSequence(2);
            if(BoardScreen.tileIcons[LevelData.cells[row][col] % 100] != null) {
               BoardScreen.tileIcons[LevelData.cells[row][col] % 100].setSequence(1);
               BoardScreen.tileIcons[LevelData.cells[row][col] % 100].frameIndex = 0;
            }

            BoardScreen.tileSprites[LevelData.cells[row][col] % 100].frameIndex = 0;
         }

         // Advances the tile and its icon by one frame time after any sequence change.
         BoardScreen.tileSprites[LevelData.cells[row][col] % 100].advance(this.frameDelay);
         if(BoardScreen.tileIcons[LevelData.cells[row][col] % 100] != null) {
            BoardScreen.tileIcons[LevelData.cells[row][col] % 100].advance(this.frameDelay);
         }
      }

   }

   /**
    * Draws one numeric line of the answer panel. Row 0 uses answerDigits and any other row uses
    * effectDigits. Leading zeros are skipped, each digit is frame digit+3 placed 8 px apart (i <<
    * 3), frame 2 follows the last digit, and a sign glyph goes 10 px left of x: frame 0 when value
    * ≥ 0 and frame 1 when it is negative. The digit arrays hold absolute values, so the sign comes
    * only from value.
    */
   private void drawDigitRow(int row, int value, int x, int y) {
      if(row == 0) {
         // With answerDigits 0,0,4,5, the chain reaches the third branch and draws 4 at x and 5 at
         // x+8, then frame 2 at x+18.
         if(this.answerDigits[0] > 0) {
            for(int i = 0; i < 4; ++i) {
               this.eventNumbers.setFrame(this.answerDigits[i] + 3);
               this.eventNumbers.setPosition(x + (i << 3), y);
               this.eventNumbers.paint(this.graphics);
            }

            this.eventNumbers.setFrame(2);
            this.eventNumbers.setPosition(x + 36, y);
            this.eventNumbers.paint(this.graphics);
         } else if(this.answerDigits[1] > 0) {
            for(int i = 1; i < 4; ++i) {
               this.eventNumbers.setFrame(this.answerDigits[i] + 3);
               this.eventNumbers.setPosition(x + (i - 1 << 3), y);
               this.eventNumbers.paint(this.graphics);
            }

            this.eventNumbers.setFrame(2);
            this.eventNumbers.setPosition(x + 27, y);
            this.eventNumbers.paint(this.graphics);
         } else if(this.answerDigits[2] > 0) {
            for(int i = 2; i < 4; ++i) {
               this.eventNumbers.setFrame(this.answerDigits[i] + 3);
               this.eventNumbers.setPosition(x + (i - 2 << 3), y);
               this.eventNumbers.paint(this.graphics);
            }

            this.eventNumbers.setFrame(2);
            this.eventNumbers.setPosition(x + 18, y);
            this.eventNumbers.paint(this.graphics);
         } else if(this.answerDigits[3] >= 0) {
            // A value of 0 has only zero digits, so it falls through to this branch and draws a
            // single 0.
            this.eventNumbers.setFrame(this.answerDigits[3] + 3);
            this.eventNumbers.setPosition(x, y);
            this.eventNumbers.paint(this.graphics);
            this.eventNumbers.setFrame(2);
            this.eventNumbers.setPosition(x + 9, y);
            this.eventNumbers.paint(this.graphics);
         }
      } else if(this.effectDigits[0] > 0) {
         for(int i = 0; i < 4; ++i) {
            this.eventNumbers.setFrame(this.effectDigits[i] + 3);
            this.eventNumbers.setPosition(x + (i << 3), y);
            this.eventNumbers.paint(this.graphics);
         }

         this.eventNumbers.setFrame(2);
         this.eventNumbers.setPosition(x + 36, y);
      } else if(this.effectDigits[1] > 0) {
         for(int i = 1; i < 4; ++i) {
            this.eventNumbers.setFrame(this.effectDigits[i] + 3);
            this.eventNumbers.setPosition(x + (i - 1 << 3), y);
            this.eventNumbers.paint(this.graphics);
         }

         this.eventNumbers.setFrame(2);
         this.eventNumbers.setPosition(x + 27, y);
      } else if(this.effectDigits[2] > 0) {
         for(int i = 2; i < 4; ++i) {
            this.eventNumbers.setFrame(this.effectDigits[i] + 3);
            this.eventNumbers.setPosition(x + (i - 2 << 3), y);
            this.eventNumbers.paint(this.graphics);
         }

         this.eventNumbers.setFrame(2);
         this.eventNumbers.setPosition(x + 18, y);
      } else if(this.effectDigits[3] >= 0) {
         this.eventNumbers.setFrame(this.effectDigits[3] + 3);
         this.eventNumbers.setPosition(x, y);
         this.eventNumbers.paint(this.graphics);
         this.eventNumbers.setFrame(2);
         this.eventNumbers.setPosition(x + 9, y);
      }

      // The sign glyph is drawn last, at x-10, after both digit rows have been positioned.
      if(value >= 0) {
         this.eventNumbers.setFrame(0);
      } else {
         this.eventNumbers.setFrame(1);
      }

      this.eventNumbers.setPosition(x - 10, y);
      this.eventNumbers.paint(this.graphics);
   }

   /**
    * Draws one frame and, unless the event popup is open, advances the whole simulation. The order
    * is map layers, cursor, walker lanes, buildings interleaved with walker rows by type, dialogs
    * and hints, then the calendar, then the timers, spawning, sales, stages and events, then the
    * stage or event panel, and finally help, HUD, digits and upkeep before flushGraphics.
    */
   private void paintScene(Graphics g) {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      // The target centres the cursor, then min(…, 0) keeps the map's left edge at or left of 0
      // and max(…, width − mapWidth) keeps its right edge on screen. With canvas 240, map 640 and
      // cursor x 300, 120 − 300 = −180 lies within −400..0, so it is used as is.
      int targetX = Math.max(Math.min(this.canvas.getWidth() / 2 - BoardScreen.cursor.getX(), 0), this.canvas.getWidth() - this.tileMap.getWidth());
      int targetY = Math.max(Math.min(this.canvas.getHeight() / 2 - BoardScreen.cursor.getY(), 0), GameView.screenHeight - this.tileMap.getHeight());
      // Each frame covers one sixth of the remaining distance, truncated toward zero: from 0
      // toward −120, the camera goes to −20, then −36, and so on.
      cameraX += (targetX - cameraX) / 6;
      cameraY += (targetY - cameraY) / 6;
      // The camera counts as stopped once the next step would be 0, that is, when it is within 5
      // px of the target on both axes.
      if((targetX - cameraX) / 6 == 0 && (targetY - cameraY) / 6 == 0) {
         cameraMoving = false;
      } else {
         cameraMoving = true;
      }

      // Layers are painted from the highest index down, so layer 0 ends up on top.
      for(int i = this.tileMap.layers.length - 1; i >= 0; --i) {
         this.tileMap.layers[i].paint(g, cameraX, cameraY, this.frameDelay);
      }

      this.hud.paintCursor(g, this.eventPopupOpen);

      // move walkers along their routes and hand them over to the lane they entered
      for(int order = 0; order < this.laneDrawOrder.length; ++order) {
         SpriteSpawner queues = this.walkers;
         int lane = this.laneDrawOrder[order];
         // Walkers stay frozen while the event popup is open; they are still drawn further below.
         if(!this.eventPopupOpen) {
            for(int k = 0; k < queues.lanes[lane].size(); ++k) {
               Particle walker = (Particle)queues.lanes[lane].elementAt(k);
               Vector[] lanes = queues.lanes;
               boolean removed = false;
               // When the walker reaches the current target of its route, it moves on to the next
               // leg of StaticData.levelData for that route.
               if(walker.reachedTarget(queues.table)) {
                  ++walker.leg;
                  // The walker finished its route: it leaves the lane and the walker count,
                  // and a kind-3 walker also clears saleWalkerOut so another can spawn.
                  if(walker.leg >= StaticData.levelData[walker.route].length) {
                     lanes[lane].removeElementAt(k);
                     if(walker.kind == 3) {
                        saleWalkerOut = false;
                     }

                     --walkerCount;
                     System.gc();
                     removed = true;
                     --k;
                  }
               }

               // A lane holds the walkers whose y equals lane*10. When a walker's y lands on
               // another multiple of 10, it is appended to lane y/10, or to lane 0 for negative y,
               // and removed here. --k keeps the loop on the element that moved into slot k.
               if(!removed && walker.y % 10 == 0 && lane * 10 != walker.y) {
                  if(walker.y < 0) {
                     lanes[0].addElement(lanes[lane].elementAt(k));
                  } else {
                     lanes[walker.y / 10].addElement(lanes[lane].elementAt(k));
                  }

                  lanes[lane].removeElementAt(k);
                  --k;
               }
            }
         }
      }

      // Buildings are drawn type by type, 1 to 4, each followed by its six walker lanes, so
      // walkers in a row overlap the buildings drawn before them.
      for(int type = 1; type < 5; ++type) {
         for(int row = 0; row < LevelData.cells.length; ++row) {
            for(int col = 0; col < LevelData.cells[0].length; ++col) {
               if(LevelData.cells[row][col] / 100 == type) {
                  // Footprint size 1 is a single cell; the cursor frame is split into back corners
                  // (frames 0 and 2) drawn under the tile and front corners (frames 1 and 3) drawn
                  // over it.
                  if(LevelData.states[row][col] / 100 == 1) {
                     if(!this.eventPopupOpen) {
                        this.updateCell(row, col);
                     }

                     if(row == BoardScreen.cursorRow && col == BoardScreen.cursorCol) {
                        this.cursorSprite.setFrameIndex(0);
                        this.cursorSprite.setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX(), BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(2);
                        this.cursorSprite.setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX(), BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY());
                        this.cursorSprite.paint(this.graphics);
                     }

                     BoardScreen.tileSprites[LevelData.cells[row][col] % 100].paint(this.graphics);
                     // The icon is drawn only in sequences 2 and 3, the two higher cash stages
                     // chosen in updateCell.
                     if(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getSequence() > 1 && BoardScreen.tileIcons[LevelData.cells[row][col] % 100] != null) {
                        BoardScreen.tileIcons[LevelData.cells[row][col] % 100].paint(this.graphics);
                     }

                     if(row == BoardScreen.cursorRow && col == BoardScreen.cursorCol) {
                        this.cursorSprite.setFrameIndex(1);
                        this.cursorSprite.setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX() + BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getWidth() - this.cursorSprite.getWidth(), BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(3);
                        this.cursorSprite.setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX() + BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getWidth() - this.cursorSprite.getWidth(), BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY());
                        this.cursorSprite.paint(this.graphics);
                     }

                     // The loading bar exists only between the end of construction and the switch
                     // to operating.
                     if(loadSprites[LevelData.cells[row][col] % 100] != null) {
                        loadSprites[LevelData.cells[row][col] % 100].paint(this.graphics);
                        loadIcons[LevelData.cells[row][col] % 100].paint(this.graphics);
                     }
                  }

                  // Footprint size 2 covers a 3×3 block from (row, col), so the cursor is
                  // highlighted anywhere within rows row..row+2 and cols col..col+2, with the
                  // lower corner 20 px down.
                  if(LevelData.states[row][col] / 100 == 2) {
                     if(!this.eventPopupOpen) {
                        this.updateCell(row, col);
                     }

                     if(BoardScreen.cursorRow >= row && BoardScreen.cursorRow <= row + 2 && BoardScreen.cursorCol >= col && BoardScreen.cursorCol <= col + 2) {
                        this.cursorSprite.setFrameIndex(0);
                        this.cursorSprite.setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX(), BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(2);
                        this.cursorSprite.setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX() + BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getWidth() - this.cursorSprite.getWidth(), BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY() + 20);
                        this.cursorSprite.paint(this.graphics);
                     }

                     BoardScreen.tileSprites[LevelData.cells[row][col] % 100].paint(this.graphics);
                     if(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getSequence() > 1 && BoardScreen.tileIcons[LevelData.cells[row][col] % 100] != null) {
                        BoardScreen.tileIcons[LevelData.cells[row][col] % 100].paint(this.graphics);
                     }

                     if(BoardScreen.cursorRow >= row && BoardScreen.cursorRow <= row + 2 && BoardScreen.cursorCol >= col && BoardScreen.cursorCol <= col + 2) {
                        this.cursorSprite.setFrameIndex(1);
                        this.cursorSprite.setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX(), BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(3);
                        this.cursorSprite.setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX() + BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getWidth() - this.cursorSprite.getWidth(), BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY() + 20);
                        this.cursorSprite.paint(this.graphics);
                     }

                     if(loadSprites[LevelData.cells[row][col] % 100] != null) {
                        loadSprites[LevelData.cells[row][col] % 100].paint(this.graphics);
                        loadIcons[LevelData.cells[row][col] % 100].paint(this.graphics);
                     }
                  }

                  // Footprint size 3 covers a 5×5 block, with the lower corner 40 px down.
                  if(LevelData.states[row][col] / 100 == 3) {
                     if(!this.eventPopupOpen) {
                        this.updateCell(row, col);
                     }

                     if(BoardScreen.cursorRow >= row && BoardScreen.cursorRow <= row + 4 && BoardScreen.cursorCol >= col && BoardScreen.cursorCol <= col + 4) {
                        this.cursorSprite.setFrameIndex(0);
                        this.cursorSprite.setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX(), BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(2);
                        this.cursorSprite.setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX() + BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getWidth() - this.cursorSprite.getWidth(), BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY() + 40);
                        this.cursorSprite.paint(this.graphics);
                     }

                     BoardScreen.tileSprites[LevelData.cells[row][col] % 100].paint(this.graphics);
                     if(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getSequence() > 1 && BoardScreen.tileIcons[LevelData.cells[row][col] % 100] != null) {
                        BoardScreen.tileIcons[LevelData.cells[row][col] % 100].paint(this.graphics);
                     }

                     if(BoardScreen.cursorRow >= row && BoardScreen.cursorRow <= row + 4 && BoardScreen.cursorCol >= col && BoardScreen.cursorCol <= col + 4) {
                        this.cursorSprite.setFrameIndex(1);
                        this.cursorSprite.setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX(), BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(3);
                        this.cursorSprite.setOffset(BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getX() + BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getWidth() - this.cursorSprite.getWidth(), BoardScreen.tileSprites[LevelData.cells[row][col] % 100].getY() + 40);
                        this.cursorSprite.paint(this.graphics);
                     }

                     if(loadSprites[LevelData.cells[row][col] % 100] != null) {
                        loadSprites[LevelData.cells[row][col] % 100].paint(this.graphics);
                        loadIcons[LevelData.cells[row][col] % 100].paint(this.graphics);
                     }
                  }

                  // Cell codes 105, 212, 319 and 424 are the four sale spots, drawn with
                  // saleSprite at fixed map offsets that match grid cells (10,18), (18,18), (8,0)
                  // and (16,0), with saleBadges 0..3 on top.
                  if(LevelData.cells[row][col] == 105) {
                     this.saleSprite.setSequence(0);
                     this.saleSprite.setOffset(this.tileMap.getX() - 40 + 360, this.tileMap.getY() + 8 + 100);
                     if(BoardScreen.saleBadges[0] != null) {
                        BoardScreen.saleBadges[0].setOffset(this.tileMap.getX() - 40 + 360, this.tileMap.getY() + 8 + 100);
                        if(!this.eventPopupOpen) {
                           BoardScreen.saleBadges[0].advance(this.frameDelay);
                        }
                     }

                     if(row == BoardScreen.cursorRow && col == BoardScreen.cursorCol) {
                        this.cursorSprite.setFrameIndex(0);
                        this.cursorSprite.setOffset(this.saleSprite.getX(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(2);
                        this.cursorSprite.setOffset(this.saleSprite.getX(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                     }

                     this.saleSprite.paint(this.graphics);
                     if(BoardScreen.saleBadges[0] != null) {
                        BoardScreen.saleBadges[0].paint(this.graphics);
                     }

                     if(row == BoardScreen.cursorRow && col == BoardScreen.cursorCol) {
                        this.cursorSprite.setFrameIndex(1);
                        this.cursorSprite.setOffset(this.saleSprite.getX() + this.saleSprite.getWidth() - this.cursorSprite.getWidth(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(3);
                        this.cursorSprite.setOffset(this.saleSprite.getX() + this.saleSprite.getWidth() - this.cursorSprite.getWidth(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                     }
                  } else if(LevelData.cells[row][col] == 212) {
                     this.saleSprite.setSequence(0);
                     this.saleSprite.setOffset(this.tileMap.getX() - 40 + 360, this.tileMap.getY() + 8 + 180);
                     if(BoardScreen.saleBadges[1] != null) {
                        BoardScreen.saleBadges[1].setOffset(this.tileMap.getX() - 40 + 360, this.tileMap.getY() + 8 + 180);
                        if(!this.eventPopupOpen) {
                           BoardScreen.saleBadges[1].advance(this.frameDelay);
                        }
                     }

                     if(row == BoardScreen.cursorRow && col == BoardScreen.cursorCol) {
                        this.cursorSprite.setFrameIndex(0);
                        this.cursorSprite.setOffset(this.saleSprite.getX(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(2);
                        this.cursorSprite.setOffset(this.saleSprite.getX(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                     }

                     this.saleSprite.paint(this.graphics);
                     if(BoardScreen.saleBadges[1] != null) {
                        BoardScreen.saleBadges[1].paint(this.graphics);
                     }

                     if(row == BoardScreen.cursorRow && col == BoardScreen.cursorCol) {
                        this.cursorSprite.setFrameIndex(1);
                        this.cursorSprite.setOffset(this.saleSprite.getX() + this.saleSprite.getWidth() - this.cursorSprite.getWidth(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(3);
                        this.cursorSprite.setOffset(this.saleSprite.getX() + this.saleSprite.getWidth() - this.cursorSprite.getWidth(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                     }
                  } else if(LevelData.cells[row][col] == 319) {
                     this.saleSprite.setSequence(1);
                     this.saleSprite.setOffset(this.tileMap.getX() - 40, this.tileMap.getY() + 5 + 80);
                     if(BoardScreen.saleBadges[2] != null) {
                        BoardScreen.saleBadges[2].setOffset(this.tileMap.getX() - 40, this.tileMap.getY() + 5 + 80);
                        if(!this.eventPopupOpen) {
                           BoardScreen.saleBadges[2].advance(this.frameDelay);
                        }
                     }

                     if(row == BoardScreen.cursorRow && col == BoardScreen.cursorCol) {
                        this.cursorSprite.setFrameIndex(0);
                        this.cursorSprite.setOffset(this.saleSprite.getX(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(2);
                        this.cursorSprite.setOffset(this.saleSprite.getX(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                     }

                     this.saleSprite.paint(this.graphics);
                     if(BoardScreen.saleBadges[2] != null) {
                        BoardScreen.saleBadges[2].paint(this.graphics);
                     }

                     if(row == BoardScreen.cursorRow && col == BoardScreen.cursorCol) {
                        this.cursorSprite.setFrameIndex(1);
                        this.cursorSprite.setOffset(this.saleSprite.getX() + this.saleSprite.getWidth() - this.cursorSprite.getWidth(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(3);
                        this.cursorSprite.setOffset(this.saleSprite.getX() + this.saleSprite.getWidth() - this.cursorSprite.getWidth(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                     }
                  } else if(LevelData.cells[row][col] == 424) {
                     this.saleSprite.setSequence(1);
                     this.saleSprite.setOffset(this.tileMap.getX() - 40, this.tileMap.getY() + 5 + 160);
                     if(BoardScreen.saleBadges[3] != null) {
                        BoardScreen.saleBadges[3].setOffset(this.tileMap.getX() - 40, this.tileMap.getY() + 5 + 160);
                        if(!this.eventPopupOpen) {
                           BoardScreen.saleBadges[3].advance(this.frameDelay);
                        }
                     }

                     if(row == BoardScreen.cursorRow && col == BoardScreen.cursorCol) {
                        this.cursorSprite.setFrameIndex(0);
                        this.cursorSprite.setOffset(this.saleSprite.getX(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(2);
                        this.cursorSprite.setOffset(this.saleSprite.getX(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                     }

                     this.saleSprite.paint(this.graphics);
                     if(BoardScreen.saleBadges[3] != null) {
                        BoardScreen.saleBadges[3].paint(this.graphics);
                     }

                     if(row == BoardScreen.cursorRow && col == BoardScreen.cursorCol) {
                        this.cursorSprite.setFrameIndex(1);
                        this.cursorSprite.setOffset(this.saleSprite.getX() + this.saleSprite.getWidth() - this.cursorSprite.getWidth(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                        this.cursorSprite.setFrameIndex(3);
                        this.cursorSprite.setOffset(this.saleSprite.getX() + this.saleSprite.getWidth() - this.cursorSprite.getWidth(), this.saleSprite.getY());
                        this.cursorSprite.paint(this.graphics);
                     }
                  }

                  // A state of 0 is an empty, buildable plot. It gets the nobuild marker, frame 1
                  // on the cash side (types 1–2) and frame 2 on the funds side.
                  if(LevelData.states[row][col] == 0) {
                     if(LevelData.cells[row][col] / 100 <= 2) {
                        this.noBuildSprite.setFrameIndex(1);
                        this.noBuildSprite.setOffset(this.tileMap.getX() - 40 + col * 20, this.tileMap.getY() + row * 10);
                        this.noBuildSprite.paint(this.graphics);
                     } else {
                        this.noBuildSprite.setFrameIndex(2);
                        this.noBuildSprite.setOffset(this.tileMap.getX() - 40 + col * 20, this.tileMap.getY() + row * 10);
                        this.noBuildSprite.paint(this.graphics);
                     }
                  }
               }
            }
         }

         // draw the six lanes that belong to this building row
         for(int order = 0; order < this.laneDrawOrder.length; ++order) {
            // Picks the six draw-order entries for this building type. The walkers are drawn at
            // mapY + 19 (baseY − 4) and are painted even while the popup is open.
            if(order >= (type - 1) * 6 && order < type * 6) {
               SpriteSpawner queues = this.walkers;
               int baseX = this.tileMap.getX();
               int baseY = this.tileMap.getY() + 23;
               int lane = this.laneDrawOrder[order];
               for(int k = 0; k < queues.lanes[lane].size(); ++k) {
                  ((Particle)queues.lanes[lane].elementAt(k)).draw(this.graphics, queues.spriteSets, queues.altSpriteSets, baseX, baseY - 4, this.eventPopupOpen);
               }
            }
         }
      }

      this.hud.paintDialog(g);
      this.hud.paintPopup(g, selectedCell);
      // The sale-end and upkeep hints appear only when no popup, help page or menu covers the
      // board.
      if(!this.eventPopupOpen && !this.helpOpen && this.menuOpen == 0) {
         this.hud.showSaleEndHint(g, 14);
      }

      if(!this.eventPopupOpen && !this.helpOpen && this.menuOpen == 0) {
         this.hud.showUpkeepHint(g, 15);
      }

      if(!this.eventPopupOpen) {
         this.nowSeconds = System.currentTimeMillis() / 1000L;
         // The calendar advances one day per 30 s of unpaused play.
         if(this.nowSeconds - this.monthTimer >= 30L && this.dayNumber <= 30) {
            if(this.dayNumber <= 29) {
               ++this.dayNumber;
               // Days 7, 14, 21 and 28 trigger upkeep, but only while at least one building has
               // finished.
               if(this.dayNumber % 7 == 0 && BoardScreen.typeBCount + BoardScreen.typeACount > 0) {
                  this.upkeepDue = true;
                  // deductUpkeep runs only after upkeepNotice is false again; within this
                  // class only resetState clears it.
                  upkeepNotice = true;
               }
            } else {
               // Day 30 wraps to day 1 of the next month, and month 12 wraps to 1, so each month
               // has 30 days.
               this.dayNumber = 1;
               if(this.monthNumber <= 11) {
                  ++this.monthNumber;
               } else {
                  this.monthNumber = 1;
               }
            }

            this.monthTimer = System.currentTimeMillis() / 1000L;
         }
      }

      this.calendar.paint(this.graphics);
      // One-digit months are drawn at +17, and two-digit months with the tens at +13 and the units
      // at +19.
      if(this.monthNumber < 10) {
         this.monthDigits.setFrame(this.monthNumber % 100 % 10);
         this.monthDigits.setPosition(this.calendar.getX() + 17, this.calendar.getY() + 25);
         this.monthDigits.paint(this.graphics);
      } else {
         this.monthDigits.setFrame(this.monthNumber % 100 % 10);
         this.monthDigits.setPosition(this.calendar.getX() + 19, this.calendar.getY() + 25);
         this.monthDigits.paint(this.graphics);
         this.monthDigits.setFrame(this.monthNumber % 100 / 10);
         this.monthDigits.setPosition(this.calendar.getX() + 13, this.calendar.getY() + 25);
         this.monthDigits.paint(this.graphics);
      }

      // Two-digit days put the tens at +3 and the units against the calendar's right edge, 3 px
      // in.
      if(this.dayNumber < 10) {
         this.dayDigits.setFrame(this.dayNumber % 100 % 10);
         this.dayDigits.setPosition(this.calendar.getX() + 10, this.calendar.getY() + 3);
         this.dayDigits.paint(this.graphics);
      } else {
         this.dayDigits.setFrame(this.dayNumber % 100 % 10);
         this.dayDigits.setPosition(this.calendar.getX() + this.calendar.getWidth() - this.dayDigits.getWidth() - 3, this.calendar.getY() + 3);
         this.dayDigits.paint(this.graphics);
         this.dayDigits.setFrame(this.dayNumber % 100 / 10);
         this.dayDigits.setPosition(this.calendar.getX() + 3, this.calendar.getY() + 3);
         this.dayDigits.paint(this.graphics);
      }

      if(!this.eventPopupOpen) {
         // monthFrame cycles 0, 1, 2 every 10 s and selects the rollTable column. A pause longer
         // than that moves it on once when the game resumes.
         if(this.nowSeconds - this.monthFrameTimer >= 10L) {
            if(this.monthFrame <= 1) {
               ++this.monthFrame;
            } else {
               this.monthFrame = 0;
            }

            this.monthFrameTimer = System.currentTimeMillis() / 1000L;
         }

         // Any finished building asks for a spawn on the next one-second tick.
         if(BoardScreen.typeBCount + BoardScreen.typeACount > 0) {
            this.spawnPending = true;
         }

         // All four sale cells at −1 means no sale is active, so the mode follows the 30-second
         // cycle.
         if(LevelData.states[10][18] % 100 == -1 && LevelData.states[18][18] % 100 == -1 && LevelData.states[8][0] % 100 == -1 && LevelData.states[16][0] % 100 == -1) {
            if(this.nowSeconds - this.modeTimer >= 30L) {
               ++this.cycleCount;
               this.modeTimer = System.currentTimeMillis() / 1000L;
            }

            // cycleCount 0..2 gives mode 0 with level 0..3 by building count (≤2, 3–5, 6–9, ≥10);
            // 3 gives mode 1/level 4, 4..7 mode 2/level 5, and 8 or more mode 3/level 6. With
            // 30-second steps, that is 90, 120 and 240 s into the cycle.
            if(this.cycleCount < 3) {
               this.currentMode = 0;
               if(BoardScreen.typeBCount + BoardScreen.typeACount <= 2) {
                  this.level = 0;
               } else if(BoardScreen.typeBCount + BoardScreen.typeACount > 2 && BoardScreen.typeBCount + BoardScreen.typeACount <= 5) {
                  this.level = 1;
               } else if(BoardScreen.typeBCount + BoardScreen.typeACount > 5 && BoardScreen.typeBCount + BoardScreen.typeACount <= 9) {
                  this.level = 2;
               } else if(BoardScreen.typeBCount + BoardScreen.typeACount > 9) {
                  this.level = 3;
               }
            } else {
               if(this.cycleCount >= 2 && this.cycleCount < 4) {
                  this.currentMode = 1;
                  this.level = 4;
               } else if(this.cycleCount >= 4 && this.cycleCount < 8) {
                  this.currentMode = 2;
                  this.level = 5;
               } else if(this.cycleCount >= 8) {
                  this.currentMode = 3;
                  this.level = 6;
               }
            }
         } else {
            // Any active sale forces mode 4 and restarts the cycle: modeTimer is re-stamped and
            // cycleCount cleared on every sale frame.
            this.currentMode = 4;
            ++this.saleTicks;
            // saleTicks is 1 only on the first frame of a sale, so both 90 s bonus windows start
            // when the sale starts. The counter is cleared when all sale cells become inactive
            // again.
            if(this.saleTicks == 1) {
               this.bonusTimes[0] = System.currentTimeMillis() / 1000L;
               this.bonusTimes[1] = System.currentTimeMillis() / 1000L;
            }

            if(BoardScreen.typeBCount + BoardScreen.typeACount <= 2) {
               this.level = 0;
            } else if(BoardScreen.typeBCount + BoardScreen.typeACount > 2 && BoardScreen.typeBCount + BoardScreen.typeACount <= 5) {
               this.level = 1;
            } else if(BoardScreen.typeBCount + BoardScreen.typeACount > 5 && BoardScreen.typeBCount + BoardScreen.typeACount <= 9) {
               this.level = 2;
            } else if(BoardScreen.typeBCount + BoardScreen.typeACount > 9) {
               this.level = 3;
            }

            this.modeTimer = System.currentTimeMillis() / 1000L;
            this.cycleCount = 0;
         }

         // Spawning is checked once per second of unpaused play.
         if(this.nowSeconds - this.spawnTimer >= 1L) {
            if(this.spawnPending) {
               // Spawn cap is rollTable[level][monthFrame], plus row 7 in mode 4. Spawning
               // continues while walkerCount is below half of it. A cap of 9 allows up to 4
               // active walkers.
               int limit = this.currentMode == 4?LevelData.rollTable[this.level][this.monthFrame] + LevelData.rollTable[7][this.monthFrame]:LevelData.rollTable[this.level][this.monthFrame];
               if(walkerCount < limit / 2) {
                  // The extra spawn(1) needs state 5 on (10,18) or (8,0) and no saleWalkerOut; it
                  // also counts toward walkerCount.
                  if(!saleWalkerOut && (LevelData.states[10][18] % 100 == 5 || LevelData.states[8][0] % 100 == 5)) {
                     this.walkers.spawn(1);
                     ++walkerCount;
                  }

                  this.walkers.spawn(0);
                  ++walkerCount;
               }

               this.spawnPending = false;
            }

            this.spawnTimer = System.currentTimeMillis() / 1000L;
         }

         // A whole-map sale (level 1..3 on (10,18)) ends all four sale cells together 150 s after
         // saleTimestamps[0]. A level 4 or higher sale cell ends on its own 150 s after its own
         // timestamp, 1..4 in the order (10,18), (18,18), (8,0), (16,0).
         if(this.currentMode == 4) {
            if(LevelData.states[10][18] % 100 > 0 && LevelData.states[10][18] % 100 <= 3) {
               if(this.nowSeconds - BoardScreen.saleTimestamps[0] >= 150L) {
                  LevelData.states[10][18] = -1;
                  LevelData.states[18][18] = -1;
                  LevelData.states[8][0] = -1;
                  LevelData.states[16][0] = -1;

                  for(int i = 0; i < 4; ++i) {
                     if(BoardScreen.saleBadges[i] != null) {
                        BoardScreen.saleBadges[i] = null;
                     }
                  }

                  System.gc();
                  this.currentMode = 0;
                  saleEnded = true;
               }
            } else {
               if(LevelData.states[10][18] % 100 >= 4 && this.nowSeconds - BoardScreen.saleTimestamps[1] >= 150L) {
                  LevelData.states[10][18] = -1;
                  if(BoardScreen.saleBadges[0] != null) {
                     BoardScreen.saleBadges[0] = null;
                  }

                  saleEnded = true;
                  System.gc();
               }

               if(LevelData.states[18][18] % 100 >= 4 && this.nowSeconds - BoardScreen.saleTimestamps[2] >= 150L) {
                  LevelData.states[18][18] = -1;
                  if(BoardScreen.saleBadges[1] != null) {
                     BoardScreen.saleBadges[1] = null;
                  }

                  saleEnded = true;
                  System.gc();
               }

               if(LevelData.states[8][0] % 100 >= 4 && this.nowSeconds - BoardScreen.saleTimestamps[3] >= 150L) {
                  LevelData.states[8][0] = -1;
                  if(BoardScreen.saleBadges[2] != null) {
                     BoardScreen.saleBadges[2] = null;
                  }

                  saleEnded = true;
                  System.gc();
               }

               if(LevelData.states[16][0] % 100 >= 4 && this.nowSeconds - BoardScreen.saleTimestamps[4] >= 150L) {
                  LevelData.states[16][0] = -1;
                  if(BoardScreen.saleBadges[3] != null) {
                     BoardScreen.saleBadges[3] = null;
                  }

                  saleEnded = true;
                  System.gc();
               }

               // The mode returns to 0 only after the last individual sale cell has expired.
               if(LevelData.states[10][18] % 100 == -1 && LevelData.states[18][18] % 100 == -1 && LevelData.states[8][0] % 100 == -1 && LevelData.states[16][0] % 100 == -1) {
                  this.currentMode = 0;
                  this.saleTicks = 0;
               }
            }
         }

         // cashValue thresholds 50000, 150000 and 300000 raise cashStage from 0 to 3. Consecutive
         // checks run in the same frame, so a large jump can pass several stages at once. The
         // !fundsStageShown guard keeps the cash and funds stage panels from showing together.
         if(cashStage == 0 && this.cashValue >= 50000 && !this.fundsStageShown) {
            // resetState marks the first-stage plots −2 and the second-stage plots −3; setting
            // them to 0 turns them into empty plots that show the nobuild marker and can be built
            // on.
            LevelData.states[4][12] = 0;
            LevelData.states[6][14] = 0;
            LevelData.states[8][16] = 0;
            this.loadStagePanel();
            this.cashStageShown = true;
            cashStage = 1;
         }

         if(cashStage == 1 && this.cashValue >= 150000 && !this.fundsStageShown) {
            LevelData.states[0][8] = 0;
            LevelData.states[2][10] = 0;
            LevelData.states[4][4] = 0;
            this.loadStagePanel();
            this.cashStageShown = true;
            cashStage = 2;
         }

         if(cashStage == 2 && this.cashValue >= 300000 && !this.fundsStageShown) {
            this.loadStagePanel();
            this.cashStageShown = true;
            cashStage = 3;
         }

         // fundsValue uses the same thresholds for fundsStage, guarded by !cashStageShown.
         if(fundsStage == 0 && this.fundsValue >= 50000 && !this.cashStageShown) {
            LevelData.states[18][2] = 0;
            LevelData.states[20][4] = 0;
            LevelData.states[22][6] = 0;
            this.loadStagePanel();
            this.fundsStageShown = true;
            fundsStage = 1;
         }

         if(fundsStage == 1 && this.fundsValue >= 150000 && !this.cashStageShown) {
            LevelData.states[24][8] = 0;
            LevelData.states[26][10] = 0;
            LevelData.states[22][14] = 0;
            this.loadStagePanel();
            this.fundsStageShown = true;
            fundsStage = 2;
         }

         if(fundsStage == 2 && this.fundsValue >= 300000 && !this.cashStageShown) {
            this.loadStagePanel();
            this.fundsStageShown = true;
            fundsStage = 3;
         }

         // Events are considered only while the camera is at rest. The pool depends on which
         // building sides exist: cash only gives questions 18..23, funds only 24..31, and both
         // 0..31.
         if(!cameraMoving) {
            if(BoardScreen.typeACount > 0 && BoardScreen.typeBCount == 0) {
               this.eventType = 6;
               this.eventIndex = 18;
               this.maybeOpenEvent();
            }

            if(BoardScreen.typeBCount > 0 && BoardScreen.typeACount == 0) {
               this.eventType = 8;
               this.eventIndex = 24;
               this.maybeOpenEvent();
            }

            if(BoardScreen.typeACount > 0 && BoardScreen.typeBCount > 0) {
               this.eventType = 32;
               this.eventIndex = 0;
               this.maybeOpenEvent();
            }

            // With no building, the event countdown is held at zero.
            if(BoardScreen.typeACount == 0 && BoardScreen.typeBCount == 0) {
               this.eventTimer = System.currentTimeMillis() / 1000L;
            }
         } else {
            // nowSeconds was read earlier in this frame, so this keeps nowSeconds − eventTimer
            // unchanged while the camera moves instead of letting the countdown run on.
            this.eventTimer = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.eventTimer);
         }

         // Stage-up panel: the intro plays once and holds its last frame, then the panel and its
         // overlay open in turn.
         if(this.cashStageShown || this.fundsStageShown) {
            if(showEffects) {
               if(this.introSprite.getFrameIndex() < this.introSprite.getFrameCount() - 1) {
                  this.introSprite.advance(this.frameDelay);
               }

               this.introSprite.paint(this.graphics);
            }

            // Each part shows frame 0, steps to frame 1 on an even frame, and switches to sequence
            // 1 on the next even frame. The overlay starts only after the panel has switched.
            if(this.panelSprite.getSequence() == 0) {
               if(this.panelSprite.getFrameIndex() <= 0) {
                  if(frameCounter % 2 == 0) {
                     this.panelSprite.nextFrame();
                  }
               } else if(frameCounter % 2 == 0) {
                  this.panelSprite.setSequence(1);
                  this.panelSprite.setFrameIndex(0);
               }
            } else if(this.panelSprite.getSequence() == 1) {
               if(this.panelOverlay.getFrameIndex() <= 0) {
                  if(frameCounter % 2 == 0) {
                     this.panelOverlay.nextFrame();
                  }
               } else if(frameCounter % 2 == 0) {
                  this.panelOverlay.setSequence(1);
                  this.panelOverlay.setFrameIndex(0);
               }
            }

            this.panelSprite.paint(this.graphics);
            this.panelOverlay.paint(this.graphics);
            if(this.cashStageShown) {
               // Badge frame: cash stages 1..3 show frames 3..5 and funds stages 1..3 show
               // frames 0..2.
               this.stageBadge.setFrameIndex(cashStage + 2);
            } else if(this.fundsStageShown) {
               this.stageBadge.setFrameIndex(fundsStage - 1);
            }

            this.stageBadge.paint(this.graphics);
         }
      } else {
         // Event opening chain with effects on: open7 plays through, is swapped for open6, which
         // plays sequence 0 through, and is then swapped for open1. frameCounter restarts so the
         // panel pacing begins after the chain.
         if(showEffects) {
            if(this.openAnim7 != null) {
               if(this.openAnim7.getFrameIndex() < this.openAnim7.getFrameCount() - 1) {
                  this.openAnim7.advance(this.frameDelay);
                  this.openAnim7.paint(this.graphics);
               } else {
                  this.openAnim7 = null;
                  this.openAnim6 = Sprite2.load("open6", "/file/newsprite/");
                  this.openAnim6.setOffset((this.canvas.getWidth() - this.openAnim6.getWidth()) / 2, 142);
                  System.gc();
               }
            }

            if(this.openAnim7 == null && this.openAnim6 != null) {
               this.openAnim6.paint(this.graphics);
               if(this.openAnim6.getSequence() == 0) {
                  if(this.openAnim6.getFrameIndex() < this.openAnim6.getFrameCount() - 1) {
                     this.openAnim6.advance(this.frameDelay);
                  } else {
                     this.openAnim6 = null;
                     this.openAnim1 = Sprite2.load("open1", "/file/newsprite/");
                     this.openAnim1.setOffset((this.canvas.getWidth() - this.openAnim1.getWidth()) / 2, 142);
                     System.gc();
                     frameCounter = 0;
                  }
               }
            }
         }

         // The panel opens only after the whole opening chain has finished, or at once when
         // effects are off, since both sprites are then null.
         if(!this.eventClosing) {
            if(this.openAnim7 == null && this.openAnim6 == null) {
               if(this.panelSprite.getSequence() == 0) {
                  if(this.panelSprite.getFrameIndex() <= 0) {
                     if(frameCounter % 2 == 0) {
                        this.panelSprite.nextFrame();
                     }
                  } else if(frameCounter % 2 == 0) {
                     this.panelSprite.setSequence(1);
                     this.panelSprite.setFrameIndex(0);
                  }
               } else if(this.panelSprite.getSequence() == 1) {
                  if(this.panelOverlay.getFrameIndex() <= 0) {
                     if(frameCounter % 2 == 0) {
                        this.panelOverlay.nextFrame();
                     }
                  } else if(frameCounter % 2 == 0) {
                     this.panelOverlay.setSequence(1);
                     this.panelOverlay.setFrameIndex(0);
                     // When the overlay switches to sequence 1, a question is drawn from the
                     // current pool and its question, choice, icon and digit images are loaded.
                     // The key handler accepts answers only from this sequence on.
                     this.questionIndex = this.randomInt(this.eventType) + this.eventIndex;
                     this.questionImage = BoardScreen.loadSprite("/images/event/question/event" + this.questionIndex + ".png");
                     this.questionImage.setPosition(this.panelSprite.getX() + 47, this.panelSprite.getY() + 45);
                     this.choiceSprite = BoardScreen.loadSpriteGrid("/images/event/list/event_select" + this.questionIndex + ".png", 1, 4);
                     this.answerIcon = BoardScreen.loadSpriteGrid("/images/game/event_w.png", 1, 4);
                     this.eventNumbers = BoardScreen.loadSpriteGrid("/images/game/event_num.png", 13, 1);
                  }
               }

               if(this.openAnim1 != null) {
                  this.openAnim1.paint(this.graphics);
                  this.openAnim1.advance(this.frameDelay);
               }

               this.panelSprite.paint(this.graphics);
               this.panelOverlay.paint(this.graphics);
               // The selected choice gets an orange rounded bar; frames 2 and 3 are drawn for the
               // selected first and second choice, and frames 0 and 1 for the unselected ones.
               if(this.questionImage != null && !this.answerShown) {
                  this.questionImage.paint(this.graphics);
                  if(this.answerIndex == 0) {
                     this.graphics.setColor(255, 128, 0);
                     this.graphics.fillRoundRect(this.panelSprite.getX() + 50, this.panelSprite.getY() + 90, this.choiceSprite.getWidth() + 5, 10, 5, 10);
                     this.choiceSprite.setFrame(2);
                     this.choiceSprite.setPosition(this.panelSprite.getX() + 52, this.panelSprite.getY() + 90);
                     this.choiceSprite.paint(this.graphics);
                     this.choiceSprite.setFrame(1);
                     this.choiceSprite.setPosition(this.panelSprite.getX() + 52, this.panelSprite.getY() + 102);
                     this.choiceSprite.paint(this.graphics);
                  } else {
                     this.graphics.setColor(255, 128, 0);
                     this.graphics.fillRoundRect(this.panelSprite.getX() + 50, this.panelSprite.getY() + 102, this.choiceSprite.getWidth() + 5, 10, 5, 10);
                     this.choiceSprite.setFrame(0);
                     this.choiceSprite.setPosition(this.panelSprite.getX() + 52, this.panelSprite.getY() + 90);
                     this.choiceSprite.paint(this.graphics);
                     this.choiceSprite.setFrame(3);
                     this.choiceSprite.setPosition(this.panelSprite.getX() + 52, this.panelSprite.getY() + 102);
                     this.choiceSprite.paint(this.graphics);
                  }
               }

               // The answer view shows icon eventEffects[3] with the balance change from
               // eventEffects[0] on the first line, and icon frame 2 with the cash or funds change
               // from eventEffects[1] on the second.
               if(this.answerImage != null) {
                  this.answerImage.paint(this.graphics);
                  this.answerIcon.setFrame(LevelData.eventEffects[3][this.answerIndex][this.questionIndex]);
                  this.answerIcon.setPosition(this.panelSprite.getX() + 52, this.panelSprite.getY() + 90);
                  this.answerIcon.paint(this.graphics);
                  this.drawDigitRow(0, LevelData.eventEffects[0][this.answerIndex][this.questionIndex], this.panelSprite.getX() + 95, this.panelSprite.getY() + 90);
                  this.answerIcon.setFrame(2);
                  this.answerIcon.setPosition(this.panelSprite.getX() + 52, this.panelSprite.getY() + 102);
                  this.answerIcon.paint(this.graphics);
                  this.drawDigitRow(1, LevelData.eventEffects[1][this.answerIndex][this.questionIndex], this.panelSprite.getX() + 95, this.panelSprite.getY() + 102);
                  ++this.revealCount;
               }
            }
         } else if(this.openAnim6 != null && this.openAnim6.getFrameIndex() < 2) {
            // Closing animation: open6 in sequence 1 (set by the key handler) plays until frame 2
            // before cleanup.
            this.openAnim6.advance(this.frameDelay);
            this.openAnim6.paint(this.graphics);
         } else {
            this.eventTimer = System.currentTimeMillis() / 1000L;
            this.nextEventDelay = this.randomInt(7) * 30 + 60;
            this.revealCount = 0;
            this.answerShown = false;
            this.questionIndex = 0;
            this.answerIndex = 0;
            frameCounter = 0;
            // nowSeconds is only refreshed while eventPopupOpen is false, so it froze when the
            // popup opened. "now − (nowSeconds − timer)" therefore moves each timer forward by
            // exactly how long the popup stayed open. The calendar, spawn, mode and bonus windows
            // resume where they stopped instead of jumping ahead.
            this.monthTimer = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.monthTimer);
            this.spawnTimer = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.spawnTimer);
            this.monthFrameTimer = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.monthFrameTimer);
            this.modeTimer = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.modeTimer);
            this.bonusTimes[0] = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.bonusTimes[0]);
            this.bonusTimes[1] = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.bonusTimes[1]);

            // Per-slot timestamps are not shifted like the timers above: each slot with a non-zero
            // stamp restarts its countdown from now.
            for(int i = 0; i < 24; ++i) {
               if(this.cellLastTime[i] != 0L) {
                  this.cellLastTime[i] = System.currentTimeMillis() / 1000L;
               }
            }

            this.panelSprite = null;
            this.panelOverlay = null;
            if(this.openAnim6 != null) {
               this.openAnim6 = null;
            }

            System.gc();
            // Clearing the popup flag here lets the simulation resume on the next frame.
            this.eventPopupOpen = false;
            this.eventClosing = false;
         }
      }

      // The help page, HUD bar and digits are drawn over everything else. The upkeep charge runs
      // last, after the frame is complete.
      this.paintHelp();
      this.paintHud();
      this.paintDigits();
      this.deductUpkeep();
      ++frameCounter;
      this.canvas.flushGraphics();
   }

   /**
    * Restores a fresh game: sale cells at −1 (inactive), first-stage plots at −2, second-stage
    * plots at −3 and every other grid state at 0, plus all per-slot arrays, counters, timers,
    * flags and the starting balance of 50000. It does not touch sprites or the recorded timestamps
    * in BoardScreen.
    */
   private void resetState() {
      // The special plots are set before the sweep below so the −1/−2/−3 values survive it.
      LevelData.states[10][18] = -1;
      LevelData.states[18][18] = -1;
      LevelData.states[8][0] = -1;
      LevelData.states[16][0] = -1;
      LevelData.states[0][8] = -3;
      LevelData.states[2][10] = -3;
      LevelData.states[4][12] = -2;
      LevelData.states[6][14] = -2;
      LevelData.states[8][16] = -2;
      LevelData.states[4][4] = -3;
      LevelData.states[18][2] = -2;
      LevelData.states[20][4] = -2;
      LevelData.states[22][6] = -2;
      LevelData.states[24][8] = -3;
      LevelData.states[26][10] = -3;
      LevelData.states[22][14] = -3;

      // Any other value, including built buildings (1xx..3xx), becomes 0, an empty plot.
      for(int row = 0; row < LevelData.states.length; ++row) {
         for(int col = 0; col < LevelData.states[0].length; ++col) {
            if(LevelData.states[row][col] != -1 && LevelData.states[row][col] != -2 && LevelData.states[row][col] != -3) {
               LevelData.states[row][col] = 0;
            }
         }
      }

      for(int i = 0; i < 2; ++i) {
         this.bonusTimes[i] = 0L;
      }

      for(int i = 0; i < 4; ++i) {
         this.answerDigits[i] = 0;
         this.effectDigits[i] = 0;
      }

      for(int i = 0; i < 5; ++i) {
         this.bonusRolls[i] = 0;
         this.bonusFlags[i] = 0;
      }

      for(int i = 0; i < 6; ++i) {
         this.cashDigits[i] = 0;
         this.fundsDigits[i] = 0;
      }

      for(int i = 0; i < 24; ++i) {
         this.cellLastTime[i] = 0L;
         this.cellNextDelay[i] = 0L;
         this.cellKind[i] = 0;
         this.cellPayout[i] = 0;
         this.cellCash[i] = 0;
         this.loadProgress[i] = 0;
      }

      // Clearing upkeepNotice here is what re-enables deductUpkeep after a reset.
      upkeepNotice = false;
      this.cashValue = 0;
      this.fundsValue = 0;
      this.monthNumber = 1;
      this.dayNumber = 1;
      this.monthFrame = 2;
      walkerCount = 0;
      this.spawnPending = false;
      this.currentMode = 0;
      this.level = 0;
      this.cycleCount = 0;
      frameCounter = 0;
      saleWalkerOut = false;
      cashStage = 0;
      fundsStage = 0;
      selectedCell = -1;
      balance = 50000;
      this.eventPopupOpen = false;
      this.nextEventDelay = 60;
      this.eventType = 0;
      this.eventIndex = 0;
      this.questionIndex = 0;
      this.answerIndex = 0;
      this.answerShown = false;
      this.revealCount = 0;
      this.eventClosing = false;
      this.upkeepDue = false;
      saleEnded = false;
      this.saleTicks = 0;
      this.quitPrompt = false;
      this.quitChoice = 0;
      this.helpOpen = false;
      this.helpPage = 0;
      this.cashStageShown = false;
      this.fundsStageShown = false;
      this.menuOpen = 0;
      this.menuSelection = 1;
      this.menuPanelOpen = false;
      cameraMoving = false;
   }

   /**
    * Same six-digit split as setCashDigits, writing fundsDigits. It is called with fundsValue.
    */
   private void setFundsDigits(int value) {
      this.fundsDigits[0] = value % 1000000 / 100000;
      this.fundsDigits[1] = value % 1000000 % 100000 / 10000;
      this.fundsDigits[2] = value % 1000000 % 100000 % 10000 / 1000;
      this.fundsDigits[3] = value % 1000000 % 100000 % 10000 % 1000 / 100;
      this.fundsDigits[4] = value % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
      this.fundsDigits[5] = value % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
   }

   /**
    * Schedules every built cell that has a tile sprite, as the constructor requires for resumed
    * games. kind and the first delay use the same rule as updateCell, measured from now.
    */
   private void initCells() {
      for(int row = 0; row < LevelData.states.length; ++row) {
         for(int col = 0; col < LevelData.states[0].length; ++col) {
            // States 100..399 are the built sizes 1..3; negative, 0 and higher values are skipped.
            if(LevelData.states[row][col] / 100 > 0 && LevelData.states[row][col] / 100 <= 3 && BoardScreen.tileSprites[LevelData.cells[row][col] % 100] != null) {
               if(LevelData.cells[row][col] / 100 == 1 || LevelData.cells[row][col] / 100 == 2) {
                  this.cellKind[LevelData.cells[row][col] % 100] = 0;
               }

               if(LevelData.cells[row][col] / 100 == 3 || LevelData.cells[row][col] / 100 == 4) {
                  this.cellKind[LevelData.cells[row][col] % 100] = 1;
               }

               this.cellLastTime[LevelData.cells[row][col] % 100] = System.currentTimeMillis() / 1000L;
               this.cellNextDelay[LevelData.cells[row][col] % 100] = this.randomInt(LevelData.minTimers[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]);
               if(this.cellNextDelay[LevelData.cells[row][col] % 100] < LevelData.timerJitter[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]) {
                  this.cellNextDelay[LevelData.cells[row][col] % 100] += LevelData.timerJitter[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100];
               }
            }
         }
      }

   }

   /**
    * Keeps the last four decimal digits of value, most significant first: 250 gives 0,2,5,0.
    * Callers pass the absolute value.
    */
   private void setAnswerDigits(int value) {
      this.answerDigits[0] = value % 1000000 % 100000 % 10000 / 1000;
      this.answerDigits[1] = value % 1000000 % 100000 % 10000 % 1000 / 100;
      this.answerDigits[2] = value % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
      this.answerDigits[3] = value % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
   }

   /**
    * Closes whichever stage panel is shown, but only once at least one frame has been drawn since
    * frameCounter was reset, so the key press that happens to coincide with the panel opening does
    * not close it.
    */
   private void dismissStagePanel() {
      if(this.cashStageShown && frameCounter > 0) {
         this.cashStageShown = false;
         this.releaseStagePanel();
         frameCounter = 0;
      }

      if(this.fundsStageShown && frameCounter > 0) {
         this.fundsStageShown = false;
         this.releaseStagePanel();
         frameCounter = 0;
      }

   }

   /**
    * Same four-digit split as setAnswerDigits, for the cash or funds effect line.
    */
   private void setEffectDigits(int value) {
      this.effectDigits[0] = value % 1000000 % 100000 % 10000 / 1000;
      this.effectDigits[1] = value % 1000000 % 100000 % 10000 % 1000 / 100;
      this.effectDigits[2] = value % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
      this.effectDigits[3] = value % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
   }

   /**
    * Draws the HUD bar, the gold text and the left menu button, and animates the menu sprite.
    * menuBar frame 1 is used while a BoardScreen popup or dialog is shown, 3 while the menu panel
    * is open, and 0 otherwise.
    */
   private void paintHud() {
      this.hudBar.paint(this.graphics);
      this.hud.paintGold(this.graphics, this.hudBar.getX() + 20, this.hudBar.getY() - 8);
      if(BoardScreen.popupShown || BoardScreen.dialogOpen) {
         this.menuBar.setFrame(1);
      } else if(this.menuPanelOpen) {
         this.menuBar.setFrame(3);
      } else {
         this.menuBar.setFrame(0);
      }

      this.menuBar.setPosition(0, GameView.offsetY + GameView.screenHeight - this.menuBar.getHeight());
      this.menuBar.paint(this.graphics);
      // The menu animates only when the left button shows frame 0 or 3; menuOpen counts the frames
      // and its parity paces the animation.
      if((this.menuBar.getFrame() == 0 || this.menuBar.getFrame() == 3) && this.menuSprite != null) {
         if(!this.eventPopupOpen) {
            ++this.menuOpen;
         }

         if(this.menuPanelOpen) {
            this.menuSprite.paint(this.graphics);
            // Opening: frames up to index 4 step on every second counted frame, and the menu then
            // switches to sequence 1, the idle state.
            if(this.menuSprite.frameIndex <= 4) {
               if(this.menuSprite.sequence == 0 && this.menuOpen % 2 == 0 && !this.eventPopupOpen) {
                  this.menuSprite.nextFrame();
               }
            } else if(this.menuOpen % 2 == 0) {
               this.menuSprite.setSequence(1);
               this.menuSprite.frameIndex = 0;
            }

            // Idle sequences 1..4 follow menuSelection, so the sequence number highlights the
            // matching entry.
            if(this.menuSprite.sequence > 0) {
               if(this.menuSprite.sequence != this.menuSelection) {
                  this.menuSprite.setSequence(this.menuSelection);
               }

               if(!this.eventPopupOpen) {
                  this.menuSprite.advance(20L);
               }

               // The save/quit panel opens like the stage panel and is drawn over the menu. For
               // quit, the quitSprite frame is the current quitChoice.
               if(this.quitPrompt) {
                  if(this.panelSprite.sequence == 0) {
                     if(this.panelSprite.frameIndex <= 0) {
                        if(frameCounter % 2 == 0) {
                           this.panelSprite.nextFrame();
                        }
                     } else if(frameCounter % 2 == 0) {
                        this.panelSprite.setSequence(1);
                        this.panelSprite.frameIndex = 0;
                     }
                  }

                  this.panelSprite.paint(this.graphics);
                  if(this.menuSelection == 4) {
                     this.quitSprite.frameIndex = this.quitChoice;
                  }

                  this.quitSprite.paint(this.graphics);
               }
            }
         } else {
            // Closing: after the resume choice has reversed the frame order, the same stepping
            // plays the opening backwards, then the sprite is dropped and menuOpen returns to 0,
            // so the board takes input again.
            this.menuSprite.paint(this.graphics);
            if(this.menuSprite.frameIndex <= 4) {
               if(this.menuSprite.sequence == 0 && this.menuOpen % 2 == 0 && !this.eventPopupOpen) {
                  this.menuSprite.nextFrame();
               }
            } else if(this.menuOpen % 2 == 0 && this.menuSprite != null) {
               this.menuOpen = 0;
               this.menuSprite = null;
               System.gc();
            }
         }
      }

      // Fills everything below the menu bar with black so nothing shows under the play area.
      this.graphics.setColor(0, 0, 0);
      this.graphics.fillRect(0, this.menuBar.getY() + this.menuBar.getHeight(), this.canvas.getWidth(), this.canvas.getHeight() - (this.menuBar.getY() + this.menuBar.getHeight()));
   }

   /**
    * Help pages 0..2 reflect fundsStage and pages 3..5 reflect cashStage. Frame 1 shows exactly
    * when the page index within its group is below the stage: with fundsStage 2, pages 0 and 1 use
    * frame 1 and page 2 uses frame 0.
    */
   private void paintHelp() {
      if(this.helpOpen) {
         this.helpSprite.setSequence(this.helpPage);
         if(this.helpPage <= 2) {
            if(fundsStage == 0) {
               this.helpSprite.frameIndex = 0;
            } else if(fundsStage == 1) {
               if(this.helpPage == 0) {
                  this.helpSprite.frameIndex = 1;
               } else {
                  this.helpSprite.frameIndex = 0;
               }
            } else if(fundsStage == 2) {
               if(this.helpPage == 2) {
                  this.helpSprite.frameIndex = 0;
               } else {
                  this.helpSprite.frameIndex = 1;
               }
            } else if(fundsStage == 3) {
               this.helpSprite.frameIndex = 1;
            }
         } else if(this.helpPage > 2) {
            if(cashStage == 0) {
               this.helpSprite.frameIndex = 0;
            } else if(cashStage == 1) {
               if(this.helpPage == 3) {
                  this.helpSprite.frameIndex = 1;
               } else {
                  this.helpSprite.frameIndex = 0;
               }
            } else if(cashStage == 2) {
               if(this.helpPage == 5) {
                  this.helpSprite.frameIndex = 0;
               } else {
                  this.helpSprite.frameIndex = 1;
               }
            } else if(cashStage == 3) {
               this.helpSprite.frameIndex = 1;
            }
         }

         this.helpSprite.paint(this.graphics);
         this.helpPointer.paint(this.graphics);
         if(frameCounter % 2 == 0) {
            this.helpPointer.nextFrame();
         }

         // The right-hand button shows frame 5 while help is open and frame 2 otherwise; it is
         // drawn against the right edge.
         this.menuBar.setFrame(5);
      } else {
         this.menuBar.setFrame(2);
      }

      this.menuBar.setPosition(this.canvas.getWidth() - this.menuBar.getWidth(), GameView.offsetY + GameView.screenHeight - this.menuBar.getHeight());
      this.menuBar.paint(this.graphics);
   }

   /**
    * Draws the cash and funds numbers and bars on the HUD. Digit positions are fixed by index, 5
    * px apart, so skipping leading zeros leaves the number right-aligned: cashValue 4500 gives
    * digits 0,0,4,5,0,0 and draws 4,5,0,0 at +87..+102.
    */
   private void paintDigits() {
      if(this.cashDigits[0] > 0) {
         for(int i = 0; i < 6; ++i) {
            this.numberDigits.setFrame(this.cashDigits[i]);
            this.numberDigits.setPosition(this.hudBar.getX() + 77 + i * 5, this.hudBar.getY() + 11);
            this.numberDigits.paint(this.graphics);
         }
      } else if(this.cashDigits[1] > 0) {
         for(int i = 1; i < 6; ++i) {
            this.numberDigits.setFrame(this.cashDigits[i]);
            this.numberDigits.setPosition(this.hudBar.getX() + 77 + i * 5, this.hudBar.getY() + 11);
            this.numberDigits.paint(this.graphics);
         }
      } else if(this.cashDigits[2] > 0) {
         for(int i = 2; i < 6; ++i) {
            this.numberDigits.setFrame(this.cashDigits[i]);
            this.numberDigits.setPosition(this.hudBar.getX() + 77 + i * 5, this.hudBar.getY() + 11);
            this.numberDigits.paint(this.graphics);
         }
      } else if(this.cashDigits[3] > 0) {
         for(int i = 3; i < 6; ++i) {
            this.numberDigits.setFrame(this.cashDigits[i]);
            this.numberDigits.setPosition(this.hudBar.getX() + 77 + i * 5, this.hudBar.getY() + 11);
            this.numberDigits.paint(this.graphics);
         }
      } else if(this.cashDigits[4] > 0) {
         for(int i = 4; i < 6; ++i) {
            this.numberDigits.setFrame(this.cashDigits[i]);
            this.numberDigits.setPosition(this.hudBar.getX() + 77 + i * 5, this.hudBar.getY() + 11);
            this.numberDigits.paint(this.graphics);
         }
      } else if(this.cashDigits[5] >= 0) {
         this.numberDigits.setFrame(this.cashDigits[5]);
         this.numberDigits.setPosition(this.hudBar.getX() + 77 + 25, this.hudBar.getY() + 11);
         this.numberDigits.paint(this.graphics);
      }

      // One bar segment per full 3000, at most 31 segments (i ≤ 30). The cash bar grows left from
      // +107, so 9500 draws 3 segments at +107, +106 and +105.
      if(this.cashValue / 3000 > 0) {
         for(int i = 0; i < this.cashValue / 3000; ++i) {
            if(i <= 30 && 30 - i < 31) {
               this.barDigits.setFrame(30 - i);
               this.barDigits.setPosition(this.hudBar.getX() + 107 - i, this.hudBar.getY() + 18);
               this.barDigits.paint(this.graphics);
            }
         }
      }

      if(this.fundsDigits[0] > 0) {
         for(int i = 0; i < 6; ++i) {
            this.numberDigits.setFrame(this.fundsDigits[i]);
            this.numberDigits.setPosition(this.hudBar.getX() + 21 + i * 5, this.hudBar.getY() + 11);
            this.numberDigits.paint(this.graphics);
         }
      } else if(this.fundsDigits[1] > 0) {
         for(int i = 1; i < 6; ++i) {
            this.numberDigits.setFrame(this.fundsDigits[i]);
            this.numberDigits.setPosition(this.hudBar.getX() + 21 + i * 5, this.hudBar.getY() + 11);
            this.numberDigits.paint(this.graphics);
         }
      } else if(this.fundsDigits[2] > 0) {
         for(int i = 2; i < 6; ++i) {
            this.numberDigits.setFrame(this.fundsDigits[i]);
            this.numberDigits.setPosition(this.hudBar.getX() + 21 + i * 5, this.hudBar.getY() + 11);
            this.numberDigits.paint(this.graphics);
         }
      } else if(this.fundsDigits[3] > 0) {
         for(int i = 3; i < 6; ++i) {
            this.numberDigits.setFrame(this.fundsDigits[i]);
            this.numberDigits.setPosition(this.hudBar.getX() + 21 + i * 5, this.hudBar.getY() + 11);
            this.numberDigits.paint(this.graphics);
         }
      } else if(this.fundsDigits[4] > 0) {
         for(int i = 4; i < 6; ++i) {
            this.numberDigits.setFrame(this.fundsDigits[i]);
            this.numberDigits.setPosition(this.hudBar.getX() + 21 + i * 5, this.hudBar.getY() + 11);
            this.numberDigits.paint(this.graphics);
         }
      } else if(this.fundsDigits[5] >= 0) {
         this.numberDigits.setFrame(this.fundsDigits[5]);
         this.numberDigits.setPosition(this.hudBar.getX() + 21 + 25, this.hudBar.getY() + 11);
         this.numberDigits.paint(this.graphics);
      }

      // The funds bar grows right from +21 with the same scale and cap.
      if(this.fundsValue / 3000 > 0) {
         for(int i = 0; i < this.fundsValue / 3000; ++i) {
            if(i <= 30 && 30 - i < 31) {
               this.barDigits.setFrame(30 - i);
               this.barDigits.setPosition(this.hudBar.getX() + 21 + i, this.hudBar.getY() + 18);
               this.barDigits.paint(this.graphics);
            }
         }
      }

   }

   /**
    * Opens the event popup once the countdown has run out. If a BoardScreen popup or dialog, the
    * menu or help is in the way, the countdown restarts instead, so the event waits a full
    * nextEventDelay again.
    */
   private void maybeOpenEvent() {
      if(this.nowSeconds - this.eventTimer >= this.nextEventDelay) {
         if(!BoardScreen.popupShown && !BoardScreen.dialogOpen && !this.menuPanelOpen && !this.helpOpen) {
            if(showEffects) {
               this.openAnim7 = Sprite2.load("open7", "/file/newsprite/");
               this.openAnim7.setOffset((this.canvas.getWidth() - this.openAnim7.getWidth()) / 2, 142);
            }

            this.panelSprite = Sprite2.load("sys1", "/file/newsprite/");
            // The panel is centred in the play area and raised 15 px: y = (canvasH − screenH)/2 +
            // (screenH − panelH)/2 − 15.
            this.panelSprite.setOffset((this.canvas.getWidth() - this.panelSprite.getWidth()) / 2, (this.canvas.getHeight() - GameView.screenHeight) / 2 + (GameView.screenHeight - this.panelSprite.getHeight()) / 2 - 15);
            this.panelOverlay = Sprite2.load("sys4", "/file/newsprite/");
            this.panelOverlay.setOffset(this.panelSprite.getX(), this.panelSprite.getY());
            // From the next frame on, paintScene runs the opening chain and freezes the
            // simulation.
            this.eventPopupOpen = true;
         } else {
            this.eventTimer = System.currentTimeMillis() / 1000L;
         }
      }

   }

   /**
    * Charges upkeep once after the notice has been dismissed. Every cell with a positive state
    * pays costs[kind][level], with kind 0 for types 1–2 and kind 1 for types 3–4, and the balance
    * is clamped at 0.
    */
   private void deductUpkeep() {
      if(!this.eventPopupOpen && !upkeepNotice && this.upkeepDue) {
         for(int row = 0; row < LevelData.cells.length; ++row) {
            for(int col = 0; col < LevelData.cells[0].length; ++col) {
               // Positive states are built cells; empty plots (0) and the negative special plots
               // pay nothing.
               if((LevelData.cells[row][col] / 100 == 1 || LevelData.cells[row][col] / 100 == 2) && LevelData.states[row][col] > 0) {
                  balance -= LevelData.costs[0][LevelData.states[row][col] % 100];
                  if(balance <= 0) {
                     balance = 0;
                  }
               }

               if((LevelData.cells[row][col] / 100 == 3 || LevelData.cells[row][col] / 100 == 4) && LevelData.states[row][col] > 0) {
                  balance -= LevelData.costs[1][LevelData.states[row][col] % 100];
                  if(balance <= 0) {
                     balance = 0;
                  }
               }

               // The flag is checked only before the loops, so the pass still covers the whole
               // grid after it is cleared here.
               this.upkeepDue = false;
            }
         }
      }

   }

   /**
    * Applies the cash or funds effect of the chosen answer: the total goes to cashValue or
    * fundsValue, and each slot with a tile gets an even integer share added to its cash. Slots
    * 0..10 are treated as the cash side and 11..23 as the funds side.
    */
   private void applyEventAnswer() {
      if(this.eventType == 6 && this.eventIndex == 18) {
         for(int i = 0; i < 24; ++i) {
            if(BoardScreen.tileSprites[i] != null && i <= 10) {
               // The share is divided by the current count, for example −500 / 3 = −166 per slot,
               // and each slot is kept at 0 or above. This pool is chosen only while typeACount is
               // above 0.
               this.cellCash[i] += LevelData.eventEffects[1][this.answerIndex][this.questionIndex] / BoardScreen.typeACount;
               if(this.cellCash[i] < 0) {
                  this.cellCash[i] = 0;
               }
            }
         }

         this.cashValue += LevelData.eventEffects[1][this.answerIndex][this.questionIndex];
         if(this.cashValue >= 999999) {
            this.cashValue = 999999;
         }

         if(this.cashValue <= 0) {
            this.cashValue = 0;
         }

         this.setCashDigits(this.cashValue);
      }

      if(this.eventType == 8 && this.eventIndex == 24) {
         for(int i = 0; i < 24; ++i) {
            if(BoardScreen.tileSprites[i] != null && i > 10) {
               this.cellCash[i] += LevelData.eventEffects[1][this.answerIndex][this.questionIndex] / BoardScreen.typeBCount;
               if(this.cellCash[i] < 0) {
                  this.cellCash[i] = 0;
               }
            }
         }

         this.fundsValue += LevelData.eventEffects[1][this.answerIndex][this.questionIndex];
         if(this.fundsValue >= 999999) {
            this.fundsValue = 999999;
         }

         if(this.fundsValue <= 0) {
            this.fundsValue = 0;
         }

         this.setFundsDigits(this.fundsValue);
      }

      // Mixed pool: questions 0..17 affect both sides, 18..23 only the cash side and 24..31 only
      // the funds side, matching the single-side pools.
      if(this.eventType == 32 && this.eventIndex == 0) {
         if(this.questionIndex >= 0 && this.questionIndex < 18) {
            for(int i = 0; i < 24; ++i) {
               if(BoardScreen.tileSprites[i] != null && i <= 10) {
                  this.cellCash[i] += LevelData.eventEffects[1][this.answerIndex][this.questionIndex] / BoardScreen.typeACount;
                  if(this.cellCash[i] < 0) {
                     this.cellCash[i] = 0;
                  }
               }
            }

            this.cashValue += LevelData.eventEffects[1][this.answerIndex][this.questionIndex];
            if(this.cashValue >= 999999) {
               this.cashValue = 999999;
            }

            if(this.cashValue <= 0) {
               this.cashValue = 0;
            }

            this.setCashDigits(this.cashValue);

            for(int i = 0; i < 24; ++i) {
               if(BoardScreen.tileSprites[i] != null && i > 10) {
                  this.cellCash[i] += LevelData.eventEffects[1][this.answerIndex][this.questionIndex] / BoardScreen.typeBCount;
                  if(this.cellCash[i] < 0) {
                     this.cellCash[i] = 0;
                  }
               }
            }

            this.fundsValue += LevelData.eventEffects[1][this.answerIndex][this.questionIndex];
            if(this.fundsValue >= 999999) {
               this.fundsValue = 999999;
            }

            if(this.fundsValue <= 0) {
               this.fundsValue = 0;
            }

            this.setFundsDigits(this.fundsValue);
         } else if(this.questionIndex >= 18 && this.questionIndex < 24) {
            for(int i = 0; i < 24; ++i) {
               if(BoardScreen.tileSprites[i] != null && i <= 10) {
                  this.cellCash[i] += LevelData.eventEffects[1][this.answerIndex][this.questionIndex] / BoardScreen.typeACount;
                  if(this.cellCash[i] < 0) {
                     this.cellCash[i] = 0;
                  }
               }
            }

            this.cashValue += LevelData.eventEffects[1][this.answerIndex][this.questionIndex];
            if(this.cashValue >= 999999) {
               this.cashValue = 999999;
            }

            if(this.cashValue <= 0) {
               this.cashValue = 0;
            }

            this.setCashDigits(this.cashValue);
         } else if(this.questionIndex >= 24 && this.questionIndex < 32) {
            for(int i = 0; i < 24; ++i) {
               if(BoardScreen.tileSprites[i] != null && i > 10) {
                  this.cellCash[i] += LevelData.eventEffects[1][this.answerIndex][this.questionIndex] / BoardScreen.typeBCount;
                  if(this.cellCash[i] < 0) {
                     this.cellCash[i] = 0;
                  }
               }
            }

            this.fundsValue += LevelData.eventEffects[1][this.answerIndex][this.questionIndex];
            if(this.fundsValue >= 999999) {
               this.fundsValue = 999999;
            }

            if(this.fundsValue <= 0) {
               this.fundsValue = 0;
            }

            this.setFundsDigits(this.fundsValue);
         }
      }

   }

   /**
    * Prepares the stage-up panel, loading each sprite only when it is missing and restarting the
    * panel and overlay at sequence 0, and the intro at frame 0, so the opening plays again for
    * each stage.
    */
   private void loadStagePanel() {
      if(this.panelSprite == null) {
         this.panelSprite = Sprite2.load("sys1", "/file/newsprite/");
         this.panelSprite.setOffset((this.canvas.getWidth() - this.panelSprite.getWidth()) / 2, (this.canvas.getHeight() - GameView.screenHeight) / 2 + (GameView.screenHeight - this.panelSprite.getHeight()) / 2 - 15);
      }

      this.panelSprite.setSequence(0);
      if(this.panelOverlay == null) {
         this.panelOverlay = Sprite2.load("sys4", "/file/newsprite/");
         this.panelOverlay.setOffset(this.panelSprite.getX(), this.panelSprite.getY());
      }

      this.panelOverlay.setSequence(0);
      if(this.stageBadge == null) {
         this.stageBadge = Sprite2.load("open15", "/file/newsprite/");
         // Sequence −1 is used as given; paintScene then sets the badge frame index directly from
         // the stage.
         this.stageBadge.setSequence(-1);
         this.stageBadge.setOffset(this.panelSprite.getX(), this.panelSprite.getY());
      }

      if(showEffects) {
         if(this.introSprite == null) {
            this.introSprite = Sprite2.load("open9", "/file/newsprite/");
            this.introSprite.setOffset((this.canvas.getWidth() - this.introSprite.getWidth()) / 2, 142);
         }

         this.introSprite.frameIndex = 0;
      }

   }

   /**
    * Drops the stage panel sprites so the following gc can reclaim them; loadStagePanel reloads
    * them on the next stage.
    */
   private void releaseStagePanel() {
      if(this.panelSprite != null) {
         this.panelSprite = null;
      }

      if(this.panelOverlay != null) {
         this.panelOverlay = null;
      }

      if(this.stageBadge != null) {
         this.stageBadge = null;
      }

      if(showEffects && this.introSprite != null) {
         this.introSprite = null;
      }

      System.gc();
   }

   /**
    * Writes the game to the record store "RMS" when records are enabled. It deletes the store
    * first, so the ten new records get ids 1..10 in the order the constructor reads them.
    */
   private void saveRecords() {
      if(this.recordsEnabled) {
         // Set before serialising, so record 9 holds 1 and a later load keeps the game.
         this.saveFlag = 1;

         try {
            RecordStore.deleteRecordStore("RMS");
         } catch (Exception e) {
         }

         RecordStore store = null;
         System.gc();

         try {
            // If the store cannot be created, store stays null and the addRecord block below fails
            // into its catch without writing anything.
            store = RecordStore.openRecordStore("RMS", true);
         } catch (Exception e) {
            System.err.println("Failed creating writeRMS record store!");
         }

         // The grid is stored through ArrayCodec.toBytes; the constructor decodes it with
         // toShortArray using the grid's own dimensions. All other values are stored as decimal
         // text.
         byte[] statesBytes = ArrayCodec.toBytes(LevelData.states);
         byte[] balanceBytes = Integer.toString(balance).getBytes();
         byte[] cashStageBytes = Integer.toString(cashStage).getBytes();
         byte[] fundsStageBytes = Integer.toString(fundsStage).getBytes();
         byte[] cashBytes = Integer.toString(this.cashValue).getBytes();
         byte[] fundsBytes = Integer.toString(this.fundsValue).getBytes();
         byte[] dayBytes = Integer.toString(this.dayNumber).getBytes();
         byte[] monthBytes = Integer.toString(this.monthNumber).getBytes();
         byte[] saveFlagBytes = Integer.toString(this.saveFlag).getBytes();
         byte[] modeBytes = Integer.toString(this.currentMode).getBytes();
         System.gc();

         try {
            store.addRecord(statesBytes, 0, statesBytes.length);
            store.addRecord(balanceBytes, 0, balanceBytes.length);
            store.addRecord(cashStageBytes, 0, cashStageBytes.length);
            store.addRecord(fundsStageBytes, 0, fundsStageBytes.length);
            store.addRecord(cashBytes, 0, cashBytes.length);
            store.addRecord(fundsBytes, 0, fundsBytes.length);
            store.addRecord(dayBytes, 0, dayBytes.length);
            store.addRecord(monthBytes, 0, monthBytes.length);
            store.addRecord(saveFlagBytes, 0, saveFlagBytes.length);
            store.addRecord(modeBytes, 0, modeBytes.length);
            store.closeRecordStore();
         } catch (Exception e) {
            System.err.println("Failed closing record store!");
         }

         System.gc();

         try {
            // Sleeps for one second inside the game loop, so no frame is drawn during it.
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
         }

         // Shows the save-done panel; the caller sets quitSprite to sequence 1 and quitPrompt to
         // false before calling.
         this.quitPrompt = true;
      }
   }

   /**
    * Main loop of the screen. Each iteration handles at most one key code from
    * canvas.getKeyStates, then paints and advances one frame and sleeps. Values that match no case
    * still paint a frame. It returns when exitRequested becomes true after the quit confirmation.
    */
   public final void runLoop() {
      while(!this.exitRequested) {
         switch(this.canvas.getKeyStates()) {
         // Toggles the help pages when the board is free. Any pending stage panel is dismissed.
         case -7:
            if(!this.eventPopupOpen) {
               if(!this.cashStageShown && !this.fundsStageShown) {
                  this.hud.dismissOops();
                  if(!BoardScreen.popupShown && !BoardScreen.dialogOpen && this.menuOpen == 0 && frameCounter > 0) {
                     // Opening resets frameCounter, so the closing test below fails during the
                     // same press; a later press after one frame closes help and drops its
                     // sprites.
                     if(this.helpSprite == null) {
                        this.helpSprite = Sprite2.load("open10", "/file/newsprite/");
                        this.helpSprite.setOffset((this.canvas.getWidth() - this.helpSprite.getWidth()) / 2, (this.canvas.getHeight() - this.helpSprite.getHeight()) / 2);
                        this.helpPointer = Sprite2.load("sys3", "/file/newsprite/");
                        this.helpPointer.setOffset(this.helpSprite.getX(), this.helpSprite.getY());
                        this.helpOpen = true;
                        frameCounter = 0;
                     }

                     if(this.helpOpen && frameCounter > 0) {
                        if(this.helpSprite != null) {
                           this.helpPointer = null;
                           this.helpSprite = null;
                           System.gc();
                        }

                        this.helpOpen = false;
                     }
                  }
               }

               this.dismissStagePanel();
            }
            break;
         // Opens the menu when nothing else is shown. Requiring menuSprite to be null keeps a
         // closing menu from being reopened before its animation ends.
         case -6:
            if(!this.eventPopupOpen) {
               if(!this.cashStageShown && !this.fundsStageShown && !this.helpOpen) {
                  this.hud.cancelDialog();
                  if(!BoardScreen.popupShown && !BoardScreen.dialogOpen && this.menuOpen == 0 && frameCounter > 0 && this.menuSprite == null) {
                     this.menuSprite = Sprite2.load("sys8", "/file/newsprite/");
                     this.menuSprite.setOffset(0, this.menuBar.getY() + 30 - this.menuSprite.getHeight());
                     this.menuPanelOpen = true;
                  }
               }

               this.dismissStagePanel();
            }
            break;
         // Select key: acts on the board, on the menu or on the event popup, depending on what is
         // open.
         case -5:
         case Canvas.KEY_NUM5:
            if(!this.eventPopupOpen) {
               if(!this.cashStageShown && !this.fundsStageShown) {
                  if(this.menuOpen == 0) {
                     if(!this.helpOpen) {
                        // With no overlay, selection is handled by BoardScreen.
                        this.hud.processInput();
                     }
                  } else {
                     // Menu actions are taken only after the menu has finished opening (sequence
                     // above 0) and while no save or quit panel is shown.
                     if(!this.quitPrompt && this.menuSprite.sequence > 0) {
                        if(this.menuSelection == 1) {
                           this.menuSprite.setSequence(0);
                           Sprite2 menu = this.menuSprite;
                           // Resume: the reversed frame order makes paintHud play the opening
                           // backwards, and menuPanelOpen false sends it to the closing branch.
                           menu.frameOrder = new short[]{5, 4, 3, 2, 1, 0};
                           menu.frameIndex = 0;
                           this.menuPanelOpen = false;
                        } else if(this.menuSelection == 2) {
                           if(this.panelSprite == null) {
                              this.panelSprite = Sprite2.load("sys1", "/file/newsprite/");
                              this.panelSprite.setOffset((this.canvas.getWidth() - this.panelSprite.getWidth()) / 2, (this.canvas.getHeight() - GameView.screenHeight) / 2 + (GameView.screenHeight - this.panelSprite.getHeight()) / 2 - 15);
                           }

                           this.panelSprite.setSequence(0);
                           if(this.quitSprite == null) {
                              this.quitSprite = Sprite2.load("quit_save", "/file/newsprite/");
                              this.quitSprite.setOffset(this.panelSprite.getX(), this.panelSprite.getY());
                           }

                           this.quitSprite.setSequence(1);
                           this.quitPrompt = false;
                           // After saving, each built cell whose tile is still in sequence 0 gets
                           // a fresh timestamp and delay, using the same rule as initCells.
                           this.saveRecords();

                           for(int row = 0; row < LevelData.states.length; ++row) {
                              for(int col = 0; col < LevelData.states[0].length; ++col) {
                                 if(LevelData.states[row][col] / 100 > 0 && LevelData.states[row][col] / 100 <= 3 && BoardScreen.tileSprites[LevelData.cells[row][col] % 100] != null && BoardScreen.tileSprites[LevelData.cells[row][col] % 100].sequence == 0) {
                                    if(LevelData.cells[row][col] / 100 == 1 || LevelData.cells[row][col] / 100 == 2) {
                                       this.cellKind[LevelData.cells[row][col] % 100] = 0;
                                    }

                                    if(LevelData.cells[row][col] / 100 == 3 || LevelData.cells[row][col] / 100 == 4) {
                                       this.cellKind[LevelData.cells[row][col] % 100] = 1;
                                    }

                                    this.cellLastTime[LevelData.cells[row][col] % 100] = System.currentTimeMillis() / 1000L;
                                    this.cellNextDelay[LevelData.cells[row][col] % 100] = this.randomInt(LevelData.minTimers[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]);
                                    if(this.cellNextDelay[LevelData.cells[row][col] % 100] < LevelData.timerJitter[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100]) {
                                       this.cellNextDelay[LevelData.cells[row][col] % 100] += LevelData.timerJitter[this.cellKind[LevelData.cells[row][col] % 100]][LevelData.states[row][col] % 100];
                                    }
                                 }
                              }
                           }
                        } else if(this.menuSelection == 3) {
                           // The volume screen runs its own loop inside this call. exitRequested
                           // is true only while it runs and is false again afterwards, so this
                           // loop continues.
                           this.exitRequested = true;
                           (new VolumeScreen(this.canvas, this.graphics, this.music, 1)).runLoop();
                           this.exitRequested = false;
                        } else if(this.menuSelection == 4) {
                           if(this.panelSprite == null) {
                              this.panelSprite = Sprite2.load("sys1", "/file/newsprite/");
                              this.panelSprite.setOffset((this.canvas.getWidth() - this.panelSprite.getWidth()) / 2, (this.canvas.getHeight() - GameView.screenHeight) / 2 + (GameView.screenHeight - this.panelSprite.getHeight()) / 2 - 15);
                           }

                           this.panelSprite.setSequence(0);
                           if(this.quitSprite == null) {
                              this.quitSprite = Sprite2.load("quit_save", "/file/newsprite/");
                              this.quitSprite.setOffset(this.panelSprite.getX(), this.panelSprite.getY());
                           }

                           this.quitSprite.setSequence(0);
                           // The quit prompt starts on choice 1, which closes the prompt when
                           // confirmed.
                           this.quitPrompt = true;
                           this.quitChoice = 1;
                        }
                     }

                     // panelSprite was just set to sequence 0 when a prompt opened, so
                     // confirmation happens only on a later press, after paintHud has moved the
                     // panel into sequence 1.
                     if(this.quitPrompt && this.panelSprite.sequence == 1) {
                        if(this.menuSelection == 4) {
                           // Choice 0 ends the loop, sets ScreenThread.screenState to 2 and closes
                           // the music.
                           if(this.quitChoice == 0) {
                              this.exitRequested = true;
                              ScreenThread.screenState = 2;
                              if(this.music != null) {
                                 this.music.close();
                                 this.music = null;
                              }

                              System.gc();
                           } else {
                              if(this.panelSprite != null) {
                                 this.panelSprite = null;
                              }

                              if(this.quitSprite != null) {
                                 this.quitSprite = null;
                              }

                              System.gc();
                              this.quitPrompt = false;
                           }
                        } else if(this.menuSelection == 2) {
                           if(this.panelSprite != null) {
                              this.panelSprite = null;
                           }

                           if(this.quitSprite != null) {
                              this.quitSprite = null;
                           }

                           System.gc();
                           this.quitPrompt = false;
                        }
                     }
                  }
               }

               this.dismissStagePanel();
            } else if(this.panelOverlay != null && this.panelOverlay.sequence == 1) {
               if(!this.answerShown) {
                  this.questionImage = null;
                  this.choiceSprite = null;
                  if(this.openAnim1 != null) {
                     this.openAnim1 = null;
                  }

                  System.gc();
                  // The answer image name is the question index followed by the answer index, for
                  // example question 12, answer 1 gives event121.png.
                  this.answerImage = BoardScreen.loadSprite("/images/event/answer/event" + this.questionIndex + this.answerIndex + ".png");
                  this.answerImage.setPosition(this.panelSprite.getX() + 47, this.panelSprite.getY() + 45);
                  if(showEffects) {
                     this.openAnim1 = Sprite2.load("open" + LevelData.eventEffects[2][this.answerIndex][this.questionIndex], "/file/newsprite/");
                     this.openAnim1.setOffset((this.canvas.getWidth() - this.openAnim1.getWidth()) / 2, 142);
                  }

                  // The digit arrays receive absolute values; the sign is passed later to
                  // drawDigitRow.
                  if(LevelData.eventEffects[0][this.answerIndex][this.questionIndex] < 0) {
                     this.setAnswerDigits(-LevelData.eventEffects[0][this.answerIndex][this.questionIndex]);
                  } else {
                     this.setAnswerDigits(LevelData.eventEffects[0][this.answerIndex][this.questionIndex]);
                  }

                  if(LevelData.eventEffects[1][this.answerIndex][this.questionIndex] < 0) {
                     this.setEffectDigits(-LevelData.eventEffects[1][this.answerIndex][this.questionIndex]);
                  } else {
                     this.setEffectDigits(LevelData.eventEffects[1][this.answerIndex][this.questionIndex]);
                  }

                  this.answerShown = true;
               } else if(this.revealCount > 1 && !this.eventClosing) {
                  if(showEffects) {
                     this.openAnim1 = null;
                     this.answerImage = null;
                     this.answerIcon = null;
                     System.gc();
                     this.openAnim6 = Sprite2.load("open6", "/file/newsprite/");
                     this.openAnim6.setOffset((this.canvas.getWidth() - this.openAnim6.getWidth()) / 2, 142);
                     this.openAnim6.setSequence(1);
                     // The balance takes eventEffects[0] and is clamped before the cash or funds
                     // effect is applied.
                     balance += LevelData.eventEffects[0][this.answerIndex][this.questionIndex];
                     if(balance >= 9999999) {
                        balance = 9999999;
                     }

                     if(balance <= 0) {
                        balance = 0;
                     }

                     this.applyEventAnswer();
                     // paintScene plays the closing animation and then performs the cleanup.
                     this.eventClosing = true;
                  } else {
                     balance += LevelData.eventEffects[0][this.answerIndex][this.questionIndex];
                     if(balance >= 9999999) {
                        balance = 9999999;
                     }

                     if(balance <= 0) {
                        balance = 0;
                     }

                     this.applyEventAnswer();
                     this.eventTimer = System.currentTimeMillis() / 1000L;
                     this.nextEventDelay = this.randomInt(7) * 30 + 60;
                     this.revealCount = 0;
                     this.answerShown = false;
                     this.questionIndex = 0;
                     this.answerIndex = 0;
                     frameCounter = 0;
                     this.monthTimer = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.monthTimer);
                     this.spawnTimer = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.spawnTimer);
                     this.monthFrameTimer = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.monthFrameTimer);
                     this.modeTimer = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.modeTimer);
                     this.bonusTimes[0] = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.bonusTimes[0]);
                     this.bonusTimes[1] = System.currentTimeMillis() / 1000L - (this.nowSeconds - this.bonusTimes[1]);

                     for(int i = 0; i < 24; ++i) {
                        if(this.cellLastTime[i] != 0L) {
                           this.cellLastTime[i] = System.currentTimeMillis() / 1000L;
                        }
                     }

                     this.panelSprite = null;
                     this.panelOverlay = null;
                     this.answerImage = null;
                     this.answerIcon = null;
                     System.gc();
                     this.eventPopupOpen = false;
                     this.eventClosing = false;
                  }
               }
            }
            break;
         // Right key: moves the board selection through BoardScreen, turns the help page forward
         // (5 wraps to 0) or toggles the quit choice.
         case -4:
         case Canvas.KEY_NUM6:
            if(!this.eventPopupOpen) {
               if(!this.cashStageShown && !this.fundsStageShown) {
                  if(this.menuOpen == 0) {
                     if(!this.helpOpen) {
                        this.hud.rotateDown();
                        this.hud.moveRight();
                     } else {
                        ++this.helpPage;
                        if(this.helpPage > 5) {
                           this.helpPage = 0;
                        }
                     }
                  } else if(this.quitPrompt && this.menuSelection == 4) {
                     ++this.quitChoice;
                     if(this.quitChoice > 1) {
                        this.quitChoice = 0;
                     }
                  }
               }

               this.dismissStagePanel();
            }
            break;
         // Left key: mirror of the right key; help page 0 wraps to 5.
         case -3:
         case Canvas.KEY_NUM4:
            if(!this.eventPopupOpen) {
               if(!this.cashStageShown && !this.fundsStageShown) {
                  if(this.menuOpen == 0) {
                     if(!this.helpOpen) {
                        this.hud.rotateUp();
                        this.hud.moveLeft();
                     } else {
                        --this.helpPage;
                        if(this.helpPage < 0) {
                           this.helpPage = 5;
                        }
                     }
                  } else if(this.quitPrompt && this.menuSelection == 4) {
                     --this.quitChoice;
                     if(this.quitChoice < 0) {
                        this.quitChoice = 1;
                     }
                  }
               }

               this.dismissStagePanel();
            }
            break;
         // Down key: on the board it goes to BoardScreen; in the menu it moves the selection down,
         // with 1 wrapping to 4; in the popup it toggles the answer until the answer image exists.
         case -2:
         case Canvas.KEY_NUM8:
            if(!this.eventPopupOpen) {
               if(!this.cashStageShown && !this.fundsStageShown) {
                  if(this.menuOpen == 0) {
                     if(!this.helpOpen) {
                        this.hud.rotateRight();
                        this.hud.moveDown();
                     }
                  } else if(!this.quitPrompt && this.menuSprite.sequence > 0) {
                     --this.menuSelection;
                     if(this.menuSelection <= 0) {
                        this.menuSelection = 4;
                     }
                  }
               }

               this.dismissStagePanel();
            } else if(this.panelOverlay != null && this.panelOverlay.sequence == 1 && this.answerImage == null) {
               ++this.answerIndex;
               if(this.answerIndex > 1) {
                  this.answerIndex = 0;
               }
            }
            break;
         // Up key: mirror of the down key; the menu selection 4 wraps to 1.
         case -1:
         case Canvas.KEY_NUM2:
            if(!this.eventPopupOpen) {
               if(!this.cashStageShown && !this.fundsStageShown) {
                  if(this.menuOpen == 0) {
                     if(!this.helpOpen) {
                        this.hud.rotateLeft();
                        this.hud.moveUp();
                     }
                  } else if(!this.quitPrompt && this.menuSprite.sequence > 0) {
                     ++this.menuSelection;
                     if(this.menuSelection > 4) {
                        this.menuSelection = 1;
                     }
                  }
               }

               this.dismissStagePanel();
            } else if(this.panelOverlay != null && this.panelOverlay.sequence == 1 && this.answerImage == null) {
               --this.answerIndex;
               if(this.answerIndex < 0) {
                  this.answerIndex = 1;
               }
            }
            break;
         default:
            break;
         }

         // Painting runs every iteration, key or not, so the simulation advances at the frame
         // rate.
         this.paintScene(this.graphics);

         try {
            // From the first sleep on, each frame waits 30 ms, and sprite animations advance by
            // the same amount.
            this.frameDelay = 30L;
            Thread.sleep(this.frameDelay);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

}
