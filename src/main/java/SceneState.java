final class SceneState extends LinkedNode
{
    static ByteString bankLabel;
    static ByteString silkTraderLabel;
    static ByteString worldLabel;
    static ImageLoader[][] slots;
    static int[] valueTable;
    static ByteString loadingLabel;
    static int sentinel;
    static int threshold;
    ByteString label;
    static ByteString emptyLabel;
    static boolean enabled;
    static ByteString slayerMasterLabel;
    static int spare;
    
    static {
        SceneState.bankLabel = ResourceLoader.toByteString(-29049, "Bank");
        SceneState.worldLabel = ResourceLoader.toByteString(-29049, "world");
        SceneState.loadingLabel = ResourceLoader.toByteString(-29049, "Loading");
        SceneState.silkTraderLabel = ResourceLoader.toByteString(-29049, "Silk Trader");
        SceneState.slayerMasterLabel = ResourceLoader.toByteString(-29049, "Slayer Master");
        SceneState.enabled = false;
        SceneState.emptyLabel = ResourceLoader.toByteString(-29049, "");
    }
    
    /**
     * Later reads of these statics see null, since the static block does not run again.
     */
    public static void clearState(final byte guard) {
        try {
            SceneState.bankLabel = null;
            SceneState.valueTable = null;
            SceneState.emptyLabel = null;
            SceneState.loadingLabel = null;
            SceneState.slots = null;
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
    
    static final ByteString copyLabels(final ByteString[] parts, final int guard) {
        try {
            if (guard <= 125) {
                SceneState.threshold = -18;
            }
            // ~length > -3 means length < 2, so fewer than two parts throws. A null array fails
            // here with a NullPointerException, which is then wrapped.
            if (-3 < ~parts.length) {
                throw new IllegalArgumentException();
            }
            // Joins every part, starting at index 0.
            return ErrorWrapper.concat(96, 0, parts, parts.length);
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "fa.B(" + ((parts != null) ? "{...}" : "null") + ',' + guard + ')');
        }
    }
    
    public SceneState() {
    }
}
