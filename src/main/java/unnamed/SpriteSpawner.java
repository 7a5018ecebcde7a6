/*
 * Loads every walker sprite once, then creates walkers on request and files each one into one of
 * 32 lanes, chosen by its starting y. spriteSets and altSpriteSets each have one row per category
 * (0 to 3), and a walker picks one sprite from each row independently. Particle.draw later indexes
 * both tables with the walker's kind and its two sprite indices, so the row lengths here bound
 * those indices. The lanes hold Particle objects, which other code reads for drawing and updating.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class SpriteSpawner {
    private String spritePath = "/file/newsprite/";
    private Random random = new Random();
    public Sprite2[][] spriteSets;
    public Sprite2[][] altSpriteSets;
    public Vector[] lanes;
    public StaticData table;

    public SpriteSpawner() {
        // A resource that fails to load leaves null in its slot. Category 3 has one entry in each
        // table, the same resource loaded as two separate Sprite2 objects.
        spriteSets = new Sprite2[][]{{
                Sprite2.load("bb0", spritePath),
                Sprite2.load("bb1", spritePath),
                Sprite2.load("bb2", spritePath),
                Sprite2.load("bb3", spritePath),
                Sprite2.load("bb4", spritePath),
                Sprite2.load("bb5", spritePath),
                Sprite2.load("bb6", spritePath),
                Sprite2.load("bb7", spritePath),
                Sprite2.load("bb8", spritePath)},

                {
                        Sprite2.load("gb0", spritePath),
                        Sprite2.load("gb1", spritePath),
                        Sprite2.load("gb2", spritePath),
                        Sprite2.load("gb3", spritePath),
                        Sprite2.load("gb4", spritePath),
                        Sprite2.load("gb5", spritePath),
                        Sprite2.load("gb6", spritePath),
                        Sprite2.load("gb7", spritePath),
                        Sprite2.load("gb8", spritePath)},

                {
                        Sprite2.load("cb0", spritePath),
                        Sprite2.load("cb1", spritePath),
                        Sprite2.load("cb2", spritePath),
                        Sprite2.load("cb3", spritePath),
                        Sprite2.load("cb4", spritePath)
                },

                {Sprite2.load("sale11", spritePath)}};

        altSpriteSets = new Sprite2[][]{
                {
                        Sprite2.load("bh0", spritePath),
                        Sprite2.load("bh1", spritePath),
                        Sprite2.load("bh2", spritePath),
                        Sprite2.load("bh3", spritePath),
                        Sprite2.load("bh4", spritePath)
                },

                {
                        Sprite2.load("gh0", spritePath),
                        Sprite2.load("gh1", spritePath),
                        Sprite2.load("gh2", spritePath),
                        Sprite2.load("gh3", spritePath),
                        Sprite2.load("gh4", spritePath)
                },

                {
                        Sprite2.load("ch0", spritePath),
                        Sprite2.load("ch1", spritePath),
                        Sprite2.load("ch2", spritePath)},

                {Sprite2.load("sale11", spritePath)}
        };

        // The lane index is y / 10, so a start y must lie in 0 to 319 for 32 lanes.
        lanes = new Vector[32];

        for (int i = 0; i < lanes.length; i++) {
            lanes[i] = new Vector();
        }

        table = new StaticData();
        System.gc();
    }

    /**
     * Gives 0 to bound-1: the remainder lies between -(bound-1) and bound-1, and abs folds the
     * negative values. A bound of 0 throws ArithmeticException.
     */
    private int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Type 0 picks category 0 to 2 at random, type 1 picks category 3 and sets
     * GameScreen.saleWalkerOut, and any other type picks category 0. Speed is 1 to 3.
     */
    public final void spawn(int type) {
        int category = type == 0 ?
                randomInt(3) :
                (type == 1 ? 3 : 0);

        // The category selects the row in both tables, and each sprite index is drawn within its
        // own row's length; for category 2 that is 0 to 4 and 0 to 2.
        Particle particle = new Particle(category,
                randomInt(spriteSets[category].length),
                randomInt(altSpriteSets[category].length),
                randomInt(3) + 1, 0);
        // route selects the levelData row. Its first point is the start position, and its y picks
        // the lane.
        particle.route = (byte) randomInt(StaticData.levelData.length);
        particle.x = StaticData.levelData[particle.route][0][0];
        particle.y = StaticData.levelData[particle.route][0][1];
        // Example: a start y of 125 files the walker in lane 12.
        lanes[particle.y / 10].addElement(particle);
        // Only type 1 sets GameScreen.saleWalkerOut; other types leave it as it was.
        if (type == 1) {
            GameScreen.saleWalkerOut = true;
        }
    }
}
