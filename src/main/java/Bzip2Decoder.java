/**
 * Decodes bzip2-format blocks from a byte array into a caller's buffer. decompress resets the bit
 * reader and output counters of one shared ResourceLoader and, while holding its lock, runs
 * decompressStream. For each block, decompressStream reads the header, the used-byte map, the
 * selectors and the Huffman code lengths, and builds decoding tables with createHuffmanTables. It
 * then turns the Huffman, move-to-front and zero-run symbols into bytes in the static
 * Bzip2Buffers.block array and links that array for the inverse Burrows-Wheeler transform.
 * inverseBwtOutput walks those links, expands the four-byte run encoding and copies bytes out, and
 * every bit is read most significant first through readBits.
 */
final class Bzip2Decoder {
	private static final void decompressStream(ResourceLoader state) {
		int blockLength = 0;
		int bitPosition = 0;
		int tPos = 0;
		int decodedCount = 0;
		int pendingRun = 0;
		int buf = 0;
		int tableIdx = 0;
		int minLen = 0;
		int maxLen = 0;
		int pp = 0;
		int codeLength = 0;
		int identifier = 0;
		int groupLeft = 0;
		int selIdx = 0;
		int alphaSize = 0;
		int prevByte = 0;
		int runLength = 0;
		int[] limitTable = null;
		int[] baseTable = null;
		int[] perm = null;
		// The buffer is sized for 100000 entries and allocated only once; Bzip2Buffers.block is
		// then reused for every block and every call, so a decoded block must fit in it.
		state.blockMultiplier = 1;
		if (Bzip2Buffers.block == null)
			Bzip2Buffers.block = new int[state.blockMultiplier * 100000];

		boolean more = true;
		while (more) {
			// 0x17 starts the end-of-stream marker
			if (readBits8(state) == 23) {
				return;
			}
			// rest of the block magic and the block CRC
			readBits8(state);
			readBits8(state);
			readBits8(state);
			readBits8(state);
			readBits8(state);
			readBits8(state);
			readBits8(state);
			readBits8(state);
			readBits8(state);
			// randomised flag, read and ignored
			if (readBit(state) != 0) {
			}
			// The original pointer is a 24-bit big-endian value built from three bytes; masking
			// with 0xFF keeps a negative byte from sign-extending into the higher bits.
			state.origPtr = 0;
			byte nextByte = readBits8(state);
			state.origPtr = (state.origPtr << 8) | (nextByte & 0xFF);
			nextByte = readBits8(state);
			state.origPtr = (state.origPtr << 8) | (nextByte & 0xFF);
			nextByte = readBits8(state);
			state.origPtr = (state.origPtr << 8) | (nextByte & 0xFF);
			// Each of these 16 bits marks whether a range of 16 byte values has any byte in use;
			// only the marked ranges are followed by their own 16 bits.
			for (int i = 0; i < 16; i++) {
				int bit = readBit(state);
				if (bit == 1) {
					state.inUse16[i] = true;
				} else {
					state.inUse16[i] = false;
				}
			}
			for (int i = 0; i < 256; i++) {
				state.inUse256[i] = false;
			}
			// Second-level bitmap: if range 4 is marked and its second bit is set, byte value
			// 4*16+1 = 65 is in use.
			for (int i = 0; i < 16; i++) {
				if (state.inUse16[i]) {
					for (int j = 0; j < 16; j++) {
						int bit = readBit(state);
						if (bit == 1) {
							state.inUse256[i * 16 + j] = true;
						}
					}
				}
			}
			buildUsedSymbols(state);
			// The alphabet is the two zero-run symbols plus one per used byte; eob below is its
			// last symbol. With 3 used bytes, alphaSize is 5 and eob is 4.
			alphaSize = state.numUsed + 2;
			int nGroups = readBits(3, state);
			int nSelectors = readBits(15, state);
			// Each selector is unary coded as the number of 1 bits before a 0.
			for (int i = 0; i < nSelectors; i++) {
				int j = 0;
				while (readBit(state) != 0) {
					j++;
				}
				state.selectorMtf[i] = (byte) j;
			}
			{
				// Selectors are move-to-front coded over the group numbers: with pos [0,1,2], a
				// value of 2 yields group 2 and leaves pos as [2,0,1].
				byte[] pos = new byte[6];
				byte v;
				for (v = 0; v < nGroups; v++) {
					pos[v] = v;
				}
				for (int i = 0; i < nSelectors; i++) {
					v = state.selectorMtf[i];
					byte tmp = pos[v];
					while (v > 0) {
						pos[v] = pos[v - 1];
						v--;
					}
					pos[0] = tmp;
					state.selectors[i] = tmp;
				}
			}
			// Each table starts from a 5-bit length, which carries over from one symbol to the
			// next: each 1 bit is followed by a 0 bit to add one or a 1 bit to subtract one, and a
			// 0 bit ends the symbol.
			for (int t = 0; t < nGroups; t++) {
				int curr = readBits(5, state);
				for (int i = 0; i < alphaSize; i++) {
					while (readBit(state) != 0) {
						if (readBit(state) == 0) {
							curr++;
						} else {
							curr--;
						}
					}
					state.codeLengths[t][i] = (byte) curr;
				}
			}
			for (int t = 0; t < nGroups; t++) {
				// minLen0 starts at 32 so that any stored length replaces it.
				byte minLen0 = 32;
				byte maxLen0 = 0;
				for (int i = 0; i < alphaSize; i++) {
					if (state.codeLengths[t][i] > maxLen0) {
						maxLen0 = state.codeLengths[t][i];
					}
					if (state.codeLengths[t][i] < minLen0) {
						minLen0 = state.codeLengths[t][i];
					}
				}
				createHuffmanTables(state.limit[t], state.base[t],
						state.perm[t], state.codeLengths[t], minLen0,
						maxLen0, alphaSize);
				state.minLens[t] = minLen0;
			}
			int eob = state.numUsed + 1;
			int groupNo = -1;
			groupLeft = 0;
			for (int i = 0; i <= 255; i++) {
				state.charCounts[i] = 0;
			}
			// Sets up 16 move-to-front lists of 16 entries packed at the end of the 4096-entry
			// array, with mtfBase[i] as each start: list 0 at 3840 and list 15 at 4080, and
			// position 3840+m holds m.
			int k = 4095;
			for (int i = 15; i >= 0; i--) {
				for (int j = 15; j >= 0; j--) {
					state.mtfSymbols[k] = (byte) (i * 16 + j);
					k--;
				}
				state.mtfBase[i] = k + 1;
			}
			int nblock = 0;
			// Each selector covers 50 symbols; when the count runs out, the next selector's limit,
			// base and perm tables and its minimum length are loaded.
			if (groupLeft == 0) {
				groupNo++;
				groupLeft = 50;
				byte gSel = state.selectors[groupNo];
				tableIdx = state.minLens[gSel];
				limitTable = state.limit[gSel];
				perm = state.perm[gSel];
				baseTable = state.base[gSel];
			}
			groupLeft--;
			int j = tableIdx;
			int group;
			// Starts with minLen bits and appends one bit while the code exceeds limit for its
			// length; the symbol is perm[code - base[length]].
			group = readBits(j, state);
			for (; group > limitTable[j]; j++, group = (group << 1)
					| readBit(state)) {
			}
			int nextSym = perm[group - baseTable[j]];
			while (nextSym != eob) {
				if (nextSym == 0 || nextSym == 1) {
					// Zero-run symbols add n for symbol 0 and 2n for symbol 1, with n doubling;
					// the -1 start and the later s++ cancel. Symbols 1 then 0 give 2 + 2 = 4
					// copies.
					int s = -1;
					int n = 1;
					do {
						if (nextSym == 0) {
							s += 1 * n;
						} else if (nextSym == 1) {
							s += 2 * n;
						}
						n *= 2;
						if (groupLeft == 0) {
							groupNo++;
							groupLeft = 50;
							byte gSel = state.selectors[groupNo];
							tableIdx = state.minLens[gSel];
							limitTable = state.limit[gSel];
							perm = state.perm[gSel];
							baseTable = state.base[gSel];
						}
						groupLeft--;
						j = tableIdx;
						group = readBits(j, state);
						for (; group > limitTable[j]; j++, group = (group << 1)
								| readBit(state)) {
						}
						nextSym = perm[group - baseTable[j]];
					} while (nextSym == 0 || nextSym == 1);
					s++;
					// A run repeats the byte at the front of list 0 and leaves the move-to-front
					// order as it is.
					byte ch = (byte) (state.seqToUnseq[state.mtfSymbols[state.mtfBase[0]]
							& 0xff] & 0xff);
					state.charCounts[ch & 0xff] += s;
					while (s > 0) {
						Bzip2Buffers.block[nblock] = ch & 0xff;
						nblock++;
						s--;
					}
				} else {
					// nn is the move-to-front position of the chosen byte; whichever branch is
					// taken, that entry moves to the front.
					int nn = nextSym - 1;
					byte ll_i;
					// For positions within list 0, entries shift up by one (four at a time, then
					// singly) and the chosen entry is placed at the front.
					if (nn < 16) {
						int pp0 = state.mtfBase[0];
						ll_i = state.mtfSymbols[pp0 + nn];
						while (nn > 3) {
							int z0 = pp0 + nn;
							state.mtfSymbols[z0] = state.mtfSymbols[z0 - 1];
							state.mtfSymbols[z0 - 1] = state.mtfSymbols[z0 - 2];
							state.mtfSymbols[z0 - 2] = state.mtfSymbols[z0 - 3];
							state.mtfSymbols[z0 - 3] = state.mtfSymbols[z0 - 4];
							nn -= 4;
						}
						while (nn > 0) {
							state.mtfSymbols[pp0 + nn] = state.mtfSymbols[pp0
									+ nn - 1];
							nn--;
						}
						state.mtfSymbols[pp0] = ll_i;
					} else {
						// For a farther position such as 37 (list 2, offset 5), the entry is
						// removed from its list, each list from there down to list 1 takes the
						// last entry of the list before it, and list 0 grows backwards by one slot
						// to hold the chosen entry.
						int lno = nn / 16;
						int off = nn % 16;
						int pp0 = state.mtfBase[lno] + off;
						ll_i = state.mtfSymbols[pp0];
						while (pp0 > state.mtfBase[lno]) {
							state.mtfSymbols[pp0] = state.mtfSymbols[pp0 - 1];
							pp0--;
						}
						state.mtfBase[lno]++;
						while (lno > 0) {
							state.mtfBase[lno]--;
							state.mtfSymbols[state.mtfBase[lno]] = state.mtfSymbols[state.mtfBase[lno - 1]
									+ 16 - 1];
							lno--;
						}
						state.mtfBase[0]--;
						state.mtfSymbols[state.mtfBase[0]] = ll_i;
						// Once list 0 has grown back to index 0, every list is copied back to the
						// end of the array in order, restoring the starting layout.
						if (state.mtfBase[0] == 0) {
							k = 4095;
							for (int i = 15; i >= 0; i--) {
								for (int j0 = 15; j0 >= 0; j0--) {
									state.mtfSymbols[k] = state.mtfSymbols[state.mtfBase[i]
											+ j0];
									k--;
								}
								state.mtfBase[i] = k + 1;
							}
						}
					}
					state.charCounts[state.seqToUnseq[ll_i & 0xff] & 0xff]++;
					Bzip2Buffers.block[nblock] = state.seqToUnseq[ll_i & 0xff] & 0xff;
					nblock++;
					if (groupLeft == 0) {
						groupNo++;
						groupLeft = 50;
						byte gSel = state.selectors[groupNo];
						tableIdx = state.minLens[gSel];
						limitTable = state.limit[gSel];
						perm = state.perm[gSel];
						baseTable = state.base[gSel];
					}
					groupLeft--;
					j = tableIdx;
					group = readBits(j, state);
					for (; group > limitTable[j]; j++, group = (group << 1)
							| readBit(state)) {
					}
					nextSym = perm[group - baseTable[j]];
				}
			}
			state.pendingRun = 0;
			state.runByte = 0;
			// cftab[c] becomes the number of bytes in the block that are smaller than c: counts
			// a:2, b:1 give cftab['a'] = 0 and cftab['b'] = 2.
			state.cftab[0] = 0;
			for (int i = 1; i <= 256; i++) {
				state.cftab[i] = state.charCounts[i - 1];
			}
			for (int i = 1; i <= 256; i++) {
				state.cftab[i] += state.cftab[i - 1];
			}
			// Each entry keeps its byte in the low 8 bits; position i is stored in the upper bits
			// of the slot where its byte sorts, which forms the chain that the output step
			// follows.
			for (int i = 0; i < nblock; i++) {
				byte ch = (byte) (Bzip2Buffers.block[i] & 0xff);
				Bzip2Buffers.block[state.cftab[ch & 0xff]] |= (i << 8);
				state.cftab[ch & 0xff]++;
			}
			// Following the chain once from origPtr yields the first byte, held in prevByte, and
			// the next index, held in tPos.
			state.tPos = Bzip2Buffers.block[state.origPtr] >> 8;
			state.decodedCount = 0;
			state.tPos = Bzip2Buffers.block[state.tPos];
			state.prevByte = (byte) (state.tPos & 0xff);
			state.tPos >>= 8;
			state.decodedCount++;
			state.blockLength = nblock;
			inverseBwtOutput(state);
			// A further block is decoded only if this one was emitted in full with no run left
			// over; if the output space ran out, decoding stops here.
			if (state.decodedCount == state.blockLength + 1
					&& state.pendingRun == 0) {
				more = true;
			} else {
				more = false;
			}
		}
	}

	/**
	 * perm lists the symbols ordered by code length and then by index, limit[len] holds the
	 * largest code of each length, and base[len] holds the offset that maps a code to its place in
	 * perm. base and limit need at least 23 slots, and lengths must not exceed 21.
	 */
	private static final void createHuffmanTables(final int[] limit,
			final int[] base, final int[] perm, final byte[] length,
			final int minLen, final int maxLen, final int alphaSize) {
		int pp = 0;

		for (int i = minLen; i <= maxLen; i++) {
			for (int j = 0; j < alphaSize; j++) {
				if (length[j] == i) {
					perm[pp] = j;
					pp++;
				}
			}
		}

		for (int i = 0; i < 23; i++) {
			base[i] = 0;
		}

		for (int i = 0; i < alphaSize; i++) {
			base[length[i] + 1]++;
		}

		for (int i = 1; i < 23; i++) {
			base[i] += base[i - 1];
		}

		for (int i = 0; i < 23; i++) {
			limit[i] = 0;
		}

		int vec = 0;
		// Canonical codes: lengths A:1, B:2 and C:2 give limit[1] = 0 and limit[2] = 3, since each
		// length's codes follow on from the previous length's codes doubled.
		for (int i = minLen; i <= maxLen; i++) {
			final int vec_w = vec + (base[i + 1] - base[i]);
			limit[i] = vec_w - 1;
			vec = vec_w << 1;
		}

		// In that example, base[2] = (0+1)*2 - 1 = 1, so code 2 (bits 10) maps to perm[1], which
		// is B.
		for (int i = minLen + 1; i <= maxLen; i++) {
			base[i] = ((limit[i - 1] + 1) << 1) - base[i];
		}
	}

	/**
	 * Returns the number of bytes written, counting from the start of dst; srcOff is where the
	 * first block header is expected.
	 */
	static final int decompress(byte[] dst, int dstLen, byte[] src,
			int srcLen, int srcOff) {
		int written;
		
		// Every call shares one state object and the static block buffer, so the lock lets only
		// one decode run at a time.
		synchronized (sharedState) {
			sharedState.input = src;
			sharedState.inPos = srcOff;
			sharedState.output = dst;
			sharedState.outPos = 0;
			sharedState.outRemaining = dstLen;
			sharedState.bitCount = 0;
			sharedState.bitBuffer = 0;
			sharedState.inTotal = 0;
			sharedState.totalOut = 0;
			decompressStream(sharedState);
			written = dstLen - sharedState.outRemaining;
			sharedState.input = null;
			sharedState.output = null;
		}
		
		return written;
	}

	private static final byte readBit(ResourceLoader bz_stream) {
		return (byte) readBits(1, bz_stream);
	}

	/**
	 * Once this runs, decompress throws NullPointerException when it tries to lock the state.
	 */
	public static void releaseDecoder() {
		sharedState = null;
	}

	/**
	 * Refills one byte at a time into the low end of bitBuffer and returns the n oldest unread
	 * bits; bits shifted past the top are already consumed as long as n stays below 25.
	 */
	private static final int readBits(final int n,
			final ResourceLoader bz_stream) {
		while (true) {
			if (bz_stream.bitCount >= n) {
				final int v = bz_stream.bitBuffer >> (bz_stream.bitCount - n)
						& ((1 << n) - 1);
				bz_stream.bitCount -= n;
				return v;
			}
			bz_stream.bitBuffer = (bz_stream.bitBuffer << 8)
					| (bz_stream.input[bz_stream.inPos] & 0xFF);
			bz_stream.bitCount += 8;
			bz_stream.inPos++;
			bz_stream.inTotal++;
			if (bz_stream.inTotal == 0) {
			}
		}
	}

	private static final byte readBits8(ResourceLoader bz_stream) {
		return (byte) readBits(8, bz_stream);
	}

	private static ResourceLoader sharedState = new ResourceLoader();

	/**
	 * Bytes are emitted by the four-byte run rule: after four equal bytes, the next byte gives how
	 * many extra copies follow. All cursors are copied into locals and written back at the end.
	 */
	private static final void inverseBwtOutput(final ResourceLoader bz_stream) {
		byte runByte = bz_stream.runByte;
		int pendingRun = bz_stream.pendingRun;
		int decodedCount = bz_stream.decodedCount;
		int prevByte = bz_stream.prevByte;
		final int[] tt = Bzip2Buffers.block;
		int tPos = bz_stream.tPos;
		final byte[] out = bz_stream.output;
		int outPos = bz_stream.outPos;
		int outLength = bz_stream.outRemaining;
		// first records the free space at entry so that the bytes written can be added to
		// totalOut.
		int first = outLength;
		final int lim = bz_stream.blockLength + 1;

		outer: while (true) {
			// flush a pending run first
			if (pendingRun > 0) {
				// pendingRun counts copies of runByte still owed; if the output fills first, the
				// remainder is stored back into the state.
				while (true) {
					if (outLength == 0)
						break outer;
					if (pendingRun == 1) {
						if (outLength == 0) {
							pendingRun = 1;
							break outer;
						}
						out[outPos] = runByte;
						outPos++;
						outLength--;
						break;
					}
					out[outPos] = runByte;
					pendingRun--;
					outPos++;
					outLength--;
				}
			}
			// 1 = compare from a fresh byte, 0 = two equal bytes seen
			int newRun = 1;
			while (true) {
				// Two equal bytes have been seen: a third and fourth raise the count to 3, then to
				// the count byte plus 4. A A A A 3 B gives 7 copies of A, with B as the next byte.
				if (newRun == 0) {
					pendingRun = 2;
					int entry = tt[tPos];
					byte t0 = (byte) (entry & 0xFF);
					tPos = entry >> 8;
					if (++decodedCount == lim)
						continue outer;
					if (t0 != prevByte) {
						prevByte = t0;
						continue outer;
					}
					pendingRun = 3;
					entry = tt[tPos];
					byte t1 = (byte) (entry & 0xFF);
					tPos = entry >> 8;
					if (++decodedCount == lim)
						continue outer;
					if (t1 != prevByte) {
						prevByte = t1;
						continue outer;
					}
					// four equal bytes: the next byte holds the extra run length
					entry = tt[tPos];
					byte t2 = (byte) (entry & 0xFF);
					int next = entry >> 8;
					decodedCount++;
					pendingRun = (t2 & 0xFF) + 4;
					entry = tt[next];
					prevByte = (byte) (entry & 0xFF);
					tPos = entry >> 8;
					decodedCount++;
					continue outer;
				}
				newRun = 0;
				if (decodedCount == lim) {
					pendingRun = 0;
					break;
				}
				// Reads the next byte from the chain and emits runByte at once if it differs; an
				// equal byte switches to counting the run.
				runByte = (byte) prevByte;
				int entry = tt[tPos];
				byte t0 = (byte) (entry & 0xFF);
				tPos = entry >> 8;
				decodedCount++;
				if (t0 != prevByte) {
					prevByte = t0;
					if (outLength == 0) {
						pendingRun = 1;
						break;
					}
					out[outPos] = runByte;
					outPos++;
					outLength--;
					newRun = 1;
				} else if (decodedCount == lim) {
					if (outLength == 0) {
						pendingRun = 1;
						break;
					}
					out[outPos] = runByte;
					outPos++;
					outLength--;
					newRun = 1;
				}
			}
			break;
		}

		// Saves the cursors and the run state so that a later call could continue where this one
		// stopped.
		bz_stream.totalOut += first - outLength;
		bz_stream.runByte = runByte;
		bz_stream.pendingRun = pendingRun;
		bz_stream.decodedCount = decodedCount;
		bz_stream.prevByte = prevByte;
		Bzip2Buffers.block = tt;
		bz_stream.tPos = tPos;
		bz_stream.output = out;
		bz_stream.outPos = outPos;
		bz_stream.outRemaining = outLength;
	}

	/**
	 * Fills seqToUnseq with the used byte values in ascending order, which maps each alphabet
	 * index back to its real byte.
	 */
	private static final void buildUsedSymbols(final ResourceLoader bz_stream) {
		bz_stream.numUsed = 0;
		for (int i = 0; i < 256; i++) {
			if (bz_stream.inUse256[i]) {
				bz_stream.seqToUnseq[bz_stream.numUsed] = (byte) i;
				bz_stream.numUsed++;
			}
		}
	}
}
