/*
 * Converts a PCRE parse tree into a tree of main.ast nodes while an ANTLR ParseTreeWalker visits
 * it. All the work happens in exit callbacks, so each rule finds its children already built.
 * Finished subtrees live on return_deq, used as a stack: a rule pops its operands from the tail
 * and pushes one combined node, while quantifiers wait on quantifier_deq until their element
 * attaches the operand. Comments, options, conditionals, callouts and similar constructs become
 * Unsupported nodes holding their raw text. The state is never reset, so a walker serves a single
 * walk, after which getRegex returns the root.
 */
package main.parser.regex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import main.ast.Any;
import main.ast.Atomic;
import main.ast.Backreference;
import main.ast.CapturingGroup;
import main.ast.Char;
import main.ast.Choice;
import main.ast.FixedLengthNegativeLookbehind;
import main.ast.FixedLengthPositiveLookbehind;
import main.ast.NegativeLookahead;
import main.ast.Node;
import main.ast.NonCapturingGroup;
import main.ast.Option;
import main.ast.Plus;
import main.ast.PositiveLookahead;
import main.ast.Repeat;
import main.ast.Sequence;
import main.ast.Star;
import main.ast.Unsupported;
import main.parser.pcre.antlr4.nl.bigo.pcreparser.PCREBaseListener;
import main.parser.pcre.antlr4.nl.bigo.pcreparser.PCREParser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"unchecked", "CheckReturnValue"})
public class PCREWalker extends PCREBaseListener {

    // Next node ID handed out by getID; starts at 0 and only grows over the walker's life.
    private int unique_id;
    // Root node, set only by exitParse; it stays null until the walk has left the parse rule.
    private Node regex;
    // Stack of finished subtrees. After any rule's exit callback, that rule's node is the last
    // entry, with the nodes of earlier siblings below it in source order.
    private Deque<Node> return_deq;
    // Quantifier nodes built by exitQuantifier with no operand yet, each waiting for its enclosing
    // element to attach the atom.
    private Deque<Node> quantifier_deq;

    public PCREWalker() {
        return_deq = new ArrayDeque<>();
        quantifier_deq = new ArrayDeque<>();
        unique_id = 0;
        regex = null;
    }

    public Node getRegex() {
        return regex;
    }


    @Override
    public void enterParse(PCREParser.ParseContext ctx) {

    }

    @Override
    public void exitParse(PCREParser.ParseContext ctx) {
        // By the end every rule has folded its children into one node, so exactly one entry should
        // remain; the assert is checked only when assertions are enabled.
        assert (return_deq.size() == 1);
        regex = return_deq.pollLast();
    }


    @Override
    public void enterAlternation(PCREParser.AlternationContext ctx) {

    }

    // Folds the alternatives into nested binary Choice nodes, pairing from the right.
    @Override
    public void exitAlternation(PCREParser.AlternationContext ctx) {
        // With 2n+1 children the loop runs n times. For five children it runs for i=4 and i=2:
        // entries a, b, c become Choice(b, c), then Choice(a, Choice(b, c)). A single child skips
        // the loop and its node passes through unchanged.
        for (int i = ctx.getChildCount() - 1; i >= 1; i -= 2) {
            Node right = return_deq.pollLast();
            Node left = return_deq.pollLast();
            return_deq.addLast(new Choice(this.getID(), left, right));
        }
    }

    @Override
    public void enterExpr(PCREParser.ExprContext ctx) {

    }

    @Override
    public void exitExpr(PCREParser.ExprContext ctx) {

        // A single-child expr adds no Sequence; the child's node already on the stack serves as
        // the expr's node.
        if (ctx.getChildCount() > 1) {
            Sequence seq = new Sequence(this.getID());
            ArrayList<Node> es = new ArrayList<>();
            for (int i = 0; i < ctx.getChildCount(); i++) {
                // Pops one node per child, and inserting at index 0 undoes the reversal of
                // popping, so children a, b, c end up in the list as [a, b, c].
                es.add(0, return_deq.pollLast());
            }
            seq.set(es);
            return_deq.addLast(seq);
        }
    }

    @Override
    public void enterElement(PCREParser.ElementContext ctx) {

    }

    @Override
    public void exitElement(PCREParser.ElementContext ctx) {

        // More than one child means the element carries a quantifier, whose node exitQuantifier
        // queued just before this exit runs.
        if (ctx.getChildCount() > 1) {
            assert (!quantifier_deq.isEmpty());
            Node quantifier = quantifier_deq.pollLast();

            Node node = return_deq.pollLast();
            // The popped atom becomes the operand, and the quantifier node replaces the atom on
            // the stack, so for "a+" the stack gains Plus(a) in place of Char a.
            if (quantifier instanceof Option) {
                ((Option) quantifier).setE(node);
            } else if (quantifier instanceof Plus) {
                ((Plus) quantifier).setE(node);
            } else if (quantifier instanceof Repeat) {
                ((Repeat) quantifier).setE(node);
            } else if (quantifier instanceof Star) {
                ((Star) quantifier).setE(node);
            }
            return_deq.addLast(quantifier);
        }
    }

    @Override
    public void enterQuantifier(PCREParser.QuantifierContext ctx) {

    }

    @Override
    public void exitQuantifier(PCREParser.QuantifierContext ctx) {

        // The first character of the first child picks the quantifier kind. The text of the last
        // child supplies quantifier_type, and empty text is stored as a space.
        char quantifier = ctx.getChild(0).getText().charAt(0);
        if (quantifier == '?') {
            String type = ctx.getChild(ctx.getChildCount() - 1).getText();
            char quantifier_type = ' ';
            if (!type.isEmpty()) quantifier_type = type.charAt(0);
            Option opt = new Option(this.getID());
            opt.setQuantifier_type(quantifier_type);
            quantifier_deq.addLast(opt);
        } else if (quantifier == '+') {
            String type = ctx.getChild(ctx.getChildCount() - 1).getText();
            char quantifier_type = ' ';
            if (!type.isEmpty()) quantifier_type = type.charAt(0);
            Plus plus = new Plus(this.getID());
            plus.setQuantifier_type(quantifier_type);
            quantifier_deq.addLast(plus);
        } else if (quantifier == '*') {
            String type = ctx.getChild(ctx.getChildCount() - 1).getText();
            char quantifier_type = ' ';
            if (!type.isEmpty()) quantifier_type = type.charAt(0);
            Star star = new Star(this.getID());
            star.setQuantifier_type(quantifier_type);
            quantifier_deq.addLast(star);
        } else if (quantifier == '{') {
            String type = ctx.getChild(ctx.getChildCount() - 1).getText();
            char quantifier_type = ' ';
            if (!type.isEmpty()) quantifier_type = type.charAt(0);
            // In the brace form, child 1 is the lower number and the child count shows which
            // variant was written.
            int left = -1, right = -1;
            // Four children give an exact count: "{3}" sets left and right to 3.
            if (ctx.getChildCount() == 4) {
                left = Integer.parseInt(ctx.getChild(1).getText());
                right = left;
            } else if (ctx.getChildCount() == 5) {
                left = Integer.parseInt(ctx.getChild(1).getText());
                right = 1000;
            } else if (ctx.getChildCount() == 6) {
                left = Integer.parseInt(ctx.getChild(1).getText());
                right = Integer.parseInt(ctx.getChild(3).getText());
            } else {
                assert (false);
            }
            // The operand is left null here and filled in by exitElement.
            Repeat rep = new Repeat(this.getID(), null, left, right);
            rep.setQuantifier_type(quantifier_type);
            quantifier_deq.addLast(rep);
        } else {
            assert (false);
        }
    }

    @Override
    public void enterQuantifier_type(PCREParser.Quantifier_typeContext ctx) {

    }

    @Override
    public void exitQuantifier_type(PCREParser.Quantifier_typeContext ctx) {

    }

    @Override
    public void enterCharacter_class(PCREParser.Character_classContext ctx) {

    }

    @Override
    public void exitCharacter_class(PCREParser.Character_classContext ctx) {
        // The whole bracket text becomes one Char node. Members of the class push nothing, so
        // exactly one node stands for the class.
        return_deq.addLast(new Char(this.getID(), ctx.getText()));
    }

    @Override
    public void enterBackreference(PCREParser.BackreferenceContext ctx) {

    }

    @Override
    public void exitBackreference(PCREParser.BackreferenceContext ctx) {
        // The raw text is kept in sindex. The numeric index is taken from the text minus its first
        // character when there is a single child, and otherwise from child 1.
        Backreference backreference = new Backreference(this.getID());
        backreference.setSindex(ctx.getText());
        if (ctx.getChildCount() == 1) {
            int index = Integer.parseInt(ctx.getText().substring(1));
            backreference.setIndex(index);
        } else {
            int index = Integer.parseInt(ctx.getChild(1).getText());
            backreference.setIndex(index);
        }
        return_deq.addLast(backreference);
    }

    @Override
    public void enterBackreference_or_octal(PCREParser.Backreference_or_octalContext ctx) {

    }

    @Override
    public void exitBackreference_or_octal(PCREParser.Backreference_or_octalContext ctx) {

    }

    @Override
    public void enterCapture(PCREParser.CaptureContext ctx) {

    }

    @Override
    public void exitCapture(PCREParser.CaptureContext ctx) {

        // Only the group body pushes a node, so each form below pops exactly one entry and wraps
        // it.
        CapturingGroup group = new CapturingGroup(this.getID());
        String context = ctx.getText();
        group.setContext(context);
        // Three children form a plain group; the seven- and eight-child forms are named, with the
        // name at child 3 or 4 respectively.
        if (ctx.getChildCount()==3) {
            Node node = return_deq.pollLast();
            group.setE(node);
        } else if (ctx.getChildCount()==7) {
            String name = ctx.getChild(3).getText();
            Node node = return_deq.pollLast();
            group.setE(node);
            group.setName(name);
        } else if (ctx.getChildCount()==8) {
            String name = ctx.getChild(4).getText();
            Node node = return_deq.pollLast();
            group.setE(node);
            group.setName(name);
        } else assert (false);
        return_deq.addLast(group);
    }

    @Override
    public void enterNon_capture(PCREParser.Non_captureContext ctx) {

    }

    @Override
    public void exitNon_capture(PCREParser.Non_captureContext ctx) {

        // Child 2 selects the kind: '>' wraps the body as Atomic and ':' as NonCapturingGroup. Any
        // other marker leaves the body node on the stack unwrapped.
        if (ctx.getChild(2).getText().equals(">")) {
            Node node = return_deq.pollLast();
            Atomic atomic = new Atomic(this.getID(), node);
            return_deq.addLast(atomic);
        } else if(ctx.getChild(2).getText().equals(":")) {
            Node node = return_deq.pollLast();
            NonCapturingGroup ncg = new NonCapturingGroup(this.getID(), node);
            return_deq.addLast(ncg);
        }
    }

    @Override
    public void enterComment(PCREParser.CommentContext ctx) {

    }

    @Override
    public void exitComment(PCREParser.CommentContext ctx) {
        // Unsupported nodes take no ID, so they leave the ID counter unchanged.
        Unsupported uns = new Unsupported(ctx.getText());
        return_deq.addLast(uns);
    }

    @Override
    public void enterOption(PCREParser.OptionContext ctx) {

    }

    @Override
    public void exitOption(PCREParser.OptionContext ctx) {
        Unsupported uns = new Unsupported(ctx.getText());
        return_deq.addLast(uns);
    }

    @Override
    public void enterOption_flags(PCREParser.Option_flagsContext ctx) {

    }

    @Override
    public void exitOption_flags(PCREParser.Option_flagsContext ctx) {

    }

    @Override
    public void enterOption_flag(PCREParser.Option_flagContext ctx) {

    }

    @Override
    public void exitOption_flag(PCREParser.Option_flagContext ctx) {

    }

    @Override
    public void enterLook_around(PCREParser.Look_aroundContext ctx) {

    }

    @Override
    public void exitLook_around(PCREParser.Look_aroundContext ctx) {
        // '=' or '!' at child 2 marks a lookahead. Otherwise child 3 decides the lookbehind kind:
        // '=' gives positive and anything else gives negative.
        char c = ctx.getChild(2).getText().charAt(0);
        if (c == '=') {
            Node node = return_deq.pollLast();
            PositiveLookahead pl = new PositiveLookahead(this.getID(), node);
            return_deq.addLast(pl);
        } else if (c == '!') {
            Node node = return_deq.pollLast();
            NegativeLookahead nl = new NegativeLookahead(this.getID(), node);
            return_deq.addLast(nl);
        } else {
            c = ctx.getChild(3).getText().charAt(0);
            if (c == '=') {
                Node node = return_deq.pollLast();
                FixedLengthPositiveLookbehind fpl = new FixedLengthPositiveLookbehind(this.getID(), node);
                return_deq.addLast(fpl);
            } else {
                Node node = return_deq.pollLast();
                FixedLengthNegativeLookbehind fnl = new FixedLengthNegativeLookbehind(this.getID(), node);
                return_deq.addLast(fnl);
            }
        }
    }

    @Override
    public void enterSubroutine_reference(PCREParser.Subroutine_referenceContext ctx) {

    }

    @Override
    public void exitSubroutine_reference(PCREParser.Subroutine_referenceContext ctx) {
        Unsupported uns = new Unsupported(ctx.getText());
        return_deq.addLast(uns);
    }

    @Override
    public void enterConditional(PCREParser.ConditionalContext ctx) {

    }

    @Override
    public void exitConditional(PCREParser.ConditionalContext ctx) {
        Unsupported uns = new Unsupported(ctx.getText());
        return_deq.addLast(uns);
    }

    @Override
    public void enterBacktrack_control(PCREParser.Backtrack_controlContext ctx) {

    }

    @Override
    public void exitBacktrack_control(PCREParser.Backtrack_controlContext ctx) {
        Unsupported uns = new Unsupported(ctx.getText());
        return_deq.addLast(uns);
    }

    @Override
    public void enterNewline_convention(PCREParser.Newline_conventionContext ctx) {

    }

    @Override
    public void exitNewline_convention(PCREParser.Newline_conventionContext ctx) {
        Unsupported uns = new Unsupported(ctx.getText());
        return_deq.addLast(uns);
    }

    @Override
    public void enterCallout(PCREParser.CalloutContext ctx) {

    }

    @Override
    public void exitCallout(PCREParser.CalloutContext ctx) {
        Unsupported uns = new Unsupported(ctx.getText());
        return_deq.addLast(uns);
    }

    @Override
    public void enterAtom(PCREParser.AtomContext ctx) {

    }

    @Override
    public void exitAtom(PCREParser.AtomContext ctx) {

        // A dot becomes Any. A one-character terminal becomes Char, and a longer terminal becomes
        // Unsupported. When the first child is a rule, nothing is pushed, because that child
        // already pushed its own node.
        if (ctx.Dot() != null) {
            return_deq.addLast(new Any(this.getID()));
        } else if (ctx.getChild(0) instanceof TerminalNode) {
            if (ctx.getText().length() == 1) {
                return_deq.addLast(new Char(this.getID(), ctx.getText().charAt(0)));
            } else {
                return_deq.addLast(new Unsupported(ctx.getText()));
            }
        }
    }

    @Override
    public void enterCc_atom(PCREParser.Cc_atomContext ctx) {

    }

    // Class members must not push nodes: exitCharacter_class records the whole class as one Char,
    // and extra entries would break the pop counts of enclosing rules.
    @Override
    public void exitCc_atom(PCREParser.Cc_atomContext ctx) {

    }

    @Override
    public void enterShared_atom(PCREParser.Shared_atomContext ctx) {

    }

    @Override
    public void exitShared_atom(PCREParser.Shared_atomContext ctx) {

        // Only a shared atom written as a bare token is recorded, as Unsupported; an atom built
        // from a sub-rule has already pushed its node.
        if (ctx.getChild(0) instanceof TerminalNode) {
            Unsupported uns = new Unsupported(ctx.getText());
            return_deq.addLast(uns);
        }
    }

    @Override
    public void enterLiteral(PCREParser.LiteralContext ctx) {

    }

    @Override
    public void exitLiteral(PCREParser.LiteralContext ctx) {
        // One-character text is used as is. Longer text keeps its second character, so an escape
        // such as "\." becomes Char '.'.
        String text = ctx.getChild(0).getText();
        if (text.length() == 1) {
            return_deq.addLast(new Char(this.getID(), ctx.getChild(0).getText().charAt(0)));
        } else if (text.length() >= 2) {
            return_deq.addLast(new Char(this.getID(), ctx.getChild(0).getText().charAt(1)));
        } else {
            assert (false);
        }
    }

    @Override
    public void enterCc_literal(PCREParser.Cc_literalContext ctx) {

    }

    @Override
    public void exitCc_literal(PCREParser.Cc_literalContext ctx) {

    }

    @Override
    public void enterShared_literal(PCREParser.Shared_literalContext ctx) {

    }

    @Override
    public void exitShared_literal(PCREParser.Shared_literalContext ctx) {

    }

    @Override
    public void enterNumber(PCREParser.NumberContext ctx) {

    }

    @Override
    public void exitNumber(PCREParser.NumberContext ctx) {

    }

    @Override
    public void enterOctal_char(PCREParser.Octal_charContext ctx) {

    }

    @Override
    public void exitOctal_char(PCREParser.Octal_charContext ctx) {

    }

    @Override
    public void enterOctal_digit(PCREParser.Octal_digitContext ctx) {

    }

    @Override
    public void exitOctal_digit(PCREParser.Octal_digitContext ctx) {

    }

    @Override
    public void enterDigits(PCREParser.DigitsContext ctx) {

    }

    @Override
    public void exitDigits(PCREParser.DigitsContext ctx) {

    }

    @Override
    public void enterDigit(PCREParser.DigitContext ctx) {

    }

    @Override
    public void exitDigit(PCREParser.DigitContext ctx) {

    }

    @Override
    public void enterName(PCREParser.NameContext ctx) {

    }

    @Override
    public void exitName(PCREParser.NameContext ctx) {

    }

    @Override
    public void enterAlpha_nums(PCREParser.Alpha_numsContext ctx) {

    }

    @Override
    public void exitAlpha_nums(PCREParser.Alpha_numsContext ctx) {

    }

    @Override
    public void enterNon_close_parens(PCREParser.Non_close_parensContext ctx) {

    }

    @Override
    public void exitNon_close_parens(PCREParser.Non_close_parensContext ctx) {

    }

    @Override
    public void enterNon_close_paren(PCREParser.Non_close_parenContext ctx) {

    }

    @Override
    public void exitNon_close_paren(PCREParser.Non_close_parenContext ctx) {

    }

    @Override
    public void enterLetter(PCREParser.LetterContext ctx) {

    }

    @Override
    public void exitLetter(PCREParser.LetterContext ctx) {

    }

    @Override
    public void enterEveryRule(ParserRuleContext ctx) {

    }

    @Override
    public void exitEveryRule(ParserRuleContext ctx) {

    }

    @Override
    public void visitTerminal(TerminalNode node) {

    }

    @Override
    public void visitErrorNode(ErrorNode node) {

    }


    // Post-increment: the first call returns 0, and each node gets an ID larger than those of
    // nodes built earlier in the walk, including its own operands.
    private int getID() {
        int ID = this.unique_id;
        this.unique_id++;
        return ID;
    }
}
