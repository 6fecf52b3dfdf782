/*
 * Tests that copying and rewriting ASTs leave other nodes alone: a deep copy renumbered inside a
 * larger tree keeps the original's tree string, and two passes print their patterns unchanged.
 */
package main.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import main.parser.regex.RegexBuilder;
import main.util.Pair;

class NodeTest {

    @Test
    void renumberingACopyLeavesTheOriginal() {
        Node t = new Sequence(0, new ArrayList<Node>(List.of(new Any(0), new Empty(0), new Repeat(0, new Char(0, 'a'), 2, 3))));
        t.initNodeIDs();
        String before = t.toTreeString();
        // If deepCopy shared nodes with t, calling initNodeIDs on this enclosing tree would alter
        // t's tree string and fail the assertion.
        new Sequence(0, new ArrayList<Node>(List.of(new Char(0, 'z'), t.deepCopy()))).initNodeIDs();
        assertEquals(before, t.toTreeString());
    }

    @Test
    void lookaroundAndNarrowingPassesKeepOtherNodes() {
        assertEquals("(a)\\1(?=b)", RegexBuilder.buildPCRE("(a)\\1(?=b)").removeBackreferenceInLookaround().toString());
        assertEquals("(?:ab)c", RegexBuilder.buildPCRE("(?:ab)c").narrowDown(new Pair<Integer, Boolean>(0, false)).toString());
    }
}
