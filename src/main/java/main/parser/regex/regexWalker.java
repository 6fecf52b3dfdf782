/*
 * Builds an AST from an ANTLR regex parse tree by reacting to exit events and keeping finished
 * subtrees on a deque used as a stack. Each exit handler pops the nodes its children left, wraps
 * them in one node such as Choice, Sequence, Star or Repeat, and pushes that node back. The deque
 * therefore holds one node per completed child, in left-to-right order. Character classes work
 * differently: enterCharset opens a Char accumulator that each range_char adds to, and exitCharset
 * pushes a copy of it. When the walk leaves the top regex rule, the single remaining node becomes
 * the result that getRegex returns.
 */
package main.parser.regex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import main.ast.Any;
import main.ast.Char;
import main.ast.Choice;
import main.ast.NegativeLookahead;
import main.ast.Node;
import main.ast.Option;
import main.ast.Plus;
import main.ast.PositiveLookahead;
import main.ast.Repeat;
import main.ast.Sequence;
import main.ast.Star;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class regexWalker extends regexBaseListener {
    private boolean debug_mode = false;
    private Node regex = null;
    /**
     * Next ID handed out by getID, counting up from 0, so every node this walker creates gets a
     * distinct number.
     */
    private int unique_id;
    /**
     * Stack of finished subtrees; exit handlers pop from and push to its tail only.
     */
    private Deque<Node> return_deq = new ArrayDeque<>();
    /**
     * Character class being filled between enterCharset and exitCharset; it is null outside a
     * class, which the assert in enterRange_char checks.
     */
    private Char range;

    public regexWalker() {
        this.unique_id = 0;
        this.range = null;
    }

    public Node getRegex() {
        return this.regex;
    }

    @Override
    public void enterRegex(regexParser.RegexContext ctx) {
        if (debug_mode) System.out.println("[IN] regex");
    }

    @Override
    public void exitRegex(regexParser.RegexContext ctx) {
        if (debug_mode) System.out.println("[OUT] regex");

        // Any other size means some child did not leave exactly one node; this check runs only
        // when JVM assertions are enabled.
        assert return_deq.size() == 1;

        regex = return_deq.pollLast();
    }

    @Override
    public void enterExpression(regexParser.ExpressionContext ctx) {
        if (debug_mode) System.out.println("[IN] expression");
    }

    @Override
    public void exitExpression(regexParser.ExpressionContext ctx) {
        if (debug_mode) System.out.println("[OUT] expression");

        // Children alternate operand and OR token, so 2n-1 children give n-1 loop passes. Each
        // pass pops the top two nodes and pushes their Choice, so for a|b|c the deque [a,b,c]
        // becomes [a,Choice(b,c)] and then Choice(a,Choice(b,c)), which nests to the right.
        if (ctx.OR(0) != null) { // |
            for (int i = ctx.getChildCount()-1; i > 0; i-=2) {
                Node right = return_deq.pollLast();
                Node left = return_deq.pollLast();
                return_deq.addLast(new Choice(getID(), left, right));
            }
        }
    }

    @Override
    public void enterSequence(regexParser.SequenceContext ctx) {
        if (debug_mode) System.out.println("[IN] sequence");
    }

    @Override
    public void exitSequence(regexParser.SequenceContext ctx) {
        if (debug_mode) System.out.println("[OUT] sequence");

        if (ctx.getChildCount() > 1) { // 当只有一个children时，donothing
            Sequence seq = new Sequence(getID());
            ArrayList<Node> es = new ArrayList<>();
            // Each child left one node; popping from the tail and inserting at index 0 restores
            // source order, so a deque ending in x,y,z yields the list x,y,z.
            for (int i = 0; i < ctx.getChildCount(); i++) {
                es.add(0, return_deq.pollLast());
            }
            seq.set(es);
            return_deq.addLast(seq);
        }
    }

    @Override
    public void enterSuffix(regexParser.SuffixContext ctx) {
        if (debug_mode) System.out.println("[IN] suffix");
    }

    @Override
    public void exitSuffix(regexParser.SuffixContext ctx) {
        if (debug_mode) System.out.println("[OUT] suffix");

        if (ctx.OPTION() != null) { // ?
            Node e = return_deq.pollLast();
            return_deq.addLast(new Option(getID(), e));
        }
        else if (ctx.STAR() != null) { // *
            Node e = return_deq.pollLast();
            return_deq.addLast(new Star(getID(), e));
        }
        else if (ctx.PLUS() != null) { // +
            Node e = return_deq.pollLast();
            return_deq.addLast(new Plus(getID(), e));
        }
        else if (ctx.QUANTIFIER_L() != null) {
            Node e = return_deq.pollLast();
            // Child 0 is the operand and child 1 the opening brace, so the numbers sit at children
            // 2 and 4; for x{2,5} this builds Repeat(x, 2, 5).
            if (ctx.getChildCount() == 6) { //  {m,n}
                int l = Integer.parseInt(ctx.getChild(2).getText());
                int r = Integer.parseInt(ctx.getChild(4).getText());
                return_deq.addLast(new Repeat(getID(), e, l, r));
            }
            else { // {m}
                assert ctx.getChildCount() == 4;
                int m = Integer.parseInt(ctx.getChild(2).getText());
                return_deq.addLast(new Repeat(getID(), e, m));
            }
        }
    }

    @Override
    public void enterPrimary(regexParser.PrimaryContext ctx) {
        if (debug_mode) System.out.println("[IN] primary");
    }

    @Override
    public void exitPrimary(regexParser.PrimaryContext ctx) {
        if (debug_mode) System.out.println("[OUT] primary");

        if (ctx.PLOOKAHEAD() != null) {
            assert return_deq.size() >= 1;
            Node e = return_deq.pollLast();
            return_deq.addLast(new PositiveLookahead(getID(), e));
        }
        else if (ctx.NLOOKAHEAD() != null) {
            assert return_deq.size() >= 1;
            Node e = return_deq.pollLast();
            return_deq.addLast(new NegativeLookahead(getID(), e));
        }
        else if (ctx.PARENTHESIS_L() != null) { // (regex)
            // The inner regex already left its node on the deque, so the group adds nothing.
            assert return_deq.size() >= 1;
        }
        else if (ctx.ESCAPE() != null) {
            assert false;
        }
        else if (ctx.RANGE_L() != null) { // [ or [^
            // The charset child already pushed its Char, and a leading hat inverts that same node
            // in place.
            if (ctx.HAT() != null) { // [^range
                Char c = (Char) return_deq.pollLast();
                c.flip();
                return_deq.addLast(c);
            }
        }
        else {// a single character
            // The text's first char is taken as an int code; a dot stands for any character rather
            // than a literal.
            int c = ctx.getChild(0).getText().charAt(0);
            if (c == '.') return_deq.addLast(new Any(getID()));
            else return_deq.addLast(new Char(getID(), c));
        }
    }

    @Override
    public void enterCharset(regexParser.CharsetContext ctx) {
        if (debug_mode) System.out.println("[IN] charset");

        // A fresh accumulator for each class, so characters never carry over from one class to the
        // next.
        range = new Char(getID());
    }

    @Override
    public void exitCharset(regexParser.CharsetContext ctx) {
        if (debug_mode) System.out.println("[OUT] charset");

        // Pushes a copy and then clears range, so a later range_char outside a class trips the
        // assert.
        return_deq.addLast(range.deepCopy());
        range = null;
    }

    @Override
    public void enterRange_char(regexParser.Range_charContext ctx) {
        if (debug_mode) System.out.println("[IN] range_char");

        assert range != null;
    }

    @Override
    public void exitRange_char(regexParser.Range_charContext ctx) {
        if (debug_mode) System.out.println("[OUT] range_char");

        if (ctx.ESCAPE() != null) { // ']'
            range.add(93);
        }
        else if (ctx.getChildCount() == 3) { // char range like 'a'-'b'
            // Both ends come from the first char of children 0 and 2, with the dash token between
            // them; for a-z this adds the span 97 to 122.
            int l = ctx.getChild(0).getText().charAt(0);
            int r = ctx.getChild(2).getText().charAt(0);
            range.add(l, r);
        }
        else { // a single char in range
            int c = ctx.getChild(0).getText().charAt(0);
            range.add(c);
        }
    }

    @Override
    public void enterEveryRule(ParserRuleContext ctx) {}
    @Override
    public void exitEveryRule(ParserRuleContext ctx) {}

    @Override
    public void visitTerminal(TerminalNode node) {}
    @Override
    public void visitErrorNode(ErrorNode node) {}

    private int getID() {
        // Post-increment: the first call returns 0, the next returns 1, and so on.
        int ID = unique_id;
        unique_id++;
        return ID;
    }
}
