/*
 * Turns the text descriptions in data/ into the binary resources the game loads, writing every
 * number through DataOutputStream (big-endian) and every image as a solid-colour PNG. main must
 * call writeTypeset before writeLevels, because writeTypeset fills kinds and writeLevel reads it
 * to find cross and water tiles. writeTypeset also fixes the sprite ids that the level grids refer
 * to, since each id is the sprite's position in game.dat.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources into src/main/resources from the readable files beside it:
 * typeset.txt gives game.dat and images.dat (flat single-colour placeholder images), levels.txt
 * gives map_info_N.dat and map_N.dat, and the blank placeholders ext0..ext6.dat with their sizes
 * in extdescr.dat. Run from the project root: java data/MakeData.java
 */
public class MakeData {

	static final String OUT = "src/main/resources/";
	/**
	 * Sprite ids that writeLevel writes or adds to a level's id list.
	 */
	static final int SWITCH_ON = 17, EXIT = 8, EXIT_OPEN = 9;

	// width, height and colour of ext0 HUD, ext1 bar over and under the side panels (the view
	// covers its middle), ext2 side panel, ext3 message banner, ext4 menu background, ext5 and
	// ext6 menu decorations
	static final int[][] EXT = {{128, 40, 0x302418}, {128, 20, 0x5a4028}, {14, 48, 0x5a4028},
			{100, 26, 0x203070}, {128, 128, 0x402a14}, {2, 2, 0x402a14}, {118, 4, 0x402a14}};

	/**
	 * Maps each sprite id to the kind word from typeset.txt, "unused" included; every id a legend
	 * names must be here, or kinds.get in writeLevel returns null.
	 */
	static Map<Integer, String> kinds = new HashMap<>();

	public static void main(String[] args) throws IOException {
		writeExtImages();
		writeTypeset(Files.readAllLines(new File("data/typeset.txt").toPath()));
		writeLevels(Files.readAllLines(new File("data/levels.txt").toPath()));
	}

	static byte[] png(int width, int height, int colour) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, colour);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	static void writeExtImages() throws IOException {
		// extdescr.dat holds the image count and then each PNG's byte length, in the same order as
		// ext0, ext1 and so on.
		DataOutputStream descr = new DataOutputStream(new FileOutputStream(OUT + "extdescr.dat"));
		descr.writeInt(EXT.length);
		for (int i = 0; i < EXT.length; i++) {
			byte[] data = png(EXT[i][0], EXT[i][1], EXT[i][2]);
			Files.write(new File(OUT + "ext" + i + ".dat").toPath(), data);
			descr.writeInt(data.length);
		}
		descr.close();
	}

	/** One sheet 24 px wide with every image under the one before, as LevelLoader reads it. */
	static void writeTypeset(List<String> lines) throws IOException {
		List<int[]> images = new ArrayList<>(); // owner id, colour, height
		List<int[]> strips = new ArrayList<>(); // frame count, ticks, type, image numbers...
		List<int[]> sprites = new ArrayList<>(); // type, index, height, walkable, layer, amount, stop, hidden, looping
		for (String line : lines) {
			String[] f = line.trim().split("\\s+");
			if (line.startsWith("#") || f[0].isEmpty()) continue;
			int id = Integer.parseInt(f[0]);
			// Ids must run 0, 1, 2 and so on, so that an id equals its sprite's position in the
			// sprite table of game.dat.
			if (id != sprites.size()) throw new IOException("ids must run in order: " + line);
			kinds.put(id, f[1]);
			if (f[1].equals("unused")) {
				// An unused id still takes its slot: type 3 with every field zero, and no image.
				sprites.add(new int[] {3, 0, 0, 0, 0, 0, 0, 0, 0});
				continue;
			}
			// Fields are id, kind, type word, height and walkable, then from f[5] on options or
			// hex colours; for example "12 box single 8 1 c08040" gives one image 8 rows plus 12
			// tall.
			int height = Integer.parseInt(f[3]);
			List<Integer> colours = new ArrayList<>();
			int layer = 0, amount = 0, stop = 0, hidden = 0, ticks = 0;
			for (int k = 5; k < f.length; k++) {
				if (f[k].startsWith("layer=")) layer = Integer.parseInt(f[k].substring(6));
				else if (f[k].startsWith("amount=")) amount = Integer.parseInt(f[k].substring(7));
				else if (f[k].startsWith("ticks=")) ticks = Integer.parseInt(f[k].substring(6));
				else if (f[k].equals("stop")) stop = 1;
				else if (f[k].equals("hidden")) hidden = 1;
				else colours.add(Integer.parseInt(f[k], 16));
			}
			int[] frames = new int[colours.size()];
			for (int k = 0; k < frames.length; k++) {
				images.add(new int[] {id, colours.get(k), height});
				// Image numbers are 1-based: the first image added anywhere gets 1.
				frames[k] = images.size();
			}
			// "dir" gives type 1, "strip" type 2, and any other word type 3, a single image.
			int type = f[2].equals("dir") ? 1 : f[2].equals("strip") ? 2 : 3;
			// For type 3 the sprite points at its first image number; for a strip this is replaced
			// by the strip's 1-based number.
			int index = frames[0];
			if (type != 3) {
				// a directional strip holds four quarters; the file gives the first and the third
				int count = type == 1 ? 2 * frames.length : frames.length;
				int[] strip = new int[3 + frames.length];
				strip[0] = count;
				strip[1] = ticks;
				strip[2] = type;
				System.arraycopy(frames, 0, strip, 3, frames.length);
				strips.add(strip);
				index = strips.size();
			}
			sprites.add(new int[] {type, index, height, Integer.parseInt(f[4]), layer, amount, stop,
					hidden, type == 2 ? 1 : 0});
		}

		// Each image is a band of 12 plus its height rows, 24 px wide; heights 8 and 0 give a 20 +
		// 12 = 32-row sheet.
		BufferedImage sheet = new BufferedImage(24, images.stream().mapToInt(i -> 12 + i[2]).sum(),
				BufferedImage.TYPE_INT_RGB);
		int[] from = new int[images.size()];
		int y = 0;
		for (int i = 0; i < images.size(); i++) {
			// from[i] is the image's first row, and from[i] + 12 + height its end row in game.dat.
			from[i] = y;
			for (int row = 0; row < 12 + images.get(i)[2]; row++, y++)
				for (int x = 0; x < 24; x++)
					sheet.setRGB(x, y, images.get(i)[1]);
		}
		ByteArrayOutputStream sheetBytes = new ByteArrayOutputStream();
		ImageIO.write(sheet, "png", sheetBytes);
		Files.write(new File(OUT + "images.dat").toPath(), sheetBytes.toByteArray());

		DataOutputStream out = new DataOutputStream(new FileOutputStream(OUT + "game.dat"));
		out.writeByte(1); // sheets
		// writeShort and writeByte keep only the low 16 and 8 bits, so sizes over 65535 and counts
		// or ids over 255 wrap.
		out.writeShort(sheetBytes.size());
		out.writeByte(images.size());
		out.writeByte(images.size()); // images on the sheet: owner id, first and last row
		for (int i = 0; i < images.size(); i++) {
			out.writeByte(images.get(i)[0]);
			out.writeShort(from[i]);
			out.writeShort(from[i] + 12 + images.get(i)[2]);
		}
		out.writeByte(strips.size());
		// Each strip is count, ticks, type, then its image numbers; how many numbers follow is not
		// stored.
		for (int[] strip : strips)
			for (int v : strip)
				out.writeByte(v);
		out.writeByte(sprites.size());
		for (int[] s : sprites) {
			out.writeByte(s[0]);
			out.writeByte(s[1]);
			out.writeByte(s[2]);
			out.writeByte(s[3]); // walkable
			out.writeByte(1); // visible
			// Directional sprites (type 1) stop after the five common bytes; the others add the
			// animation fields.
			if (s[0] != 1) {
				out.writeByte(s[8]); // looping
				out.writeByte(0); // reversed
				out.writeShort(s[5]); // amount
				out.writeByte(s[4]); // layer
				out.writeByte(0); // trigger frame
				out.writeByte(s[6]); // stop at end
				out.writeByte(s[7]); // hidden
			}
		}
		out.close();
	}

	/**
	 * levels.txt: a legend (a character of the grids and the ids of its stack, bottom to top),
	 * then each level: level N, title, time, boxes, the grid (rows are y, columns x), and lines
	 * face x y dir | switch x y targetX targetY platform|show |
	 * block x y width height switched|running|enemy backforth|round forward|backward dx,dy...
	 */
	static void writeLevels(List<String> lines) throws IOException {
		Map<Character, int[]> legend = new HashMap<>();
		int i = lines.indexOf("legend") + 1;
		for (; !lines.get(i).equals("end"); i++) {
			List<Integer> ids = new ArrayList<>();
			// substring(1) drops the grid character, and words that are not all digits are
			// skipped, so a description can follow the ids.
			for (String f : lines.get(i).substring(1).trim().split("\\s+"))
				if (f.matches("\\d+")) ids.add(Integer.parseInt(f));
			legend.put(lines.get(i).charAt(0), ids.stream().mapToInt(Integer::intValue).toArray());
		}
		// Starts after the legend's "end"; lines between levels other than "level N" are skipped.
		for (i++; i < lines.size(); i++) {
			if (!lines.get(i).startsWith("level ")) continue;
			int number = Integer.parseInt(lines.get(i).substring(6).trim());
			String title = "";
			int time = 0, boxes = 0;
			List<String> grid = new ArrayList<>();
			List<String> extra = new ArrayList<>();
			for (i++; !lines.get(i).equals("end"); i++) {
				String line = lines.get(i);
				if (line.startsWith("title ")) title = line.substring(6);
				else if (line.startsWith("time ")) time = Integer.parseInt(line.substring(5).trim());
				else if (line.startsWith("boxes ")) boxes = Integer.parseInt(line.substring(6).trim());
				else if (line.equals("grid")) {
					// Grid rows are taken verbatim up to a line that is exactly ".".
					for (i++; !lines.get(i).equals("."); i++) grid.add(lines.get(i));
				}
				else if (!line.isEmpty() && !line.startsWith("#")) extra.add(line);
			}
			writeLevel(number, title, time, boxes, grid, extra, legend);
		}
	}

	static void writeLevel(int number, String title, int time, int boxes, List<String> rows,
			List<String> extra, Map<Character, int[]> legend) throws IOException {
		// The map is square: 3 rows of lengths 5, 4 and 5 give size 5, and cells past a row's end
		// read as ' ', which then needs its own legend entry.
		int size = rows.size();
		for (String row : rows) size = Math.max(size, row.length());
		int[][][] stacks = new int[size][size][];
		TreeSet<Integer> ids = new TreeSet<>();
		List<int[]> selected = new ArrayList<>(), animated = new ArrayList<>();
		int[] player = null;
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				char c = y < rows.size() && x < rows.get(y).length() ? rows.get(y).charAt(x) : ' ';
				int[] stack = legend.get(c);
				if (stack == null) throw new IOException("level " + number + ": no legend for '" + c + "'");
				stacks[x][y] = stack;
				for (int d = 0; d < stack.length; d++) {
					ids.add(stack[d]);
					// Id 0 marks the player as x, y and its depth in the stack; if several are
					// found the last one wins, and a grid without id 0 leaves player null for
					// writeBytes.
					if (stack[d] == 0) player = new int[] {x, y, d};
					if (kinds.get(stack[d]).equals("cross")) selected.add(new int[] {x, y, d});
					if (kinds.get(stack[d]).equals("water")) animated.add(new int[] {x, y, d});
				}
			}
		}
		// A level with an exit also lists the open exit's id, so the image it switches to is
		// available.
		if (ids.contains(EXIT)) ids.add(EXIT_OPEN);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// map_N.dat starts with size (byte), boxes (short), time (int) and the title in writeUTF's
		// length-prefixed form, then each stack's length and ids, x in the outer loop.
		out.writeByte(size);
		out.writeShort(boxes);
		out.writeInt(time);
		out.writeUTF(title);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				out.writeByte(stacks[x][y].length);
				for (int id : stacks[x][y]) out.writeByte(id);
			}
		}
		writeBytes(out, player);
		out.writeByte(selected.size());
		for (int[] s : selected) writeBytes(out, s);
		out.writeByte(animated.size());
		for (int[] a : animated) writeBytes(out, a);
		List<String[]> faces = lines(extra, "face"), switches = lines(extra, "switch"),
				blocks = lines(extra, "block");
		out.writeByte(faces.size());
		for (String[] f : faces) writeBytes(out, ints(f, 1, 4));
		out.writeByte(switches.size());
		for (String[] f : switches) {
			int x = Integer.parseInt(f[1]), y = Integer.parseInt(f[2]);
			// A switch is written as its field and its top depth, then the target field, the
			// on-state id and the mode: 1 for platform, 2 for anything else.
			writeBytes(out, new int[] {x, y, stacks[x][y].length - 1});
			writeBytes(out, ints(f, 3, 5));
			out.writeByte(SWITCH_ON);
			out.writeByte(f[5].equals("platform") ? 1 : 2); // SwitchTile.TOGGLE_PLATFORM / TOGGLE_VISIBLE
			ids.add(SWITCH_ON);
		}
		out.writeByte(blocks.size());
		for (String[] f : blocks) {
			int x = Integer.parseInt(f[1]), y = Integer.parseInt(f[2]);
			// Block words are x, y, width, height, behaviour, path mode, direction, then dx,dy
			// pairs; the block sits at the top of its stack.
			writeBytes(out, new int[] {x, y, stacks[x][y].length - 1});
			writeBytes(out, ints(f, 3, 5));
			out.writeByte(f[7].equals("forward") ? 1 : 0);
			// "switched" gives 0, "running" 1, any other word 2.
			out.writeByte(f[5].equals("switched") ? 0 : f[5].equals("running") ? 1 : 2);
			out.writeByte(f[6].equals("round") ? 1 : 0);
			out.writeByte(f.length - 8);
			// Path offsets are relative and written as single bytes, so -1 is stored as 0xFF.
			for (int k = 8; k < f.length; k++) {
				String[] xy = f[k].split(",");
				writeBytes(out, new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
			}
		}
		out.close();
		Files.write(new File(OUT + "map_" + number + ".dat").toPath(), bytes.toByteArray());

		DataOutputStream info = new DataOutputStream(new FileOutputStream(OUT + "map_info_" + number + ".dat"));
		// map_info_N.dat lists the level's ids once each in ascending order, since a TreeSet
		// removes duplicates and sorts them.
		info.writeByte(ids.size());
		for (int id : ids) info.writeByte(id);
		info.close();
	}

	static List<String[]> lines(List<String> extra, String word) {
		List<String[]> found = new ArrayList<>();
		for (String line : extra)
			if (line.startsWith(word + " ")) found.add(line.trim().split("\\s+"));
		return found;
	}

	/**
	 * Parses f[from] up to but not including f[to]; ints(f, 3, 5) reads f[3] and f[4].
	 */
	static int[] ints(String[] f, int from, int to) {
		int[] values = new int[to - from];
		for (int k = from; k < to; k++) values[k - from] = Integer.parseInt(f[k]);
		return values;
	}

	static void writeBytes(DataOutputStream out, int[] values) throws IOException {
		// Each value goes out as one byte, keeping its low 8 bits.
		for (int v : values) out.writeByte(v);
	}
}
