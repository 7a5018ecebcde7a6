/*
 * Runs the title menu and tutorial pages on the caller's thread until done is set. The constructor
 * loads the sprites, checks for the save store and starts the looping title music. Each runLoop
 * pass reads one key from GameView.getKeyStates, updates menu or tutorial state, redraws the whole
 * canvas, flushes and sleeps. Phase 0 plays the title sprite through sequences 0 to 3 and takes
 * menu input only in sequence 3; phase 1 shows tutorial panels over a gradient. goToNextScreen or
 * quitGame ends it, while the volume and credits screens run nested inside the loop.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import unnamed.ArrayCodec;
import unnamed.BoardScreen;
import unnamed.MidiPlayer;
import unnamed.Sprite2;
import unnamed.LevelData;

/**
 * 标题画面
 */
public final class TitleScreen {
	/**
	 * 0 shows the title and menu, 1 shows the tutorial panels. It is static, so the constructor
	 * resets it for each new title screen.
	 */
	private static int phase = 0;

	private GameView view;
	private Graphics graphics;

	private ArrayCodec codec;
	private MidiPlayer music;

	private Sprite2 titleSprite;
	private Sprite menuIcons;
	private Sprite cornerSprite;
	private Sprite subMenuSprite;

	private Sprite2 panelSprite;
	private Sprite2 panelOverlay;
	private Sprite2 openSprite;
	private Sprite[] teachSprites;

	/**
	 * Main menu row, 0 to 4, wrapping at both ends.
	 */
	private short menuCursor;
	/**
	 * 0 shows the main menu, 1 shows the options list.
	 */
	private short subMenu;
	/**
	 * Options row, 0 to 3, wrapping at both ends.
	 */
	private short optionCursor;
	/**
	 * Tutorial page shown, 0 to 4, which indexes teachSprites.
	 */
	private short teachIndex;
	private short blinkTick;

	private boolean hasSaveData = false;
	/**
	 * Ends runLoop when true.
	 */
	private boolean done;
	/**
	 * Set when the tutorial is entered from start or continue. Every key then advances the pages,
	 * and the last page leaves the title screen. It is never cleared, so when the menu is showing
	 * it is false.
	 */
	private boolean teaching;

	private int counter;
	/**
	 * Level read from record 9 of the save store, 0 until loadSaveData succeeds.
	 */
	private int savedLevel;
	private long frameTime; // 每帧时间
	private Image backBuffer; // 背景图缓冲  

	public TitleScreen(GameView gameView, Graphics graphics) {
		view = gameView;
		this.graphics = graphics;
		gameView.setFullScreenMode(true);
		graphics.setClip(0, 0, gameView.getWidth(), gameView.getHeight());
		// The first frame advances animations by 33 ms; runLoop uses 30 after that.
		frameTime = 33L;
		counter = 0;
		codec = new ArrayCodec();
		// Checked once here, so a store created later does not change the continue choice.
		hasSaveData = GameView.hasSaveStore(); // 判断存档 
		savedLevel = 0;
		// Five pages, loaded one at a time by showTeachPage.
		teachSprites = new Sprite[5];
		titleSprite = Sprite2.load("title", "/file/newsprite/"); // 标题画面 

		titleSprite.setOffset(
				(this.view.getWidth() - titleSprite.getWidth()) / 2,
				(this.view.getHeight() - titleSprite.getHeight()) / 2);
		// 菜单图标 
		menuIcons = BoardScreen.loadSpriteGrid("/images/game/title_1.png", 2, 5);
		cornerSprite = BoardScreen.loadSpriteGrid("/images/game/title_2.png", 1, 2);
		subMenuSprite = BoardScreen.loadSpriteGrid("/images/game/title_3.png", 2, 4);
		music = new MidiPlayer("/sounds/title.mid", "audio/midi");
		music.setLooping(true);
		music.setVolume(GameView.getVolume());
		// Looped title music at the stored volume; goToNextScreen and quitGame close it.
		music.play(1);
		System.gc();
		phase = 0;
	}

	/**
	 * In phase 0 it moves the looping title (sequence 1) into its exit animation. In a teaching
	 * tutorial it advances one page, and on the last page it leaves the screen instead. Each
	 * arrow, fire or -6 key calls it before its own handling.
	 */
	private void skipIntro() {
		if (phase == 0) {//在标题界面画面 
			if (titleSprite.sequence == 1) {
				titleSprite.setSequence(2); // 标题界面退出帧
				titleSprite.frameIndex = 0;
			}
		} else { //  在教程画面 
			if (teaching) {
				// Sets ScreenThread.selectedIndex to 0 before leaving. teachIndex stays 4, so the
				// page step below is skipped.
				if (teachIndex == 4) {
					// 结束教程画面 
					ScreenThread.selectedIndex = 0;
					goToNextScreen();
				}
				if (teachIndex != 4) {
					teachIndex++;
					showTeachPage();
				}
			}
		}
	}

	/**
	 * Builds Information Panel SPRITES   
	 */
	private void buildPanels() {
		// Sprites load once, but their sequences are reset on every call, so the panels replay
		// their opening steps each time the tutorial is entered.
		if (panelSprite == null) {
			panelSprite = Sprite2.load("sys1", "/file/newsprite/"); // 信息面板
			// Example: a 320-pixel-high view, screenHeight 273 and a 200-pixel panel give y = 23 +
			// 36 - 15 = 44.
			panelSprite.setOffset((view.getWidth() - panelSprite.getWidth())
					/ 2, (view.getHeight() - GameView.screenHeight) / 2
					+ (GameView.screenHeight - panelSprite.getHeight()) / 2 - 15);

			panelOverlay = Sprite2.load("sys4", "/file/newsprite/"); // 面板叠加层
			panelOverlay.setOffset(panelSprite.getX(), panelSprite.getY());

			openSprite = Sprite2.load("open1", "/file/newsprite/"); // 开启精灵  
			openSprite.setOffset((view.getWidth() - openSprite.getWidth()) / 2,
					142);
		}
		panelSprite.setSequence(0);
		panelOverlay.setSequence(0);
		openSprite.setSequence(0);
	}

	/**
	 * 教程显示说明 
	 */
	private void showTeachPage() {
		// Out-of-range indexes and pages already loaded are left alone, so each image is loaded at
		// most once.
		if (teachIndex >= 5 || teachSprites[teachIndex] != null)
			return;
		teachSprites[teachIndex] = BoardScreen.loadSprite("/images/game/teach" + teachIndex + ".png");
		// Depends on panelSprite, so buildPanels must run before the first page is shown.
		teachSprites[teachIndex].setPosition(
				panelSprite.getX() + 47, panelSprite.getY() + 47);
	}

	/**
	 * 游戏 背景渐变图 
	 */
	private void buildBackground() {
		// The buffer is made once and redrawn on every call.
		if (backBuffer == null) {
			backBuffer = Image.createImage(view.getWidth(), view.getHeight());
		}

		Graphics g = backBuffer.getGraphics();
		// Bands are 10 pixels high and fade from (68, 43, 83) to black. With a 320-pixel view
		// there are 33 bands (c 0 to 32): band 16 gets red 68 - 16*68/32 = 34, and band 32 reaches
		// black.
		for (int c = 0; c <= view.getHeight() / 10; c++) {
			g.setColor(68 - c * 68 / (view.getHeight() / 10), 43 - c * 43
					/ (view.getHeight() / 10), 83 - c * 83 / (view
							.getHeight() / 10));
			g.fillRect(0, c * 10, view.getWidth(), 10);
		}
	}

	/**
	 * 打开网站 
	 */
	private void openWebsite() {
		try {
			GameMidlet.instance
					.platformRequest("http://games.example/");
			// The game quits only if the request returns normally; on an exception the stack trace
			// is printed and the menu stays.
			quitGame();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 游戏退出 
	 */
	private void quitGame() {
		if (music != null) {
			music.close();
			music = null;
		}
		GameMidlet app = GameMidlet.instance; // 当前程序 MIDLET
		// destroyApp in GameMidlet does nothing, so notifyDestroyed is what tells the platform the
		// app has ended.
		app.destroyApp(true);  // 可强行销毁程序  
		app.notifyDestroyed(); // 间接销毁程序  
		System.gc();
	}

	/** Goes to next screen */
	private void goToNextScreen() {
		done = true;
		// Sets ScreenThread.screenState to 3 and ends runLoop after the current frame is drawn.
		ScreenThread.screenState = 3;
		if (music != null) {
			music.close();
			music = null;
		}
		System.gc();
	}

	/**
	 * 读取存档数据
	 */
	private void loadSaveData() {
		RecordStore store = null;
		System.gc();
		try {
			// false means a missing store is not created. The failure leaves store null, and
			// savedLevel keeps its value.
			store = RecordStore.openRecordStore("RMS", false);
		} catch (Exception e) {
		}

		if (store != null) {
			try {
				// Record 1 is decoded into a table of the same dimensions as the current
				// LevelData.states.
				LevelData.states = ArrayCodec.toShortArray(
						store.getRecord(1), LevelData.states.length,
						LevelData.states[0].length);
				String string = null;
				byte[] byteArray = store.getRecord(2);
				string = new String(byteArray);
				// Records 2 to 10 must each parse as a decimal integer; a failure skips the rest,
				// with LevelData.states already replaced. Only record 9 is kept.
				Integer.parseInt(string); // 校验记录格式
				byteArray = store.getRecord(3);
				string = new String(byteArray);
				Integer.parseInt(string);
				byteArray = store.getRecord(4);
				string = new String(byteArray);
				Integer.parseInt(string);
				byteArray = store.getRecord(5);
				string = new String(byteArray);
				Integer.parseInt(string);
				byteArray = store.getRecord(6);
				string = new String(byteArray);
				Integer.parseInt(string);
				byteArray = store.getRecord(7);
				string = new String(byteArray);
				Integer.parseInt(string);
				byteArray = store.getRecord(8);
				string = new String(byteArray);
				Integer.parseInt(string);
				byteArray = store.getRecord(9);
				string = new String(byteArray);
				savedLevel = Integer.parseInt(string); // 存档 关卡数 
				byteArray = store.getRecord(10);
				string = new String(byteArray);
				Integer.parseInt(string);
				store.closeRecordStore();
				System.gc();
			} catch (Exception e) {
				System.err.println("Failed reading record!"); // 错误日志
				try {
					store.closeRecordStore();
				} catch (Exception e2) {
				}
			}
		}
	}

	/** Main runloop */
	public final void runLoop() {
		// Each pass reads one key, handles it, redraws everything, flushes, then sleeps.
		while (!done) {
			switch (view.getKeyStates()) {
			case -7:
				if (phase == 0) {
					// Quitting works only while the title loops or the menu shows; during the
					// opening and exit animations -7 does nothing.
					if (titleSprite.sequence == 1 || titleSprite.sequence == 3) {
						quitGame();
					}
				} else if (!teaching) {
					// Leaves a browsed tutorial for the title and resets its state; a teaching
					// tutorial ignores this key.
					phase = 0;
					blinkTick = 0;
					teachIndex = 0;
				}
				break;

			case -6:
				skipIntro();
				break;

			case -1:
			case Canvas.KEY_NUM2:
				skipIntro();
				if (phase == 0) {
					if (titleSprite.sequence == 3) {
						if (subMenu == 0) {
							// Wraps around, so up from row 0 lands on row 4.
							menuCursor--;
							if (menuCursor < 0)
								menuCursor = 4;
						} else {
							optionCursor--;
							if (optionCursor < 0)
								optionCursor = 3;
						}
					}
				}
				break;

			case -4:
			case Canvas.KEY_NUM6:
				skipIntro();
				// Left and right browse pages only when not teaching; right from page 4 wraps to
				// 0.
				if (!teaching && phase == 1) {
					teachIndex++;
					if (teachIndex > 4)
						teachIndex = 0;
					showTeachPage();
				}
				break;

			case -2:
			case Canvas.KEY_NUM8:
				skipIntro();
				if (phase == 0 && titleSprite.sequence == 3) {
					if (subMenu == 0) {
						menuCursor++;
						if (menuCursor > 4)
							menuCursor = 0;
					} else {
						optionCursor++;
						if (optionCursor > 3)
							optionCursor = 0;
					}
				}
				break;

			case -3:
			case Canvas.KEY_NUM4:
				skipIntro();
				if (!teaching && phase == 1) {
					teachIndex--;
					if (teachIndex < 0)
						teachIndex = 4;
					showTeachPage();
				}
				break;

			case -5:
			case Canvas.KEY_NUM5:
				skipIntro();
				if (phase == 0) {
					if (titleSprite.sequence == 3) {
						if (subMenu == 0) {
							if (menuCursor == 0) { // 开始游戏

								phase = 1;
								buildPanels();
								showTeachPage();
								buildBackground();
								teaching = true;
							} else if (menuCursor == 1) { // 继续游戏 

								if (hasSaveData) {
									loadSaveData();
									// A saved level of 1 sets ScreenThread.selectedIndex to 1 and
									// leaves. Any other value, including 0 when nothing was
									// loaded, shows the tutorial.
									if (savedLevel != 1) {
										phase = 1;
										buildPanels();
										showTeachPage();
										buildBackground();
										teaching = true;
									} else {
										ScreenThread.selectedIndex = 1;
										goToNextScreen();
									}
								} else {
									phase = 1;
									buildPanels();
									showTeachPage();
									buildBackground();
									teaching = true;
								}
							} else if (menuCursor == 2) {

								if (subMenu == 0)
									subMenu = 1; 
							} else if (menuCursor == 3) {
								openWebsite();// 前往网站 
							} else if (menuCursor == 4) {
								quitGame();// 退出游戏 
							}
						} else if (optionCursor == 0) { // 音量 

							// The nested loop runs on this thread and returns here. done is then
							// false again, so this loop carries on.
							done = true;
							(new VolumeScreen(view, graphics, music, 0)).runLoop();
							done = false;
						} else if (optionCursor == 1) {
							// teaching is false on the menu, so these pages are browsed with left
							// and right and closed with fire or -7.
							phase = 1;
							buildPanels();
							showTeachPage();
							buildBackground();
						} else if (optionCursor == 2) {

							done = true;
							(new CreditsScreen(view, graphics)).runLoop();
							done = false;
						} else if (optionCursor == 3) {

							// Returns to the main menu with the options cursor back at the top.
							subMenu = 0;
							optionCursor = 0;
						}
					}
				} else if (!teaching) {
					phase = 0;
					blinkTick = 0;
					teachIndex = 0;
				}
				break;
			}

			Graphics g = graphics;
			g.setColor(0, 0, 0);
			// The whole canvas is cleared each frame before drawing.
			g.fillRect(0, 0, view.getWidth(), view.getHeight());

			if (phase == 0) { // 在主界面 

				// 将标题 画面绘制 在画布上 
				titleSprite.paint(g);
				// The two corner frames sit at the bottom-left and bottom-right of the title
				// sprite.
				cornerSprite.setFrame(0);
				cornerSprite.setPosition(titleSprite.getX(), titleSprite.getY()
						+ titleSprite.getHeight() - cornerSprite.getHeight());
				cornerSprite.paint(g);

				cornerSprite.setFrame(1);
				cornerSprite.setPosition(titleSprite.getX()
						+ titleSprite.getWidth() - cornerSprite.getWidth(),
						titleSprite.getY() + titleSprite.getHeight()
								- cornerSprite.getHeight());
				cornerSprite.paint(g);

				// Sequence 0 plays once into the looping sequence 1. skipIntro starts sequence 2,
				// which plays once into sequence 3, the menu.
				if (titleSprite.sequence == 0) { // 开场动画 

					if (titleSprite.frameIndex < titleSprite.frameOrder.length - 1) {
						titleSprite.advance(frameTime);
					} else { // 切换到循环动画 
						titleSprite.setSequence(1);
						titleSprite.frameIndex = 0;
					}
				} else if (titleSprite.sequence == 1) { // 「循环」背景闪动 
					titleSprite.advance(frameTime);
				} else if (titleSprite.sequence == 2) { // 「退出」动画 
					if (titleSprite.frameIndex < titleSprite.frameOrder.length - 1) {
						titleSprite.advance(frameTime);
					} else { // 切换到菜单 
						titleSprite.setSequence(3);
						titleSprite.frameIndex = 0;
					}
				} else if (titleSprite.sequence == 3) { // 动态标题画面 

					titleSprite.advance(frameTime);

					if (subMenu == 0) { // 菜单清单 
						for (int i = 0; i < 5; i++) {
							// Rows are 14 pixels apart, starting 90 pixels above the title's
							// bottom edge.
							menuIcons.setFrame(i << 1); //0,2,4,6,8
							menuIcons.setPosition(titleSprite.getX() + 23,
									titleSprite.getY() + titleSprite.getHeight()
											- 90 + i * 14);
							menuIcons.paint(graphics);
						}

						// The cursor row is drawn again with its odd frame: for example, cursor 3
						// uses frame 7, 42 pixels below the first row.
						if (menuCursor == 0) {
							menuIcons.setFrame(1);
							menuIcons
									.setPosition(titleSprite.getX() + 23,
											titleSprite.getY()
													+ titleSprite.getHeight()
													- 90);
							menuIcons.paint(graphics);
						} else if (menuCursor == 1) {
							menuIcons.setFrame(3);
							menuIcons.setPosition(titleSprite.getX() + 23,
									titleSprite.getY() + titleSprite.getHeight()
											- 90 + 14);
							menuIcons.paint(graphics);
						} else if (menuCursor == 2) {
							menuIcons.setFrame(5);
							menuIcons.setPosition(titleSprite.getX() + 23,
									titleSprite.getY() + titleSprite.getHeight()
											- 90 + 28);
							menuIcons.paint(graphics);
						} else if (menuCursor == 3) {
							menuIcons.setFrame(7);
							menuIcons.setPosition(titleSprite.getX() + 23,
									titleSprite.getY() + titleSprite.getHeight()
											- 90 + 42);
							menuIcons.paint(graphics);
						} else if (menuCursor == 4) {
							menuIcons.setFrame(9);
							menuIcons.setPosition(titleSprite.getX() + 23,
									titleSprite.getY() + titleSprite.getHeight()
											- 90 + 56);
							menuIcons.paint(graphics);
						}
					} else { // 子菜单 

						// Options rows start 80 pixels above the title's bottom edge, also 14
						// pixels apart.
						for (int i = 0; i < 4; i++) {
							subMenuSprite.setFrame(i << 1);
							subMenuSprite.setPosition(titleSprite.getX() + 23,
									titleSprite.getY()
											+ titleSprite.getHeight() - 80 + i
											* 14);
							subMenuSprite.paint(graphics);
						}

						if (optionCursor == 0) {
							subMenuSprite.setFrame(1);
							subMenuSprite.setPosition(
									titleSprite.getX() + 23,
									titleSprite.getY()
											+ titleSprite.getHeight() - 80);
							subMenuSprite.paint(graphics);
						} else if (optionCursor == 1) {
							subMenuSprite.setFrame(3);
							subMenuSprite.setPosition(
									titleSprite.getX() + 23,
									titleSprite.getY()
											+ titleSprite.getHeight() - 80 + 14);
							subMenuSprite.paint(graphics);
						} else if (optionCursor == 2) {
							subMenuSprite.setFrame(5);
							subMenuSprite.setPosition(
									titleSprite.getX() + 23,
									titleSprite.getY()
											+ titleSprite.getHeight() - 80 + 28);
							subMenuSprite.paint(graphics);
						} else if (optionCursor == 3) {
							subMenuSprite.setFrame(7);
							subMenuSprite.setPosition(
									titleSprite.getX() + 23,
									titleSprite.getY()
											+ titleSprite.getHeight() - 80 + 42);
							subMenuSprite.paint(graphics);
						}
					}
				}
			} else {
				// 教程画面 
				g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

				// Panels step only on even blinkTick values. panelSprite first advances from frame
				// 0, then on the next even tick switches to sequence 1; after that, panelOverlay
				// goes through the same two steps.
				if (panelSprite.sequence == 0) {
					if (panelSprite.frameIndex > 0) {
						if (blinkTick % 2 == 0) {
							panelSprite.setSequence(1);
							panelSprite.frameIndex = 0;
						}
					} else if (blinkTick % 2 == 0) {
						panelSprite.nextFrame();
					}
				} else if (panelSprite.sequence == 1) {
					if (panelOverlay.frameIndex > 0) {
						if (blinkTick % 2 == 0) {
							panelOverlay.setSequence(1);
							panelOverlay.frameIndex = 0;
						}
					} else if (blinkTick % 2 == 0) {
						panelOverlay.nextFrame();
					}
				}

				openSprite.advance(frameTime);
				openSprite.paint(g);
				panelSprite.paint(g);
				panelOverlay.paint(g);
				// Relies on the page being loaded; every path that enters phase 1 or changes
				// teachIndex calls showTeachPage.
				teachSprites[teachIndex].paint(g);
				// blinkTick is a short: after 32767 it wraps to -32768, which is still even, so
				// the stepping keeps alternating.
				blinkTick++;
			}

			view.flushGraphics();

			try {
				// The sleep is fixed, so a full frame takes 30 ms plus the time spent drawing.
				frameTime = 30; // 每帧间隔    
				Thread.sleep(frameTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
