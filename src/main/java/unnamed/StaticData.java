package unnamed;

public final class StaticData {
    /**
     * Datos de niveles obtenidos de LevelLoader
     */
    public static short[][][] levelData;

    StaticData() {
        LevelLoader c = new LevelLoader();
        // levelData is static, so every new StaticData replaces the table seen by all users.
        levelData = c.levels;
    }
}
