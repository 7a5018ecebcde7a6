package unnamed;

/**
 * Static tables of the board and the simulation. Tables indexed [side][level] hold the 15 levels
 * of side 0 (building types 1 and 2) and side 1 (types 3 and 4); the level is a frame of the
 * sys7_w strips.
 */
public final class LevelData {
    /**
     * Board layout. A cell on one of the four streets holds type * 100 + slot, where the type is
     * the street (1 to 4) and the slot (0 to 23) indexes the per-building arrays. The corner sale
     * cells are 105, 212, 319 and 424. Every other cell is 0.
     */
    public static short[][] cells = {
            {0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 101, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 205, 0, 0, 0, 0, 0, 0, 0, 102, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 206, 0, 0, 0, 0, 0, 0, 0, 103, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {319, 0, 0, 0, 0, 0, 0, 0, 207, 0, 0, 0, 0, 0, 0, 0, 104, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 312, 0, 0, 0, 0, 0, 0, 0, 208, 0, 0, 0, 0, 0, 0, 0, 105},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 313, 0, 0, 0, 0, 0, 0, 0, 209, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 314, 0, 0, 0, 0, 0, 0, 0, 210, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {424, 0, 0, 0, 0, 0, 0, 0, 315, 0, 0, 0, 0, 0, 0, 0, 211, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 419, 0, 0, 0, 0, 0, 0, 0, 316, 0, 0, 0, 0, 0, 0, 0, 212},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 420, 0, 0, 0, 0, 0, 0, 0, 317, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 421, 0, 0, 0, 0, 0, 0, 0, 318, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 422, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 423, 0, 0, 0, 0, 0, 0, 0, 0}
    };

    /**
     * Board state, laid out as cells: 0 empty, 100 * width + level for a building's anchor, -5 and
     * -6 for its further cells, -1 an idle sale corner, 401 to 407 a running sale, and -2 or -3 a
     * cell that a stage opens. GameScreen.resetState fills it and a save replaces it.
     */
    public static short[][] states = new short[27][19];

    /**
     * Sprite of each level, one per side.
     */
    public static String[][] spriteNames = {
            {"shopa0", "shopa1", "shopa2", "shopa3", "shopa4", "shopa5", "shopa6", "shopa7", "shopa8", "shopa9", "shopa10", "shopa11", "shopa12", "shopa13", "shopa14"},
            {"shopb0", "shopb1", "shopb2", "shopb3", "shopb4", "shopb5", "shopb6", "shopb7", "shopb8", "shopb9", "shopb10", "shopb11", "shopb12", "shopb13", "shopb14"}
    };
    /**
     * Icon drawn over a busy building; "" where the level has none.
     */
    public static String[][] iconNames = {
            {"", "", "", "", "", "icona5", "icona6", "icona7", "icona8", "icona9", "icona10", "icona11", "icona12", "icona13", "icona14"},
            {"", "", "", "", "", "iconb5", "iconb6", "iconb7", "iconb8", "iconb9", "iconb10", "iconb11", "iconb12", "iconb13", "iconb14"}
    };
    /**
     * Purchase price, also charged as upkeep every seventh day.
     */
    public static int[][] costs = {
            {1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000, 12000, 13000, 14000, 15000},
            {1200, 2400, 3600, 4800, 6000, 7200, 8400, 9600, 10800, 12000, 13200, 14400, 15600, 16800, 18000}
    };
    /**
     * Income shown in the purchase dialog.
     */
    public static int[][] incomes = {
            {100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500},
            {120, 240, 360, 480, 600, 720, 840, 960, 1080, 1200, 1320, 1440, 1560, 1680, 1800}
    };
    /**
     * Sell price, and the multiplier of each payout added to the balance.
     */
    public static int[][] payouts = {
            {200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000},
            {240, 480, 720, 960, 1200, 1440, 1680, 1920, 2160, 2400, 2640, 2880, 3120, 3360, 3600}
    };
    /**
     * Width in cells, 1 to 3.
     */
    public static short[][] footprints = {
            {1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3},
            {1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3}
    };
    /**
     * Count of customer icons in the dialog.
     */
    public static short[][] iconCountA = {
            {1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3},
            {1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3}
    };
    /**
     * Count of income icons in the dialog.
     */
    public static short[][] iconCountB = {
            {1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3},
            {1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3}
    };
    /**
     * Seconds of construction, per kind and level.
     */
    public static short[][] spawnDelays = {
            {2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4},
            {2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4}
    };
    /**
     * Bound of the roll for the delay between payouts, above 0.
     */
    public static short[][] minTimers = {
            {5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7},
            {5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7}
    };
    /**
     * Least delay between payouts; a smaller roll is raised by it.
     */
    public static short[][] timerJitter = {
            {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
            {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}
    };
    /**
     * Highest selectable level of each side at stage 0, 1 and 2.
     */
    public static short[][] maxLevels = {
            {4, 9, 14},
            {4, 9, 14}
    };
    /**
     * Price of each sale item: row 0 the board-wide choice (items 0 to 2), rows 1 and 2 one side
     * (items 0 to 3).
     */
    public static int[][] salePrices = {
            {5000, 8000, 12000, 0},
            {2000, 3000, 4000, 5000},
            {2000, 3000, 4000, 5000}
    };
    /**
     * Bound of the payout roll in modes 0 to 3, per kind and level.
     */
    public static short[][][] baseRolls = {
            {
                    {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24},
                    {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24}
            },
            {
                    {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4},
                    {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4}
            },
            {
                    {6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6},
                    {6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6}
            },
            {
                    {8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8},
                    {8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8}
            }
    };
    /**
     * Least payout in modes 0 to 3; a smaller roll is raised by it.
     */
    public static short[][][] baseOffsets = {
            {
                    {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
                    {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}
            },
            {
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            },
            {
                    {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                    {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}
            },
            {
                    {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
                    {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}
            }
    };
    /**
     * Payout multiplier in modes 1 to 3.
     */
    public static short[][][] payoutScales = {
            {
                    {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                    {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}
            },
            {
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            },
            {
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
            }
    };
    /**
     * Building cash that moves it to the busy and the crowded look.
     */
    public static int[][][] stageThresholds = {
            {
                    {300, 600, 900, 1200, 1500, 1800, 2100, 2400, 2700, 3000, 3300, 3600, 3900, 4200, 4500},
                    {300, 600, 900, 1200, 1500, 1800, 2100, 2400, 2700, 3000, 3300, 3600, 3900, 4200, 4500}
            },
            {
                    {1500, 3000, 4500, 6000, 7500, 9000, 10500, 12000, 13500, 15000, 16500, 18000, 19500, 21000, 22500},
                    {1500, 3000, 4500, 6000, 7500, 9000, 10500, 12000, 13500, 15000, 16500, 18000, 19500, 21000, 22500}
            }
    };
    /**
     * Bonus roll bounds during a sale: row 0 by board-wide tier 1 to 3, rows 1 (side 0) and 2 (side
     * 1) by corner tier 4 to 7.
     */
    public static short[][] bonusRanges = {
            {4, 6, 8, 10},
            {3, 5, 7, 9},
            {3, 5, 7, 9}
    };
    /**
     * Least bonus during a sale, laid out as bonusRanges.
     */
    public static short[][] bonusBase = {
            {2, 3, 4, 5},
            {1, 2, 3, 4},
            {1, 2, 3, 4}
    };
    /**
     * Walker cap by level (rows 0 to 6, row 7 added during a sale) and monthFrame (columns).
     */
    public static short[][] rollTable = {
            {4, 6, 8},
            {6, 8, 10},
            {8, 10, 12},
            {10, 12, 14},
            {12, 14, 16},
            {14, 16, 18},
            {16, 18, 20},
            {4, 4, 4}
    };
    /**
     * Per answer and question: [0] balance change, [1] cash or funds change, [2] N of the
     * open<N> sprite played on reveal, [3] frame of event_w.png.
     */
    public static short[][][] eventEffects = {
            {
                    {100, 150, 200, 250, 300, 350, 400, 450, 100, 150, 200, 250, 300, 350, 400, 450, 100, 150, 200, 250, 300, 350, 400, 450, 100, 150, 200, 250, 300, 350, 400, 450},
                    {-100, -150, -200, -250, -300, -350, -400, -450, -100, -150, -200, -250, -300, -350, -400, -450, -100, -150, -200, -250, -300, -350, -400, -450, -100, -150, -200, -250, -300, -350, -400, -450}
            },
            {
                    {200, 300, 400, 500, 600, 200, 300, 400, 500, 600, 200, 300, 400, 500, 600, 200, 300, 400, 500, 600, 200, 300, 400, 500, 600, 200, 300, 400, 500, 600, 200, 300},
                    {-200, -300, -400, -500, -600, -200, -300, -400, -500, -600, -200, -300, -400, -500, -600, -200, -300, -400, -500, -600, -200, -300, -400, -500, -600, -200, -300, -400, -500, -600, -200, -300}
            },
            {
                    {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                    {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}
            },
            {
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            }
    };
}
