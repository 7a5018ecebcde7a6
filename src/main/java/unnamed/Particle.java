/*
 * A walker that starts at the first point of its levelData row and drifts toward the second, drawn
 * as two stacked sprites at the same spot. Movement is kept in driftX and driftY, which draw adds
 * to x and y when it positions the sprites. reachedTarget compares the drifted x with the target
 * and sets animState, which draw then uses as the frame of both sprites. tick drives both the
 * drift steps and the animation steps, and it stops while draw is told the game is frozen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Particle {
    public int x;
    public int y;
    /**
     * Frame index given to both sprites; reachedTarget keeps it in 0 to 3 for rightward walking
     * and 4 to 7 for leftward walking.
     */
    private byte animState;
    /**
     * Fractional offset built up by draw; it is truncated to int only where it is used, so steps
     * smaller than a pixel still add up.
     */
    private double driftX;
    private double driftY;
    private byte speed;
    public byte kind;
    private byte spriteIndex;
    private byte altSpriteIndex;
    public byte route;
    public byte leg;
    /**
     * Counts draw calls made while not frozen.
     */
    private int tick;
    private int period;

    /**
     * route always starts at 0; spawn assigns the levelData row afterwards. period is 4 ticks.
     */
    public Particle(int kind, int spriteIndex, int altSpriteIndex, int speed, int type) {
        this.speed = (byte) speed;
        this.kind = (byte) kind;
        this.spriteIndex = (byte) spriteIndex;
        this.altSpriteIndex = (byte) altSpriteIndex;
        this.route = 0;
        this.leg = 0;
        this.tick = 0;
        this.period = 4;
    }

    /**
     * Cycles animState through state to state+3, one step each time tick is a multiple of period,
     * wrapping from state+3 back to state; any value outside that window jumps straight to state.
     * Example: state 4, animState 7, tick 8 gives animState 4.
     */
    private void setState(int state) {
        if (animState >= state && animState <= state + 3) {
            if (animState > state + 2) {
                if (tick % period == 0) {
                    animState = (byte) state;
                }
            } else if (tick % period == 0) {
                animState++;
            }
        } else {
            animState = (byte) state;
        }
    }

    public final void draw(Graphics graphics, Sprite2[][] spriteSets, Sprite2[][] altSpriteSets,
                           int offsetX, int offsetY, boolean frozen) {
        short targetX = StaticData.levelData[this.route][1][0];
        short targetY = StaticData.levelData[this.route][1][1];

        // Every period + 2 ticks, drift grows by speed pixels along the unit vector toward
        // levelData[route][1].
        if (!frozen && tick % (period + 2) == 0) {
            // The direction uses x and y without drift, so it stays the same between steps while
            // they are unchanged. Example: from (0,0) toward (30,40) at speed 2 the distance is
            // 50, so driftX gains 1.2 and driftY gains 1.6.
            driftX -= ((double) x - targetX) /
                    Math.sqrt(((double) x - targetX) * ((double) x - targetX) +
                            ((double) y - targetY) * ((double) y - targetY)) *
                    speed;

            driftY -= ((double) y - targetY) /
                    Math.sqrt(((double) x - targetX) * ((double) x - targetX) +
                            ((double) y - targetY) * ((double) y - targetY)) *
                    speed;
        }

        // Both sprites take animState as their frame index, so each needs frames 0 to 7 for the
        // states reachedTarget selects.
        spriteSets[this.kind][spriteIndex].setOffset(x + offsetX - 9 +
                (int) driftX, y + offsetY + (int) driftY - 18);
        spriteSets[this.kind][spriteIndex].frameIndex = animState;
        spriteSets[this.kind][spriteIndex].paint(graphics);

        altSpriteSets[this.kind][altSpriteIndex].setOffset(x + offsetX - 9 +
                (int) driftX, y + offsetY + (int) driftY - 18);
        altSpriteSets[this.kind][altSpriteIndex].frameIndex = animState;
        altSpriteSets[this.kind][altSpriteIndex].paint(graphics);

        // Counting only unfrozen draws pauses the drift and animation cadence together.
        if (!frozen) {
            tick++;
        }
    }

    /**
     * Returns true once the drifted x is at or past targetX; otherwise it sets walking state 0
     * while left of the target or 4 while right of it. Only x is compared, so y drift plays no
     * part. Example: x 10, driftX 5.7 and target 30 give 15 < 30, so the state is 0.
     */
    public final boolean reachedTarget(StaticData data) {
        boolean reached = false;
        short targetX = StaticData.levelData[this.route][1][0];

        // The int cast truncates toward zero, so a drift of 0.9 counts as 0 and satisfies the
        // first half of either test.
        if ((int) driftX >= 0 && x + (int) driftX < targetX) {
            setState(0);
        } else if ((int) driftX <= 0 && x + (int) driftX > targetX) {
            setState(4);
        } else {
            reached = true;
        }

        return reached;
    }
}
