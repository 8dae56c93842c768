/*
 * Implements a byte string of ISO-8859-1 characters. The backing array can be larger than the
 * text, and `length` marks how much of it is in use. append, padTo and trimToSize change the
 * string in place and clear the cached hash. substring, tail, replaceChar and toLowerCase return
 * new instances. intern deduplicates strings through a shared NodeCache keyed by a 64-bit hash and
 * marks the kept instance immutable. sameContent then uses the cached hashes of immutable
 * instances to reject mismatches quickly. Most methods rethrow runtime exceptions through
 * ErrorWrapper.wrap, with a tag built from the method name and its arguments.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.UnsupportedEncodingException;

final class i implements Sequence {

	/**
	 * Number of bytes in use. It can be smaller than bytes.length, because append and padTo grow
	 * the array in powers of two.
	 */
	int length;
	byte[] bytes;
	/**
	 * A value of 0 means the hash has not been computed yet. sameContent stores 1 in place of a
	 * real hash of 0 so the two cases stay distinct. Every mutating method resets it to 0.
	 */
	private int cachedHash;
	private static i magicShopName = ResourceLoader.createString(-29049, "Magic Shop");
	static boolean sharedFlag;
	static int counter;
	private static i maceShopName;
	/**
	 * Set to false by intern. After that, append, padTo and trimToSize throw
	 * IllegalArgumentException, which keeps the hash used as the NodeCache key valid.
	 */
	private boolean mutable = true;
	private static i fishingSpotName;
	private static i shieldShopName;
	private static i candleShopName = ResourceLoader.createString(-29049, "Candle Shop");
	static int frameCount;
	static i worldName;
	static Bzip2Buffers mouseListener;
	static long timestamp;
	static Class selfClass;

	static {
		worldName = ResourceLoader.createString(-29049, "world");
		maceShopName = ResourceLoader.createString(-29049, "Mace Shop");
		fishingSpotName = ResourceLoader.createString(-29049, "Fishing Spot");
		shieldShopName = ResourceLoader.createString(-29049, "Shield Shop");
		mouseListener = new Bzip2Buffers();
	}

	public final String toString() {
		try {
			throw new RuntimeException();
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.toString()");
		}
	}

	/**
	 * Hashes are only consulted when at least one side is immutable, so the cost of hashing is
	 * paid only for interned strings. The result is true only when both lengths and every byte
	 * match.
	 */
	final boolean sameContent(i other, int guard) {
		try {
			if (null == other) {
				return false;
			} else if (this.length != other.length) {
				return false;
			} else {
				// Interned strings compare their cached hashes first.
				if (!this.mutable || !other.mutable) {
					if (this.cachedHash == 0) {
						this.cachedHash = this.computeHash(-124);
						// ~x == -1 holds exactly when x == 0. This is the same zero-to-one
						// substitution applied to other below.
						if (-1 == ~this.cachedHash) {
							this.cachedHash = 1;
						}
					}

					if (other.cachedHash == 0) {
						other.cachedHash = other.computeHash(-122);
						if (0 == other.cachedHash) {
							other.cachedHash = 1;
						}
					}

					if (~other.cachedHash != ~this.cachedHash) {
						return false;
					}
				}

				// ~length < ~index is index < length, so every byte in use is compared.
				for (int index = 0; ~this.length < ~index; ++index) {
					if (other.bytes[index] != this.bytes[index]) {
						return false;
					}
				}

				return -90 <= guard || true;
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.H(" + (other != null ? "{...}" : "null") + ',' + guard + ')');
		}
	}

	static final Entity[] loadEntities(byte guard, int groupId, Archive archive, int fileId) {
		try {
			if (guard > -18) {
				clearStatics(false);
			}

			return WorldBuilder.loadSpriteFile(archive, 1, fileId, groupId) ? WorldBuilder.buildEntities(127) : null;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.BA(" + guard + ',' + groupId + ',' + (archive != null ? "{...}" : "null") + ',' + fileId + ')');
		}
	}

	/**
	 * Searches from index 0 and returns the first position of (byte) value, or -1.
	 */
	final int indexOf(int value, byte guard) {
		try {
			if (guard < 17) {
				this.findByte(-54, 124, 58);
			}

			return this.findByte(121, 0, value);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.O(" + value + ',' + guard + ')');
		}
	}

	final boolean startsWith(int guard, i prefix) {
		int debug = mapview.debugFlag;

		try {
			// A prefix longer than this string can never match. Otherwise the loop compares the
			// prefix bytes in order and returns at the first difference.
			if (prefix.length > this.length) {
				return false;
			} else {
				int index = 0;
				int check = -76 / ((guard - 36) / 60);

				do {
					if (index >= prefix.length) {
						return true;
					}

					if (~this.bytes[index] != ~prefix.bytes[index]) {
						return false;
					}

					++index;
				} while (debug == 0);

				return true;
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.D(" + guard + ',' + (prefix != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Copies bytes start through end-1 into a new, exactly sized mutable string. For example,
	 * substring(5, 2, true) on "abcdef" gives "cde".
	 */
	final i substring(int end, int start, boolean flag) {
		try {
			if (!flag) {
				this.compareTo(59, null);
			}

			i result = new i();
			result.bytes = new byte[end + -start];
			result.length = end + -start;
			ArrayUtil.copy(this.bytes, start, result.bytes, 0, result.length);
			return result;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.CA(" + end + ',' + start + ',' + flag + ')');
		}
	}

	final void drawString(int y, Graphics graphics, int x, boolean clear) {
		try {
			if (clear) {
				magicShopName = null;
			}

			String text;
			try {
				// Each byte becomes one char with the same code, so 0xE9 prints as é. The platform
				// default charset is used only if ISO-8859-1 is unavailable.
				text = new String(this.bytes, 0, this.length, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				text = new String(this.bytes, 0, this.length);
			}

			graphics.drawString(text, x, y);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.M(" + y + ',' + (graphics != null ? "{...}" : "null") + ',' + x + ',' + clear + ')');
		}
	}

	final int parseInt(byte guard) {
		try {
			int check = 79 / ((guard - -21) / 42);
			// Decimal parse with the sign and overflow rules of parseIntRadix.
			return this.parseIntRadix(true, 10);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.T(" + guard + ')');
		}
	}

	final i replaceChar(int from, boolean flag, int to) {
		int debug = mapview.debugFlag;

		try {
			// Both arguments are truncated to a byte, so 321 and 65 both match 'A'. Bytes not
			// equal to from are copied unchanged into the new string.
			byte fromByte = (byte) from;
			byte toByte = (byte) to;
			i result = new i();
			result.length = this.length;
			result.bytes = new byte[this.length];
			int index = 0;

			while (this.length > index) {
				byte current = this.bytes[index];
				if (~fromByte != ~current) {
					result.bytes[index] = current;
					if (debug != 0) {
						result.bytes[index] = toByte;
					}
				} else {
					result.bytes[index] = toByte;
				}

				++index;
				if (debug != 0) {
					break;
				}
			}

			if (flag) {
				this.append(11, (byte) -50);
			}

			return result;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.F(" + from + ',' + flag + ',' + to + ')');
		}
	}

	public final int hashCode() {
		try {
			// Uses the same 31-based hash as computeHash, so strings with equal content hash
			// equally.
			return this.computeHash(-94);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.hashCode()");
		}
	}

	final int getLength(int guard) {
		try {
			if (guard != -66) {
				this.parseInt((byte) -50);
			}

			return this.length;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.W(" + guard + ')');
		}
	}

	/**
	 * Returns the first index at or after start whose byte equals (byte) value, or -1 once the
	 * search passes length.
	 */
	private final int findByte(int guard, int start, int value) {
		int debug = mapview.debugFlag;

		try {
			byte target = (byte) value;
			if (guard < 105) {
				return -40;
			} else {
				int index = start;

				do {
					if (this.length <= index) {
						return -1;
					}

					if (~target == ~this.bytes[index]) {
						return index;
					}

					++index;
				} while (debug == 0);

				return -1;
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.B(" + guard + ',' + start + ',' + value + ')');
		}
	}

	final i append(int ch, byte guard) {
		int debug = mapview.debugFlag;

		try {
			if (guard != 29) {
				shieldShopName = null;
			}

			// Only values 1 through 255 are accepted; ~ch < -256 means ch > 255.
			if (ch <= 0 || ~ch < -256) {
				throw new IllegalArgumentException("invalid char:" + ch);
			} else if (!this.mutable) {
				throw new IllegalArgumentException();
			} else {
				// Content is about to change, so the hash must be recomputed later.
				this.cachedHash = 0;
				if (this.length == this.bytes.length) {
					// Grows to the smallest power of two greater than the current length. For
					// example, a full 5-byte array becomes 8 bytes; an empty zero-length array
					// becomes 1 byte.
					int capacity = 1;
					while (capacity <= this.length) {
						capacity += capacity;
						if (debug != 0) {
							break;
						}
					}

					byte[] grown = new byte[capacity];
					ArrayUtil.copy(this.bytes, 0, grown, 0, this.length);
					this.bytes = grown;
				}

				this.bytes[this.length++] = (byte) ch;
				return this;
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.E(" + ch + ',' + guard + ')');
		}
	}

	/**
	 * Sets the length to newLength. Growing fills the new positions with spaces; a smaller
	 * newLength simply cuts the string, leaving the old bytes in the array.
	 */
	final void padTo(byte guard, int newLength) {
		int debug = mapview.debugFlag;

		try {
			this.cachedHash = 0;
			if (guard > -20) {
				loadSprites(-22, null, -79, 9);
			}

			if (!this.mutable) {
				throw new IllegalArgumentException();
			} else if (~newLength > -1) {
				throw new IllegalArgumentException();
			} else {
				if (newLength > this.bytes.length) {
					// The capacity doubles until it is at least newLength, so newLength 5 gives 8
					// and newLength 8 gives 8.
					int capacity = 1;
					while (~capacity > ~newLength) {
						capacity += capacity;
						if (debug != 0) {
							break;
						}
					}

					byte[] grown = new byte[capacity];
					ArrayUtil.copy(this.bytes, 0, grown, 0, this.length);
					this.bytes = grown;
				}

				// Fill the new part with spaces.
				for (int index = this.length; index < newLength; ++index) {
					this.bytes[index] = 32;
					if (debug != 0) {
						break;
					}
				}

				this.length = newLength;
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.S(" + guard + ',' + newLength + ')');
		}
	}

	final int parseIntRadix(boolean flag, int radix) {
		int debug = mapview.debugFlag;

		try {
			// A radix outside 1 to 36 silently falls back to 10.
			if (1 > radix || -37 > ~radix) {
				radix = 10;
			}

			boolean found = false;
			int negative = 0;
			int result = 0;
			if (!flag) {
				this.charAt(-84, 62);
			}

			int index = 0;

			while (~this.length < ~index) {
				int digit = 255 & this.bytes[index];
				// A '-' (45) or '+' (43) is only accepted at index 0, and breaking out of this
				// block skips digit conversion for that sign byte.
				sign: {
					if (0 == index) {
						if (digit == 45) {
							negative = 1;
							if (debug == 0) {
								break sign;
							}
						}

						if (digit == 43) {
							break sign;
						}
					}

					convert: {
						// The bytes '0'-'9' map to 0-9, 'A'-'Z' (65-90) map to 10-35 by
						// subtracting 55, and 'a'-'z' (97-122) map to 10-35 by subtracting 87. Any
						// other byte throws.
						if (~digit <= -49 && ~digit >= -58) {
							digit -= 48;
							if (debug == 0) {
								break convert;
							}
						}

						if (-66 >= ~digit && -91 <= ~digit) {
							digit -= 55;
							if (debug == 0) {
								break convert;
							}
						}

						if (-98 >= ~digit && -123 <= ~digit) {
							digit -= 87;
							if (debug == 0) {
								break convert;
							}
						}

						throw new NumberFormatException();
					}

					// ~digit <= ~radix means digit >= radix, so for example '8' in radix 8 is
					// rejected.
					if (~digit <= ~radix) {
						throw new NumberFormatException();
					}

					// Negative numbers are built with negated digits so that Integer.MIN_VALUE is
					// reachable. For example, "-12" goes 0 → -1 → -12.
					if (negative != 0) {
						digit = -digit;
					}

					int next = result * radix + digit;
					// Overflow check.
					if (~(next / radix) != ~result) {
						throw new NumberFormatException();
					}

					result = next;
					found = true;
				}

				++index;
				if (debug != 0) {
					break;
				}
			}

			// Input with no digits, such as "" or "-", is rejected.
			if (!found) {
				throw new NumberFormatException();
			}

			return result;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.AA(" + flag + ',' + radix + ')');
		}
	}

	/**
	 * Shrinks the backing array to exactly length bytes, so no unused capacity is kept.
	 */
	final i trimToSize(boolean flag) {
		try {
			if (!flag) {
				this.cachedHash = -55;
			}

			if (!this.mutable) {
				throw new IllegalArgumentException();
			} else {
				this.cachedHash = 0;
				if (~this.length != ~this.bytes.length) {
					byte[] trimmed = new byte[this.length];
					ArrayUtil.copy(this.bytes, 0, trimmed, 0, this.length);
					this.bytes = trimmed;
				}

				return this;
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.J(" + flag + ')');
		}
	}

	/**
	 * Bytes before start are copied as they are. From start on, 'A'-'Z' and the Latin-1 capitals
	 * 0xC0-0xDE (stored as -64 to -34 in signed bytes, excluding 0xD7, the multiplication sign)
	 * get 32 added, which gives their lowercase forms.
	 */
	final i toLowerCase(int start) {
		int debug = mapview.debugFlag;

		try {
			i result = new i();
			result.length = this.length;
			result.bytes = new byte[this.length];
			ArrayUtil.copy(this.bytes, 0, result.bytes, 0, start);

			for (int index = start; ~this.length < ~index; ++index) {
				byte current = this.bytes[index];
				if (current >= 65 && ~current >= -91 || -64 <= current && -34 >= current && current != -41) {
					current += 32;
				}

				result.bytes[index] = current;
				if (debug != 0) {
					break;
				}
			}

			return result;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.G(" + start + ')');
		}
	}

	/**
	 * Compares bytes as unsigned values 0-255, so 0xE9 sorts after 'z'. When the shared prefix is
	 * equal, the shorter string sorts first: "ab" against "abc" gives -1.
	 */
	final int compareTo(int guard, i other) {
		int debug = mapview.debugFlag;

		try {
			int common;
			if (~other.length <= ~this.length) {
				common = this.length;
				if (debug != 0) {
					common = other.length;
				}
			} else {
				common = other.length;
			}

			for (int index = 0; ~index > ~common; ++index) {
				if ((other.bytes[index] & 255) > (255 & this.bytes[index])) {
					return -1;
				}

				if (~(255 & this.bytes[index]) < ~(255 & other.bytes[index])) {
					return 1;
				}

				if (debug != 0) {
					break;
				}
			}

			if (other.length > this.length) {
				return -1;
			} else if (~this.length < ~other.length) {
				return 1;
			} else {
				if (guard != 1594) {
					candleShopName = null;
				}

				return 0;
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.N(" + guard + ',' + (other != null ? "{...}" : "null") + ')');
		}
	}

	// Returns the shared instance with the same content, registering this one if there is none.
	final i intern(int guard) {
		try {
			// The 64-bit hash is the NodeCache key. Different strings can share a key, so each
			// candidate node is still checked with sameContent.
			long hash = this.computeLongHash(37);
			Class lock;
			if (selfClass == null) {
				// The Class object is looked up once and kept in selfClass. It serves as the lock
				// that serializes every intern call around the shared cache.
				lock = classForName("i");
				selfClass = lock;
			} else {
				lock = selfClass;
			}

			synchronized (lock) {
				if (guard != 255) {
					this.hashCode();
				}

				SceneState node;
				if (CacheHolder.nodeCache != null) {
					for (node = (SceneState) CacheHolder.nodeCache.lookupNode(hash, -104); null != node; node = (SceneState) CacheHolder.nodeCache.findNode((byte) 47)) {
						if (this.sameContent(node.label, -123)) {
							return node.label;
						}
					}
				} else {
					// The cache is created on the first intern call; that call then falls through
					// and inserts this instance as the first entry.
					CacheHolder.nodeCache = new NodeCache(4096);
				}

				node = new SceneState();
				node.label = this;
				// Setting mutable to false before publishing keeps the content, and so its cache
				// key, fixed for as long as it is shared.
				this.mutable = false;
				CacheHolder.nodeCache.insertNode(hash, node, true);
				return this;
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.R(" + guard + ')');
		}
	}

	final int charAt(int guard, int index) {
		try {
			if (guard != 255) {
				magicShopName = null;
			}

			// Masking with 255 returns the character code as 0-255 instead of a negative byte.
			return 255 & this.bytes[index];
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.V(" + guard + ',' + index + ')');
		}
	}

	final int computeHash(int guard) {
		try {
			int hash = 0;

			for (int index = 0; ~this.length < ~index; ++index) {
				// For an int, the shift count uses only its low 5 bits, and 466382341 & 31 is 5.
				// Each step is therefore hash*32 - hash + byte, which is hash*31 + byte; for
				// example "ab" gives 97*31 + 98 = 3105.
				hash = -hash + (hash << 466382341) + (this.bytes[index] & 255);
			}

			return -68 >= guard ? hash : -103;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.Q(" + guard + ')');
		}
	}

	/**
	 * Builds a new array on every call from the current values of static labels in many classes. A
	 * label that has been cleared, for example by clearStatics, shows up as null at its position.
	 */
	static final i[] getShopTable(byte guard) {
		int debug = mapview.debugFlag;
		i[] names;

		try {
			if (guard != -111) {
				timestamp = -103L;
			}

			names = new i[]{ResourceLoader.startLabel, WrappedException.swordShopLabel, magicShopName,
					WrappedException.axeShopLabel, ResourceCache2.helmetShop, SceneState.bankLabel,
					MenuLabels.questStartLabel, ResourceLoader.extraLabel, SmoothRateTracker.miningSiteLabel, MapTileLoader.furnace,
					Archive.anvilLabel, MapRenderer.combatTrainingLabel, ResourceStore.dungeon, PacketBuffer.staffShop,
					SpriteRenderer.platebodyLabel, ResourceStore.platelegsShop, ErrorWrapper.slot,
					PacketBuffer.archeryShop, shieldShopName, Archive.altarLabel, TextUtil.herbalistLabel,
					TextUtil.jewelleryLabel, GameCanvas.gemShopLabel, LinkedNode.craftingShop, candleShopName,
					MapRenderer.fishingShopLabel, fishingSpotName, mapview.sceneLabel, LinkedNode.apothecary,
					SceneState.silkTraderLabel, Allocator.allocated, SmoothRateTracker.barLabel, maceShopName,
					Allocator.spare, SmoothRateTracker.rareTreesLabel, ResourceStore.spinningWheel,
					Bzip2Buffers.tempBuffer, PacketBuffer.cookeryShop, Bzip2Buffers.outputBuffer, GameCanvas.waterSourceLabel,
					NodeCache.cookingRangeLabel, LinkedNode.skirtShop, SpriteRenderer.pottersWheelLabel,
					ImageLoader.windmillLabel, ResourceCache.miningShopLabel, PacketBuffer.chainmailShop,
					IntHashTable.silverLabel, ByteUtil.furTraderLabel, ArchiveReader.spiceShopLabel,
					GameCanvas.agilityTrainingLabel, ResourceCache.vegetableStoreLabel, SceneState.slayerMasterLabel,
					mapview.tradeLabel, GameCanvas.farmingPatchLabel, IntHashTable.makeoverLabel, SmoothRateTracker.guideLabel,
					NodeCache.transportationLabel, Allocator.pool, CacheHolder.sharedCache, NodeCache.loomLabel,
					ByteUtil.breweryLabel, CacheHolder.backup, WrappedException.nullLabel, WrappedException.hunterTrainingLabel,
					WrappedException.nullLabel, Settings.shopName, WrappedException.nullLabel, Settings.settingsLabel,
					PacketBuffer.sawMill, WrappedException.nullLabel, Input.focusLabel, IntHashTable.woodcuttingLabel,
					MapRenderer.holidayLabel, LinkedNode.sandpit, ResourceLoader.bowShop, WrappedException.nullLabel,
					IntHashTable.summonLabel, SmoothRateTracker.summoningStoreLabel, MenuLabels.grandExchangeLabel,
					WrappedException.nullLabel, WrappedException.nullLabel, WrappedException.nullLabel, WrappedException.nullLabel,
					WrappedException.nullLabel, WrappedException.nullLabel, WrappedException.nullLabel, WrappedException.nullLabel,
					WrappedException.nullLabel, WrappedException.nullLabel, WrappedException.nullLabel, WrappedException.nullLabel,
					WrappedException.nullLabel, GameCanvas.petShopLabel, WrappedException.nullLabel, WrappedException.nullLabel};
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.K(" + guard + ')');
		}

		if (debug != 0) {
			Settings.flag = !Settings.flag;
		}

		return names;
	}

	static final IndexedSprite[] loadSprites(int fileId, Archive archive, int groupId, int guard) {
		try {
			if (guard != 8) {
				magicShopName = null;
			}

			// Yields null when loadSpriteFile reports failure; otherwise the frames are built by
			// SpriteRenderer.
			return WorldBuilder.loadSpriteFile(archive, 1, fileId, groupId) ? SpriteRenderer.buildFrames((byte) -105) : null;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.I(" + fileId + ',' + (archive != null ? "{...}" : "null") + ',' + groupId + ',' + guard + ')');
		}
	}

	/**
	 * Prints the bytes from offset up to length as one line.
	 */
	final void println(int offset) {
		try {
			String text;
			try {
				text = new String(this.bytes, offset, this.length - offset, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				text = new String(this.bytes, offset, this.length - offset);
			}

			System.out.println(text);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.P(" + offset + ')');
		}
	}

	final int stringWidth(FontMetrics metrics, int guard) {
		try {
			String text;
			try {
				text = new String(this.bytes, 0, this.length, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				text = new String(this.bytes, 0, this.length);
			}

			if (guard != 15275) {
				fishingSpotName = null;
			}

			// Measures the same ISO-8859-1 decoding that drawString paints, so the width matches
			// what is drawn.
			return metrics.stringWidth(text);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.A(" + (metrics != null ? "{...}" : "null") + ',' + guard + ')');
		}
	}

	/**
	 * Sets the static labels and mouseListener to null. Any later getShopTable call then contains
	 * nulls at those positions.
	 */
	public static void clearStatics(boolean flag) {
		try {
			magicShopName = null;
			shieldShopName = null;
			maceShopName = null;
			fishingSpotName = null;
			mouseListener = null;
			if (flag) {
				fishingSpotName = null;
			}

			candleShopName = null;
			worldName = null;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.U(" + flag + ')');
		}
	}

	final i tail(int start, int guard) {
		try {
			int check = 66 / ((guard - 51) / 55);
			// Returns a copy from start to the end of the string.
			return this.substring(this.length, start, true);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.L(" + start + ',' + guard + ')');
		}
	}

	private final long computeLongHash(int guard) {
		try {
			long hash = 0L;

			for (int index = 0; this.length > index; ++index) {
				// For a long, the shift count uses only its low 6 bits, and -192632955 & 63 is 5.
				// This gives the same hash*31 + byte sequence as computeHash, kept in 64 bits, so
				// it wraps later.
				hash = -hash + (hash << -192632955) - -(this.bytes[index] & 255);
			}

			if (guard != 37) {
				this.sameContent(null, 38);
			}

			return hash;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.C(" + guard + ')');
		}
	}

	public final boolean equals(Object other) {
		try {
			if (other instanceof i) {
				return this.sameContent((i) other, -115);
			} else {
				throw new IllegalArgumentException();
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "i.equals(" + (other != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Converts the checked ClassNotFoundException into an unchecked error so callers need no
	 * throws clause.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
