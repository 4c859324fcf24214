/*
 * Splits one line of separated text into an array of strings using a small state machine. parse
 * reads the input one character at a time and sorts each character as a separator, a double quote,
 * a space or tab, a backslash or anything else. It hands that character to the current state,
 * which appends to, writes or ignores the word held in a shared Workspace and returns the next
 * state. A final end step writes the last unquoted item, or throws if a quoted item is still open.
 */
package com.torneno.util;

import java.util.ArrayList;
import java.util.List;

/**
 * CSV Parser. A Comma Separated Value parser.
 */
public class CsvParser {
  private static final char DEFAULT_SEPARATOR = ',';

  public static void main(String[] args_) {
    System.out.println("*************************************");
    p(parse("anna,bert,carla,dmitri"));
    p(parse(""));
    p(parse("mira"));
    p(parse("     mira"));
    p(parse("mira"));
    p(parse("\"     mira     \""));
    p(parse("\"anna\",\"bert\",\"carla,dmitri\""));
    // This input leaves a quoted item open, so its parse throws IllegalArgumentException out of
    // main.
    p(parse("\"anna\",\"bert\",\"carla,dmitri"));
  }

  private static void p(String[] items_) {
    System.out.println("printing " + items_.length + " items");
    for (int i = 0, n = items_.length; i < n; i++) {
      System.out.println("\"" + items_[i] + "\"");
    }
    System.out.println("*************************************");
  }

  public static String[] parse(String csv_) {
    return parse(csv_, DEFAULT_SEPARATOR);
  }

  /**
   * Returns null for null input and an empty array for empty input. Separator is checked before
   * quote and whitespace, so a separator equal to one of those is always treated as a separator.
   * For example "a,,b" gives a, empty, b, while "a," gives only a, because the separator state's
   * end step writes nothing.
   */
  public static String[] parse(String csv_, char separator_) {
    if (csv_ == null) {
      return null;
    }

    Workspace ws = new Workspace(separator_);
    State state = STATE_INITIAL;
    for (int i = 0, n = csv_.length(); i < n; i++) {
      ws._c = csv_.charAt(i);
      if (ws.isSeparator()) {
        state = state.transitionSeparator(ws);
      } else if (ws.isDelimiter()) {
        state = state.transitionDelimiter(ws);
      } else if (ws.isWhitespace()) {
        state = state.transitionWhitespace(ws);
      } else if (ws.isEscape()) {
        state = state.transitionEscape(ws);
      } else {
        state = state.transitionDefault(ws);
      }
    }
    // Writes the pending unquoted item, or throws if the input ended inside quotes.
    state.transitionEnd(ws);
    return (String[]) ws._items.toArray(new String[0]);
  }

  /**
   * Base State
   */
  private static abstract class State {
    abstract State transitionSeparator(Workspace ws_);
    abstract State transitionDelimiter(Workspace ws_);
    abstract State transitionWhitespace(Workspace ws_);
    abstract State transitionEscape(Workspace ws_);
    abstract void transitionEnd(Workspace ws_);
    abstract State transitionDefault(Workspace ws_);
  }

  /**
   * State StatePreSeparator
   */
  private static final State STATE_SEPARATOR = new State() {
    // The word is always empty in this state, since every way in either starts a new word or skips
    // whitespace without appending, so this writes an empty string.
    State transitionSeparator(Workspace ws_) {
      // This is an empty item because we had back to back separators.
      ws_.writeWord(); // yes. this is an empty item
      return this;
    }

    // The opening quote itself is not kept.
    State transitionDelimiter(Workspace ws_) {
      return STATE_DELIMITED_ITEM;
    }

    State transitionWhitespace(Workspace ws_) {
      return this; // leading whitespace is skipped
    }

    State transitionEscape(Workspace ws_) {
      return transitionDefault(ws_); // pretend this is an Item because there are no confusable items before an item
    }

    State transitionDefault(Workspace ws_) {
      ws_.append();
      return STATE_ITEM;
    }

    void transitionEnd(Workspace ws_) {
      // do nothing : empty item is ok here
    }

    public String toString() {
      return "STATE_SEPARATOR";
    }

  };

  /**
   * State StateATOM
   */
  private static final State STATE_ITEM = new State() {
    // Trailing spaces and tabs are trimmed here, and leading ones were never appended, so "  mira
    // ,x" yields mira then x.
    State transitionSeparator(Workspace ws_) {
      ws_.writeEndTrimWord();
      ws_.newWord();
      return STATE_SEPARATOR;
    }

    // A quote inside an unquoted item is kept literally, so ab"c stays ab"c.
    State transitionDelimiter(Workspace ws_) {
      ws_.append();
      return this;
    }

    State transitionWhitespace(Workspace ws_) {
      return transitionDefault(ws_);
    }

    State transitionEscape(Workspace ws_) {
      return transitionDefault(ws_);
    }

    State transitionDefault(Workspace ws_) {
      ws_.append();
      return this;
    }

    void transitionEnd(Workspace ws_) {
      ws_.writeEndTrimWord();
    }

    public String toString() {
      return "STATE_ITEM";
    }

  };

  /**
   * State Delimited CSV
   */
  private static final State STATE_DELIMITED_ITEM = new State() {
    State transitionSeparator(Workspace ws_) {
      ws_.append();
      return this;
    }

    // The closing quote writes the item untrimmed, so surrounding spaces inside quotes survive.
    State transitionDelimiter(Workspace ws_) {
      ws_.writeWord();
      ws_.newWord();
      return STATE_DELIMITER_IN_DELIMITED_ITEM;
    }

    State transitionWhitespace(Workspace ws_) {
      return transitionDefault(ws_);
    }

    State transitionEscape(Workspace ws_) {
      return STATE_ESCAPE_IN_DELIMITED_ITEM;
    }

    State transitionDefault(Workspace ws_) {
      ws_.append();
      return this;
    }

    // Reached when the input ends after an opening quote that has no closing one.
    void transitionEnd(Workspace ws_) {
      throw new IllegalArgumentException("Malformed input: unterminated delimited item");
    }

    public String toString() {
      return "STATE_DELIMITED_ITEM";
    }

  };

  /**
   * State Post Delimited CSV
   */
  private static final State STATE_DELIMITER_IN_DELIMITED_ITEM = new State() {
    // Everything from the closing quote to the next separator is dropped, so "ab"cd,e gives ab and
    // e. A doubled quote inside a quoted item therefore ends the item.
    State transitionSeparator(Workspace ws_) {
      return STATE_SEPARATOR;
    }

    State transitionDelimiter(Workspace ws_) {
      return transitionDefault(ws_);
    }

    State transitionWhitespace(Workspace ws_) {
      return transitionDefault(ws_);
    }

    State transitionEscape(Workspace ws_) {
      return transitionDefault(ws_);
    }

    State transitionDefault(Workspace ws_) {
      return this;
    }

    void transitionEnd(Workspace ws_) {
      // do nothing
    }

    public String toString() {
      return "STATE_DELIMITER_IN_DELIMITED_ITEM";
    }

  };

  /**
   * State Escape-pending CSV
   */
  private static final State STATE_ESCAPE_IN_DELIMITED_ITEM = new State() {
    State transitionSeparator(Workspace ws_) {
      return transitionDefault(ws_);
    }

    // Only a backslash directly before a quote is consumed, yielding one quote. Before any other
    // character, including a second backslash or a separator, both characters are kept.
    State transitionDelimiter(Workspace ws_) {
      ws_.append('"');
      return STATE_DELIMITED_ITEM;
    }

    State transitionWhitespace(Workspace ws_) {
      return transitionDefault(ws_);
    }

    State transitionEscape(Workspace ws_) {
      return transitionDefault(ws_);
    }

    State transitionDefault(Workspace ws_) {
      ws_.append('\\');
      ws_.append();
      return STATE_DELIMITED_ITEM;
    }

    void transitionEnd(Workspace ws_) {
      throw new IllegalArgumentException("Malformed input: unterminated delimited item");
    }

    public String toString() {
      return "STATE_ESCAPE_IN_DELIMITED_ITEM";
    }

  };

  /**
   * Parsing starts as if just after a separator, so leading whitespace is skipped and ",a" yields
   * an empty first item, then a.
   */
  private static final State STATE_INITIAL = STATE_SEPARATOR;

  /**
   * Enclosing class private Workspace
   */
  private static class Workspace {
    char _separator = DEFAULT_SEPARATOR;
    /**
     * parse overwrites this with each input character before any check reads it.
     */
    char _c = _separator;
    StringBuffer _word = new StringBuffer();
    List _items = new ArrayList();

    Workspace(char separator_) {
      _separator = separator_;
      _c = separator_;
    }

    private void append() {
      append(_c);
    }

    private void append(char ch_) {
      _word.append(ch_);
    }

    private void writeWord() {
      _items.add(_word.toString());
    }

    private void writeEndTrimWord() {
      _items.add(stripEndingWhitespace(_word.toString()));
    }

    private void newWord() {
      _word = new StringBuffer();
    }

    protected boolean isSeparator() {
      return _c == _separator;
    }

    protected boolean isDelimiter() {
      return _c == '"';
    }

    protected boolean isWhitespace() {
      return isWhiteSpace(_c);
    }

    protected boolean isEscape() {
      return _c == '\\';
    }

  }

  /**
   *
   * @param _c
   * @return true if space or tab
   */
  private static boolean isWhiteSpace(char _c) {
    return _c == ' ' || _c == '\t';
  }

  /**
   * @param _word - word to trim ending whitespace (space or tab) from
   * @return the word minus any ending whitespace
   */
  private static String stripEndingWhitespace(String _word) {
    // The loop stops at index 0, so the first character is never removed, and an empty word gives
    // end -1 and returns "". Example: "ab \t" moves end from 3 to 1 and returns "ab".
    int end = _word.length() - 1;
    while (end > 0 && isWhiteSpace(_word.charAt(end))) {
      end--;
    }
    return _word.substring(0, end + 1);
  }

}
