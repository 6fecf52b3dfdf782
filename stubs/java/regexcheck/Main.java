/*
 * Stand-in for regexcheck, the outside ReDoS checker that VulnerableChecker runs as
 * ./src/lib/regexcheck.jar -f FILE, which no registry serves. The build writes it to that path.
 * It reads the regex from between the double quotes in FILE and prints a line starting with
 * "Found " when the regex breaks the project's own linear-time property (LRIG.holdRWS1U).
 */
package regexcheck;

import java.nio.file.Files;
import java.nio.file.Paths;

import main.synthesizer.LRIG;

public class Main {
    public static void main(String[] args) throws Exception {
        String file = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-f")) file = args[i + 1];
        }
        if (file == null) {
            System.err.println("usage: regexcheck -f FILE");
            System.exit(2);
        }
        String text = Files.readString(Paths.get(file)).trim();
        String regex = text.substring(text.indexOf('"') + 1, text.lastIndexOf('"'));
        if (!LRIG.holdRWS1U(regex)) {
            System.out.println("Found a vulnerable regex: " + regex);
        }
    }
}
