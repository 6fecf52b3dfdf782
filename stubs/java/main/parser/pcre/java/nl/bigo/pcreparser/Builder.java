/*
 * Stand-in for the outside PCRE parser's Builder (package nl.bigo.pcreparser), which no registry
 * serves. Written from what RegexBuilder.buildPCRE calls: new Builder.Parser(regex).build().
 */
package main.parser.pcre.java.nl.bigo.pcreparser;

import main.parser.pcre.antlr4.nl.bigo.pcreparser.PCRELexer;
import main.parser.pcre.antlr4.nl.bigo.pcreparser.PCREParser;

import org.antlr.v4.runtime.BailErrorStrategy;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

public class Builder {

    public static class Parser {
        private final String regex;

        public Parser(String regex) {
            this.regex = regex;
        }

        /**
         * The parser throws on the first syntax error, from parse().
         */
        public PCREParser build() {
            PCRELexer lexer = new PCRELexer(CharStreams.fromString(regex));
            lexer.removeErrorListeners();
            lexer.addErrorListener(new BaseErrorListener() {
                @Override
                public void syntaxError(Recognizer<?, ?> recognizer, Object symbol, int line, int position,
                                        String msg, RecognitionException e) {
                    throw new IllegalArgumentException("bad regex at " + position + ": " + msg);
                }
            });
            PCREParser parser = new PCREParser(new CommonTokenStream(lexer));
            parser.removeErrorListeners();
            parser.setErrorHandler(new BailErrorStrategy());
            return parser;
        }
    }
}
