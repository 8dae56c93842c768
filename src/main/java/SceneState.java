/**
 * Keeps static shared values: labels built once from fixed text in the static initializer, overlay
 * chunk tables, the chunk floor colour table read by TextUtil.floorColorAt, and a few counters.
 * clearState drops the label and table references, and joinLabels combines an array of labels
 * through ErrorWrapper.concat. Each method rethrows a runtime failure wrapped by ErrorWrapper.wrap
 * with its arguments.
 */
final class SceneState extends LinkedNode
{
    static i bankLabel;
    static i silkTraderLabel;
    static i worldLabel;
    static ImageLoader[][] overlayChunks;
    static int[] chunkFloorColors;
    static i loadingLabel;
    static int screenHeight;
    static int spriteCount;
    i label;
    static i emptyLabel;
    static boolean enabled;
    static i slayerMasterLabel;
    static int mapHeight;
    
    static {
        SceneState.bankLabel = ResourceLoader.createString(-29049, "Bank");
        SceneState.worldLabel = ResourceLoader.createString(-29049, "world");
        SceneState.loadingLabel = ResourceLoader.createString(-29049, "Loading");
        SceneState.silkTraderLabel = ResourceLoader.createString(-29049, "Silk Trader");
        SceneState.slayerMasterLabel = ResourceLoader.createString(-29049, "Slayer Master");
        SceneState.enabled = false;
        SceneState.emptyLabel = ResourceLoader.createString(-29049, "");
    }
    
    public static void clearState(final byte guard) {
        try {
            SceneState.bankLabel = null;
            SceneState.chunkFloorColors = null;
            SceneState.emptyLabel = null;
            SceneState.loadingLabel = null;
            SceneState.overlayChunks = null;
            SceneState.worldLabel = null;
            if (guard != 102) {
                SceneState.worldLabel = null;
            }
            SceneState.slayerMasterLabel = null;
            SceneState.silkTraderLabel = null;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "fa.A(" + guard + ')');
        }
    }
    
    static final i joinLabels(final i[] parts, final int guard) {
        try {
            if (guard <= 125) {
                SceneState.spriteCount = -18;
            }
            // Since ~length equals -length - 1, this throws when length is below 2, so an empty or
            // one-element array is rejected.
            if (-3 < ~parts.length) {
                throw new IllegalArgumentException();
            }
            return ErrorWrapper.concat(96, 0, parts, parts.length);
        }
        catch (RuntimeException ex) {
            // Only whether parts is null goes into the message, not its contents.
            throw ErrorWrapper.wrap(ex, "fa.B(" + ((parts != null) ? "{...}" : "null") + ',' + guard + ')');
        }
    }
    
    public SceneState() {
    }
}
