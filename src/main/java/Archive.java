/*
 * Builds an index over a packed archive of numbered groups and files, then unpacks a group's files
 * on demand. parseArchive decompresses the index and reads group ids, optional name hashes,
 * per-group ints, file counts and file ids into arrays indexed by group id. findGroup, findFile
 * and readEntry turn lowercased names into ids through IntHashTable name-hash tables. loadFile and
 * loadGroupFile return one file, first calling loadFileEntries to decompress the group's packed
 * bytes from groupData and split them into fileData slots. parseArchive must run before any
 * lookup, and groupData[group] must hold packed bytes before that group's files can load.
 */
import java.awt.Component;

abstract class Archive {
	/**
	 * Per group id, maps a file name hash to its file id; only built when the index flags are
	 * nonzero.
	 */
	private IntHashTable[] fileNameIndexes;
	/**
	 * Per group id, the file ids in stored order; null when the ids are exactly 0..count-1, and
	 * readers then use the position as the id.
	 */
	private int[][] fileIdMap;
	/**
	 * Per group id, one past the largest file id, which is the length of that group's slot arrays;
	 * 0 marks an id with no group or no files.
	 */
	private int[] maxFileId;
	private int[][] fileNameHashes;
	/**
	 * Per group and file id, the unpacked file as a byte array or whatever wrapBytes returned;
	 * loadFileEntries fills a whole group at once.
	 */
	private Object[][] fileData;
	/**
	 * When true, loadFileEntries drops groupData[group] once it has been decompressed.
	 */
	boolean clearRawAfterDecode;
	private int[] fileCounts;
	/**
	 * Checksum of the packed index bytes, used only in the decode error message.
	 */
	private int checksum;
	private IntHashTable groupNameIndex;
	int groupCount;
	int[] groupIds;
	/**
	 * Packed bytes per group id; parseArchive only sizes this array.
	 */
	Object[] groupData;
	private int[] groupNameHashes;
	/**
	 * When true, files are kept as plain byte arrays and each read in loadGroupFile releases its
	 * slot.
	 */
	private boolean rawMode;
	/**
	 * Per-group ints read from the index; of this pair, only fileVersions is read back in this
	 * class, in the decode error message.
	 */
	private int[] fileRevisions;
	private int[] fileVersions;
	
	static ArchiveReader cache;
	static i anvilLabel;
	static i detailsLabel;
	static i spritesLabel;
	static i miscLabel;
	static i altarLabel;
	static int[] overlayColors;
	static int counter;
	static ResourceCache2 ownerContext;

	static {
		// Labels are built once at class load; clearCache nulls them.
		anvilLabel = ResourceLoader.createString(-29049, "Anvil");
		altarLabel = ResourceLoader.createString(-29049, "Altar");
		miscLabel = ResourceLoader.createString(-29049, "???");
		spritesLabel = ResourceLoader.createString(-29049, "sprites");
		detailsLabel = ResourceLoader.createString(-29049, "details)3dat");
	}

	Archive(boolean clearRawAfterDecode, boolean rawMode) {
		this.clearRawAfterDecode = clearRawAfterDecode;
		this.rawMode = rawMode;
	}

	/**
	 * clearCache(false) reaches wallAt(43), which calls clearCache(true); that path does
	 * not call back, so the pair ends after one round.
	 */
	public static void clearCache(boolean check) {
		try {
			anvilLabel = null;
			ownerContext = null;
			if (!check)
				wallAt(43);
			cache = null;
			spritesLabel = null;
			miscLabel = null;
			altarLabel = null;
			detailsLabel = null;
			overlayColors = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "s.D(" + check + ')');
		}
	}

	/**
	 * Returns the byte at ResourceCache2.cursor in IntHashTable.chunkWalls, or 0 while that
	 * buffer is unset. Any check other than -856 first clears the static labels and cache.
	 */
	static final byte wallAt(int check) {
		try {
			if (check != -856)
				clearCache(true);
			if (IntHashTable.chunkWalls == null)
				return 0;
			return IntHashTable.chunkWalls[ResourceCache2.cursor];
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "s.M(" + check + ')');
		}
	}

	/**
	 * Lowercases and hashes the name and looks it up in the group's table; a miss gives -1, which
	 * isValidIndex rejects, so the result is a valid file id or -1.
	 */
	final int findFile(i nameStr, byte b, int group) {
		try {
			if (!isGroupPresent(16202, group))
				return -1;
			nameStr = nameStr.toLowerCase(0);
			int slot = fileNameIndexes[group].find(nameStr.computeHash(-74), -31164);
			int divisorCheck = -85 % ((b - -21) / 39);
			if (isValidIndex(slot, group, 0))
				return slot;
			return -1;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					"s.J(" + (nameStr != null ? "{...}" : "null") + ',' + b + ',' + group + ')');
		}
	}

	/**
	 * Returns null when check is false; otherwise reads without decryption keys.
	 */
	final byte[] loadFile(boolean check, int group, int file) {
		try {
			if (!check)
				return null;
			return loadGroupFile(group, file, (byte) 81, null);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					"s.K(" + check + ',' + group + ',' + file + ')');
		}
	}

	/**
	 * True when min <= group < maxFileId.length and 0 <= fileId < maxFileId[group]; ~a < ~b means
	 * a > b. On failure it throws IllegalArgumentException("group,fileId") under
	 * ResourceLoader.strictMode, otherwise returns false.
	 */
	private final boolean isValidIndex(int fileId, int group, int min) {
		try {
			if (group >= min && fileId >= 0
					&& group < maxFileId.length
					&& ~maxFileId[group] < ~fileId)
				return true;
			if (ResourceLoader.strictMode)
				throw new IllegalArgumentException(group + "," + fileId);
			return false;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					"s.H(" + fileId + ',' + group + ',' + min + ')');
		}
	}

	/**
	 * One shared i.mouseListener object receives mouse, motion and focus events from c.
	 */
	static final void addMouseListeners(int check, Component c) {
		try {
			// Any check below 38 also clears ownerContext.
			if (check < 38)
				ownerContext = null;
			c.addMouseListener(i.mouseListener);
			c.addMouseMotionListener(i.mouseListener);
			c.addFocusListener(i.mouseListener);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					"s.I(" + check + ',' + (c != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Resolves the group name through groupNameIndex and the file name through that group's table;
	 * an unknown file name gives -1, and loadFile then returns null through isValidIndex.
	 */
	final byte[] readEntry(i nameStr, int testFlag, i groupNameStr) {
		try {
			groupNameStr = groupNameStr.toLowerCase(0);
			nameStr = nameStr.toLowerCase(0);
			int index = groupNameIndex.find(groupNameStr.computeHash(-76), -31164);
			if (!isGroupPresent(16202, index))
				return null;
			int fileIndex = fileNameIndexes[index].find(nameStr.computeHash(-117), -31164);
			// With group -4, findFile stops at isGroupPresent before reading the null name,
			// returning -1 or throwing under strictMode.
			if (testFlag >= -121)
				findFile(null, (byte) -122, -4);
			return loadFile(true, index, fileIndex);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					"s.P(" + (nameStr != null ? "{...}" : "null") + ',' + testFlag + ','
							+ (groupNameStr != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Only keep == false has an effect, nulling groupNameIndex; group is not read.
	 */
	private final void clearSlot(int group, boolean keep) {
		try {
			if (!keep)
				groupNameIndex = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "s.L(" + group + ',' + keep + ')');
		}
	}

	/**
	 * With b = -70 (0xffffffba), b ^ 0xffffffba is 0 and b ^ 0xffffc0f0 is 16202, the value
	 * isGroupPresent needs to run its range check; any other b first calls loadFileEntries and
	 * changes both arguments.
	 */
	final int findGroup(i nameStr, byte b) {
		try {
			if (b != -70)
				loadFileEntries(60, null, (byte) 45);
			nameStr = nameStr.toLowerCase(b ^ 0xffffffba);
			int group = groupNameIndex.find(nameStr.computeHash(-102), -31164);
			if (!isGroupPresent(b ^ 0xffffc0f0, group))
				return -1;
			return group;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					"s.O(" + (nameStr != null ? "{...}" : "null") + ',' + b + ')');
		}
	}

	/**
	 * Validates the file id, ensures the group has been split into fileData, retrying
	 * loadFileEntries once after a failure, then returns the slot as a byte array.
	 */
	private final byte[] loadGroupFile(int group, int file, byte b, int[] keys) {
		try {
			int divisorCheck = -89 / ((b - 31) / 47);
			if (!isValidIndex(file, group, 0))
				return null;
			if ((fileData[group] == null || fileData[group][file] == null)
					&& !loadFileEntries(group, keys, (byte) -33)) {
				clearSlot(group, true);
				if (!loadFileEntries(group, keys, (byte) -26))
					return null;
			}
			byte[] buffer = SmoothRateTracker.asByteArray(1, fileData[group][file], false);
			// In raw mode each file is handed out once: its slot is cleared, and a group with a
			// single slot drops its whole array.
			if (rawMode) {
				fileData[group][file] = null;
				if (maxFileId[group] == 1)
					fileData[group] = null;
			}
			return buffer;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					"s.N(" + group + ',' + file + ',' + b + ','
							+ (keys != null ? "{...}" : "null") + ')');
		}
	}

	final void parseArchive(int variant, byte archiveData[]) {
		// When mapview.debugFlag is nonzero, every loop below stops after its first pass.
		int debugFlag = mapview.debugFlag;
		try {
			checksum = MapRenderer.checksum(archiveData.length, archiveData, (byte) 87);
			PacketBuffer buffer = new PacketBuffer(
					NodeCache.decompress(archiveData, -1746830328));
			int protocol = buffer.readUnsignedByte((byte) -54);
			// ~x == -6 means x == 5 and ~x == -7 means x == 6, so only formats 5 and 6 are
			// accepted; 6 and above carry one extra int, which is read and discarded.
			if (-6 == ~protocol || ~protocol == -7) {
				if (~protocol <= -7)
					buffer.readInt(false);
				// Any nonzero flags value means the group and file name hash sections are both
				// present.
				int flags = buffer.readUnsignedByte((byte) -102);
				groupCount = buffer.readUnsignedShort(18127);
				int largestGroupId = -1;
				groupIds = new int[groupCount];
				int cumulativeIndex = 0;
				// Group ids are delta-coded: deltas 0, 3, 2 give ids 0, 3, 5, so largestGroupId is
				// 5 and every per-group array below has 6 entries indexed by id, not by position.
				for (int n = 0; ~n > ~groupCount; n++) {
					cumulativeIndex += buffer.readUnsignedShort(18127);
					groupIds[n] = cumulativeIndex;
					if (~groupIds[n] < ~largestGroupId)
						largestGroupId = groupIds[n];
					if (debugFlag != 0)
						break;
				}
				fileIdMap = new int[largestGroupId - -1][];
				fileData = new Object[1 + largestGroupId][];
				groupData = new Object[largestGroupId + 1];
				fileCounts = new int[largestGroupId - -1];
				fileVersions = new int[largestGroupId + 1];
				maxFileId = new int[largestGroupId + 1];
				fileRevisions = new int[largestGroupId + 1];
				if (~flags != -1) {
					groupNameHashes = new int[largestGroupId + 1];
					for (int i = 0; ~(largestGroupId + 1) < ~i; i++) {
						groupNameHashes[i] = -1;
						if (debugFlag != 0)
							break;
					}
					for (int n = 0; n < groupCount; n++) {
						groupNameHashes[groupIds[n]] = buffer.readInt(false);
						if (debugFlag != 0)
							break;
					}
					// Maps a group name hash to its group id, since groupNameHashes is indexed by id; ids
					// without a group keep -1.
					groupNameIndex = new IntHashTable(groupNameHashes);
				}
				// The sections are read in fixed order, each with one entry per group in groupIds
				// order: an int for fileVersions, an int for fileRevisions, then a short file
				// count.
				for (int n = 0; ~groupCount < ~n; n++) {
					fileVersions[groupIds[n]] = buffer.readInt(false);
					if (debugFlag != 0)
						break;
				}
				for (int n = 0; groupCount > n; n++) {
					fileRevisions[groupIds[n]] = buffer.readInt(false);
					if (debugFlag != 0)
						break;
				}
				for (int n = 0; ~groupCount < ~n; n++) {
					fileCounts[groupIds[n]] = buffer.readUnsignedShort(18127);
					if (debugFlag != 0)
						break;
				}
				// File ids are delta-coded per group. Ids 0, 1, 4 give 5 slots, with 2 and 3
				// empty. Ids 0, 1, 2 give 3 slots, equal to the count, so the map is dropped as
				// the identity. A group with no files ends with maxFileId 0.
				for (int n = 0; ~groupCount < ~n; n++) {
					int cumulativeFileIndex = 0;
					int index = groupIds[n];
					int fileCount = fileCounts[index];
					fileIdMap[index] = new int[fileCount];
					int maxFileIndex = -1;
					for (int f = 0; ~f > ~fileCount; f++) {
						cumulativeFileIndex += buffer.readUnsignedShort(18127);
						fileIdMap[index][f] = cumulativeFileIndex;
						if (maxFileIndex < cumulativeFileIndex)
							maxFileIndex = cumulativeFileIndex;
						if (debugFlag != 0)
							break;
					}
					maxFileId[index] = maxFileIndex - -1;
					if (~(1 + maxFileIndex) == ~fileCount)
						fileIdMap[index] = null;
					if (debugFlag != 0)
						break;
				}
				int divisorCheck = 127 / ((variant - 14) / 36);
				// File name hashes come last; they are read in file order but stored at each
				// file's id, so an unfilled id keeps -1 and IntHashTable maps a hash back to its
				// id.
				if (flags != 0) {
					fileNameHashes = new int[1 + largestGroupId][];
					fileNameIndexes = new IntHashTable[largestGroupId - -1];
					for (int n = 0; n < groupCount; n++) {
						int index = groupIds[n];
						int fileCount = fileCounts[index];
						fileNameHashes[index] = new int[maxFileId[index]];
						for (int f = 0; ~maxFileId[index] < ~f; f++) {
							fileNameHashes[index][f] = -1;
							if (debugFlag != 0)
								break;
						}
						for (int f = 0; ~fileCount < ~f; f++) {
							int fileIndex;
							if (fileIdMap[index] == null) {
								fileIndex = f;
								if (debugFlag != 0)
									fileIndex = fileIdMap[index][f];
							} else
								fileIndex = fileIdMap[index][f];
							fileNameHashes[index][fileIndex] = buffer.readInt(false);
							if (debugFlag != 0)
								break;
						}
						fileNameIndexes[index] = new IntHashTable(fileNameHashes[index]);
						if (debugFlag != 0)
							break;
					}
				}
			} else
				throw new RuntimeException("Incorrect JS5 protocol number: " + protocol);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					"s.F(" + variant + ',' + (archiveData != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Any check other than 16202 skips the test and returns true. Otherwise a group is present
	 * when its id is in range and its slot count is nonzero; strictMode turns a failure into
	 * IllegalArgumentException.
	 */
	private final boolean isGroupPresent(int check, int group) {
		try {
			if (check != 16202)
				return true;
			if (0 <= group && ~maxFileId.length < ~group && 0 != maxFileId[group])
				return true;
			if (ResourceLoader.strictMode)
				throw new IllegalArgumentException(Integer.toString(group));
			return false;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "s.G(" + check + ',' + group + ')');
		}
	}

	/**
	 * Returns false when the group is missing or has no packed bytes in groupData. Otherwise,
	 * unless every file slot is already filled, it decompresses the group once and fills all its
	 * slots, then returns true.
	 */
	private final boolean loadFileEntries(int group, int[] keys, byte check) {
		int debugFlag = mapview.debugFlag;
		try {
			if (!isGroupPresent(16202, group))
				return false;
			if (null == groupData[group])
				return false;

			int[] fileIds = fileIdMap[group];
			boolean allLoaded = true;

			// Both calls in loadGroupFile pass -33 or -26, so this step is skipped on that path.
			if (check >= -10)
				isValidIndex(94, -97, 30);

			int fileCount = fileCounts[group];

			if (fileData[group] == null)
				fileData[group] = new Object[maxFileId[group]];

			Object[] dataSlots = fileData[group];

			// A single empty slot causes the whole group to be unpacked again, overwriting slots
			// that were already filled.
			for (int i = 0; fileCount > i; i++) {
				int fileId;
				if (fileIds == null) {
					fileId = i;
					if (debugFlag != 0)
						fileId = fileIds[i];
				} else
					fileId = fileIds[i];

				if (dataSlots[fileId] == null) {
					allLoaded = false;
					if (debugFlag == 0)
						break;
				}
				if (debugFlag != 0)
					break;
			}

			if (!allLoaded) {
				byte[] rawData;
				// A null key array or four zero words takes the undecrypted path; otherwise the
				// packed bytes are decrypted with the keys before decompression.
				if (keys == null || ~keys[0] == -1 && ~keys[1] == -1 && -1 == ~keys[2]
						&& ~keys[3] == -1) {
					rawData = SmoothRateTracker.asByteArray(1, groupData[group], false);
				} else {
					rawData = SmoothRateTracker.asByteArray(1, groupData[group], true);
					PacketBuffer keyBuffer = new PacketBuffer(rawData);
					keyBuffer.decryptXtea(keys, 5, false, keyBuffer.data.length);
				}
				byte[] decompressed;
				try {
					decompressed = NodeCache.decompress(rawData, -1746830328);
				} catch (RuntimeException ex) {
					// The message carries key presence, group, packed length, checksums over the
					// whole buffer and over all but its last two bytes, the group's fileVersions
					// entry and the index checksum.
					throw ErrorWrapper.wrap(ex,
							"T3 - " + (null != keys) + "," + group + "," + rawData.length
									+ "," + MapRenderer.checksum(rawData.length, rawData, (byte) 108) + ","
									+ MapRenderer.checksum(-2 + rawData.length, rawData, (byte) 106) + ","
									+ fileVersions[group] + "," + checksum);
				}

				if (clearRawAfterDecode)
					groupData[group] = null;

				// fileCount <= 1: the decompressed bytes are the whole file, with no chunk table.
				if (~fileCount >= -2) {
					int fileId;
					if (fileIds == null) {
						fileId = 0;
						if (debugFlag != 0)
							fileId = fileIds[0];
					} else
						fileId = fileIds[0];

					if (rawMode) {
						dataSlots[fileId] = decompressed;
						if (debugFlag != 0)
							dataSlots[fileId] = IntHashTable.wrapBytes(decompressed, 40, false);
					} else
						dataSlots[fileId] = IntHashTable.wrapBytes(decompressed, 40, false);

					if (debugFlag == 0)
						return true;
				}

				// Last byte is the chunk count, preceded by chunks * fileCount ints, which are
				// delta-coded per-file sizes within each chunk. Example: 2 files, 1 chunk, deltas
				// 10 and 5 give sizes 10 and 15; file 0 takes bytes 0..9, file 1 takes 10..24, and
				// the table starts at offset 25 of a 34-byte buffer.
				int offset = decompressed.length;
				offset--;
				int chunks = 255 & decompressed[offset];
				offset -= chunks * fileCount * 4;
				int[] chunkSizes = new int[fileCount];
				PacketBuffer buffer = new PacketBuffer(decompressed);
				buffer.pos = offset;
				// First pass only totals each file's size over all chunks so its array can be
				// allocated.
				for (int c = 0; chunks > c; c++) {
					int cumulative = 0;
					for (int f = 0; fileCount > f; f++) {
						cumulative += buffer.readInt(false);
						chunkSizes[f] += cumulative;
						if (debugFlag != 0)
							break;
					}
					if (debugFlag != 0)
						break;
				}

				byte[][] chunks2 = new byte[fileCount][];
				for (int f = 0; fileCount > f; f++) {
					chunks2[f] = new byte[chunkSizes[f]];
					// Reset so the second pass can use it as the write position inside each file.
					chunkSizes[f] = 0;
					if (debugFlag != 0)
						break;
				}

				// Second pass rereads the same table and copies chunk data in order; dataStart
				// walks the payload that lies before the table.
				buffer.pos = offset;
				int dataStart = 0;
				for (int c = 0; ~c > ~chunks; c++) {
					int cumulative = 0;
					for (int f = 0; ~fileCount < ~f; f++) {
						cumulative += buffer.readInt(false);
						ArrayUtil.copy(decompressed, dataStart, chunks2[f], chunkSizes[f], cumulative);
						dataStart += cumulative;
						chunkSizes[f] += cumulative;
						if (debugFlag != 0)
							break;
					}
					if (debugFlag != 0)
						break;
				}

				int n = 0;
				while (~n > ~fileCount) {
					int idx;
					if (fileIds != null) {
						idx = fileIds[n];
						if (debugFlag != 0)
							idx = n;
					} else
						idx = n;

					// Outside raw mode each file goes through wrapBytes, which may keep a large
					// one in a CacheHolder instead of a plain array.
					if (!rawMode) {
						dataSlots[idx] = IntHashTable.wrapBytes(chunks2[n], 121, false);
						if (debugFlag != 0)
							dataSlots[idx] = chunks2[n];
					} else
						dataSlots[idx] = chunks2[n];

					n++;
					if (debugFlag != 0)
						break;
				}
			}
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "s.E(" + group + ','
					+ (keys != null ? "{...}" : "null") + ',' + check + ')');
		}
	}
}
