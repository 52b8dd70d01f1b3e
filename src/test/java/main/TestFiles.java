/*
 * Builds the files that the program tests read, SQLite databases holding Geometry blobs in the
 * layout third.tridbToTriangles parses, and captures what a call prints.
 */
package main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

/**
 * Inputs the programs read, made in the folder the tests run in, and their printed output.
 */
public class TestFiles {
	/** The cube's 12 triangles, counter-clockwise seen from outside; point i is (i/4, i/2%2, i%2) times the edge. */
	public static final int[][] CUBE = { { 0, 2, 6 }, { 0, 6, 4 }, { 1, 5, 7 }, { 1, 7, 3 }, { 0, 4, 5 }, { 0, 5, 1 },
			{ 2, 3, 7 }, { 2, 7, 6 }, { 0, 1, 3 }, { 0, 3, 2 }, { 4, 6, 7 }, { 4, 7, 5 } };

	/**
	 * Like Runnable, but its lambdas may throw checked exceptions, so they can call main methods.
	 */
	public interface Call {
		void run() throws Exception;
	}

	public static double[][] cube(double edge) {
		double[][] out = new double[8][];
		for (int i = 0; i < 8; i++) {
			// Integer division runs before the multiply: i = 6 gives 6/4 = 1, 6/2%2 = 1 and 6%2 =
			// 0, so (edge, edge, 0).
			out[i] = new double[] { i / 4 * edge, i / 2 % 2 * edge, i % 2 * edge };
		}
		return out;
	}

	/** The Geometry blob: an 8-byte head, then x, y, z and the triangle indices, each behind its byte length and count. */
	public static byte[] blob(double[][] points, int[][] trias) {
		int size = 8 * points.length;
		// 8 head bytes, three blocks of 16 header bytes plus the doubles, then 16 more bytes and
		// 12 per triangle: the cube gives 8 + 3·80 + 16 + 144 = 408.
		ByteBuffer b = ByteBuffer.allocate(8 + 3 * (16 + size) + 16 + 12 * trias.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putLong(0);
		for (int k = 0; k < 3; k++) {
			b.putLong(size).putLong(points.length);
			for (double[] p : points) {
				b.putDouble(p[k]);
			}
		}
		// The byte length, 12 per triangle, comes first and then the number of indices, 3 per
		// triangle.
		b.putLong(12 * trias.length).putLong(3 * trias.length);
		for (int[] t : trias) {
			b.putInt(t[0]).putInt(t[1]).putInt(t[2]);
		}
		return b.array();
	}

	/** A .tridb holding the blobs with ids 1, 2, ... */
	public static void tridb(String path, byte[]... blobs) throws Exception {
		// Deleting the file first means the ids start at 1, with no rows left from a previous run.
		new File(path).delete();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + path)) {
			c.createStatement().execute("CREATE TABLE Geometry (id INTEGER PRIMARY KEY, Geometry BLOB);");
			PreparedStatement s = c.prepareStatement("INSERT INTO Geometry (id, Geometry) VALUES (?, ?);");
			for (int i = 0; i < blobs.length; i++) {
				s.setInt(1, i + 1);
				s.setBytes(2, blobs[i]);
				s.executeUpdate();
			}
		}
	}

	/** What the call prints. */
	public static String out(Call call) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on, and UTF-8 is used here and in toString, so non-ASCII output comes back
		// intact.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			call.run();
		} finally {
			// Restored in finally, so a failing call does not leave later output captured.
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}
}
