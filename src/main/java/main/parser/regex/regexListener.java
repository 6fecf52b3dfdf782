/*
 * Callbacks for a walk over a regex-grammar parse tree. A ParseTreeWalker calls a rule's enter
 * method when it reaches a node of that rule, and its exit method after all of that node's
 * children, with terminal, error and every-rule hooks inherited from ParseTreeListener.
 */
package main.parser.regex;

import org.antlr.v4.runtime.tree.ParseTreeListener;

public interface regexListener extends ParseTreeListener {

	void enterRegex(regexParser.RegexContext ctx);

	void exitRegex(regexParser.RegexContext ctx);

	void enterExpression(regexParser.ExpressionContext ctx);

	void exitExpression(regexParser.ExpressionContext ctx);

	void enterSequence(regexParser.SequenceContext ctx);

	void exitSequence(regexParser.SequenceContext ctx);

	void enterSuffix(regexParser.SuffixContext ctx);

	void exitSuffix(regexParser.SuffixContext ctx);

	void enterPrimary(regexParser.PrimaryContext ctx);

	void exitPrimary(regexParser.PrimaryContext ctx);

	void enterCharset(regexParser.CharsetContext ctx);

	void exitCharset(regexParser.CharsetContext ctx);

	void enterRange_char(regexParser.Range_charContext ctx);

	void exitRange_char(regexParser.Range_charContext ctx);
}
