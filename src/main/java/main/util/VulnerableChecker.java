package main.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class VulnerableChecker {

    private static boolean debug_mode = false;
    /**
     * Returns true when regexcheck prints a line starting with "Found ". The jar path is relative
     * to the working directory. It runs in a separate JVM with a 64 MB thread stack and a 1 GB
     * heap. Any exception also returns false, which looks the same as a negative result.
     */
    public static boolean check(String regex){
        if(debug_mode) System.out.println("[vulnerable check] regex = "+regex);
        File input = null;
        boolean found = false;
        try {
            /// Create a temp file and write the regex in this file
            Path tmpPath = Files.createTempFile(Paths.get("/tmp"), "tmp_vul_", ".txt");
            input = tmpPath.toFile(); // get file name
            if (debug_mode) System.out.println("  tmp = "+input.getAbsolutePath());
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(input)));
            // The tool reads the pattern from between double quotes.
            pw.write("\""+regex+"\"");  // regex should be in double quote like {"xxxxx"}
            pw.flush();
            pw.close();

            /// Check the vulnerability of the regex by regexcheck
            String [] Command={"java", "-Xss64M","-Xmx1024M", "-jar", "./src/lib/regexcheck.jar", "-f", input.getAbsolutePath()};
            if (debug_mode){
                System.out.print("  Command = ");
                for (String s : Command) {
                    System.out.print(s+" ");
                }
                System.out.println("");

            }

            // Its error output is dropped, and its output is read to the end before waiting for
            // it, so neither pipe can fill up and stall the checker.
            Process	p = new ProcessBuilder(Command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            InputStream is = p.getInputStream();
            BufferedReader	br		= new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                if(line.startsWith("Found ")){
                    found = true; // found a vulnerability !?
                }
            }
            br.close();
            p.waitFor();

        } catch (Exception e) {
            System.err.println("[ERROR] Cannot create a temp file..? or exec failed");
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and on failure, so no temp file is left behind.
            if(input != null && input.exists()) input.delete();
        }

        if (debug_mode) System.out.println("  Result = "+found);
        return found;
    }

}
