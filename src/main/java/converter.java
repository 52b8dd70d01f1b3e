/*
 * Reads one geometry blob from a SQLite database, decodes its vertex coordinates and triangle
 * index lists, and writes the triangles as a block-model file with x, y and z double columns. main
 * runs the steps in a fixed order: connect2tridb sets conn, extract fills buffer1,
 * parseTriangularModel fills trias from it, prepareMap fills map, and prepareRows turns trias into
 * rows for the writer. The static fields carry data between these steps, so each step depends on
 * the one before it. Any failure is rethrown unchanged through sneakyThrow.
 */
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import parser.BlockModelColumn;
import parser.BlockModelColumnType;
import parser.BlockModelFileConstants;
import parser.BlockModelRow;
import parser.writer.BlockModelWriter;

public class converter {
   public static final String OUT_PATH = "C:\\Users\\user1\\eclipse-workspace\\centerline_fin\\parserData\\";
   /**
    * Each entry is one triangle holding three vertices, each an x, y, z array; entries are only
    * appended, so a second parse adds to the first.
    */
   public static List < Double[][] > trias = new ArrayList < Double[][] > ();
   public static byte[] buffer1 = null;
   public static Connection conn = null;
   public static String filename = "1.tridb";
   /**
    * A LinkedHashMap keeps insertion order, so the header columns come out as x, y, z.
    */
   public static Map < String, BlockModelColumn > map = new LinkedHashMap < String, BlockModelColumn > ();
   public static final String colNames[] = {
      "x", "y", "z"
   };

   public static void main(String[] args) {
      final String filename = "C:\\Users\\user1\\eclipse-workspace\\centerline_fin\\1.tridb";
      final int id = 1;
      OutputStream output;
      try {
         output = new FileOutputStream(OUT_PATH + "output.txt");
         connect2tridb(filename);
         extract(id);
         parseTriangularModel();
         p("Tridb reading done");
         prepareMap();
         // The writer takes map at construction, so prepareMap has to run before this line.
         final BlockModelWriter writer = new BlockModelWriter(output, map);
         writer.writeHeaders();
         final BlockModelRow[] rows = prepareRows();
         for (int i = 0; i < rows.length; i++) {
            writer.writeRow(rows[i]);
         }
         output.close();
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
      p("Conversion done");
   }

   public static void p(Object o) {
      System.out.println(o);
   }

   public static BlockModelRow[] prepareRows() {
      // one row per vertex, three per triangle
      final BlockModelRow[] out = new BlockModelRow[trias.size() * 3];
      for (int i = 0; i < trias.size(); i++) {
         for (int j = 0; j < 3; j++) {
            final BlockModelRow row = new BlockModelRow();
            for (int k = 0; k < 3; k++) {
               final double value = trias.get(i)[j][k];
               row.setValue(colNames[k], value);
            }
            out[3 * i + j] = row;
         }
      }
      return out;
   }

   public static void prepareMap() {
      for (int i = 0; i < colNames.length; i++) {
         final BlockModelColumn c = new BlockModelColumn(colNames[i], BlockModelColumnType.DOUBLE, Double.BYTES, BlockModelFileConstants.PRECISION_DOUBLE);
         map.put(colNames[i], c);
      }
   }

   public static void extract(int id)
      throws SQLException, IOException {
      final String query = "SELECT Geometry FROM 'Geometry' WHERE id = ?;";
      final PreparedStatement statement = conn.prepareStatement(query);
      statement.setInt(1, id);
      final ResultSet rs = statement.executeQuery();
      while (rs.next()) {
         final InputStream input = rs.getBinaryStream("Geometry");
         // With several matching rows the last one wins; with none, buffer1 stays null.
         buffer1 = input.readAllBytes();
         input.close();
      }
      rs.close();
      statement.close();
   }

   public static void connect2tridb(String name)
      throws SQLException {
      final String url = "jdbc:sqlite:" + name;
      conn = DriverManager.getConnection(url);
      String out = "JDBC connected to ";
      out = out + name;
      p(out);
   }

   public static void parseTriangularModel()
      throws SQLException, FileNotFoundException, UnsupportedEncodingException {
      final ByteBuffer buffer = ByteBuffer.wrap(buffer1).order(ByteOrder.LITTLE_ENDIAN);
      int xOffset = 24;
      final PrintWriter writer = new PrintWriter("\u043b032.txt", "UTF-8");
      // size1 keeps the array length for the triangle offset below, because the point loop counts
      // size down to zero.
      long size1 = buffer.getLong(8);
      long size = buffer.getLong(8);
      // x, y and z coordinates are stored as consecutive arrays of the same byte length
      int yOffset = (int) size + 24 + 16;
      int zOffset = (int) size + (int) size + 40 + 16;
      final List < Double[] > points = new ArrayList < Double[] > ();
      // Runs size/8 times; with size 24, x comes from bytes 24, 32 and 40, y from 64, 72 and 80,
      // and z from 104, 112 and 120.
      while (size > 0) {
         final Double[] curr = new Double[] {
            buffer.getDouble(xOffset),
            buffer.getDouble(yOffset),
            buffer.getDouble(zOffset)
         };
         xOffset += 8;
         yOffset += 8;
         zOffset += 8;
         points.add(curr);
         writer.println(curr[0] + "," + curr[1] + "," + curr[2] + ";");
         size = size - 8;
      }
      writer.close();
      // triangle vertex indices follow the coordinate arrays
      int tre = (int) size1 + (int) size1 + (int) size1 + 40 + 16;
      // With size1 24, tre is 128; the long there is the byte length of the index data, which
      // starts 16 bytes later at 144.
      size = buffer.getLong(tre);
      tre += 16;
      // Each pass consumes three little-endian ints (12 bytes) and uses them as 0-based positions
      // in points; an index outside points makes get throw IndexOutOfBoundsException.
      while (size > 0) {
         final Double[][] tria = new Double[3][];
         int first = buffer.getInt(tre);
         tre += 4;
         size = size - 4;
         int second = buffer.getInt(tre);
         tre += 4;
         size = size - 4;
         int third = buffer.getInt(tre);
         tre += 4;
         tria[0] = points.get(first);
         tria[1] = points.get(second);
         tria[2] = points.get(third);
         trias.add(tria);
         size = size - 4;
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
       throw (T) thrown;
   }
}
