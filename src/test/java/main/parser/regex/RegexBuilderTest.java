/*
 * Parses regexes into ASTs with buildPCRE or the smaller build grammar, prints them back and
 * checks that the printed form compiles in java.util.regex and accepts the same words as the
 * input. Acceptance is compared by full matches on words chosen to hit each construct.
 */
package main.parser.regex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RegexBuilderTest {

    /** The printed AST compiles and accepts exactly the words the input accepts. */
    static void assertSameMeaning(String regex, String printed, String... words) {
        // Compiling the printed form up front makes any output that is not valid Java regex fail
        // with a syntax exception.
        Pattern in = Pattern.compile(regex), out = Pattern.compile(printed);
        for (String w : words) {
            assertEquals(in.matcher(w).matches(), out.matcher(w).matches(), printed + " on " + w);
        }
    }

    @Test
    void pcreRegexPrintsBackWithItsMeaning() {
        // \1 repeats the last pass of group 1: in "bcbcyddeeffgghbc" the group ends on "bc", y
        // fills [x-z]?, and the trailing "bc" is the back reference.
        String regex = "(a|bc)+[x-z]?d*e{2}f{1,}g{1,2}(?=h)h\\1";
        String printed = RegexBuilder.buildPCRE(regex).toString();
        assertSameMeaning(regex, printed, "aeefgha", "bcbcyddeeffgghbc", "aeefghbc", "aeefgh",
                "aeeghaa", "aeefggggha", "axeefgha", "beefgha", "aaeefgha", "");
        // Inline flags before ':' are read; the walker keeps the inner node unwrapped.
        assertEquals("(?:(?:a)*)b", RegexBuilder.buildPCRE("(?i:a)*b").toString());
        // An unclosed group must come out as IllegalArgumentException, not as a partial tree.
        assertThrows(IllegalArgumentException.class, () -> RegexBuilder.buildPCRE("(a"));
    }

    @Test
    void escapesAndClassesPrintBackWithTheirMeaning() {
        // "a.b*\\(1y" puts a real backslash into the word, so a printed form that loses the escape
        // of '(' would accept it.
        String regex = "a\\.b\\*[\\w.-]\\(\\d\\s?[^\\d]";
        String printed = RegexBuilder.buildPCRE(regex).toString();
        assertSameMeaning(regex, printed, "a.b*x(1 y", "a.b*-(1y", "axb*x(1y", "a.bb.(1y",
                "a.b*\\(1y", "a.b*d(dy", "a.b*.(12", "a.b*w(1 d");
    }

    @Test
    void smallGrammarPrintsBackWithItsMeaning() {
        // Each row gives the regex first and the words to try after it.
        String[][] cases = {
            {"(a|b)*c", "c", "abac", "ab", "abc", "cc"},
            {"[^a-c]x", "dx", "ax", "cx", "x", "zx"},
            {"a{2,3}", "a", "aa", "aaa", "aaaa"},
            {"(?=a)a", "a", "b", "aa"},
        };
        for (String[] c : cases) {
            // build uses the small grammar, not the PCRE parser.
            String printed = RegexBuilder.build(c[0]).toString();
            assertSameMeaning(c[0], printed, java.util.Arrays.copyOfRange(c, 1, c.length));
        }
    }
}
