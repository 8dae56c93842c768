/**
 * Gathers static shared state, such as mouse Y, the screen renderer, labels and the chunk row,
 * with helpers that lowercase an ASCII letter, read the floor colour under the packed cursor, and
 * build a ClippedSprite from an archive group and file named by labels. clearTexts drops the
 * references. Each helper rethrows a runtime failure wrapped with its arguments.
 */
final class TextUtil
{
    /**
     * Volatile, so a write from another thread is seen by readers here; it starts at -1.
     */
    static volatile int mouseY;
    static SpriteRenderer screen;
    static i jewelleryLabel;
    static i herbalistLabel;
    static i detailsFile;
    static int chunkY;
    static int state;
    
    static {
        TextUtil.mouseY = -1;
        TextUtil.herbalistLabel = ResourceLoader.createString(-29049, "Herbalist");
        TextUtil.jewelleryLabel = ResourceLoader.createString(-29049, "Jewellery");
        TextUtil.state = 0;
        TextUtil.detailsFile = ResourceLoader.createString(-29049, "details)3dat");
    }
    
    public static void clearTexts(final int guard) {
        try {
            TextUtil.screen = null;
            TextUtil.detailsFile = null;
            TextUtil.jewelleryLabel = null;
            if (guard != 0) {
                TextUtil.state = 118;
            }
            TextUtil.herbalistLabel = null;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "e.B(" + guard + ')');
        }
    }
    
    static final int toLowerCase(final int guard, final int ch) {
        try {
            if (guard < 30) {
                return 31;
            }
            // ~ch <= -66 means ch >= 65, so only 65..90, 'A' to 'Z', gain 32 and become lowercase;
            // 'Q' 81 becomes 'q' 113, and other values pass through.
            return (-66 >= ~ch && ch <= 90) ? (ch + 32) : ch;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "e.D(" + guard + ',' + ch + ')');
        }
    }
    
    static final int floorColorAt(final int guard) {
        try {
            if (guard != 0) {
                return -25;
            }
            // A null table yields 0. When cursor comes from setCursor it lies in 0..4095, so a
            // non-null chunkFloorColors needs at least 4096 entries.
            return (SceneState.chunkFloorColors == null) ? 0 : SceneState.chunkFloorColors[ResourceCache2.cursor];
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "e.A(" + guard + ')');
        }
    }
    
    static final ClippedSprite formatText(final i childName, final Archive archive, final byte guard, final i groupName, final Archive extraArchive) {
        try {
            if (guard != 26) {
                TextUtil.detailsFile = null;
            }
            // The group is resolved first because the child file is looked up within it.
            final int group = archive.findGroup(groupName, (byte)(-70));
            return IntHashTable.buildSprite(group, archive, 113, archive.findFile(childName, (byte)67, group), extraArchive);
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "e.C(" + ((childName != null) ? "{...}" : "null") + ',' + ((archive != null) ? "{...}" : "null") + ',' + guard + ',' + ((groupName != null) ? "{...}" : "null") + ',' + ((extraArchive != null) ? "{...}" : "null") + ')');
        }
    }
}
