package unnamed;

/**
 * Walker routes read by StaticData
 */
public final class LevelLoader {
    /**
     * One route per entry, each {start, end} as (x, y) on the map. The routes run along the four
     * streets, one each way, and every start y / 10 is a lane that GameScreen draws.
     */
    public short[][][] levels = {
            {{120, 0}, {240, 60}},
            {{320, 100}, {200, 40}},
            {{40, 40}, {160, 100}},
            {{320, 180}, {200, 120}},
            {{0, 100}, {120, 160}},
            {{220, 210}, {100, 150}},
            {{0, 180}, {100, 230}},
            {{140, 250}, {40, 200}}
    };
}
