/*
 * Checks all2stlTXT and allTridb on .tridb files made under DIR, and checks third's point writing
 * on small hand-built triangle sets.
 */
package main;

import static main.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import eu.printingin3d.javascad.models.Import;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ThirdTest {
	static final String DIR = "C:\\Users\\user\\eclipse-workspace\\centerline_fin\\";

	@BeforeAll
	static void files() throws Exception {
		new File(DIR + "files").mkdir();
		// one.tridb holds the edge-10 cube; two.tridb holds that cube again as id 1 and an edge-4
		// cube as id 2.
		tridb(DIR + "files/one.tridb", blob(cube(10), CUBE));
		tridb(DIR + "files/two.tridb", blob(cube(10), CUBE), blob(cube(4), CUBE));
	}

	static List<String> lines(String path) throws Exception {
		return Files.readAllLines(Paths.get(path));
	}

	@Test
	void all2stlTXT_writes_stl_and_points_per_blob() throws Exception {
		String out = out(() -> all2stlTXT.main(new String[0]));
		assertTrue(out.contains("blobs: 2\ntwo0\ntwo1\n"), out);
		assertTrue(out.contains("blobs: 1\none0\n"), out);
		for (String name : new String[] { "one__0", "two__0", "two__1" }) {
			File stl = new File(DIR + "stlNtxt\\" + name + ".stl");
			// binary STL: 80-byte head, facet count, 50 bytes a facet
			assertEquals(12, ByteBuffer.wrap(Files.readAllBytes(stl.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(80));
			// 84 header bytes plus 50 per facet, so 12 facets give 684.
			assertEquals(84 + 12 * 50, stl.length());
			assertFalse(new Import(stl).toCSG().toFacets().isEmpty());
			assertFalse(lines(DIR + "stlNtxt\\" + name + ".txt").isEmpty());
		}
	}

	@Test
	void allTridb_writes_points_beside_the_tridb() throws Exception {
		third.OUT_PATH = ""; // as in a fresh JVM, after all2stlTXT set it
		out(() -> allTridb.main(new String[0]));
		List<String> small = lines(DIR + "files\\two__1.txt");
		assertEquals(12, small.size());
		assertTrue(small.contains("1.5,2.5,3.5"), small.toString());
		// The same blob gives the same points, whichever file it came from.
		assertEquals(lines(DIR + "files\\one__0.txt"), lines(DIR + "files\\two__0.txt"));
	}

	static List<String> points(Point3d[]... trias) throws Exception {
		// An empty OUT_PATH puts rule.txt in the working folder, and clearAll afterwards leaves
		// third empty for the next call.
		third.OUT_PATH = "";
		for (Point3d[] t : trias) {
			third.trias.add(t);
		}
		third.createStart();
		third.savePointsToTxt("rule");
		third.clearAll();
		return lines("rule.txt");
	}

	@Test
	void a_single_triangle_writes_no_point() throws Exception {
		// Each voxel is reached by one triangle only, so nothing reaches a count of two and the
		// file is empty.
		assertEquals(List.of(), points(new Point3d[] { new Point3d(0, 0, 0), new Point3d(2, 0, 0), new Point3d(0, 2, 0) }));
	}

	@Test
	void two_facing_triangles_write_the_voxels_between_them() throws Exception {
		// the lower faces down and the upper up, so both step into the gap
		Point3d[] lower = { new Point3d(0, 0, 0), new Point3d(0, 2, 0), new Point3d(2, 0, 0) };
		Point3d[] upper = { new Point3d(0, 0, 4.5), new Point3d(2, 0, 4.5), new Point3d(0, 2, 4.5) };
		// The lower triangle is processed first and walks upward, so the shared voxels come out
		// lowest first.
		assertEquals(List.of("0.5,0.5,1.5", "0.5,0.5,2.5", "0.5,0.5,3.5"), points(lower, upper));
	}

	@Test
	void a_models_points_lie_inside_its_bounding_box() throws Exception {
		double[][] c = cube(10);
		Point3d[][] trias = new Point3d[12][];
		// Each vertex gets its own Point3d copy of the cube's coordinates.
		for (int i = 0; i < 12; i++) {
			trias[i] = new Point3d[] { new Point3d(c[CUBE[i][0]]), new Point3d(c[CUBE[i][1]]), new Point3d(c[CUBE[i][2]]) };
		}
		List<String> lines = points(trias);
		assertFalse(lines.isEmpty());
		for (String line : lines) {
			for (String v : line.split(",")) {
				double d = Double.parseDouble(v);
				// The cube is wound counter-clockwise from outside, so every walk goes inward and
				// every centre lies strictly between 0 and 10.
				assertTrue(d > 0 && d < 10, line);
			}
		}
	}
}
