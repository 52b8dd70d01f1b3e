/*
 * Runs the two_dim, converter and importer programs on generated inputs and checks what they print
 * and write.
 */
import static main.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import main.third;
import parser.BlockModelRow;
import parser.reader.BlockModelReader;

class ProgramsTest {
	@Test
	void two_dim_prints_the_second_facets_normal() throws Exception {
		List<Point3d[]> trias = List.of(new Point3d[] { new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(0, 1, 0) },
				new Point3d[] { new Point3d(0, 0, 1), new Point3d(0, 1, 1), new Point3d(1, 0, 1) });
		// The first triangle's normal is (0,0,1); the second is wound the other way, giving
		// (0,1,0) × (1,0,0) = (0,0,-1), the line expected.
		third.write2stl(trias, "noZ.stl", true, false);
		assertEquals("[0,0,-1]\n", out(() -> two_dim.main(new String[0])));
	}

	@Test
	void converter_writes_a_block_model_row_per_vertex_and_the_points() throws Exception {
		// the cube's points first, then enough more for a blob above 5.5 MB
		double[][] cube = Arrays.copyOf(cube(10), 240000);
		// All padded slots share one {1,2,3} array, and no triangle refers to them.
		Arrays.fill(cube, 8, cube.length, new double[] { 1, 2, 3 });
		tridb("C:\\Users\\user1\\eclipse-workspace\\centerline_fin\\1.tridb", blob(cube, CUBE));
		String out = out(() -> converter.main(new String[0]));
		assertTrue(out.contains("Tridb reading done\n") && out.endsWith("Conversion done\n"), out);
		List<Map<String, Object>> rows;
		try (Stream<BlockModelRow> s = BlockModelReader.read(new File(converter.OUT_PATH + "output.txt"))) {
			rows = s.map(BlockModelRow::getValues).collect(Collectors.toList());
		}
		// One row per triangle corner, 12 times 3; row i is corner i % 3 of triangle i / 3, so row
		// 4 is point 6 of {0,6,4}, (10,10,0).
		assertEquals(36, rows.size());
		for (int i = 0; i < 36; i++) {
			double[] v = cube[CUBE[i / 3][i % 3]];
			assertEquals(Map.of("x", v[0], "y", v[1], "z", v[2]), rows.get(i));
		}
		List<String> points = Files.readAllLines(Paths.get("\u043b032.txt"));
		assertEquals(240000, points.size());
		assertEquals("10.0,10.0,0.0;", points.get(6));
	}

	@Test
	void importer_writes_points_and_triangles_tables() throws Exception {
		tridb("1.tridb", blob(cube(10), CUBE));
		new File("2al_test.db").delete();
		importer.main(new String[0]);
		List<String> points = new ArrayList<String>();
		List<String> triangles = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:2al_test.db")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT id, x, y, z FROM points ORDER BY id;");
			while (rs.next()) {
				points.add(rs.getInt(1) + ":" + rs.getDouble(2) + "," + rs.getDouble(3) + "," + rs.getDouble(4));
			}
			rs = c.createStatement().executeQuery("SELECT id, first, second, third FROM triangles ORDER BY id;");
			while (rs.next()) {
				triangles.add(rs.getInt(1) + ":" + rs.getInt(2) + "," + rs.getInt(3) + "," + rs.getInt(4));
			}
		}
		assertEquals(8, points.size());
		// Ids start at 1, so point 0 has id 1 and point 6, (10,10,0), has id 7.
		assertEquals("1:0.0,0.0,0.0", points.get(0));
		assertEquals("7:10.0,10.0,0.0", points.get(6));
		assertEquals(12, triangles.size());
		// Triangle indices shift by one too: CUBE[0] {0,2,6} becomes 1,3,7 and CUBE[11] {4,7,5}
		// becomes 5,8,6.
		assertEquals("1:1,3,7", triangles.get(0));
		assertEquals("12:5,8,6", triangles.get(11));
	}
}
