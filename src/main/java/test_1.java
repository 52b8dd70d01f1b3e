/*
 * Its main only throws an Error when run.
 */
import java.io.IOException;

public class test_1 {
	public static void main(String[] args) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tSyntax error on token \".\", ; expected\n");
	}
}
