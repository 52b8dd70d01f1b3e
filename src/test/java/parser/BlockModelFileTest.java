/*
 * Writes two rows through each package's BlockModelWriter, reads them back with the matching
 * BlockModelReader, and checks that a bad header or a cut row fails. FIRST and SECOND hold a
 * Double, a Float and a String, so a round trip only matches when the reader returns those same
 * types. Headers must be written before any row, and read before rows() is asked for.
 */
package parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import parser.reader.BlockModelReader;
import parser.writer.BlockModelWriter;

/**
 * Both block model packages: parser and prefinal.
 */
class BlockModelFileTest {
	static final Map<String, Object> FIRST = Map.of("x", 1.5, "grade", 2.25f, "rock_type_name", "granite");
	/**
	 * SECOND covers a negative number and an empty string.
	 */
	static final Map<String, Object> SECOND = Map.of("x", -7.0, "grade", 0.5f, "rock_type_name", "");

	static File parserFile() throws Exception {
		// The LinkedHashMap fixes the column order as x, grade, rock_type_name.
		Map<String, BlockModelColumn> columns = new LinkedHashMap<String, BlockModelColumn>();
		// wider than a double: the row keeps the declared width
		columns.put("x", new BlockModelColumn("x", BlockModelColumnType.DOUBLE, 10, 6));
		columns.put("grade", new BlockModelColumn("grade", BlockModelColumnType.FLOAT, 4, 4));
		columns.put("rock_type_name", new BlockModelColumn("rock_type_name", BlockModelColumnType.STRING, 12, 0));
		File file = new File("parser.bm");
		// The stream is closed before the file is returned, so readers see all of it.
		try (FileOutputStream out = new FileOutputStream(file)) {
			BlockModelWriter writer = new BlockModelWriter(out, columns);
			writer.writeHeaders();
			for (Map<String, Object> values : List.of(FIRST, SECOND)) {
				BlockModelRow row = new BlockModelRow();
				// Values go in through the live map that the getter returns.
				row.getValues().putAll(values);
				writer.writeRow(row);
			}
		}
		return file;
	}

	static File prefinalFile() throws Exception {
		Map<String, prefinal.BlockModelColumn> columns = new LinkedHashMap<String, prefinal.BlockModelColumn>();
		columns.put("x", new prefinal.BlockModelColumn("x", prefinal.BlockModelColumnType.DOUBLE, 10, 6));
		columns.put("grade", new prefinal.BlockModelColumn("grade", prefinal.BlockModelColumnType.FLOAT, 4, 4));
		columns.put("rock_type_name", new prefinal.BlockModelColumn("rock_type_name", prefinal.BlockModelColumnType.STRING, 12, 0));
		File file = new File("prefinal.bm");
		try (FileOutputStream out = new FileOutputStream(file)) {
			prefinal.BlockModelWriter writer = new prefinal.BlockModelWriter(out, columns);
			writer.writeHeaders();
			for (Map<String, Object> values : List.of(FIRST, SECOND)) {
				prefinal.BlockModelRow row = new prefinal.BlockModelRow();
				row.getValues().putAll(values);
				writer.writeRow(row);
			}
		}
		return file;
	}

	@Test
	void files_read_back_with_the_values_written() throws Exception {
		try (Stream<BlockModelRow> rows = BlockModelReader.read(parserFile())) {
			// Map equality ignores order but not type, so 2.25f must come back as a Float.
			assertEquals(List.of(FIRST, SECOND), rows.map(BlockModelRow::getValues).collect(Collectors.toList()));
		}
		try (Stream<prefinal.BlockModelRow> rows = prefinal.BlockModelReader.read(prefinalFile())) {
			assertEquals(List.of(FIRST, SECOND), rows.map(prefinal.BlockModelRow::getValues).collect(Collectors.toList()));
		}
	}

	@Test
	void a_stream_without_the_file_header_is_refused() {
		byte[] bytes = "NOT A BLOCK MODEL".getBytes();
		// Both readers refuse the same bytes with the same message.
		Exception e = assertThrows(IllegalStateException.class, () -> new BlockModelReader(new ByteArrayInputStream(bytes)).readHeaders());
		assertEquals("Invalid file header", e.getMessage());
		e = assertThrows(IllegalStateException.class, () -> new prefinal.BlockModelReader(new ByteArrayInputStream(bytes)).readHeaders());
		assertEquals("Invalid file header", e.getMessage());
	}

	@Test
	void a_row_cut_short_is_refused() throws Exception {
		byte[] bytes = Files.readAllBytes(parserFile().toPath());
		// the last row loses its line break and one byte of its string
		ByteArrayInputStream cut = new ByteArrayInputStream(bytes, 0, bytes.length - 3);
		BlockModelReader reader = new BlockModelReader(cut);
		reader.readHeaders();
		Iterator<BlockModelRow> rows = reader.rows();
		assertEquals(FIRST, rows.next().getValues());
		// The failure comes out of next() as a RuntimeException, and the message is on its cause.
		assertEquals("Unexpected row end", assertThrows(RuntimeException.class, rows::next).getCause().getMessage());

		bytes = Files.readAllBytes(prefinalFile().toPath());
		// The prefinal file also loses its last 3 bytes.
		prefinal.BlockModelReader prefinalReader = new prefinal.BlockModelReader(new ByteArrayInputStream(bytes, 0, bytes.length - 3));
		prefinalReader.readHeaders();
		Iterator<prefinal.BlockModelRow> prefinalRows = prefinalReader.rows();
		assertEquals(FIRST, prefinalRows.next().getValues());
		assertEquals("Unexpected row end", assertThrows(RuntimeException.class, prefinalRows::next).getCause().getMessage());
	}
}
