/*
 * Builds a voxels table in voxels3.db, runs DB2points, and checks what it prints and the out9.txt
 * it writes.
 */
package main;

import static main.TestFiles.out;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

class DB2pointsTest {
	@Test
	void DB2points_writes_voxels_above_1_scaled_by_2() throws Exception {
		new File("voxels3.db").delete();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:voxels3.db")) {
			c.createStatement().execute("CREATE TABLE voxels (id INTEGER PRIMARY KEY, x INTEGER, y INTEGER, z INTEGER, value INTEGER);");
			// Values 2 and 9 pass and 1 does not; (3,4,5) doubles to 6.0,8.0,10.0.
			c.createStatement().execute("INSERT INTO voxels (x, y, z, value) VALUES (3, 4, 5, 2), (1, 1, 1, 1), (0, 2, 7, 9);");
		}
		String out = out(() -> DB2points.main(new String[0]));
		// The printed text ends right after the connection message with 2, the number of rows
		// kept, and no line break.
		assertTrue(out.endsWith("established.\n2"), out);
		assertEquals(List.of("6.0,8.0,10.0", "0.0,4.0,14.0"), Files.readAllLines(Paths.get("out9.txt")));
	}
}
