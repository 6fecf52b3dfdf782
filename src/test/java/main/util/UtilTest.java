/*
 * Tests the utility classes: DOT and PNG export of automata, a Z3 check for whether a term is
 * among a solver's assertions, ANSI-coded console output, and the ReDoS checker run through
 * VulnerableChecker. Output that goes to files or standard out is captured and compared on its
 * contents.
 */
package main.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import main.parser.regex.RegexBuilder;

class UtilTest {

    @Test
    void dotFilesHoldStatesAndLabels(@TempDir Path dir) throws Exception {
        Path nfa = dir.resolve("nfa.dot"), enfa = dir.resolve("enfa.dot"), png = dir.resolve("nfa.png");
        FA2DOTConverter.convertNFA2DOT(RegexBuilder.buildPCRE("ab").toNFA(), nfa.toString());
        FA2DOTConverter.convertENFA2DOT(RegexBuilder.buildPCRE("a*").toENFA(), enfa.toString());
        String n = Files.readString(nfa), e = Files.readString(enfa);
        // The DOT export names states q0, q1, … and writes edge labels as [label = "…"].
        assertTrue(n.contains("digraph NFA {") && n.contains("q0") && n.contains("[label = \"b\"]"), n);
        // Epsilon edges of the ENFA carry the label ε.
        assertTrue(e.contains("digraph ENFA {") && e.contains("[label = \"a\"]") && e.contains("[label = \"ε\"]"), e);

        FA2DOTConverter.convertNFA2PNG(RegexBuilder.buildPCRE("ab").toNFA(), png.toString());
        // A PNG file starts with the bytes 0x89 'P' 'N' 'G', so the first four bytes show that an
        // image was rendered.
        byte[] head = Arrays.copyOf(Files.readAllBytes(png), 4);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    void containsSeesOnlyTopLevelAssertions() {
        // try-with-resources closes the Z3 context, which frees its native memory.
        try (Context ctx = new Context(new HashMap<>())) {
            Solver solver = ctx.mkSolver();
            solver.add(ctx.mkBoolConst("a"));
            solver.add(ctx.mkAnd(ctx.mkBoolConst("b"), ctx.mkBoolConst("c")));
            assertTrue(Z3AssertEquivalenceChecker.contains(ctx, solver, ctx.mkBoolConst("a")));
            // "b" occurs only inside the conjunction, not as an assertion of its own, so contains
            // reports false.
            assertFalse(Z3AssertEquivalenceChecker.contains(ctx, solver, ctx.mkBoolConst("b")));
        }
    }

    @Test
    void consolePrintWrapsTextInCodes() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            Console.print("hi", Console.bold, Console.red);
        } finally {
            System.setOut(out);
        }
        // The codes are joined with ';' in the given order, bold as 1 and red as 31, and the text
        // is followed by the reset code 00.
        assertEquals("\033[1;31mhi\033[00m", buf.toString());
    }

    @Test
    void vulnerableCheckerRunsTheChecker() {
        // The verdict comes from the checker's output, so (a*)* must be flagged and a*b must not.
        assertTrue(VulnerableChecker.check("(a*)*"));
        assertFalse(VulnerableChecker.check("a*b"));
    }
}
