package com.devsmart.quantapet.cmdline;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Splits a command line into WorldParser's tokens: keywords, INT (digits only), BLOCKTEXT (any
 * other run of non-blank characters, or text in double quotes without the quotes) and WS on the
 * hidden channel.
 */
public class WorldLexer extends Lexer {
    public static final int BLOCKTEXT = 4;
    public static final int INT = 5;
    public static final int WS = 6;

    public WorldLexer(CharStream input) {
        this(input, new RecognizerSharedState());
    }

    public WorldLexer(CharStream input, RecognizerSharedState state) {
        super(input, state);
    }

    public String getGrammarFileName() {
        return "World.g";
    }

    public void mTokens() throws RecognitionException {
        if (isBlank(input.LA(1))) {
            while (isBlank(input.LA(1))) {
                input.consume();
            }
            state.type = WS;
            state.channel = HIDDEN;
        } else if (input.LA(1) == '"') {
            match('"');
            int start = getCharIndex();
            while (input.LA(1) != '"' && input.LA(1) != CharStream.EOF) {
                input.consume();
            }
            String text = input.substring(start, getCharIndex() - 1);
            match('"');
            state.type = BLOCKTEXT;
            state.text = text;
        } else {
            while (input.LA(1) != CharStream.EOF && !isBlank(input.LA(1))) {
                input.consume();
            }
            state.type = typeOf(getText());
        }
    }

    private static boolean isBlank(int c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    private static int typeOf(String text) {
        if (text.matches("[0-9]+")) {
            return INT;
        }
        // WorldParser.tokenNames holds the keywords quoted, at the index of their token type.
        String quoted = "'" + text + "'";
        for (int i = WorldParser.T__7; i <= WorldParser.T__17; i++) {
            if (WorldParser.tokenNames[i].equals(quoted)) {
                return i;
            }
        }
        return BLOCKTEXT;
    }
}
