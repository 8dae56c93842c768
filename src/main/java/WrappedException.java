/**
 * A RuntimeException that keeps a cause and message in its own fields, sharing the class with
 * static labels and key state handling. resetKeyState, holding the key listener's lock, replays
 * queued key changes into PacketBuffer.keysDown, or clears every key when the write index is
 * negative, and passes a saved offset on. clearLabels drops the label references.
 */
final class WrappedException extends RuntimeException
{
    String message;
    Throwable cause;
    static int sequence;
    static volatile int pressButton;
    static i nullLabel;
    static i hunterTrainingLabel;
    static i nextPageLabel;
    static i swordShopLabel;
    static i pageLabel;
    static i progressLabel;
    static i axeShopLabel;
    
    static {
        WrappedException.nullLabel = ResourceLoader.createString(-29049, "null");
        WrappedException.nextPageLabel = ResourceLoader.createString(-29049, "Next page");
        WrappedException.hunterTrainingLabel = ResourceLoader.createString(-29049, "Hunter Training");
        WrappedException.swordShopLabel = ResourceLoader.createString(-29049, "Sword Shop");
        WrappedException.pageLabel = ResourceLoader.createString(-29049, "Next page");
        WrappedException.progressLabel = ResourceLoader.createString(-29049, "Loading )3)3)3");
        WrappedException.axeShopLabel = ResourceLoader.createString(-29049, "Axe Shop");
        WrappedException.pressButton = 0;
    }
    
    public static void clearLabels(final byte guard) {
        try {
            WrappedException.hunterTrainingLabel = null;
            WrappedException.nullLabel = null;
            // Division by zero throws ArithmeticException for guard -48 to 20, after only two
            // labels are cleared; resetKeyState's 124 gives divisor -138 / 35 = -3, so all labels
            // clear.
            final int quotient = -119 / ((-14 - guard) / 35);
            WrappedException.axeShopLabel = null;
            WrappedException.swordShopLabel = null;
            WrappedException.nextPageLabel = null;
            WrappedException.pageLabel = null;
            WrappedException.progressLabel = null;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    static final void resetKeyState(final int guard) {
        final int debugFlag = mapview.debugFlag;
        try {
            // Only guards of -34 and above clear the labels first.
            if (guard >= -34) {
                clearLabels((byte)124);
            }
            // Held for the whole transfer, so the indices and keys change as one step for any
            // other code locked on the same object.
            synchronized (ResourceCache.keyListener) {
                // loadCount gets the offset saved on the previous call, and the end of this block
                // saves the current one, so each call passes on the value from one call earlier.
                MapTileLoader.loadCount = ResourceLoader.savedOffset;
                drain: {
                    // For a non-negative keyRingWrite, replays ring entries from keyRingRead up to
                    // keyRingWrite and then skips the reset below.
                    if (0 <= Input.keyRingWrite) {
                        // Non-negative entries set their key, negative entries clear key ~entry
                        do {
                            if (Input.keyRingWrite == IntHashTable.keyRingRead) {
                                break drain;
                            }
                            final int entry = ResourceCache2.keyRing[IntHashTable.keyRingRead];
                            // The read index wraps by masking, 127 + 1 giving 0, so keyRing needs
                            // at least 128 entries.
                            IntHashTable.keyRingRead = (0x7F & 1 + IntHashTable.keyRingRead);
                            if (entry >= 0) {
                                PacketBuffer.keysDown[entry] = true;
                                if (debugFlag == 0) {
                                    continue;
                                }
                            }
                            // For example entry -1 clears key 0 and -5 clears key 4.
                            PacketBuffer.keysDown[~entry] = false;
                        } while (debugFlag == 0);
                    }
                    // A negative keyRingWrite clears all 112 keys and sets keyRingWrite to the read
                    // index, leaving nothing to replay.
                    int n2 = 0;
                    while (n2 < 112) {
                        PacketBuffer.keysDown[n2] = false;
                        ++n2;
                        if (debugFlag != 0) {
                            break;
                        }
                    }
                    Input.keyRingWrite = IntHashTable.keyRingRead;
                }
                ResourceLoader.savedOffset = ResourceCache2.offset;
            }
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "ea.B(" + guard + ')');
        }
    }
    
    /**
     * The superclass is built with no arguments, so Throwable's own getMessage and getCause return
     * null; the values live only in these fields.
     */
    WrappedException(final Throwable cause, final String message) {
        try {
            this.cause = cause;
            this.message = message;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
}
