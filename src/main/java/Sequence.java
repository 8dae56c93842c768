/**
 * Marks the byte-string class i; nothing calls a member of it.
 */
interface Sequence {
}
