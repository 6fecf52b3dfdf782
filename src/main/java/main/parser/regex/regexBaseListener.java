/*
 * Empty implementation of regexListener: every enter and exit method for the regex grammar's
 * rules, plus the every-rule, terminal and error hooks, does nothing. A listener can extend it and
 * override only the callbacks it needs. A ParseTreeWalker using it unchanged visits the whole tree
 * with no effect.
 */
package main.parser.regex;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"unchecked", "CheckReturnValue"})
public class regexBaseListener implements regexListener {

    @Override
    public void enterRegex(regexParser.RegexContext ctx) {

    }

    @Override
    public void exitRegex(regexParser.RegexContext ctx) {

    }

    @Override
    public void enterExpression(regexParser.ExpressionContext ctx) {

    }

    @Override
    public void exitExpression(regexParser.ExpressionContext ctx) {

    }

    @Override
    public void enterSequence(regexParser.SequenceContext ctx) {

    }

    @Override
    public void exitSequence(regexParser.SequenceContext ctx) {

    }

    @Override
    public void enterSuffix(regexParser.SuffixContext ctx) {

    }

    @Override
    public void exitSuffix(regexParser.SuffixContext ctx) {
        
    }

    @Override
    public void enterPrimary(regexParser.PrimaryContext ctx) {
        
    }

    @Override
    public void exitPrimary(regexParser.PrimaryContext ctx) {

    }

    @Override
    public void enterCharset(regexParser.CharsetContext ctx) {

    }

    @Override
    public void exitCharset(regexParser.CharsetContext ctx) {

    }

    @Override
    public void enterRange_char(regexParser.Range_charContext ctx) {

    }

    @Override
    public void exitRange_char(regexParser.Range_charContext ctx) {

    }

    @Override
    public void enterEveryRule(ParserRuleContext ctx) {

    }

    @Override
    public void exitEveryRule(ParserRuleContext ctx) {

    }

    // Terminals and error nodes are ignored here, so a subclass that needs token text must read it
    // from the rule contexts or override these.
    @Override
    public void visitTerminal(TerminalNode node) {

    }

    @Override
    public void visitErrorNode(ErrorNode node) {

    }
}
