// Generated from src/main/java/main/parser/regex/regex.g4 by ANTLR 4.13.2
package main.parser.regex;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.misc.*;

@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast", "CheckReturnValue", "this-escape"})
public class regexLexer extends Lexer {
	static { RuntimeMetaData.checkVersion("4.13.2", RuntimeMetaData.VERSION); }

	protected static final DFA[] _decisionToDFA;
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	public static final int
		OR=1, OPTION=2, STAR=3, PLUS=4, QUANTIFIER_L=5, QUANTIFIER_R=6, NUMBER=7, 
		COMMA=8, PLOOKAHEAD=9, NLOOKAHEAD=10, PARENTHESIS_L=11, PARENTHESIS_R=12, 
		ESCAPE=13, RANGE_L=14, RANGE_R=15, HAT=16, DASH=17, CHAR=18;
	public static String[] channelNames = {
		"DEFAULT_TOKEN_CHANNEL", "HIDDEN"
	};

	public static String[] modeNames = {
		"DEFAULT_MODE"
	};

	private static String[] makeRuleNames() {
		return new String[] {
			"OR", "OPTION", "STAR", "PLUS", "QUANTIFIER_L", "QUANTIFIER_R", "NUMBER", 
			"COMMA", "PLOOKAHEAD", "NLOOKAHEAD", "PARENTHESIS_L", "PARENTHESIS_R", 
			"ESCAPE", "RANGE_L", "RANGE_R", "HAT", "DASH", "CHAR"
		};
	}
	public static final String[] ruleNames = makeRuleNames();

	private static String[] makeLiteralNames() {
		return new String[] {
			null, "'|'", "'?'", "'*'", "'+'", "'{'", "'}'", null, null, "'(?='", 
			"'(?!'", "'('", "')'", "'\\]'", "'['", "']'", "'^'", "'-'"
		};
	}
	private static final String[] _LITERAL_NAMES = makeLiteralNames();
	private static String[] makeSymbolicNames() {
		return new String[] {
			null, "OR", "OPTION", "STAR", "PLUS", "QUANTIFIER_L", "QUANTIFIER_R", 
			"NUMBER", "COMMA", "PLOOKAHEAD", "NLOOKAHEAD", "PARENTHESIS_L", "PARENTHESIS_R", 
			"ESCAPE", "RANGE_L", "RANGE_R", "HAT", "DASH", "CHAR"
		};
	}
	private static final String[] _SYMBOLIC_NAMES = makeSymbolicNames();
	public static final Vocabulary VOCABULARY = new VocabularyImpl(_LITERAL_NAMES, _SYMBOLIC_NAMES);

	/**
	 * @deprecated Use {@link #VOCABULARY} instead.
	 */
	@Deprecated
	public static final String[] tokenNames;
	static {
		tokenNames = new String[_SYMBOLIC_NAMES.length];
		for (int i = 0; i < tokenNames.length; i++) {
			tokenNames[i] = VOCABULARY.getLiteralName(i);
			if (tokenNames[i] == null) {
				tokenNames[i] = VOCABULARY.getSymbolicName(i);
			}

			if (tokenNames[i] == null) {
				tokenNames[i] = "<INVALID>";
			}
		}
	}

	@Override
	@Deprecated
	public String[] getTokenNames() {
		return tokenNames;
	}

	@Override

	public Vocabulary getVocabulary() {
		return VOCABULARY;
	}


	    // Digits and ',' inside {m,n} are counts, elsewhere they are characters.
	    private boolean inQuantifier = false;


	public regexLexer(CharStream input) {
		super(input);
		_interp = new LexerATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}

	@Override
	public String getGrammarFileName() { return "regex.g4"; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String getSerializedATN() { return _serializedATN; }

	@Override
	public String[] getChannelNames() { return channelNames; }

	@Override
	public String[] getModeNames() { return modeNames; }

	@Override
	public ATN getATN() { return _ATN; }

	@Override
	public void action(RuleContext _localctx, int ruleIndex, int actionIndex) {
		switch (ruleIndex) {
		case 4:
			QUANTIFIER_L_action((RuleContext)_localctx, actionIndex);
			break;
		case 5:
			QUANTIFIER_R_action((RuleContext)_localctx, actionIndex);
			break;
		}
	}
	private void QUANTIFIER_L_action(RuleContext _localctx, int actionIndex) {
		switch (actionIndex) {
		case 0:
			 inQuantifier = true; 
			break;
		}
	}
	private void QUANTIFIER_R_action(RuleContext _localctx, int actionIndex) {
		switch (actionIndex) {
		case 1:
			 inQuantifier = false; 
			break;
		}
	}
	@Override
	public boolean sempred(RuleContext _localctx, int ruleIndex, int predIndex) {
		switch (ruleIndex) {
		case 6:
			return NUMBER_sempred((RuleContext)_localctx, predIndex);
		case 7:
			return COMMA_sempred((RuleContext)_localctx, predIndex);
		}
		return true;
	}
	private boolean NUMBER_sempred(RuleContext _localctx, int predIndex) {
		switch (predIndex) {
		case 0:
			return  inQuantifier ;
		}
		return true;
	}
	private boolean COMMA_sempred(RuleContext _localctx, int predIndex) {
		switch (predIndex) {
		case 1:
			return  inQuantifier ;
		}
		return true;
	}

	public static final String _serializedATN =
		"\u0004\u0000\u0012U\u0006\uffff\uffff\u0002\u0000\u0007\u0000\u0002\u0001"+
		"\u0007\u0001\u0002\u0002\u0007\u0002\u0002\u0003\u0007\u0003\u0002\u0004"+
		"\u0007\u0004\u0002\u0005\u0007\u0005\u0002\u0006\u0007\u0006\u0002\u0007"+
		"\u0007\u0007\u0002\b\u0007\b\u0002\t\u0007\t\u0002\n\u0007\n\u0002\u000b"+
		"\u0007\u000b\u0002\f\u0007\f\u0002\r\u0007\r\u0002\u000e\u0007\u000e\u0002"+
		"\u000f\u0007\u000f\u0002\u0010\u0007\u0010\u0002\u0011\u0007\u0011\u0001"+
		"\u0000\u0001\u0000\u0001\u0001\u0001\u0001\u0001\u0002\u0001\u0002\u0001"+
		"\u0003\u0001\u0003\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0005\u0001"+
		"\u0005\u0001\u0005\u0001\u0006\u0001\u0006\u0004\u00066\b\u0006\u000b"+
		"\u0006\f\u00067\u0001\u0007\u0001\u0007\u0001\u0007\u0001\b\u0001\b\u0001"+
		"\b\u0001\b\u0001\t\u0001\t\u0001\t\u0001\t\u0001\n\u0001\n\u0001\u000b"+
		"\u0001\u000b\u0001\f\u0001\f\u0001\f\u0001\r\u0001\r\u0001\u000e\u0001"+
		"\u000e\u0001\u000f\u0001\u000f\u0001\u0010\u0001\u0010\u0001\u0011\u0001"+
		"\u0011\u0000\u0000\u0012\u0001\u0001\u0003\u0002\u0005\u0003\u0007\u0004"+
		"\t\u0005\u000b\u0006\r\u0007\u000f\b\u0011\t\u0013\n\u0015\u000b\u0017"+
		"\f\u0019\r\u001b\u000e\u001d\u000f\u001f\u0010!\u0011#\u0012\u0001\u0000"+
		"\u0002\u0001\u000009\u0005\u0000(+--??[^{}U\u0000\u0001\u0001\u0000\u0000"+
		"\u0000\u0000\u0003\u0001\u0000\u0000\u0000\u0000\u0005\u0001\u0000\u0000"+
		"\u0000\u0000\u0007\u0001\u0000\u0000\u0000\u0000\t\u0001\u0000\u0000\u0000"+
		"\u0000\u000b\u0001\u0000\u0000\u0000\u0000\r\u0001\u0000\u0000\u0000\u0000"+
		"\u000f\u0001\u0000\u0000\u0000\u0000\u0011\u0001\u0000\u0000\u0000\u0000"+
		"\u0013\u0001\u0000\u0000\u0000\u0000\u0015\u0001\u0000\u0000\u0000\u0000"+
		"\u0017\u0001\u0000\u0000\u0000\u0000\u0019\u0001\u0000\u0000\u0000\u0000"+
		"\u001b\u0001\u0000\u0000\u0000\u0000\u001d\u0001\u0000\u0000\u0000\u0000"+
		"\u001f\u0001\u0000\u0000\u0000\u0000!\u0001\u0000\u0000\u0000\u0000#\u0001"+
		"\u0000\u0000\u0000\u0001%\u0001\u0000\u0000\u0000\u0003\'\u0001\u0000"+
		"\u0000\u0000\u0005)\u0001\u0000\u0000\u0000\u0007+\u0001\u0000\u0000\u0000"+
		"\t-\u0001\u0000\u0000\u0000\u000b0\u0001\u0000\u0000\u0000\r3\u0001\u0000"+
		"\u0000\u0000\u000f9\u0001\u0000\u0000\u0000\u0011<\u0001\u0000\u0000\u0000"+
		"\u0013@\u0001\u0000\u0000\u0000\u0015D\u0001\u0000\u0000\u0000\u0017F"+
		"\u0001\u0000\u0000\u0000\u0019H\u0001\u0000\u0000\u0000\u001bK\u0001\u0000"+
		"\u0000\u0000\u001dM\u0001\u0000\u0000\u0000\u001fO\u0001\u0000\u0000\u0000"+
		"!Q\u0001\u0000\u0000\u0000#S\u0001\u0000\u0000\u0000%&\u0005|\u0000\u0000"+
		"&\u0002\u0001\u0000\u0000\u0000\'(\u0005?\u0000\u0000(\u0004\u0001\u0000"+
		"\u0000\u0000)*\u0005*\u0000\u0000*\u0006\u0001\u0000\u0000\u0000+,\u0005"+
		"+\u0000\u0000,\b\u0001\u0000\u0000\u0000-.\u0005{\u0000\u0000./\u0006"+
		"\u0004\u0000\u0000/\n\u0001\u0000\u0000\u000001\u0005}\u0000\u000012\u0006"+
		"\u0005\u0001\u00002\f\u0001\u0000\u0000\u000035\u0004\u0006\u0000\u0000"+
		"46\u0007\u0000\u0000\u000054\u0001\u0000\u0000\u000067\u0001\u0000\u0000"+
		"\u000075\u0001\u0000\u0000\u000078\u0001\u0000\u0000\u00008\u000e\u0001"+
		"\u0000\u0000\u00009:\u0004\u0007\u0001\u0000:;\u0005,\u0000\u0000;\u0010"+
		"\u0001\u0000\u0000\u0000<=\u0005(\u0000\u0000=>\u0005?\u0000\u0000>?\u0005"+
		"=\u0000\u0000?\u0012\u0001\u0000\u0000\u0000@A\u0005(\u0000\u0000AB\u0005"+
		"?\u0000\u0000BC\u0005!\u0000\u0000C\u0014\u0001\u0000\u0000\u0000DE\u0005"+
		"(\u0000\u0000E\u0016\u0001\u0000\u0000\u0000FG\u0005)\u0000\u0000G\u0018"+
		"\u0001\u0000\u0000\u0000HI\u0005\\\u0000\u0000IJ\u0005]\u0000\u0000J\u001a"+
		"\u0001\u0000\u0000\u0000KL\u0005[\u0000\u0000L\u001c\u0001\u0000\u0000"+
		"\u0000MN\u0005]\u0000\u0000N\u001e\u0001\u0000\u0000\u0000OP\u0005^\u0000"+
		"\u0000P \u0001\u0000\u0000\u0000QR\u0005-\u0000\u0000R\"\u0001\u0000\u0000"+
		"\u0000ST\b\u0001\u0000\u0000T$\u0001\u0000\u0000\u0000\u0002\u00007\u0002"+
		"\u0001\u0004\u0000\u0001\u0005\u0001";
	public static final ATN _ATN =
		new ATNDeserializer().deserialize(_serializedATN.toCharArray());
	static {
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
		for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
			_decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
		}
	}
}