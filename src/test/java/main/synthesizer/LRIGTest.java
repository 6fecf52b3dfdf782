/*
 * Checks the LRIG repair routines. Given a regex and positive and negative examples, a repair
 * returns a Node whose printed regex accepts every positive and no negative (validation) and
 * passes the linear-time check holdRWS1U. Other tests cover gradual and optimized repair, the
 * holdRWS1U predicate itself, the over-approximation check, character-class output and the
 * command-line main. timeout_on and timeout are static fields shared by all tests, so every test
 * that turns timeout_on on sets it back to false in a finally block.
 */
package main.synthesizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import main.ast.Node;

class LRIGTest {

    /**
     * a*b fits these examples: it accepts ab, aab and b and none of a, aa and c, so repairs of
     * (a*)*b have an answer.
     */
    static final List<String> P = List.of("ab", "aab", "b");
    static final List<String> N = List.of("a", "aa", "c");

    /** A repair answer fits the examples and runs in linear time. */
    static void assertRepaired(Node r, List<String> p, List<String> n) {
        assertNotNull(r);
        // validation works on the printed string, so the check covers both the printer and the
        // repair.
        assertTrue(LRIG.validation(r.toString(), p, n), r.toString());
        assertTrue(LRIG.holdRWS1U(r), r.toString());
    }

    static void assertSameMeaning(String a, String b, String... words) {
        for (String w : words) {
            assertEquals(Pattern.matches(a, w), Pattern.matches(b, w), b + " on " + w);
        }
    }

    @Test
    void repairMakesTheRegexLinear() {
        // (a*)*b fails holdRWS1U (see linearTimeProperty), so the repair must change the
        // structure.
        Node r = LRIG.repair("(a*)*b", P, N);
        assertRepaired(r, P, N);
        assertTrue(LRIG.holdRWS1U(r.toString()));
        // The words "aab", "cc" and "" are in neither example list, so this also checks that a
        // repair keeps the meaning beyond the examples.
        Node same = LRIG.repair("a+b|c", List.of("ab", "c"), List.of("b", "ac"));
        assertSameMeaning("a+b|c", same.toString(), "ab", "aab", "c", "b", "ac", "cc", "");
    }

    @Test
    void repairOfNestedPlusIsLinear() {
        List<String> p = List.of("aaa", "a"), n = List.of("b", "ab");
        Node r = LRIG.repair("(a+)+", p, n);
        assertRepaired(r, p, n);
        assertTrue(LRIG.holdRWS1U(r.toString()), r.toString());
    }

    @Test
    void repairHandlesUnsupportedEscapes() {
        List<String> p = List.of("1x", "12x", "x"), n = List.of("ax");
        assertRepaired(LRIG.repair("(\\d*)*x", p, n), p, n);
    }

    @Test
    void gradualRepair() {
        assertRepaired(LRIG.gradual_repair(LRIG.toRegex("a*a*b"), P, N), P, N);
        LRIG.timeout_on = true;
        // With the timer on and a zero limit, gradual_repair gives null. Only timeout_on is reset
        // afterwards, so a later test that turns the timer on must set timeout itself.
        LRIG.timeout = 0;
        try {
            assertNull(LRIG.gradual_repair(LRIG.toRegex("a*a*b"), P, N));
        } finally {
            LRIG.timeout_on = false;
        }
    }

    @Test
    void optimRepairNarrowsDownWithTheChecker() {
        Node r = LRIG.optim_repair("(a*)*b", P, N);
        assertRepaired(r, P, N);
        assertTrue(LRIG.holdRWS1U(r.toString()));
        List<String> p = List.of("aaa", "a"), n = List.of("b", "ab");
        assertRepaired(LRIG.optim_repair("(a+)+", p, n), p, n);
    }

    @Test
    void linearTimeProperty() {
        // Two adjacent stars over the same letter, or a nested star, break the property.
        assertFalse(LRIG.holdRWS1U("a*a*"));
        assertFalse(LRIG.holdRWS1U("(a*)*"));
        assertTrue(LRIG.holdRWS1U("a*b*"));
        // The class holds '-' and 'd' only, and its star is followed by b, so it passes.
        assertTrue(LRIG.holdRWS1U("[\\-d]*b"));
        // Two epsilon paths that join are no loop.
        assertTrue(LRIG.holdRWS1U("(?:a?|b?)c"));
        // A reference to a missing group cannot be built, so nothing shows it linear.
        assertFalse(LRIG.holdRWS1U("(a)\\2"));
    }

    @Test
    void overApproximationKeepsWhatTheQuantifiersAccept() {
        // Each over-approximation must still accept words that use zero repetitions, such as "b"
        // for (?:a+)?b and "bb" for the outer + with empty inner stars.
        assertTrue(LRIG.satisfyPositiveNegative(LRIG.toRegex("(?:a+)?b"), List.of("b"), List.of()));
        assertTrue(LRIG.satisfyPositiveNegative(LRIG.toRegex("(?:(?:a*)*b)+"), List.of("bb"), List.of()));
        assertTrue(LRIG.satisfyPositiveNegative(LRIG.toRegex("(?:a+)*b"), List.of("b"), List.of()));
    }

    @Test
    void validationChecksBothSides() {
        assertTrue(LRIG.validation("a*b", P, N));
        // a+b rejects the positive "b", and a*b? accepts the negative "a".
        assertFalse(LRIG.validation("a+b", P, N));
        assertFalse(LRIG.validation("a*b?", P, N));
    }

    @Test
    void adHocCharOptimKeepsTheAnswerRight() {
        // The character optimization runs on an answer that is already repaired and must not break
        // the examples or linearity.
        Node r = LRIG.computeAdHocCharOptim(LRIG.repair("(a*)*b", P, N), P, N);
        assertRepaired(r, P, N);
    }

    @Test
    void repairWithinTheTimeout() {
        LRIG.timeout_on = true;
        LRIG.timeout = 20000;
        try {
            assertRepaired(LRIG.repair("(a*)*b", P, N), P, N);
        } finally {
            LRIG.timeout_on = false;
        }
    }

    @Test
    void repairedClassesMatchTheSolversCharacters() {
        // The escaped dot must stay a literal, or the negative "axb" would be accepted.
        Node dot = LRIG.repair("a\\.b", List.of("a.b"), List.of("axb"));
        assertTrue(LRIG.validation(dot.toString(), List.of("a.b"), List.of("axb")), dot.toString());

        Node mail = LRIG.repair("[\\w.-]+@x", List.of("a.b@x", "c-d@x"), List.of("@x", "a b@x"));
        // "Z_9@x" tests the \w part, while "a\\b@x" and "a,b@x" test that no other characters slip
        // into the class.
        assertSameMeaning("[\\w.-]+@x", mail.toString(), "a.b@x", "c-d@x", "@x", "a b@x", "Z_9@x", "a\\b@x", "a,b@x");

        Node dash = LRIG.repair("(a*)*b", List.of("-b", "db", "b"), List.of("cb", "eb", "fb", "a"));
        // "-db" is not an example, yet it must be accepted, while "\\b" and "1b" must not be.
        assertTrue(Pattern.matches(dash.toString(), "-db"), dash.toString());
        assertFalse(Pattern.matches(dash.toString(), "\\b"), dash.toString());
        assertFalse(Pattern.matches(dash.toString(), "1b"), dash.toString());
    }

    @Test
    void mainPrintsTheRepairLast(@TempDir Path dir) throws Exception {
        // In the file, '+' marks a positive and '-' a negative, and a bare "+" gives the empty
        // word as a positive.
        Path examples = Files.writeString(dir.resolve("ex.txt"), "+ab\n+aab\n+\n-a\n-b\n");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            LRIG.main(new String[] {"(a*)*(ab)?", examples.toString()});
        } finally {
            System.setOut(out);
        }
        // Only the last line of the output is taken as the repaired regex.
        String[] lines = buf.toString().trim().split("\n");
        assertTrue(LRIG.validation(lines[lines.length - 1], List.of("ab", "aab", ""), List.of("a", "b")), buf.toString());
    }

    @Test
    void mainRejectsAMalformedRegex(@TempDir Path dir) throws Exception {
        Path examples = Files.writeString(dir.resolve("ex.txt"), "+a\n");
        // main runs in a child JVM, and its exit status must be 1; redirectErrorStream merges
        // stderr into the output that is read back.
        Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "main.synthesizer.LRIG", "(a", examples.toString()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(1, p.waitFor());
        assertTrue(out.contains("malformed regex"), out);
    }
}
