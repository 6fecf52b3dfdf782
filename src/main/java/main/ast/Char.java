/*
 * Represents a regex leaf that matches exactly one character drawn from a set. The set is stored
 * in one of three forms: a single code c, bracket text charset in regex syntax, or a 128-bit
 * bitmap held in two longs. The add and flip mutators convert to bitmap form through init_bitmap.
 * Readers such as extractSigma, in, toNFA, toENFA, deepCopy and toString test charset first, then
 * c, then the bitmap. Tree-walk methods that take an index pair share a running counter in the
 * pair's value, and the counter advances at each node whose class name is a target. Matching
 * consumes one character at position p, and the automaton builders emit one start-to-accept edge
 * per member character.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.automata.ENFA;
import main.automata.EState;
import main.automata.NFA;
import main.automata.State;
import main.util.Pair;

public class Char extends Node {

    private static final boolean debug_mode = false;
    /**
     * Identifier read by replaceViolateNodeWithHole, the coloring and tree strings, and the ENFA
     * start state; initNodeIDs overwrites it.
     */
    private int node_id;
    // c : character, bitmap : characters, charset : [characters]
    // 1. c is set: char
    // 2. charset is set: [.*]
    // 3. c & charset are not set : bitmaps
    private int c;
    /**
     * Bit j of word i stands for character code i*64+j, so 'a' (97) is bit 33 of word 1, and only
     * codes 0 to 127 fit.
     */
    private long [] bitmap; // occupy 2*8B = 128b
    /**
     * Bits per long: codes below it go to word 0, and the rest go to word 1 after subtracting it.
     */
    private static final int base = 8 * 8;
    /**
     * Shared by all instances; it is private and nothing here assigns it, so it stays 0, which is
     * what getWeight returns.
     */
    private static int weight = 0;
    /**
     * Bracket text in regex syntax; when it is set it takes priority over c and bitmap in every
     * reader below.
     */
    private String charset;

    /**
     * Leaves all three forms unset, so a value has to be set or added before the node is read.
     */
    public Char(int node_id) {
        this.node_id = node_id;
        c = -1; // setting it to default value.
        bitmap = null;
        charset = null;
    }

    public Char(int node_id, int c) { // char
        this.node_id = node_id;
        this.c = c;
        charset = null;
        bitmap = null;
    }

    /**
     * c keeps the int default 0 here, which is never read because charset is checked first
     * everywhere.
     */
    public Char(int node_id, String charset) { // [.*]
        this.node_id = node_id;
        bitmap = null;
        this.charset = charset;
    }

    /**
     * The array is cloned, so later writes to the caller's array do not change this node.
     */
    public Char(int node_id, long [] bitmap) {
        this.node_id = node_id;
        c = -1;
        this.bitmap = bitmap.clone();
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public int getHoleNum() {
        return 0;
    }

    /*
     * Providing some interfaces
     */
    
    // check if it is a character.
    public boolean isChar() {
        // True only when the expanded set has exactly one element, so a bitmap or bracket text
        // with a single member also counts.
        Set<String> tmp = extractSigma();
        return tmp.size() == 1;
    }

    public String getChar() {
        Set<String> tmp = extractSigma();
        assert(tmp.size() == 1);
        String s = "";
        // The loop leaves s holding the single element that the assert above checks for.
        for (String t: tmp) {
            s = t;
        }
        return s;
    }

    public void set(int c) {
        // Switches to single-character form by dropping the bitmap; charset is left untouched.
        this.c = c;
        this.bitmap = null;
    }

    public void set(long [] bitmap) {
        // Stores the caller's array itself, unlike the constructor, so changes made through either
        // reference are shared.
        this.bitmap = bitmap;
        this.c = -1;
    }

    public void set(String charset) {
        this.charset = charset;
        this.c = -1;
        this.bitmap = null;
    }

    public Set<String> extractCharacters() {
        // Expands bracket text into one-character strings. Index 0 and the last index are skipped
        // as delimiters, and a '^' right after the opening one makes the result a complement.
        // Example "[a-c]": 'a' is added, then '-' adds a through c, then 'c' is added again,
        // giving {a, b, c}.
        Set<String> S = new HashSet<>();

        assert(charset != null);

        int n = charset.length();
        int sp = 1;
        // Reading charAt(1) needs at least two characters of text.
        if (charset.charAt(1) == '^') {
            sp++;
        }

        for (int i = sp; i < n - 1; i++) {
            char c = charset.charAt(i);
            // The escaped character is added and skipped.
            if (c == '\\') {
                if (i + 1 < n - 1) {
                    char nc = charset.charAt(i + 1);
                    S.add("" + nc);
                }
                i++;
            } else if (c == '-' && i - 1 >= sp && i + 1 < n - 1) {
                int st = charset.charAt(i - 1);
                int et = charset.charAt(i + 1);
                // The range follows code order, so if the start code is greater than the end code
                // nothing is added.
                for (int p = st; p <= et; p++) {
                    S.add("" + (char)p);
                }
            } else {
                S.add("" + c);
            }
        }

        // Negation is taken over printable ASCII 32 to 126 only, so "[^ab]" gives the other 93
        // characters, whereas flip complements all 128 codes.
        if (sp == 2) {
            Set<String> nS = new HashSet<>();
            for (int i = 32; i < 127; i++) {
                char c = (char)i;
                if (!S.contains("" + c)) {
                    nS.add("" + c);
                }
            }
            return nS;
        }
        
        return S;
    }

    
    /**
     * Converts single-character form to bitmap form in place, moving c into its bit and resetting
     * c to -1; for example c=97 becomes bit 33 of word 1. Once a bitmap exists it does nothing,
     * and with c already -1 it leaves an empty bitmap.
     */
    private void init_bitmap() {
        if (bitmap == null) {
            bitmap = new long[2];
            this.bitmap[0] = this.bitmap[1] = 0;
            if (c != -1) { // already has a value. 
                if (c < base) {
                    bitmap[0] |= (1L << c);
                } else {
                    c -= base;
                    bitmap[1] |= (1L << c);
                }
                c = -1;
            }
        }
    }

    public void add(int c) { // c in [0 ~ 2 * base] range
        assert(0 <= c && c <= 2 * base);
        // Converting first keeps an earlier single character in the set; then 'A' (65), for
        // example, sets bit 1 of word 1.
        init_bitmap();
        // record c
        if (c < base) {
            bitmap[0] |= (1L << c); 
        } else {
            c -= base;
            bitmap[1] |= (1L << c);
        }
    }

    // join the set
    public void add(long [] bitmap) {
        // Union with another two-word bitmap; the argument is only read.
        init_bitmap();
        this.bitmap[0] |= bitmap[0];
        this.bitmap[1] |= bitmap[1];
    }

    // [l, r]
    public void add(int l, int r) {
        // Sets every bit from l to r inclusive. The mask (1L << (r+1)) - 1 keeps bits 0..r, and
        // ~((1L << l) - 1) clears the bits below l. When r+1 is 64 the shift distance wraps modulo
        // 64 in Java and the mask would be 0, so the all-ones special case is needed. Example:
        // 'a'..'z' (97..122) becomes l=33, r=58 in word 1.
        assert(l <= r);
        init_bitmap();
        if (r < base) {
            long bit = (1L << (r + 1)) - 1;
            if (r + 1 == base) {
                bit = (-1L);
            }
            // With l = 0 there are no lower bits to clear.
            if (l - 1 >= 0) {
                bit &= (~((1L << (l)) - 1));
            }
            bitmap[0] |= bit;
        } else if (base <= l) {
            l -= base;
            r -= base;
            long bit = (1L << (r + 1)) - 1;
            if (r + 1 == base) {
                bit = (-1L);
            }
            if (l - 1 >= 0) {
                bit &= (~((1L << (l)) - 1));
            }
            bitmap[1] |= bit;
        } else {
            // The range crosses the word boundary, so word 0 gets l..63 and word 1 gets 0..r-64;
            // for example 48..70 sets bits 48..63 and bits 0..6.
            assert(l <= base && base <= r);
            long bit = (-1L);
            if (l - 1 >= 0) {
                bit &= (~((1L << (l)) - 1));
            }
            bitmap[0] |= bit;
            r -= base;
            bit = (1L << (r + 1)) - 1;
            if (r + 1 == base) {
                bit = (-1L);
            }
            bitmap[1] |= bit;
        }
    }

    //to print the bit val for a long nubmer
    public void print_bit(long bit) {
        // Prints the least significant bit first, so column i is bit i.
        for (int i = 0; i < base; i++) {
            System.out.print((bit >> i) & 1);
        }
        System.out.println("");
    }
    /*
     * Print String for bitmap
     */
    public void print_bitmap() {
        // Without a bitmap, the single code c shows as one 1 among 128 columns; with c = -1 every
        // column is 0.
        if (bitmap == null) {
            for (int i = 0; i < base * 2; i++) {
                if (i == c) {
                    System.out.print("1");
                } else {
                    System.out.print("0");
                }
            }
            System.out.println("");
        } else {
            int i, j;
            // Prints word 0 and then word 1, low bit first, so column i is character code i.
            for (i = 0; i < 2; i++) {
                for (j = 0; j < base; j++) {
                    System.out.print((bitmap[i] >> j) & 1);
                }
            }
            System.out.println("");
        }
    }

    /*
     * Print the characters in the bitmap
     */
    public void print_bitmap_as_c() {
        // Needs a bitmap; each set bit is printed as its character and its code.
        System.out.println("==vv==");
        int i, j;
        for (i = 0; i < 2; i++) {
            for (j = 0; j < base; j++) {
                if (((bitmap[i] >> j) & 1) == 1) {
                    System.out.println((char)(i * base + j) + " : " + (i * base + j));
                } 
            }
        }
        System.out.println("==^^==");
    }

    
    public void flip() {
        // Converts to bitmap form first, then complements all 128 codes, control characters
        // included.
        init_bitmap();
        for (int i = 0; i < 2; i++) {
            bitmap[i] = ~bitmap[i];
        }
    }

    public boolean check(int c) {
        // bitmap must already exist; check is only valid in bitmap mode. It holds codes 0..127 only.
        if (c >= 2 * base) return false;
        // Codes from 64 up move to word 1 with the offset removed; 'a' (97) reads bit 33.
        int pos = 0;

        if (c >= base) {
            pos = 1;
            c -= base;
        }
        return (((bitmap[pos] >> c) & 1) == 1);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Node r) {
        // A leaf has no children or holes, so index-based replacement only returns a copy.
        return deepCopy();
    }

    @Override
    public Node replace(int idx, Node r) {
        // Wraps the target index with a counter that starts at 0.
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, r);
    }
    
    @Override
    public Node replace(Node from, Node to) {
        // Matching uses the simple class name only, so any Char is swapped for a copy of to,
        // whatever its contents.
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName())) {
            return to.deepCopy();
        }
        return deepCopy();
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) {
        return deepCopy();
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) {
        return deepCopy();
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        // The pair's key is the target position, and its value is a running count shared across
        // the traversal. The count advances whenever this class is a target, and the node whose
        // count before the advance equals the key is replaced; for example key 2 with value 2
        // returns value and leaves the count at 3.
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return value.deepCopy();
            }
        }
        return deepCopy();
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                // Hitting the target outside optimisation mode returns null instead of a copy.
                if (!optim) return null;
                return value.deepCopy();
            }
        }
        return deepCopy();
    }

    @Override
    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) {
        // Counts the same way as replace, but returns a copy of this node at the target and null
        // everywhere else.
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return deepCopy();
            }
        }
        return null;
    }

    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        // A node whose id is in the set becomes an empty Hole.
        if (violateID.contains(this.node_id)) {
            return new Hole();
        }
        return deepCopy();
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            // When skip is set the count still advances, so the position is used up without
            // anything being returned.
            if (cur_idx == target_idx && (!skip)) {
                return deepCopy();
            }
        }
        return null;
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return deepCopy();
            }
        }
        return null;
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        return deepCopy();
    }

    @Override
    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return optim_replace(p, r);
    }

    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {}

    @Override
    public Node replaceAll(Node r) {
        return deepCopy();
    }

    @Override
    public Pair<Node, Node> computeApproximations() {
        return new Pair<>(deepCopy(), deepCopy());
    }

    @Override
    public int count(Set<String> targets) {
        // Counts this node once when its class name is among the targets.
        if (targets.contains(this.getClass().getSimpleName())) return 1;
        return 0;
    }

    @Override
    public Node removeLookarounds() {
        return deepCopy();
    }

    @Override
    public Node narrowDown(Pair<Integer, Boolean> flag) {
        return deepCopy();
    }

    @Override
    public Node removeOptimCapture() {
        return deepCopy();
    }

    @Override
    public Node getInsideOptim(Pair<Integer, Boolean> flag) {
        // Returns a copy only while the flag's value is true; otherwise null.
        if (flag.getValue()) {
            return deepCopy();
        } else {
            return null;
        }
    }

    @Override
    public Node flatSeq() {
        return deepCopy();
    }

    /*
     *                       Runtime Problems
     */

    @Override
    public Set<String> extractSigma() {
        // Returns the members as one-character strings, reading charset first, then c, then each
        // set bit of the bitmap in code order.
        Set<String> S = new HashSet<>();
        if (charset != null) {
            return extractCharacters();
        }

        if (c != -1) { // char
            S.add("" + (char)c);
        } else {
            int i, j;
            for (i = 0; i < 2; i++) {
                for (j = 0; j < base; j++) {
                    if (((bitmap[i] >> j) & 1) == 1) {
                        S.add("" + (char)(i * base + j));
                    }
                }
            }
        }
        return S;
    }

    @Override
    public Node beforeEncodingChoiceOptimize() {
        return deepCopy();
    }

    /*
     *                       Removing redundant structures
     */

    @Override
    public Node removeRedundant() {
        return deepCopy();
    }
    
    @Override
    public boolean isRedundant() {
        return false;
    }

    /*
     * Computing the distance with another node   
     */

    @Override
    public int computeDistance(Node base) {
        // if they are same char, compute distance = 0
        if ((base instanceof Char) && same((Char)base)) {
            return 0;
        }
        // Here base is the parameter, which hides the bits-per-word field; a mismatch costs this
        // one node plus the other tree's whole size.
        return this.treeSize() + base.treeSize();
    }

    @Override
    public int treeSize() {
        return 1; 
    }

    @Override
    public int treeChangeSize(Node after) {
        // Counts as no change only when same holds; any other node costs one edit.
        if ((after instanceof Char) && same((Char)after)) {
            return 0;
        }
        return 1;
    }

    /**
     * Follows this node's form and compares stored representations, so a single 'a' and a bitmap
     * holding only 'a' are not the same. If this node has charset and the other does not, equals
     * gives false.
     */
    private boolean same(Char ch) {
        if (charset != null) { // . , [a-z], \d...
            // try to cmp charset
            return this.charset.equals(ch.charset);
        } else if (c != -1) { // single character
            return this.c == ch.c;
        } else { // bitmap:
            return Arrays.equals(this.bitmap, ch.bitmap);
        }
    }

    /*
     *                       Represent the matching Problems
     */

    @Override
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) {
        MatchingResult result = new MatchingResult();
        // Consumes exactly one character: success moves to p+1, and a position at or past the end
        // of w fails.
        if (p < w.length() && (this.in(w.charAt(p)))) {
            result.addSucceed(p + 1, capture_context, solver, ctx);
        } else {
            result.addFailure(-1, null, solver, ctx);
        }
        return result;
    }

    @Override
    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception {
        MatchingResultTypeA result = new MatchingResultTypeA();
        if (p < w.length() && (this.in(w.charAt(p)))) {
            // Type A attaches the constant true as the condition for both outcomes.
            result.addSucceed(p + 1, capture_context, ctx.mkTrue(), ctx);
        } else {
            result.addFailure(-1, null, ctx.mkTrue(), ctx);
        }
        return result;
    }

    public boolean in(char word) {
        if (charset != null) {
            // In charset form the text is compiled as a java.util.regex pattern on every call and
            // has to match the whole one-character string, so escapes keep their regex meaning
            // here.
            Pattern p = Pattern.compile(charset);
            String w = "" + word;
            Matcher m = p.matcher(w);
            return m.matches();
        } else if (bitmap == null) { // char
            // Single-character form compares the code directly.
            return c == word;
        } 
        // Bitmap form; characters above 127 are never members.
        return check(word);
    }

    public String bitmapToString() {
        // Rebuilds class text by scanning codes 0..127 and joining consecutive set bits into
        // ranges. For {a, b, c, x}, at 97 R runs to 100, so "a-c" is written and i jumps to 99
        // before the loop increments it; x then stands alone, giving "a-cx". A run of two, such as
        // a and b, is written "a-b".
        String s = "";
        for (int i = 0; i < 2 * base; i++) {
            if (check(i)) {
                int L = i;
                int R = i + 1;
                while (R < 2 * base && check(R)) {
                    R++;
                }
                if (L + 1 != R) { // could collect more continuous ranges.
                    s += escapeInClass((char)L) + "-" + escapeInClass((char)(R - 1));
                    i = R - 1; // skip continuous range.
                } else {
                    s += escapeInClass((char)L); // ranges only contain one character.
                }
            }
        }
        return s;
    }

    /**
     * A character that means something inside brackets (\ [ ] ^ - &) gets a backslash.
     */
    public static String escapeInClass(char c) {
        // '&' is included because a doubled '&&' inside a Java character class means intersection.
        if ("\\[]^-&".indexOf(c) >= 0) return "\\" + c;
        return "" + c;
    }

    @Override
    public Output parse (InputManager im) {
        return null;
    }

    @Override
    public NFA toNFA() {
        // Builds two states: state 0 is the start and does not accept, state 1 accepts, and there
        // is one edge from 0 to 1 per member character. Labels are cast to byte, so only the low 8
        // bits of each code are kept.
        ArrayList<State> Q = new ArrayList<>();
        int q0 = 0;
        Set<Integer> F = new HashSet<>();
        
        // automata
        Q.add(new State(false));
        Q.add(new State(true));

        if (charset != null) {
            Set<String> S = extractCharacters();
            for (String s: S) {
                // Each string holds one character, so its first char is the label.
                Q.get(0).addTransition(1, (byte)s.charAt(0));
            }
        } else if (c != -1) { // char
            Q.get(0).addTransition(1, (byte)c);
        } else {
            int i, j;
            for (i = 0; i < 2; i++) {
                for (j = 0; j < base; j++) {
                    if (((bitmap[i] >> j) & 1) == 1) {
                        Q.get(0).addTransition(1, (byte)(i * base + j));
                    }
                }
            }
        }
        F.add(1);

        return new NFA(Q, q0, F);
    }

    @Override
    public ENFA toENFA() {
        // Same two-state shape as toNFA, but the start state carries node_id, labels are
        // one-character strings, and qn names the final state.
        List<EState> Q = new ArrayList<>();
        int q0 = 0, qn = 1; 
        Q.add(new EState(false, node_id));
        Q.add(new EState(true));

        if (charset != null) {
            Set<String> L = extractCharacters();
            for (String l: L) {
                Q.get(0).addTransition(1, l);
            }
        } else if (c != -1) { // char
            Q.get(0).addTransition(1, "" + (char)c);
        } else {
            int i, j;
            for (i = 0; i < 2; i++) {
                for (j = 0; j < base; j++) {
                    if (((bitmap[i] >> j) & 1) == 1) {
                        Q.get(0).addTransition(1, "" + (char)(i * base + j));
                    }
                }
            }
        }

        return new ENFA(Q, q0, qn);
    }


    /*
     *                       Preprocess functions for processing tokens
     */

    @Override
    public Set<String> computeTokens() {
        // Keeps at most one member of the alphabet, whichever the HashSet iteration yields first;
        // an empty alphabet gives an empty set.
        Set<String> tmp = extractSigma();
        Set<String> S = new HashSet<>();
        for (String s: tmp) {
            S.add(s);
            break;
        }
        return S; 
    }


    /*
     *                       Minimum length of tokens
     */
    @Override
    public int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
        // Every match consumes exactly one character.
        return 1; 
    }

    /*
     *                       Init node ids
     */
    @Override
    public void initNodeIDs(Pair<Integer, Integer> p) {
        // The pair's value is the next free id; this node takes it and advances it by one.
        this.node_id = p.getValue();
        p.setValue(this.node_id + 1);
    }

    /*
     *                       Eliminate uneccessary captures
     */

    @Override
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        return deepCopy();
    }

    @Override
    public Node removeStarInLookaround(boolean inLookaround) {
        return this.deepCopy();
    }

    @Override
    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        return this.deepCopy();
    }

    @Override
    public boolean violateRWS1UCondition2(boolean inLookaround) {
        return false; // Symbols don't have capture groups.
    }

    @Override
    public Node deepCopy() {
        // Picks the constructor by form, in the same priority as the readers; the bitmap
        // constructor clones, so copies never share words.
        if (charset != null) return new Char(node_id, charset);
        if (bitmap == null) return new Char(node_id, c);
        return new Char(node_id, bitmap);
    }

    @Override
    public int getUnique_id() {
        return node_id;
    }

    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        String s = "";
        if (!flag && nodeIDs.contains(node_id)) {
            // ANSI escape that switches to the given color; it is added only when flag is false
            // and this id is selected, and the 00m sequence below resets it.
            s += "\u001B[" + color + "m";
        }
        s += toString();
        
        if (!flag && nodeIDs.contains(node_id)) {
            s += "\u001B[00m";
        }
        
        return s; 
    }

    @Override
    public String toString() {
        // Single-character form escapes regex metacharacters, so '.' prints as "\.".
        if (this.charset != null) {
            // charset is bracket text in regex syntax already.
            return this.charset;
        }
        if (bitmap == null) {
            // A metacharacter held literally is escaped.
            if ("\\.[]{}()*+?^$|".indexOf((char)c) >= 0) return "\\" + (char)c;
            return ("" + (char)c);
        }
        // Bitmap form becomes a bracketed class built by bitmapToString, for example "[a-cx]".
        return "[" + bitmapToString() + "]";
    }

    @Override
    public String toEditDistanceString() {
        if (this.charset != null) {
            // Every backslash in the text is doubled: the pattern matches one backslash and the
            // replacement emits two. Other metacharacters are not escaped here, unlike in
            // toString.
            return this.charset.replaceAll("\\\\", "\\\\\\\\");
        }
        if (bitmap == null) {
            // A lone backslash likewise becomes two.
            if ((char)c == '\\') return "\\\\";
            return ("" + (char)c);
        }
        return "[" + bitmapToString() + "]";
    }

    @Override
    public String toTreeString() {
        // Prefixes the node id in angle brackets; only the single-character form adds a space
        // after it.
        if (this.charset != null) {
            return "<" + node_id + ">" + this.charset; 
        }
        if (bitmap == null) {
            return "<" + node_id + "> " + (char)c;
        }
        return "<" + node_id + "> [" + bitmapToString() + "]";
    }
}
