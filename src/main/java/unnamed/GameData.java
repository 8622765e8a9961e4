package unnamed;

/**
 * The game's data resource, known by its path. Nothing reads it yet.
 */
public final class GameData
{

    /**
     * The path is taken but not kept.
     */
    public GameData(String resource)
    {
    }
}
