/*
 * Sets up the game canvas and holds state the other screens share. It reads the layout resource,
 * shows itself full screen, loads the stored volume, starts the screen thread with its offscreen
 * graphics, and finally centres the logical screen area. Volume is a static field: setVolume keeps
 * it within 0 to 100 and writes it back to record 1 of the same store the constructor reads. Key
 * input goes from the keyPressed and keyRepeated callbacks into lastKey under this object's lock,
 * and getKeyStates takes it out once per call, remapped by the configured key mode.
 */
package com.fenvinix.title;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

/**
 * 游戏画布
 */
public final class GameView extends GameCanvas {
    /**
     * Store that holds the volume record. openStore creates it when it is missing, and
     * hasSaveStore looks for this name.
     */
    private static String saveStoreName = "sh" + "_RMS";

    private Graphics graphics;

    /**
     * The flag and both label arrays keep these defaults when the layout resource is absent;
     * readScreenConfig overwrites them.
     */
    public boolean configFlag = false;
    /**
     * Chooses the remapping table in getKeyStates. Values 0 to 4 have tables, and any other value
     * returns codes unchanged.
     */
    private int keyMode = 0;

    public String menuLabels[] = { "DEFAULT" };
    public String altLabels[] = { "DEFAULT" };

    /**
     * These colour components keep their defaults unless the layout resource supplies its last six
     * ints.
     */
    public int topRed = 162;
    public int topGreen = 71;
    public int topBlue = 16;
    public int bottomRed = 29;
    public int bottomGreen = 14;
    public int bottomBlue = 6;

    /**
     * Logical screen size, 240 by 273 unless the layout resource sets it. Static, so the centring
     * offsets and other screens read the same values.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 273;

    /**
     * Top-left corner of the logical area on the canvas, computed at the end of the constructor.
     */
    public static short offsetY;
    public static short offsetX;

    /**
     * Counts getKeyStates calls; while it is 0, the key read in that call skips remapping.
     */
    private int repeatCounter = 0;

    private static Display display;
    /**
     * Shared volume, held within 0 to 100 by the constructor's range check and by setVolume.
     */
    static int volume = 100;

    /**
     * Latest key code from the event callbacks, 0 when none is pending. It is read and cleared
     * under this object's lock.
     */
    private int lastKey;

    public GameView(Display midletDisplay) {
        super(false);

        display = midletDisplay;

        // Runs first, so the sizes, key mode and labels are in place before the screen thread
        // starts and before the offsets use screenWidth and screenHeight.
        readScreenConfig();

        display.setCurrent(this);
        // Full screen mode makes a new offscreen buffer, so the graphics are taken after it.
        setFullScreenMode(true);
        graphics = getGraphics();

        // Load volume.
        RecordStore rs = null;
        ByteArrayInputStream byteIn;
        DataInputStream in;
        byte[] b;

        try {
            // openStore returns null on failure. getRecord then throws, and the catch below leaves
            // volume at its prior value, which is 100 at start.
            rs = openStore(saveStoreName);
            b = rs.getRecord(1);
            byteIn = new ByteArrayInputStream(b);
            in = new DataInputStream(byteIn);
            volume = in.readInt();
            // For example, a stored 150 or -5 becomes 100.
            if (volume > 100 || volume < 0) {
                // 超出范围时使用默认音量
                volume = 100;
            }
            // The flag written by setVolume is read only to follow the record layout; its value is
            // not used.
            in.readBoolean();
            in.close();
            byteIn.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            // Load default; a store opened before the failure is closed.
            try {
                // rs can be null here, and that exception is swallowed too.
                rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }

        // Run the screen thread
        ScreenThread screenThread = new ScreenThread(this, graphics);
        // The thread gets this canvas and the graphics taken after full screen mode was set.
        screenThread.start();

        // Center screen display area
        offsetY = (short) ((getHeight() - screenHeight) / 2);
        offsetX = (short) ((getWidth() - screenWidth) / 2);
    }

    /**
     * Returns volume
     */
    public static int getVolume() {
        return volume;
    }

    /**
     * Opens a record store for storing app data
     *
     * @param storename the name of the record store to be opened
     * @return record store
     */
    private static RecordStore openStore(String storename) {
        RecordStore store = null;

        // A longer name returns null without trying. The true argument creates the store if it
        // does not exist yet.
        if (storename.length() <= 32) { // RMS name can have at most 32 chars
            try {
                store = RecordStore.openRecordStore(storename, true);
            } catch (Exception e) {
                System.err.println("Open RMS error !");
            }
        }
        return store;
    }

    /**
     * Reads screen configuration file
     */
    private void readScreenConfig() {
        // Without the resource, every field keeps its default.
        InputStream is = MIDletBridge.getResourceAsStream(getClass(), "/set");
        if (is == null) {
            return;
        }

        DataInputStream iss = new DataInputStream(is);
        try {
            // File order: boolean, key mode, width, height, then a count and that many UTF labels
            // twice, then the six colour components of the credits background.
            configFlag = iss.readBoolean();

            keyMode = iss.readInt();

            screenWidth = iss.readInt();
            screenHeight = iss.readInt();

            int size = iss.readInt();
            // The count sets the array length. A negative count throws NegativeArraySizeException,
            // which the IOException handler below does not catch.
            menuLabels = new String[size];
            for (int i = 0; i < size; i++) {
                menuLabels[i] = iss.readUTF();
            }

            size = iss.readInt();
            altLabels = new String[size];
            for (int i = 0; i < size; i++) {
                altLabels[i] = iss.readUTF();
            }

            topRed = iss.readInt();
            topGreen = iss.readInt();
            topBlue = iss.readInt();
            bottomRed = iss.readInt();
            bottomGreen = iss.readInt();
            bottomBlue = iss.readInt();

            is.close();
            iss.close();
        } catch (IOException e) {
            System.err.println("read screen size error!!");
            e.printStackTrace();
        }
    }

    /**
     * Checks to see whether if the save record is saved or not
     *
     * @return true if save data exists; otherwise false
     */
    public static boolean hasSaveStore() {
        // listRecordStores gives null when this suite owns no stores, so that case returns false.
        String[] stores = RecordStore.listRecordStores();
        if (stores != null) {
            for (int i = 0; i < stores.length; i++) {
                // Any openStore call creates this store, including the one in the constructor, so
                // after that it is listed whether or not a record was written.
                if (stores[i].equals(saveStoreName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set volume
     *
     * @param vol new volume value
     * @return true if set volume is successful; otherwise false
     */
    public static boolean setVolume(int vol) {
        boolean success = false;
        // Out-of-range values return false and change nothing, either in memory or in the store.
        if (vol <= 100 && vol >= 0) {
            volume = vol; // 改变音量值
            success = true;

            // Save volume in record 1, in the layout the constructor reads.
            try {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(byteOut);
                out.writeInt(volume);
                out.writeBoolean(true);
                byte[] b = byteOut.toByteArray();
                RecordStore rs = openStore(saveStoreName);
                // In an empty store the first added record gets ID 1, so both branches leave the
                // data in record 1.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(b, 0, b.length);
                } else {
                    rs.setRecord(1, b, 0, b.length);
                }
                rs.closeRecordStore();
            } catch (Exception e) {
                // Keep playing
            }
        }
        // True once the value is accepted, even if writing the record failed.
        return success;
    }

    // 被改写的游戏画布方法
    public final int getKeyStates() {
        // The key is consumed, so each press reaches one frame only; a press that arrives during
        // the read waits for the next frame.
        int key;
        // Returns a single key code, not the bit mask GameCanvas defines, and 0 when nothing was
        // pressed since the last call.
        synchronized (this) {
            key = lastKey;
            lastKey = 0;
        }
        boolean react = false;

        // On a call with the counter at 0, the raw code is returned without remapping. Each later
        // call remaps until the counter is set back to 0.
        if (repeatCounter++ > 0) {
            // lastKey is nonzero here only when a callback stored a key after the locked read; the
            // counter then restarts, so the next call skips remapping.
            if (lastKey != 0) {
                repeatCounter = 0;
            }
            react = true;
        }

        if (react) {
            // Mode 0 keeps -1 to -7 as they are.
            if (keyMode == 0) {
                switch (key) {
                    case -1:
                        return -1;
                    case -2:
                        return -2;
                    case -3:
                        return -3;
                    case -4:
                        return -4;
                    case -5:
                        return -5;
                    case -6:
                        return -6;
                    case -7:
                        return -7;
                }
            } else if (keyMode == 1) {
                // Mode 1 rewrites codes: for example, -6 becomes -2 and -20 becomes -5. Codes
                // missing from its table, such as -3, fall through unchanged.
                switch (key) {
                    case -1:
                        return -1;
                    case -2:
                        return -3;
                    case -5:
                        return -4;
                    case -6:
                        return -2;
                    case -20:
                        return -5;
                    case -21:
                        return -6;
                    case -22:
                        return -7;
                }
            } else if (keyMode == 2) {
                // Mode 2 maps -21 and -22 to -6 and -7. A raw -6 or -7 still comes back as itself
                // through the final return.
                switch (key) {
                    case -1:
                        return -1;
                    case -2:
                        return -2;
                    case -3:
                        return -3;
                    case -4:
                        return -4;
                    case -5:
                        return -5;
                    case -21:
                        return -6;
                    case -22:
                        return -7;
                }
            } else if (keyMode == 3) {
                // Mode 3 swaps -6 and -7.
                switch (key) {
                    case -1:
                        return -1;
                    case -2:
                        return -2;
                    case -3:
                        return -3;
                    case -4:
                        return -4;
                    case -5:
                        return -5;
                    case -6:
                        return -7;
                    case -7:
                        return -6;
                }
            } else if (keyMode == 4) {
                // Mode 4 maps -10 and -11 to -6 and -7.
                switch (key) {
                    case -1:
                        return -1;
                    case -2:
                        return -2;
                    case -3:
                        return -3;
                    case -4:
                        return -4;
                    case -5:
                        return -5;
                    case -10:
                        return -6;
                    case -11:
                        return -7;
                }
            }

            // Keypad codes come back as they are. Anything unmatched, including 0, reaches the
            // final return unchanged.
            switch (key) {
                case KEY_NUM0:
                    return KEY_NUM0;
                case KEY_NUM1:
                    return KEY_NUM1;
                case KEY_NUM2:
                    return KEY_NUM2;
                case KEY_NUM3:
                    return KEY_NUM3;
                case KEY_NUM4:
                    return KEY_NUM4;
                case KEY_NUM5:
                    return KEY_NUM5;
                case KEY_NUM6:
                    return KEY_NUM6;
                case KEY_NUM7:
                    return KEY_NUM7;
                case KEY_NUM8:
                    return KEY_NUM8;
                case KEY_NUM9:
                    return KEY_NUM9;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        }

        return key;
    }

    /** 按键被按下时调用 */
    protected final synchronized void keyPressed(int keyCode) {
        // Only the latest code is kept: two presses between reads leave just the second.
        lastKey = keyCode;
    }

    /** 按键被重复按下时调用 */
    protected final synchronized void keyRepeated(int keyCode) {
        lastKey = keyCode;
    }
}
