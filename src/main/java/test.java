/*
 * Entry point whose main throws an Error at once and does nothing else.
 */
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;

public class test {
	public static void main(String args[]) throws IOException, ClassNotFoundException, SQLException, ParseException {
		throw new Error("Unresolved compilation problem: \n\tIOUtils cannot be resolved\n");
	}
}
