/*
 * Parses one tokenized command line and hands the command to the attached CmdLineWorld. command()
 * is the entry point: it picks an alternative from the first token's type. It then either handles
 * list, help and events itself or calls a rule method (view, set, action, add, time, delete). Each
 * rule method matches its keyword, reads BLOCKTEXT or INT operands and calls the matching
 * CmdLineWorld method with their text. Every rule catches RecognitionException, reports it and
 * lets the ANTLR runtime recover, so recognition errors do not reach the caller. setWorld must be
 * called before command(), because every action dereferences mCmdLine.
 */
package com.devsmart.quantapet.cmdline;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

public class WorldParser extends Parser {
    /**
     * Indexed by token type, so tokenNames[4] is "BLOCKTEXT" and tokenNames[7] is 'list'; the
     * quoted keywords at indexes 7 to 17 are the literal tokens that the T__7 to T__17 constants
     * name.
     */
    public static final String[] tokenNames = new String[] {"<invalid>", "<EOR>", "<DOWN>", "<UP>", "BLOCKTEXT", "INT", "WS", "'list'", "'help'", "'events'", "'view'", "'set'", "'action'", "'add'", "'time'", "'delete'", "'all'", "'*'"};
    public static final int BLOCKTEXT = 4;
    /**
     * EOF is -1, which is why the rules below pass -1 to match() to require that the whole line
     * has been consumed.
     */
    public static final int EOF = -1;
    public static final int INT = 5;
    public static final int T__10 = 10;
    public static final int T__11 = 11;
    public static final int T__12 = 12;
    public static final int T__13 = 13;
    public static final int T__14 = 14;
    public static final int T__15 = 15;
    public static final int T__16 = 16;
    public static final int T__17 = 17;
    public static final int T__7 = 7;
    public static final int T__8 = 8;
    public static final int T__9 = 9;
    public static final int WS = 6;

    /**
     * Receiver of every parsed command; it stays null until setWorld is called, and any action
     * then throws NullPointerException.
     */
    private CmdLineWorld mCmdLine;

    /**
     * Starts with a fresh RecognizerSharedState, so error-recovery flags and the follow stack
     * begin empty.
     */
    public WorldParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }

    public WorldParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
    }

    public String[] getTokenNames() {
        return tokenNames;
    }

    /**
     * Returns a fixed grammar file name, which the runtime uses only when it describes errors.
     */
    public String getGrammarFileName() {
        return "C:\\Users\\user\\workspace\\QuantaPetGameEngine\\src\\com\\devsmart\\quantapet\\cmdline\\World.g";
    }

    public void setWorld(CmdLineWorld world) {
        mCmdLine = world;
    }

    /**
     * Parses exactly one command; the first token alone selects among nine alternatives, because
     * each command starts with a distinct keyword.
     */
    public final void command() throws RecognitionException {
        try {
            int alt1 = 9;
            // The alternative numbers follow the grammar's order, not token order: for example
            // 'view' (10) is alternative 1 and 'list' (7) is alternative 3.
            switch (this.input.LA(1)) {
                case 7:
                    alt1 = 3;
                    break;
                case 8:
                    alt1 = 5;
                    break;
                case 9:
                    alt1 = 7;
                    break;
                case 10:
                    alt1 = 1;
                    break;
                case 11:
                    alt1 = 9;
                    break;
                case 12:
                    alt1 = 2;
                    break;
                case 13:
                    alt1 = 4;
                    break;
                case 14:
                    alt1 = 6;
                    break;
                case 15:
                    alt1 = 8;
                    break;
                default:
                    // Any first token that is not one of the nine keywords, including an empty
                    // line (EOF), fails here before anything is consumed.
                    NoViableAltException nvae = new NoViableAltException("", 1, 0, this.input);
                    throw nvae;
            }
            switch (alt1) {
                case 1:
                    // pushFollow records what may follow the subrule, so that recovery inside
                    // viewCommand knows where to resynchronise; the matching state._fsp-- pops it
                    // once the subrule returns and must stay paired with it.
                    pushFollow(FOLLOW_viewCommand_in_command50);
                    viewCommand();
                    state._fsp--;
                    // Requires end of input after the view operand, so "view dog extra" is
                    // reported as an error once the print has already run.
                    match(this.input, -1, FOLLOW_EOF_in_command52);
                    break;
                case 2:
                    pushFollow(FOLLOW_actionCommand_in_command60);
                    actionCommand();
                    state._fsp--;
                    match(this.input, -1, FOLLOW_EOF_in_command62);
                    break;
                case 3:
                    // For list, help and events the world call comes after the EOF match, so a
                    // mismatch that match cannot repair throws before the call is made.
                    match(this.input, 7, FOLLOW_7_in_command70);
                    match(this.input, -1, FOLLOW_EOF_in_command72);
                    this.mCmdLine.printAllObjects();
                    break;
                case 4:
                    pushFollow(FOLLOW_addCommand_in_command87);
                    addCommand();
                    state._fsp--;
                    match(this.input, -1, FOLLOW_EOF_in_command89);
                    break;
                case 5:
                    match(this.input, 8, FOLLOW_8_in_command97);
                    match(this.input, -1, FOLLOW_EOF_in_command99);
                    this.mCmdLine.printHelp();
                    break;
                case 6:
                    pushFollow(FOLLOW_timeCommand_in_command114);
                    timeCommand();
                    state._fsp--;
                    match(this.input, -1, FOLLOW_EOF_in_command116);
                    break;
                case 7:
                    match(this.input, 9, FOLLOW_9_in_command124);
                    match(this.input, -1, FOLLOW_EOF_in_command126);
                    this.mCmdLine.printEvents();
                    break;
                case 8:
                    pushFollow(FOLLOW_deleteCommand_in_command141);
                    deleteCommand();
                    // Unlike the other rule alternatives, delete and set are not followed by an
                    // EOF match here.
                    state._fsp--;
                    break;
                case 9:
                    pushFollow(FOLLOW_setAttrCommand_in_command149);
                    setAttrCommand();
                    state._fsp--;
                    break;
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
    }

    public final void viewCommand() throws RecognitionException {
        try {
            match(this.input, 10, FOLLOW_10_in_viewCommand170);
            // match returns the consumed token, and its text becomes the object id; for "view dog"
            // that is "dog".
            Token objid = (Token) match(this.input, 4, FOLLOW_BLOCKTEXT_in_viewCommand174);
            this.mCmdLine.printWorldObject(objid.getText());
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
    }

    public final void setAttrCommand() throws RecognitionException {
        try {
            match(this.input, 11, FOLLOW_11_in_setAttrCommand201);
            Token objid = (Token) match(this.input, 4, FOLLOW_BLOCKTEXT_in_setAttrCommand205);
            Token attr = (Token) match(this.input, 4, FOLLOW_BLOCKTEXT_in_setAttrCommand209);
            // The value token is read before it is checked, because the check and consume below
            // replace a match call that would otherwise return it.
            Token value = this.input.LT(1);
            // Accepts only token types 4 (BLOCKTEXT) and 5 (INT), so in "set dog hunger 5" the
            // value "5" passes as an INT, while a keyword such as 'all' (16) raises
            // MismatchedSetException.
            if (this.input.LA(1) < 4 || this.input.LA(1) > 5) {
                MismatchedSetException mse = new MismatchedSetException(null, this.input);
                throw mse;
            }
            // After a successful set match the token is consumed by hand and errorRecovery is
            // cleared, which ends any earlier recovery mode so that later errors are reported
            // again.
            this.input.consume();
            this.state.errorRecovery = false;
            // All three operands are passed as raw text; an INT value arrives as a string, not as
            // a number.
            this.mCmdLine.setAttribute(objid.getText(), attr.getText(), value.getText());
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
    }

    /**
     * Both operands must be BLOCKTEXT: "action dog eat" calls performAction("dog", "eat").
     */
    public final void actionCommand() throws RecognitionException {
        try {
            match(this.input, 12, FOLLOW_12_in_actionCommand245);
            Token objid = (Token) match(this.input, 4, FOLLOW_BLOCKTEXT_in_actionCommand249);
            Token act = (Token) match(this.input, 4, FOLLOW_BLOCKTEXT_in_actionCommand253);
            this.mCmdLine.performAction(objid.getText(), act.getText());
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
    }

    /**
     * Takes a single BLOCKTEXT operand naming the object to add.
     */
    public final void addCommand() throws RecognitionException {
        try {
            match(this.input, 13, FOLLOW_13_in_addCommand280);
            Token objid = (Token) match(this.input, 4, FOLLOW_BLOCKTEXT_in_addCommand284);
            this.mCmdLine.addWorldObject(objid.getText());
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
    }

    /**
     * All three time forms start with 'time', so the rule looks at the second token to choose
     * among them.
     */
    public final void timeCommand() throws RecognitionException {
        try {
            int alt2 = 1;
            int LA2_0 = this.input.LA(1);
            if (LA2_0 == 14) {
                switch (this.input.LA(2)) {
                    // A bare "time" is recognised only when end of input follows directly, and
                    // then the current time is printed.
                    case -1:
                        alt2 = 1;
                        break;
                    // "time 50" has INT as its second token, so alternative 2 runs the world until
                    // 50.
                    case 5:
                        alt2 = 2;
                        break;
                    // "time set 100" has 'set' (11) second and selects alternative 3, which sets
                    // the clock to 100.
                    case 11:
                        alt2 = 3;
                        break;
                    // Any other second token, for example a BLOCKTEXT in "time dog", fails before
                    // 'time' is consumed.
                    default:
                        NoViableAltException nvae =
                                new NoViableAltException("", 2, 1, this.input);
                        throw nvae;
                }
            } else {
                // Reached only if the rule is entered without 'time' first, which cannot happen
                // through command(), since command() checks that token first.
                NoViableAltException nvae =
                        new NoViableAltException("", 2, 0, this.input);
                throw nvae;
            }
            switch (alt2) {
                case 1:
                    match(this.input, 14, FOLLOW_14_in_timeCommand311);
                    this.mCmdLine.printTime();
                    break;
                case 2:
                    match(this.input, 14, FOLLOW_14_in_timeCommand325);
                    Token endTime = (Token) match(this.input, 5, FOLLOW_INT_in_timeCommand329);
                    // Long.valueOf parses the INT text; text that does not fit in a long throws
                    // NumberFormatException, which is not a RecognitionException and so leaves the
                    // rule uncaught.
                    this.mCmdLine.runUntil(Long.valueOf(endTime.getText()));
                    break;
                case 3:
                    match(this.input, 14, FOLLOW_14_in_timeCommand343);
                    match(this.input, 11, FOLLOW_11_in_timeCommand345);
                    Token newTime = (Token) match(this.input, 5, FOLLOW_INT_in_timeCommand349);
                    this.mCmdLine.setTime(Long.valueOf(newTime.getText()));
                    break;
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
    }

    /**
     * Like timeCommand, this rule uses the second token to choose among three delete forms that
     * share the 'delete' keyword.
     */
    public final void deleteCommand() throws RecognitionException {
        try {
            int alt3 = 1;
            int LA3_0 = this.input.LA(1);
            if (LA3_0 == 15) {
                // BLOCKTEXT (4) deletes a single object, 'all' (16) deletes by type, and '*' (17)
                // deletes every object; for example "delete all dog" reaches
                // deleteAllObjectTypes("dog").
                switch (this.input.LA(2)) {
                    case 4:
                        alt3 = 1;
                        break;
                    case 16:
                        alt3 = 2;
                        break;
                    case 17:
                        alt3 = 3;
                        break;
                    default:
                        NoViableAltException nvae =
                                new NoViableAltException("", 3, 1, this.input);
                        throw nvae;
                }
            } else {
                NoViableAltException nvae =
                        new NoViableAltException("", 3, 0, this.input);
                throw nvae;
            }
            switch (alt3) {
                case 1:
                    match(this.input, 15, FOLLOW_15_in_deleteCommand376);
                    Token objid = (Token) match(this.input, 4, FOLLOW_BLOCKTEXT_in_deleteCommand380);
                    this.mCmdLine.deleteWorldObject(objid.getText());
                    break;
                case 2:
                    match(this.input, 15, FOLLOW_15_in_deleteCommand394);
                    match(this.input, 16, FOLLOW_16_in_deleteCommand396);
                    Token objid1 = (Token) match(this.input, 4, FOLLOW_BLOCKTEXT_in_deleteCommand400);
                    this.mCmdLine.deleteAllObjectTypes(objid1.getText());
                    break;
                case 3:
                    match(this.input, 15, FOLLOW_15_in_deleteCommand414);
                    match(this.input, 17, FOLLOW_17_in_deleteCommand416);
                    this.mCmdLine.deleteAllObjects();
                    break;
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
    }

    /**
     * Each follow set is a bit mask over token types, one bit per type; 0L is empty and 2L sets
     * only bit 1.
     */
    public static final BitSet FOLLOW_viewCommand_in_command50 =
            new BitSet(new long[] { 0L });

    public static final BitSet FOLLOW_EOF_in_command52 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_actionCommand_in_command60 =
            new BitSet(new long[] { 0L });

    public static final BitSet FOLLOW_EOF_in_command62 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_7_in_command70 =
            new BitSet(new long[] { 0L });

    public static final BitSet FOLLOW_EOF_in_command72 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_addCommand_in_command87 =
            new BitSet(new long[] { 0L });

    public static final BitSet FOLLOW_EOF_in_command89 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_8_in_command97 =
            new BitSet(new long[] { 0L });

    public static final BitSet FOLLOW_EOF_in_command99 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_timeCommand_in_command114 =
            new BitSet(new long[] { 0L });

    public static final BitSet FOLLOW_EOF_in_command116 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_9_in_command124 =
            new BitSet(new long[] { 0L });

    public static final BitSet FOLLOW_EOF_in_command126 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_deleteCommand_in_command141 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_setAttrCommand_in_command149 =
            new BitSet(new long[] { 2L });

    /**
     * 16L is bit 4, so after 'view' only a BLOCKTEXT may follow.
     */
    public static final BitSet FOLLOW_10_in_viewCommand170 =
            new BitSet(new long[] { 16L });

    public static final BitSet FOLLOW_BLOCKTEXT_in_viewCommand174 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_11_in_setAttrCommand201 =
            new BitSet(new long[] { 16L });

    public static final BitSet FOLLOW_BLOCKTEXT_in_setAttrCommand205 =
            new BitSet(new long[] { 16L });

    /**
     * 48L sets bits 4 and 5, matching the set value check that allows either BLOCKTEXT or INT.
     */
    public static final BitSet FOLLOW_BLOCKTEXT_in_setAttrCommand209 =
            new BitSet(new long[] { 48L });

    public static final BitSet FOLLOW_set_in_setAttrCommand213 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_12_in_actionCommand245 =
            new BitSet(new long[] { 16L });

    public static final BitSet FOLLOW_BLOCKTEXT_in_actionCommand249 =
            new BitSet(new long[] { 16L });

    public static final BitSet FOLLOW_BLOCKTEXT_in_actionCommand253 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_13_in_addCommand280 =
            new BitSet(new long[] { 16L });

    public static final BitSet FOLLOW_BLOCKTEXT_in_addCommand284 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_14_in_timeCommand311 =
            new BitSet(new long[] { 2L });

    /**
     * 32L is bit 5, so an INT is expected after 'time' in the run-until form.
     */
    public static final BitSet FOLLOW_14_in_timeCommand325 =
            new BitSet(new long[] { 32L });

    public static final BitSet FOLLOW_INT_in_timeCommand329 =
            new BitSet(new long[] { 2L });

    /**
     * 2048L is bit 11, so 'set' is expected after 'time' in the set-time form.
     */
    public static final BitSet FOLLOW_14_in_timeCommand343 =
            new BitSet(new long[] { 2048L });

    public static final BitSet FOLLOW_11_in_timeCommand345 =
            new BitSet(new long[] { 32L });

    public static final BitSet FOLLOW_INT_in_timeCommand349 =
            new BitSet(new long[] { 2L });

    public static final BitSet FOLLOW_15_in_deleteCommand376 =
            new BitSet(new long[] { 16L });

    public static final BitSet FOLLOW_BLOCKTEXT_in_deleteCommand380 =
            new BitSet(new long[] { 2L });

    /**
     * 65536L is bit 16, the 'all' keyword.
     */
    public static final BitSet FOLLOW_15_in_deleteCommand394 =
            new BitSet(new long[] { 65536L });

    public static final BitSet FOLLOW_16_in_deleteCommand396 =
            new BitSet(new long[] { 16L });

    public static final BitSet FOLLOW_BLOCKTEXT_in_deleteCommand400 =
            new BitSet(new long[] { 2L });

    /**
     * 131072L is bit 17, the '*' keyword.
     */
    public static final BitSet FOLLOW_15_in_deleteCommand414 =
            new BitSet(new long[] { 131072L });

    public static final BitSet FOLLOW_17_in_deleteCommand416 =
            new BitSet(new long[] { 2L });
}
