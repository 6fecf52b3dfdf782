// Stand-in for the outside PCRE parser (package nl.bigo.pcreparser), which no registry serves.
// Written from what main.parser.regex.PCREWalker reads: its rule names, the token Dot and the
// child positions it takes. antlr4-maven-plugin generates PCREParser, PCRELexer, PCREListener and
// PCREBaseListener from it. Every atom leaves exactly one node on the walker's stack: nothing
// inside a character class, comment, conditional or callout reaches a rule that pushes.
grammar PCRE;

parse
 : alternation EOF
 ;

alternation
 : expr ( '|' expr )*
 ;

expr
 : element+
 ;

element
 : atom quantifier?
 ;

// {n}, {n,} and {n,m} have 4, 5 and 6 children; quantifier_type is always the last one.
quantifier
 : '?' quantifier_type
 | '+' quantifier_type
 | '*' quantifier_type
 | '{' number '}' quantifier_type
 | '{' number ',' '}' quantifier_type
 | '{' number ',' number '}' quantifier_type
 ;

quantifier_type
 : '+'
 | '?'
 | /* greedy */
 ;

character_class
 : '[' '^' cc_atom+ ']'
 | '[' cc_atom+ ']'
 ;

backreference
 : BackReference
 | GroupReference number '}'
 ;

// In PCRE \1 .. \9 may be either; at atom level the walker reads them as backreferences, and
// octal escapes there are single shared_atom terminals.
backreference_or_octal
 : octal_char
 | backreference
 ;

capture
 : '(' '?' '<' name '>' alternation ')'
 | '(' '?' '\'' name '\'' alternation ')'
 | '(' '?' 'P' '<' name '>' alternation ')'
 | '(' alternation ')'
 ;

non_capture
 : '(' '?' ':' alternation ')'
 | '(' '?' '|' alternation ')'
 | '(' '?' '>' alternation ')'
 | '(' '?' option_flags ':' alternation ')'
 ;

comment
 : '(' '?' '#' non_close_parens ')'
 ;

option
 : '(' '?' option_flags ')'
 ;

option_flags
 : option_flag+ ( '-' option_flag+ )?
 | '-' option_flag+
 ;

option_flag
 : 'i' | 'm' | 's' | 'x' | 'U' | 'J' | 'n' | 'd' | 'u'
 ;

look_around
 : '(' '?' '=' alternation ')'
 | '(' '?' '!' alternation ')'
 | '(' '?' '<' '=' alternation ')'
 | '(' '?' '<' '!' alternation ')'
 ;

subroutine_reference
 : '(' '?' 'R' ')'
 | '(' '?' ( '+' | '-' )? number ')'
 | '(' '?' '&' name ')'
 | '(' '?' 'P' '>' name ')'
 ;

conditional
 : '(' '?' '(' non_close_parens ')' non_close_parens ')'
 ;

backtrack_control
 : '(' '*' ( name )? ( ':' non_close_parens )? ')'
 ;

newline_convention
 : NewlineConvention
 ;

callout
 : '(' '?' 'C' number? ')'
 ;

atom
 : subroutine_reference
 | shared_atom
 | literal
 | character_class
 | capture
 | non_capture
 | comment
 | option
 | look_around
 | backreference
 | conditional
 | newline_convention
 | backtrack_control
 | callout
 | Dot
 ;

cc_atom
 : cc_literal '-' cc_literal
 | cc_literal
 ;

// Escapes and anchors outside a class: the walker keeps each as an Unsupported terminal.
shared_atom
 : Escape
 | OctalChar
 | '^'
 | '$'
 ;

literal
 : shared_literal
 | ']'
 | '}'
 ;

cc_literal
 : shared_literal
 | Escape
 | octal_char
 | '.' | '|' | '?' | '*' | '+' | '(' | ')' | '{' | '}' | '$' | '^' | '['
 ;

shared_literal
 : Quoted
 | letter
 | digit
 | OtherChar
 | ',' | '<' | '>' | '=' | '!' | ':' | '\'' | '#' | '&' | '_' | '-'
 ;

number
 : digits
 ;

octal_char
 : OctalChar
 ;

octal_digit
 : digit
 ;

digits
 : digit+
 ;

digit
 : Digit
 ;

name
 : alpha_nums
 ;

alpha_nums
 : ( letter | '_' ) ( letter | '_' | digit )*
 ;

non_close_parens
 : non_close_paren+
 ;

non_close_paren
 : ~')'
 ;

letter
 : Letter | 'i' | 'm' | 's' | 'x' | 'U' | 'J' | 'n' | 'd' | 'u' | 'R' | 'P' | 'C'
 ;

// \ followed by anything but a letter or digit stands for that character.
Quoted            : '\\' ~[a-zA-Z0-9] ;
BackReference     : '\\' [1-9] [0-9]* ;
GroupReference    : '\\g{' ;
OctalChar         : '\\0' [0-7]? [0-7]? ;
NewlineConvention : '(*' ( 'CR' | 'LF' | 'CRLF' | 'ANYCRLF' | 'ANY' | 'NUL' ) ')' ;
Escape
 : '\\' ( 'x' HexDigit HexDigit
        | 'x{' HexDigit+ '}'
        | [pP] '{' '^'? [a-zA-Z_ &]+ '}'
        | [pP] [A-Z]
        | 'c' [\u0020-\u007e]
        | 'Q' .*? '\\E'
        | [a-zA-Z]
        )
 ;
Dot               : '.' ;
Letter            : [a-zA-Z] ;
Digit             : [0-9] ;
OtherChar         : . ;

fragment HexDigit : [0-9a-fA-F] ;
