/*
 * Runs first against a generated points and triangle database, and checks Triangle, vectorExpand
 * and Edges directly.
 */
package main;

import static main.TestFiles.out;
import static org.junit.jupiter.api.Assertions.*;

import eu.printingin3d.javascad.utils.Pair;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

class FirstTest {
	/** n triangles; Triangles_list is static, so it starts empty as in a fresh JVM */
	static void triangles(int n) throws Exception {
		first.Triangles_list.clear();
		new File("1_test_2.db").delete();
		new File("voxels.db").delete();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:1_test_2.db")) {
			c.createStatement().execute("CREATE TABLE points (id INTEGER PRIMARY KEY, x DOUBLE, y DOUBLE, z DOUBLE);");
			c.createStatement().execute("CREATE TABLE triangle (id INTEGER PRIMARY KEY, f INT, s INT, t INT);");
			// One commit for all the inserts instead of one per row keeps thousands of SQLite
			// inserts quick.
			c.setAutoCommit(false);
			PreparedStatement p = c.prepareStatement("INSERT INTO points (id, x, y, z) VALUES (?, ?, ?, 0);");
			PreparedStatement t = c.prepareStatement("INSERT INTO triangle (id, f, s, t) VALUES (?, ?, ?, ?);");
			// triangle i is points i, i + 1 and i + 2
			for (int i = 1; i <= n + 2; i++) {
				p.setInt(1, i);
				p.setDouble(2, i);
				p.setDouble(3, i % 7);
				p.executeUpdate();
				// Past n only points are added, since triangle n already uses points n + 1 and n +
				// 2.
				if (i > n) continue;
				t.setInt(1, i);
				t.setInt(2, i);
				t.setInt(3, i + 1);
				t.setInt(4, i + 2);
				t.executeUpdate();
			}
			c.commit();
		}
	}

	@Test
	void first_prints_each_triangles_own_point_and_writes_voxels() throws Exception {
		triangles(3003);
		String[] out = out(() -> first.main(new String[0])).split("\n");
		// two connections, the maximum id and the progress 1 to 3 come first
		assertEquals("3003", out[2]);
		for (int i = 1; i <= 3001; i++) {
			assertEquals(new Point3d(i + 1, (i + 1) % 7, 0).toString(), out[5 + i]);
		}
		String all = String.join("\n", out);
		assertTrue(all.contains("1 done") && all.contains("2 done") && all.endsWith("3 done"), all);
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:voxels.db")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT x, y, z, value FROM voxels ORDER BY id;");
			List<String> rows = new ArrayList<String>();
			while (rs.next()) {
				rows.add(rs.getInt(1) + "," + rs.getInt(2) + "," + rs.getInt(3) + "," + rs.getInt(4));
			}
			assertEquals(List.of("1,1,1,4", "1,1,1,6"), rows);
		}
	}

	@Test
	void first_reads_every_triangle_of_a_smaller_database() throws Exception {
		triangles(400);
		String[] out = out(() -> first.main(new String[0])).split("\n");
		assertEquals("400", out[2]);
		assertEquals(new Point3d(401, 401 % 7, 0).toString(), out[402]);
		assertEquals("3 done", out[out.length - 1]);
	}

	@Test
	void each_triangle_keeps_its_own_points_and_normal() {
		Triangle a = new Triangle().createTriangle(new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(0, 1, 0));
		Triangle b = new Triangle().createTriangle(new Point3d(0, 0, 5), new Point3d(0, 1, 5), new Point3d(1, 0, 5));
		// a keeps its own points after b is built.
		assertEquals(new Point3d(1, 0, 0), a.getPoint(1));
		Pair<Point3d, Point3d> n = a.getNormal();
		// value1 is the centroid and value2 is the centroid plus the unit normal.
		assertTrue(n.getValue1().epsilonEquals(new Point3d(1 / 3., 1 / 3., 0), 1e-12), n.getValue1().toString());
		assertTrue(n.getValue2().epsilonEquals(new Point3d(1 / 3., 1 / 3., 1), 1e-12), n.getValue2().toString());
		assertEquals(new Point3d(0, 1, 5), b.getPoint(1));
		// b is wound clockwise as seen from +z, so its normal points down: 5 - 1 = 4.
		assertTrue(b.getNormal().getValue2().epsilonEquals(new Point3d(1 / 3., 1 / 3., 4), 1e-12));
	}

	@Test
	void vectorExpand_lengthens_by_size_along_the_direction() {
		Pair<Point3d, Point3d> v = first.vectorExpand(new Pair<Point3d, Point3d>(new Point3d(1, 1, 1), new Point3d(1, 3, 1)), 3);
		assertEquals(new Point3d(1, 1, 1), v.getValue1());
		// The direction (0,2,0) has length 2; lengthened by 3 it ends at y = 1 + 5 = 6.
		assertEquals(new Point3d(1, 6, 1), v.getValue2());
	}

	@Test
	void edges_compare_matches_a_reversed_edge_of_another_triangle() {
		Point3d a = new Point3d(0, 0, 0);
		Point3d b = new Point3d(1, 2, 3);
		Edges e = new Edges(1, a, b, false);
		Edges other = new Edges(2, new Point3d(1.0005, 2, 3), a, false);
		// An edge of another triangle that runs from b to a, with b off by 0.0005, matches and
		// returns 1.
		assertEquals(1, e.compare(other));
		assertTrue(other.isSorted());
		// The same triangle, the same direction, or an offset of 0.01 all give 0.
		assertEquals(0, e.compare(new Edges(1, b, a, false)));
		assertEquals(0, e.compare(new Edges(2, a, b, false)));
		assertEquals(0, e.compare(new Edges(2, new Point3d(1.01, 2, 3), a, false)));
	}
}
