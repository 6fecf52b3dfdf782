/*
 * Builds automata from regexes, combines them with the NFAFactory operations and compares the
 * determinized result with java.util.regex on a fixed list of short words over a and b. The same
 * files also cover the epsilon-path state IDs of an ENFA, conversion of an automaton back to a
 * regex, and NFA2Regex on a hand-made two-state graph.
 */
package main.automata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import main.parser.regex.RegexBuilder;
import main.util.NFA2Regex;

class NFAFactoryTest {

    /**
     * Goes through the PCRE parser and the AST, so a parser fault shows up here as a wrong
     * language.
     */
    static NFA nfa(String regex) {
        return RegexBuilder.buildPCRE(regex).toNFA();
    }

    /** The DFA of A accepts exactly the words that regex accepts. */
    static void assertLanguage(String regex, NFA A) {
        // dmatch is only called on the determinized automaton.
        NFA D = A.toDFA();
        // The list holds the empty word, every word of length one or two, and a few longer ones,
        // so a difference only on longer words or other letters passes unseen.
        for (String w : Arrays.asList("", "a", "b", "ab", "ba", "aa", "bb", "aab", "abb", "bab", "abab")) {
            // Pattern.matches needs the whole word to match, just as an automaton must accept the
            // whole word.
            assertEquals(Pattern.matches(regex, w), D.dmatch(w), regex + " on " + w);
        }
    }

    @Test
    void operationsKeepTheirLanguages() {
        assertLanguage("a+|b", NFAFactory.union(nfa("a+"), nfa("b")));
        // Both operands accept "ab", while "a" is only in the first, so only words that start with
        // a and end with b remain.
        assertLanguage("a[ab]*b", NFAFactory.intersection(nfa("a(a|b)*"), nfa("(a|b)*b")));
        assertLanguage("a", NFAFactory.intersection(nfa("a|c"), nfa("a|b")));
        // The lookahead anchored with $ removes a*b, and [ab]* limits the expected complement to
        // words over a and b; for example "b" is rejected and "ba" accepted.
        assertLanguage("(?!a*b$)[ab]*", NFAFactory.complement(nfa("a*b")));
        assertLanguage("a*b", NFAFactory.concatenation(nfa("a*"), nfa("b")));
        assertLanguage("(ab)*", NFAFactory.star(nfa("ab")));
        // rev takes a DFA here, and the reverse of a*b is ba*.
        assertLanguage("ba*", NFAFactory.rev(nfa("a*b").toDFA()));
    }

    @Test
    void violatingStatesOfEpsilonPaths() {
        // Both branches start with '[': their states share it, and the label is read as itself.
        assertEquals(Set.of(0, 1), RegexBuilder.buildPCRE("\\[|\\[b").toENFA().computeViolateIDs());
        // The nested optional b?, reached again after its successor was counted, is vulnerable too.
        assertEquals(Set.of(1, 5, 6), RegexBuilder.buildPCRE("(?:a?|(?:b?)?)a").toENFA().enumerateVulnerableNodeIDs());
    }

    @Test
    void toRegexGivesTheAutomatonsLanguage() {
        // The printed regex is compiled by java.util.regex, so toRegex must print Java syntax.
        String regex = NFAFactory.toRegex(nfa("a(ba)*b?")).toString();
        assertLanguage(regex, nfa("a(ba)*b?"));
    }

    @Test
    void nfa2regexOnTwoStates() {
        // Es maps each state to its successors, and labels holds the byte of each edge at the same
        // index.
        Map<Integer, List<Integer>> Es = new HashMap<>();
        Map<Integer, List<Byte>> labels = new HashMap<>();
        Es.put(0, Arrays.asList(1));
        labels.put(0, Arrays.asList((byte) 'a'));
        Es.put(1, Arrays.asList(1));
        labels.put(1, Arrays.asList((byte) 'b'));
        // The edges are 0 -a-> 1 and 1 -b-> 1 with 1 final, which gives ab*: "abb" is accepted,
        // while "" ends in 0, which is not final.
        String regex = NFA2Regex.nfa2regex(Arrays.asList(0, 1), 0, Es, labels, Set.of(1));
        assertTrue(Pattern.matches(regex, "abb"));
        assertTrue(Pattern.matches(regex, "a"));
        assertFalse(Pattern.matches(regex, "ba"));
        assertFalse(Pattern.matches(regex, ""));
    }
}
