// The project's small regex grammar, read by regexWalker through regexListener.
// regexParser.java and regexLexer.java beside it are generated from it (see README).
grammar regex;

@lexer::members {
    // Digits and ',' inside {m,n} are counts, elsewhere they are characters.
    private boolean inQuantifier = false;
}

regex
    : expression EOF
    ;

expression
    : sequence (OR sequence)*
    ;

sequence
    : suffix+
    ;

// {m} has 4 children and {m,n} 6, with the counts at children 2 and 4.
suffix
    : primary (OPTION | STAR | PLUS | QUANTIFIER_L NUMBER (COMMA NUMBER)? QUANTIFIER_R)?
    ;

primary
    : PLOOKAHEAD expression PARENTHESIS_R
    | NLOOKAHEAD expression PARENTHESIS_R
    | PARENTHESIS_L expression PARENTHESIS_R
    | ESCAPE
    | RANGE_L HAT charset RANGE_R
    | RANGE_L charset RANGE_R
    | CHAR
    | DASH
    ;

charset
    : range_char+
    ;

range_char
    : ESCAPE
    | CHAR DASH CHAR
    | CHAR
    ;

OR            : '|' ;
OPTION        : '?' ;
STAR          : '*' ;
PLUS          : '+' ;
QUANTIFIER_L  : '{' { inQuantifier = true; } ;
QUANTIFIER_R  : '}' { inQuantifier = false; } ;
NUMBER        : { inQuantifier }? [0-9]+ ;
COMMA         : { inQuantifier }? ',' ;
PLOOKAHEAD    : '(?=' ;
NLOOKAHEAD    : '(?!' ;
PARENTHESIS_L : '(' ;
PARENTHESIS_R : ')' ;
ESCAPE        : '\\]' ;
RANGE_L       : '[' ;
RANGE_R       : ']' ;
HAT           : '^' ;
DASH          : '-' ;
CHAR          : ~[|?*+{}()[\]\\^-] ;
