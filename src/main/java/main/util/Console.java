package main.util;

/**
 * A class to print colored strings.
 *
 * To change the style of the texts, choose the code you want to print in the following table.
 <pre>
 -----------------------------------
 Description         Print Code
 -----------------------------------
 Bold                   1
 Italic                 3
 Under Line             4

 Black                 30
 Red                   31
 Green                 32
 Yellow                33
 Blue                  34
 Purple                35
 Aqua                  36
 Gray                  37

 Background Black      40
 Background Red        41
 Background Green      42
 Background Yellow     43
 Background Blue       44
 Background Purple     45
 Background Aqua       46
 Background Gray       47
 </pre>
 */
public class Console {
    public static final int bold                 = 1 ;
    public static final int italic               = 3 ;
    public static final int underLine            = 4 ;

    public static final int black                = 30;
    public static final int red                  = 31;
    public static final int green                = 32;
    public static final int yellow               = 33;
    public static final int blue                 = 34;
    public static final int purple               = 35;
    public static final int aqua                 = 36;
    public static final int gray                 = 37;

    public static final int backgroundBlack      = 40;
    public static final int backgroundRed        = 41;
    public static final int backgroundGreen      = 42;
    public static final int backgroundYellow     = 43;
    public static final int backgroundBlue       = 44;
    public static final int backgroundPurple     = 45;
    public static final int backgroundAqua       = 46;
    public static final int backgroundGray       = 47;




    public static final void println(Object s)
    {
        System.out.println(s);
    }

    public static final void print(Object s)
    {	System.out.print(s);
    }

    /**
     * end() runs after the text so the style does not carry over into later output. The newline is
     * printed before the reset.
     */
    public static final void println(Object s,int... colors)
    {
        begin(colors);
        println(s);
        end();
    }

    public static final void print(Object s,int... colors)
    {
        begin(colors);
        print(s);
        end();
    }

    // colored texts only
    public static final void begin(int opt)
    {
        // A call with exactly one int resolves to this overload, not the varargs one.
        System.out.print("\033[" + opt + "m");
    }

    /**
     * Writes ESC, '[', the codes joined by ';', then 'm'. For example, begin(1, 31, 44) prints
     * "\033[1;31;44m" for bold red text on blue. With no codes it prints "\033[m".
     */
    public static final void begin(int...opts){
        System.out.print("\033[");
        for(int i = 0; i < opts.length; i++){
            if(i > 0){
                System.out.print(";");
            }
            System.out.print(opts[i]);
        }
        System.out.print("m");
    }

    public static final void end()
    {
        // Resets every attribute set by begin, whichever codes were used.
        System.out.print("\033[00m");
    }


}
