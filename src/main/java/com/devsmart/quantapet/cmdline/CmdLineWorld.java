/*
 * Callbacks for the command grammar. The parser is handed an implementation through setWorld and
 * calls the method matching each command it recognizes, passing the IDs, type names, attribute
 * text or game times taken from the tokens.
 */
package com.devsmart.quantapet.cmdline;

/**
 * The commands WorldParser runs once a command line has been recognized.
 */
public interface CmdLineWorld {
    void printAllObjects();

    void printHelp();

    void printEvents();

    void printWorldObject(String id);

    void setAttribute(String id, String attribute, String value);

    void performAction(String id, String action);

    void addWorldObject(String type);

    void printTime();

    void runUntil(long time);

    void setTime(long time);

    void deleteWorldObject(String id);

    void deleteAllObjectTypes(String type);

    void deleteAllObjects();
}
