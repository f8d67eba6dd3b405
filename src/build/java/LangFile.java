/*
 * Reads a UTF-8 text file line by line, checks that it has exactly 1461 lines, and writes each
 * line in order to the output file with writeUTF, first creating the output's parent directories.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Build tool: writes a .lang table (one writeUTF per line) from a UTF-8 text file. Args: in.txt out.lang. */
public final class LangFile {
    public static void main(String[] args) throws Exception {
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
        for (String s; (s = in.readLine()) != null; ) {
            lines.add(s);
        }
        in.close();
        // Any other line count aborts before the output file is opened, so no partial table is
        // written.
        if (lines.size() != 1461) {
            throw new IllegalStateException(args[0] + ": " + lines.size() + " lines, expected 1461");
        }
        File out = new File(args[1]);
        out.getParentFile().mkdirs();
        DataOutputStream o = new DataOutputStream(new FileOutputStream(out));
        for (String s : lines) {
            // writeUTF puts a two-byte length before the modified UTF-8 bytes, so a line longer
            // than 65535 encoded bytes throws.
            o.writeUTF(s);
        }
        o.close();
    }
}
