/*
 * Turns a pattern string into a main.ast tree through one of two grammars. build lexes and parses
 * from the regex rule and walks the result with a regexWalker. buildPCRE parses with the PCRE
 * grammar and walks with a PCREWalker. Each call creates its own parser and listener and returns
 * the root that listener collected.
 */
package main.parser.regex;

import main.ast.Node;
import main.parser.pcre.antlr4.nl.bigo.pcreparser.PCREParser;
import main.parser.pcre.java.nl.bigo.pcreparser.Builder;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

@SuppressWarnings({"unchecked", "CheckReturnValue"})
public class RegexBuilder {

    public static Node build(String regex) {
        regexLexer lexer = new regexLexer(new ANTLRInputStream(regex));
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        regexParser parser = new regexParser(tokens);
        ParseTree tree = parser.regex();

        ParseTreeWalker walker = new ParseTreeWalker();
        regexWalker listener = new regexWalker();
        walker.walk(listener, tree);
        return listener.getRegex();
    }

    public static Node buildPCRE(String regex) {
        PCREParser parser = new Builder.Parser(regex).build();
        ParseTree tree = null;
        // An exception from parse is rethrown as a malformed regex, so no walk runs on a null tree.
        try {
            tree = parser.parse();
        } catch (Exception e) {
            throw new IllegalArgumentException("malformed regex: " + regex, e);
        }
        ParseTreeWalker walker = new ParseTreeWalker();
        // A fresh PCREWalker per call is needed because it keeps its stack and ID counter between
        // callbacks and never resets them.
        PCREWalker pcre = new PCREWalker();
        walker.walk(pcre, tree);
        return pcre.getRegex();
    }
}
