import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * Writes archives, sprite files and map files in the formats the decoders read, for the tests
 * and for the sample data. Run as a program it writes the sample archive to FOLDER/map.
 */
final class MapWriter {

	/** One group of an archive: a name, a record type (0 stored, 1 bzip2, 2 gzip), named files. */
	static final class Group {
		final String name;
		final int type;
		final List<String> fileNames = new ArrayList<>();
		final List<byte[]> files = new ArrayList<>();

		Group(String name, int type) {
			this.name = name;
			this.type = type;
		}

		Group add(String fileName, byte[] data) {
			fileNames.add(fileName);
			files.add(data);
			return this;
		}
	}

	/** A value per cell of a 64-cell block; row 0 is the south edge. */
	interface Cell {
		int at(int column, int row);
	}

	/**
	 * Names match by the hash of their lower-cased characters, h = 31 * h + c; "ab" gives 31 * 97
	 * + 98 = 3105.
	 */
	static int hash(String name) {
		int h = 0;
		for (char c : name.toLowerCase().toCharArray())
			h = 31 * h + c;
		return h;
	}

	/** The index record, then one record per group, each group stored under its position as id. */
	static byte[] archive(int indexType, Group... groups) throws IOException {
		Out index = new Out();
		index.write(5);
		index.write(1);
		index.writeShort(groups.length);
		for (int g = 0; g < groups.length; g++)
			index.writeShort(g == 0 ? 0 : 1);
		for (Group group : groups)
			index.writeInt(hash(group.name));
		for (Group group : groups)
			index.writeInt(0);
		for (Group group : groups)
			index.writeInt(0);
		for (Group group : groups)
			index.writeShort(group.files.size());
		for (Group group : groups)
			for (int f = 0; f < group.files.size(); f++)
				index.writeShort(f == 0 ? 0 : 1);
		for (Group group : groups)
			for (String fileName : group.fileNames)
				index.writeInt(hash(fileName));
		Out out = new Out();
		// The index record goes first, then the groups in id order.
		out.write(record(indexType, index.bytes()));
		for (Group group : groups)
			out.write(record(group.type, groupBytes(group.files)));
		return out.bytes();
	}

	/** One file is the whole group; several are their bytes, one chunk of sizes and the count 1. */
	static byte[] groupBytes(List<byte[]> files) throws IOException {
		if (files.size() == 1)
			return files.get(0);
		Out out = new Out();
		for (byte[] file : files)
			out.write(file);
		int previous = 0;
		for (byte[] file : files) {
			// Sizes are written as deltas from the previous file's size: lengths 3, 5, 2 give 3,
			// 2, -3.
			out.writeInt(file.length - previous);
			previous = file.length;
		}
		// One chunk holds all the file sizes.
		out.write(1);
		return out.bytes();
	}

	static byte[] record(int type, byte[] data) throws IOException {
		byte[] payload = data;
		if (type == 1) {
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (OutputStream bzip2 = new BZip2CompressorOutputStream(packed, 1)) {
				bzip2.write(data);
			}
			// Drops the 4-byte stream header ("BZh" and the block size digit), so the record holds
			// the bzip2 blocks alone.
			payload = Arrays.copyOfRange(packed.toByteArray(), 4, packed.size());
		} else if (type == 2) {
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (OutputStream gzip = new GZIPOutputStream(packed)) {
				gzip.write(data);
			}
			payload = packed.toByteArray();
		}
		Out out = new Out();
		out.write(type);
		out.writeInt(payload.length);
		// Only a compressed record carries the unpacked length, after the packed one.
		if (type != 0)
			out.writeInt(data.length);
		out.write(payload);
		return out.bytes();
	}

	/**
	 * A sprite file: per sprite boxes[n] = {x, y, width, height} inside fullWidth x fullHeight,
	 * its palette indexes row by row (stored column by column where columns[n]), then the palette
	 * from entry 1 as RGB.
	 */
	static byte[] sprites(int[] palette, int fullWidth, int fullHeight, int[][] boxes, byte[][] pixels, boolean[] columns)
			throws IOException {
		Out out = new Out();
		for (int n = 0; n < boxes.length; n++) {
			int width = boxes[n][2];
			int height = boxes[n][3];
			// One flag byte per sprite: 1 when its pixels are stored by columns.
			out.write(columns[n] ? 1 : 0);
			for (int k = 0; k < width * height; k++)
				out.write(columns[n] ? pixels[n][k / height + k % height * width] : pixels[n][k]);
		}
		for (int p = 1; p < palette.length; p++) {
			// Palette entry 0 is never written; write keeps the low 8 bits of each int, so the
			// shifts give red, green, blue.
			out.write(palette[p] >> 16);
			out.write(palette[p] >> 8);
			out.write(palette[p]);
		}
		// The trailer follows the data: frame size, palette size, each box field for all sprites
		// in turn, and the sprite count last.
		out.writeShort(fullWidth);
		out.writeShort(fullHeight);
		out.write(palette.length - 1);
		for (int field = 0; field < 4; field++)
			for (int[] box : boxes)
				out.writeShort(box[field]);
		out.writeShort(boxes.length);
		return out.bytes();
	}

	static byte[] details(int baseX, int baseY, int lastX, int lastY, int centreX, int centreY, String name)
			throws IOException {
		Out out = new Out();
		for (int value : new int[] {baseX, baseY, lastX, lastY, centreX, centreY})
			out.writeShort(value);
		out.write(name.getBytes("ISO-8859-1"));
		// The name ends in a zero byte.
		out.write(0);
		return out.bytes();
	}

	static byte[] colours(int[] underlays, int[] overlays) throws IOException {
		Out out = new Out();
		out.writeShort(underlays.length);
		for (int colour : underlays)
			out.writeInt(colour);
		out.writeShort(overlays.length);
		for (int colour : overlays)
			out.writeInt(colour);
		return out.bytes();
	}

	/** An underlay colour from hue, saturation and lightness in 0..1. */
	static int hsl(double hue, double saturation, double lightness) {
		// Each component is scaled to 0..85 and packed in 10-bit fields, hue at bit 20, saturation
		// at bit 10; lightness 0.25 gives 0.25 * 85.33 = 21.
		return (int) (hue * 85.33) << 20 | (int) (saturation * 85.33) << 10 | (int) (lightness * 85.33);
	}

	static void underlay(Out out, int blockX, int blockY, Cell id) throws IOException {
		out.write(blockX);
		out.write(blockY);
		// Cells go column by column, each column from row 0 upward.
		for (int column = 0; column < 64; column++)
			for (int row = 0; row < 64; row++)
				out.write(id.at(column, row));
	}

	static void overlay(Out out, int blockX, int blockY, Cell id, Cell shape) throws IOException {
		out.write(blockX);
		out.write(blockY);
		for (int column = 0; column < 64; column++)
			for (int row = 0; row < 64; row++) {
				out.write(id.at(column, row));
				// A shape byte follows only a non-zero overlay id.
				if (id.at(column, row) != 0)
					out.write(shape.at(column, row));
			}
	}

	/** Locations: per cell a wall code (1..28), a map scene id and an icon type, 0 for none. */
	static void locations(Out out, int blockX, int blockY, Cell wall, Cell scene, Cell icon) throws IOException {
		out.write(blockX);
		out.write(blockY);
		for (int column = 0; column < 64; column++)
			for (int row = 0; row < 64; row++) {
				// Each cell is a list of codes ended by 0: walls as 1..28, map scenes above 28,
				// icons above 160. Icon type 0 is written as 160, so -1 means none.
				if (wall.at(column, row) != 0)
					out.write(wall.at(column, row));
				if (scene.at(column, row) != 0)
					out.write(scene.at(column, row) + 28);
				if (icon.at(column, row) >= 0)
					out.write(icon.at(column, row) + 160);
				out.write(0);
			}
	}

	/** Writes the sample archive to FOLDER/map (default data). */
	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : "data");
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "map"))) {
			out.write(sample());
		}
	}

	/**
	 * A map of 4 x 4 blocks (50..53) whose inner 2 x 2 blocks hold an island: grass, sand and dirt
	 * underlays, water with shaped shores, roads of a second overlay, two houses, icons of four
	 * types and map scenes. X and Y below count cells across the inner blocks, Y from the south.
	 */
	static byte[] sample() throws IOException {
		Out underlays = new Out();
		Out overlays = new Out();
		Out overlays2 = new Out();
		Out locs = new Out();
		// Only the inner blocks 51..52 hold data; the details give 50..53 as the bounds.
		for (int blockX = 51; blockX <= 52; blockX++)
			for (int blockY = 51; blockY <= 52; blockY++) {
				// Cell offsets within the island: block 52 starts at cell 64.
				int left = (blockX - 51) * 64;
				int bottom = (blockY - 51) * 64;
				Cell ground = (c, r) -> sampleGround(left + c, bottom + r);
				// Ground is capped at 3, so both water kinds lie on the dirt underlay.
				underlay(underlays, blockX, blockY, (c, r) -> Math.min(ground.at(c, r), 3));
				overlay(overlays, blockX, blockY, (c, r) -> ground.at(c, r) >= 4 ? 1 : 0,
						(c, r) -> ground.at(c, r) == 4 ? (1 + (left + c + bottom + r) % 11) << 2 | (left + c) % 4 : 0);
				overlay(overlays2, blockX, blockY, (c, r) -> sampleRoad(left + c, bottom + r) ? 2 : 0,
						(c, r) -> Math.abs(left + c - 64) == 20 ? 4 << 2 | (left + c < 64 ? 1 : 3) : 0);
				locations(locs, blockX, blockY, (c, r) -> sampleWall(left + c, bottom + r),
						(c, r) -> ground.at(c, r) == 1 && !sampleRoad(left + c, bottom + r)
								&& sampleWall(left + c, bottom + r) == 0 && ((left + c) * 7 + (bottom + r) * 13) % 41 == 0
										? 1 + (left + c) % 3 : 0,
						(c, r) -> sampleIcon(left + c, bottom + r));
			}
		Group world = new Group("world", 1)
				.add("details)3dat", details(50, 50, 53, 53, 52, 52, "Sample Island"))
				.add("floorcol)3dat", colours(new int[] {hsl(0.3, 0.55, 0.35), hsl(0.13, 0.6, 0.45), hsl(0.07, 0.45, 0.25)},
						new int[] {0x2858b8, 0x9a9a9a}))
				.add("underlay)3dat", underlays.bytes()).add("overlay)3dat", overlays.bytes())
				.add("overlay2)3dat", overlays2.bytes()).add("loc)3dat", locs.bytes());
		// The index is gzip, the world bzip2, the sprites gzip and the scenes stored, so every
		// record type is read.
		return archive(2, world, new Group("sprites", 2).add("icons", icons(4)), new Group("mapscene", 0).add("scenes", scenes()));
	}

	/**
	 * A map of 3 x 3 blocks (10..12) for the tests. At cells of its inner block (11, 11), counted
	 * (column, row from the south): underlay 1 but for 0..15 x 0..7; there overlay 1, solid at
	 * 0..7 x 0..7 and with pattern 1 at 8..15 x 0..7; overlay 2 of the second layer at 16..23 x 0..7; wall 9 at
	 * (30, 30) and its red variant 13 at (32, 30); map scene 1 at (40, 40); icons of type 0 at
	 * (50, 50) and type 1 at (54, 50). The edge block (10, 11) before it holds data to skip.
	 */
	static byte[] smallRegion() throws IOException {
		return smallRegion((c, r) -> r == 50 ? (c == 50 ? 0 : c == 54 ? 1 : -1) : -1);
	}

	/** smallRegion with other icon types in its inner block, -1 for none. */
	static byte[] smallRegion(Cell icon) throws IOException {
		Out underlays = new Out();
		Out overlays = new Out();
		Out overlays2 = new Out();
		Out locs = new Out();
		// The edge block is written before the inner block, so the reader must step past a whole
		// block in every layer.
		underlay(underlays, 10, 11, (c, r) -> 1);
		overlay(overlays, 10, 11, (c, r) -> 1, (c, r) -> 0);
		overlay(overlays2, 10, 11, (c, r) -> 2, (c, r) -> 0);
		// A wall and an icon in the edge block, which must not show in the results.
		locations(locs, 10, 11, (c, r) -> c == 5 && r == 5 ? 1 : 0, (c, r) -> 0, (c, r) -> c == 10 && r == 10 ? 1 : -1);
		underlay(underlays, 11, 11, (c, r) -> c < 16 && r < 8 ? 0 : 1);
		overlay(overlays, 11, 11, (c, r) -> c < 16 && r < 8 ? 1 : 0, (c, r) -> c < 8 ? 0 : 1 << 2);
		overlay(overlays2, 11, 11, (c, r) -> c >= 16 && c < 24 && r < 8 ? 2 : 0, (c, r) -> 0);
		locations(locs, 11, 11, (c, r) -> r == 30 ? (c == 30 ? 9 : c == 32 ? 13 : 0) : 0,
				(c, r) -> c == 40 && r == 40 ? 1 : 0, icon);
		Group world = new Group("world", 2)
				.add("details)3dat", details(10, 10, 12, 12, 11, 11, "Test"))
				.add("floorcol)3dat", colours(new int[] {hsl(0, 0, 0.25)}, new int[] {0x0000ff, 0x00ff00}))
				.add("underlay)3dat", underlays.bytes()).add("overlay)3dat", overlays.bytes())
				.add("overlay2)3dat", overlays2.bytes()).add("loc)3dat", locs.bytes());
		return archive(0, world, new Group("sprites", 0).add("icons", icons(2)), new Group("mapscene", 0).add("scenes", scenes()));
	}

	/** Icons of 15 x 15: type t a disc of ICON_COLOURS[t] in a black ring. The second is stored by columns. */
	static final int[] ICON_COLOURS = {0xffd800, 0xe02020, 0x3070ff, 0x20c040};

	static byte[] icons(int count) throws IOException {
		// Entry 0 is never written; entry 1 is the black ring, 2 + type the disc.
		int[] palette = {0, 0x000000, ICON_COLOURS[0], ICON_COLOURS[1], ICON_COLOURS[2], ICON_COLOURS[3]};
		int[][] boxes = new int[count][];
		byte[][] icons = new byte[count][];
		boolean[] columns = new boolean[count];
		for (int type = 0; type < count; type++) {
			boxes[type] = new int[] {0, 0, 15, 15};
			icons[type] = new byte[225];
			columns[type] = type % 2 == 1;
			for (int k = 0; k < 225; k++) {
				// Squared distance from the centre (7, 7): up to 25 is the disc, up to 49 the
				// ring, beyond that entry 0.
				int d = (k % 15 - 7) * (k % 15 - 7) + (k / 15 - 7) * (k / 15 - 7);
				icons[type][k] = (byte) (d <= 25 ? 2 + type : d <= 49 ? 1 : 0);
			}
		}
		return sprites(palette, 15, 15, boxes, icons, columns);
	}

	/** Map scenes in a frame of 8 x 8: two checkered shrubs and a trunk, the last stored by columns. */
	static byte[] scenes() throws IOException {
		int[] palette = {0, 0x106010, 0x30a030, 0x707070, 0xb0b0b0, 0x604020};
		int[][] boxes = {{1, 0, 6, 8}, {0, 2, 8, 6}, {2, 2, 4, 6}};
		byte[][] scenes = new byte[3][];
		for (int id = 0; id < 3; id++) {
			int width = boxes[id][2];
			scenes[id] = new byte[width * boxes[id][3]];
			for (int k = 0; k < scenes[id].length; k++)
				scenes[id][k] = (byte) (id == 2 ? (k % width == 1 || k % width == 2 ? 5 : 0) : 1 + id * 2 + (k / width + k % width) % 2);
		}
		return sprites(palette, 8, 8, boxes, scenes, new boolean[] {false, false, true});
	}

	// 1 grass, 2 sand, 3 dirt, 4 shaped shore water, 5 open water.
	private static int sampleGround(int x, int y) {
		// The y distance counts double, so grass (d < 1600) reaches 40 cells across but about 28
		// up.
		int d = (x - 64) * (x - 64) + (y - 64) * (y - 64) * 2;
		return d < 1600 ? (x > 90 ? 3 : 1) : d < 2200 ? 2 : d < 2500 ? 4 : 5;
	}

	private static boolean sampleRoad(int x, int y) {
		return (x >= 62 && x <= 65 && y >= 40 && y <= 88) || (y >= 62 && y <= 65 && Math.abs(x - 64) <= 20);
	}

	// A house of plain walls at 40..49 x 70..79, one of red walls at 78..87 x 40..49, and a fence.
	private static int sampleWall(int x, int y) {
		// Red walls use codes 4 above the plain ones, their corners 8 above.
		int red = x >= 78 ? 4 : 0;
		int left = x >= 78 ? 78 : 40;
		int bottom = x >= 78 ? 40 : 70;
		int c = x - left;
		int r = y - bottom;
		if (c >= 0 && c <= 9 && r >= 0 && r <= 9) {
			if (c == 0)
				return r == 9 ? 9 + red * 2 : r == 0 ? 12 + red * 2 : 1 + red;
			if (c == 9)
				return r == 9 ? 10 + red * 2 : r == 0 ? 11 + red * 2 : 3 + red;
			if (r == 9)
				return 2 + red;
			if (r == 0)
				return c == 5 ? 0 : 4 + red;
		}
		if (y == 30 && x >= 50 && x <= 60)
			return x % 2 == 0 ? 25 : 26;
		// Codes 17..20 along y = 32 from x = 50.
		return y == 32 && x >= 50 && x <= 53 ? 17 + x - 50 : 0;
	}

	private static int sampleIcon(int x, int y) {
		int[][] icons = {{44, 74, 0}, {82, 44, 1}, {64, 98, 2}, {30, 52, 3}, {96, 76, 0}};
		for (int[] icon : icons)
			if (icon[0] == x && icon[1] == y)
				return icon[2];
		return -1;
	}

	static final class Out extends DataOutputStream {
		Out() {
			super(new ByteArrayOutputStream());
		}

		byte[] bytes() {
			// out is the ByteArrayOutputStream handed to super.
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}
}
