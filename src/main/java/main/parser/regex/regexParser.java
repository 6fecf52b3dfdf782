// Generated from src/main/java/main/parser/regex/regex.g4 by ANTLR 4.13.2
package main.parser.regex;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.misc.*;
import org.antlr.v4.runtime.tree.*;
import java.util.List;
import java.util.Iterator;
import java.util.ArrayList;

@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast", "CheckReturnValue", "this-escape"})
public class regexParser extends Parser {
	static { RuntimeMetaData.checkVersion("4.13.2", RuntimeMetaData.VERSION); }

	protected static final DFA[] _decisionToDFA;
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	public static final int
		OR=1, OPTION=2, STAR=3, PLUS=4, QUANTIFIER_L=5, QUANTIFIER_R=6, NUMBER=7, 
		COMMA=8, PLOOKAHEAD=9, NLOOKAHEAD=10, PARENTHESIS_L=11, PARENTHESIS_R=12, 
		ESCAPE=13, RANGE_L=14, RANGE_R=15, HAT=16, DASH=17, CHAR=18;
	public static final int
		RULE_regex = 0, RULE_expression = 1, RULE_sequence = 2, RULE_suffix = 3, 
		RULE_primary = 4, RULE_charset = 5, RULE_range_char = 6;
	private static String[] makeRuleNames() {
		return new String[] {
			"regex", "expression", "sequence", "suffix", "primary", "charset", "range_char"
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

	@Override
	public String getGrammarFileName() { return "regex.g4"; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String getSerializedATN() { return _serializedATN; }

	@Override
	public ATN getATN() { return _ATN; }

	public regexParser(TokenStream input) {
		super(input);
		_interp = new ParserATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}

	@SuppressWarnings("CheckReturnValue")
	public static class RegexContext extends ParserRuleContext {
		public ExpressionContext expression() {
			return getRuleContext(ExpressionContext.class,0);
		}
		public TerminalNode EOF() { return getToken(regexParser.EOF, 0); }
		public RegexContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_regex; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).enterRegex(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).exitRegex(this);
		}
	}

	public final RegexContext regex() throws RecognitionException {
		RegexContext _localctx = new RegexContext(_ctx, getState());
		enterRule(_localctx, 0, RULE_regex);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(14);
			expression();
			setState(15);
			match(EOF);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class ExpressionContext extends ParserRuleContext {
		public List<SequenceContext> sequence() {
			return getRuleContexts(SequenceContext.class);
		}
		public SequenceContext sequence(int i) {
			return getRuleContext(SequenceContext.class,i);
		}
		public List<TerminalNode> OR() { return getTokens(regexParser.OR); }
		public TerminalNode OR(int i) {
			return getToken(regexParser.OR, i);
		}
		public ExpressionContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_expression; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).enterExpression(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).exitExpression(this);
		}
	}

	public final ExpressionContext expression() throws RecognitionException {
		ExpressionContext _localctx = new ExpressionContext(_ctx, getState());
		enterRule(_localctx, 2, RULE_expression);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(17);
			sequence();
			setState(22);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==OR) {
				{
				{
				setState(18);
				match(OR);
				setState(19);
				sequence();
				}
				}
				setState(24);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class SequenceContext extends ParserRuleContext {
		public List<SuffixContext> suffix() {
			return getRuleContexts(SuffixContext.class);
		}
		public SuffixContext suffix(int i) {
			return getRuleContext(SuffixContext.class,i);
		}
		public SequenceContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_sequence; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).enterSequence(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).exitSequence(this);
		}
	}

	public final SequenceContext sequence() throws RecognitionException {
		SequenceContext _localctx = new SequenceContext(_ctx, getState());
		enterRule(_localctx, 4, RULE_sequence);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(26); 
			_errHandler.sync(this);
			_la = _input.LA(1);
			do {
				{
				{
				setState(25);
				suffix();
				}
				}
				setState(28); 
				_errHandler.sync(this);
				_la = _input.LA(1);
			} while ( (((_la) & ~0x3f) == 0 && ((1L << _la) & 421376L) != 0) );
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class SuffixContext extends ParserRuleContext {
		public PrimaryContext primary() {
			return getRuleContext(PrimaryContext.class,0);
		}
		public TerminalNode OPTION() { return getToken(regexParser.OPTION, 0); }
		public TerminalNode STAR() { return getToken(regexParser.STAR, 0); }
		public TerminalNode PLUS() { return getToken(regexParser.PLUS, 0); }
		public TerminalNode QUANTIFIER_L() { return getToken(regexParser.QUANTIFIER_L, 0); }
		public List<TerminalNode> NUMBER() { return getTokens(regexParser.NUMBER); }
		public TerminalNode NUMBER(int i) {
			return getToken(regexParser.NUMBER, i);
		}
		public TerminalNode QUANTIFIER_R() { return getToken(regexParser.QUANTIFIER_R, 0); }
		public TerminalNode COMMA() { return getToken(regexParser.COMMA, 0); }
		public SuffixContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_suffix; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).enterSuffix(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).exitSuffix(this);
		}
	}

	public final SuffixContext suffix() throws RecognitionException {
		SuffixContext _localctx = new SuffixContext(_ctx, getState());
		enterRule(_localctx, 6, RULE_suffix);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(30);
			primary();
			setState(41);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case OPTION:
				{
				setState(31);
				match(OPTION);
				}
				break;
			case STAR:
				{
				setState(32);
				match(STAR);
				}
				break;
			case PLUS:
				{
				setState(33);
				match(PLUS);
				}
				break;
			case QUANTIFIER_L:
				{
				setState(34);
				match(QUANTIFIER_L);
				setState(35);
				match(NUMBER);
				setState(38);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==COMMA) {
					{
					setState(36);
					match(COMMA);
					setState(37);
					match(NUMBER);
					}
				}

				setState(40);
				match(QUANTIFIER_R);
				}
				break;
			case EOF:
			case OR:
			case PLOOKAHEAD:
			case NLOOKAHEAD:
			case PARENTHESIS_L:
			case PARENTHESIS_R:
			case ESCAPE:
			case RANGE_L:
			case DASH:
			case CHAR:
				break;
			default:
				break;
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class PrimaryContext extends ParserRuleContext {
		public TerminalNode PLOOKAHEAD() { return getToken(regexParser.PLOOKAHEAD, 0); }
		public ExpressionContext expression() {
			return getRuleContext(ExpressionContext.class,0);
		}
		public TerminalNode PARENTHESIS_R() { return getToken(regexParser.PARENTHESIS_R, 0); }
		public TerminalNode NLOOKAHEAD() { return getToken(regexParser.NLOOKAHEAD, 0); }
		public TerminalNode PARENTHESIS_L() { return getToken(regexParser.PARENTHESIS_L, 0); }
		public TerminalNode ESCAPE() { return getToken(regexParser.ESCAPE, 0); }
		public TerminalNode RANGE_L() { return getToken(regexParser.RANGE_L, 0); }
		public TerminalNode HAT() { return getToken(regexParser.HAT, 0); }
		public CharsetContext charset() {
			return getRuleContext(CharsetContext.class,0);
		}
		public TerminalNode RANGE_R() { return getToken(regexParser.RANGE_R, 0); }
		public TerminalNode CHAR() { return getToken(regexParser.CHAR, 0); }
		public TerminalNode DASH() { return getToken(regexParser.DASH, 0); }
		public PrimaryContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_primary; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).enterPrimary(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).exitPrimary(this);
		}
	}

	public final PrimaryContext primary() throws RecognitionException {
		PrimaryContext _localctx = new PrimaryContext(_ctx, getState());
		enterRule(_localctx, 8, RULE_primary);
		try {
			setState(67);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,4,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(43);
				match(PLOOKAHEAD);
				setState(44);
				expression();
				setState(45);
				match(PARENTHESIS_R);
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(47);
				match(NLOOKAHEAD);
				setState(48);
				expression();
				setState(49);
				match(PARENTHESIS_R);
				}
				break;
			case 3:
				enterOuterAlt(_localctx, 3);
				{
				setState(51);
				match(PARENTHESIS_L);
				setState(52);
				expression();
				setState(53);
				match(PARENTHESIS_R);
				}
				break;
			case 4:
				enterOuterAlt(_localctx, 4);
				{
				setState(55);
				match(ESCAPE);
				}
				break;
			case 5:
				enterOuterAlt(_localctx, 5);
				{
				setState(56);
				match(RANGE_L);
				setState(57);
				match(HAT);
				setState(58);
				charset();
				setState(59);
				match(RANGE_R);
				}
				break;
			case 6:
				enterOuterAlt(_localctx, 6);
				{
				setState(61);
				match(RANGE_L);
				setState(62);
				charset();
				setState(63);
				match(RANGE_R);
				}
				break;
			case 7:
				enterOuterAlt(_localctx, 7);
				{
				setState(65);
				match(CHAR);
				}
				break;
			case 8:
				enterOuterAlt(_localctx, 8);
				{
				setState(66);
				match(DASH);
				}
				break;
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class CharsetContext extends ParserRuleContext {
		public List<Range_charContext> range_char() {
			return getRuleContexts(Range_charContext.class);
		}
		public Range_charContext range_char(int i) {
			return getRuleContext(Range_charContext.class,i);
		}
		public CharsetContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_charset; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).enterCharset(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).exitCharset(this);
		}
	}

	public final CharsetContext charset() throws RecognitionException {
		CharsetContext _localctx = new CharsetContext(_ctx, getState());
		enterRule(_localctx, 10, RULE_charset);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(70); 
			_errHandler.sync(this);
			_la = _input.LA(1);
			do {
				{
				{
				setState(69);
				range_char();
				}
				}
				setState(72); 
				_errHandler.sync(this);
				_la = _input.LA(1);
			} while ( _la==ESCAPE || _la==CHAR );
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class Range_charContext extends ParserRuleContext {
		public TerminalNode ESCAPE() { return getToken(regexParser.ESCAPE, 0); }
		public List<TerminalNode> CHAR() { return getTokens(regexParser.CHAR); }
		public TerminalNode CHAR(int i) {
			return getToken(regexParser.CHAR, i);
		}
		public TerminalNode DASH() { return getToken(regexParser.DASH, 0); }
		public Range_charContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_range_char; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).enterRange_char(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof regexListener ) ((regexListener)listener).exitRange_char(this);
		}
	}

	public final Range_charContext range_char() throws RecognitionException {
		Range_charContext _localctx = new Range_charContext(_ctx, getState());
		enterRule(_localctx, 12, RULE_range_char);
		try {
			setState(79);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,6,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(74);
				match(ESCAPE);
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(75);
				match(CHAR);
				setState(76);
				match(DASH);
				setState(77);
				match(CHAR);
				}
				break;
			case 3:
				enterOuterAlt(_localctx, 3);
				{
				setState(78);
				match(CHAR);
				}
				break;
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public static final String _serializedATN =
		"\u0004\u0001\u0012R\u0002\u0000\u0007\u0000\u0002\u0001\u0007\u0001\u0002"+
		"\u0002\u0007\u0002\u0002\u0003\u0007\u0003\u0002\u0004\u0007\u0004\u0002"+
		"\u0005\u0007\u0005\u0002\u0006\u0007\u0006\u0001\u0000\u0001\u0000\u0001"+
		"\u0000\u0001\u0001\u0001\u0001\u0001\u0001\u0005\u0001\u0015\b\u0001\n"+
		"\u0001\f\u0001\u0018\t\u0001\u0001\u0002\u0004\u0002\u001b\b\u0002\u000b"+
		"\u0002\f\u0002\u001c\u0001\u0003\u0001\u0003\u0001\u0003\u0001\u0003\u0001"+
		"\u0003\u0001\u0003\u0001\u0003\u0001\u0003\u0003\u0003\'\b\u0003\u0001"+
		"\u0003\u0003\u0003*\b\u0003\u0001\u0004\u0001\u0004\u0001\u0004\u0001"+
		"\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001"+
		"\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001"+
		"\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001"+
		"\u0004\u0001\u0004\u0001\u0004\u0003\u0004D\b\u0004\u0001\u0005\u0004"+
		"\u0005G\b\u0005\u000b\u0005\f\u0005H\u0001\u0006\u0001\u0006\u0001\u0006"+
		"\u0001\u0006\u0001\u0006\u0003\u0006P\b\u0006\u0001\u0006\u0000\u0000"+
		"\u0007\u0000\u0002\u0004\u0006\b\n\f\u0000\u0000[\u0000\u000e\u0001\u0000"+
		"\u0000\u0000\u0002\u0011\u0001\u0000\u0000\u0000\u0004\u001a\u0001\u0000"+
		"\u0000\u0000\u0006\u001e\u0001\u0000\u0000\u0000\bC\u0001\u0000\u0000"+
		"\u0000\nF\u0001\u0000\u0000\u0000\fO\u0001\u0000\u0000\u0000\u000e\u000f"+
		"\u0003\u0002\u0001\u0000\u000f\u0010\u0005\u0000\u0000\u0001\u0010\u0001"+
		"\u0001\u0000\u0000\u0000\u0011\u0016\u0003\u0004\u0002\u0000\u0012\u0013"+
		"\u0005\u0001\u0000\u0000\u0013\u0015\u0003\u0004\u0002\u0000\u0014\u0012"+
		"\u0001\u0000\u0000\u0000\u0015\u0018\u0001\u0000\u0000\u0000\u0016\u0014"+
		"\u0001\u0000\u0000\u0000\u0016\u0017\u0001\u0000\u0000\u0000\u0017\u0003"+
		"\u0001\u0000\u0000\u0000\u0018\u0016\u0001\u0000\u0000\u0000\u0019\u001b"+
		"\u0003\u0006\u0003\u0000\u001a\u0019\u0001\u0000\u0000\u0000\u001b\u001c"+
		"\u0001\u0000\u0000\u0000\u001c\u001a\u0001\u0000\u0000\u0000\u001c\u001d"+
		"\u0001\u0000\u0000\u0000\u001d\u0005\u0001\u0000\u0000\u0000\u001e)\u0003"+
		"\b\u0004\u0000\u001f*\u0005\u0002\u0000\u0000 *\u0005\u0003\u0000\u0000"+
		"!*\u0005\u0004\u0000\u0000\"#\u0005\u0005\u0000\u0000#&\u0005\u0007\u0000"+
		"\u0000$%\u0005\b\u0000\u0000%\'\u0005\u0007\u0000\u0000&$\u0001\u0000"+
		"\u0000\u0000&\'\u0001\u0000\u0000\u0000\'(\u0001\u0000\u0000\u0000(*\u0005"+
		"\u0006\u0000\u0000)\u001f\u0001\u0000\u0000\u0000) \u0001\u0000\u0000"+
		"\u0000)!\u0001\u0000\u0000\u0000)\"\u0001\u0000\u0000\u0000)*\u0001\u0000"+
		"\u0000\u0000*\u0007\u0001\u0000\u0000\u0000+,\u0005\t\u0000\u0000,-\u0003"+
		"\u0002\u0001\u0000-.\u0005\f\u0000\u0000.D\u0001\u0000\u0000\u0000/0\u0005"+
		"\n\u0000\u000001\u0003\u0002\u0001\u000012\u0005\f\u0000\u00002D\u0001"+
		"\u0000\u0000\u000034\u0005\u000b\u0000\u000045\u0003\u0002\u0001\u0000"+
		"56\u0005\f\u0000\u00006D\u0001\u0000\u0000\u00007D\u0005\r\u0000\u0000"+
		"89\u0005\u000e\u0000\u00009:\u0005\u0010\u0000\u0000:;\u0003\n\u0005\u0000"+
		";<\u0005\u000f\u0000\u0000<D\u0001\u0000\u0000\u0000=>\u0005\u000e\u0000"+
		"\u0000>?\u0003\n\u0005\u0000?@\u0005\u000f\u0000\u0000@D\u0001\u0000\u0000"+
		"\u0000AD\u0005\u0012\u0000\u0000BD\u0005\u0011\u0000\u0000C+\u0001\u0000"+
		"\u0000\u0000C/\u0001\u0000\u0000\u0000C3\u0001\u0000\u0000\u0000C7\u0001"+
		"\u0000\u0000\u0000C8\u0001\u0000\u0000\u0000C=\u0001\u0000\u0000\u0000"+
		"CA\u0001\u0000\u0000\u0000CB\u0001\u0000\u0000\u0000D\t\u0001\u0000\u0000"+
		"\u0000EG\u0003\f\u0006\u0000FE\u0001\u0000\u0000\u0000GH\u0001\u0000\u0000"+
		"\u0000HF\u0001\u0000\u0000\u0000HI\u0001\u0000\u0000\u0000I\u000b\u0001"+
		"\u0000\u0000\u0000JP\u0005\r\u0000\u0000KL\u0005\u0012\u0000\u0000LM\u0005"+
		"\u0011\u0000\u0000MP\u0005\u0012\u0000\u0000NP\u0005\u0012\u0000\u0000"+
		"OJ\u0001\u0000\u0000\u0000OK\u0001\u0000\u0000\u0000ON\u0001\u0000\u0000"+
		"\u0000P\r\u0001\u0000\u0000\u0000\u0007\u0016\u001c&)CHO";
	public static final ATN _ATN =
		new ATNDeserializer().deserialize(_serializedATN.toCharArray());
	static {
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
		for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
			_decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
		}
	}
}