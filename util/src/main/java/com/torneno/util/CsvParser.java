/*
 * Splits one line of separated text into an array of strings with a small state machine. parse
 * takes one character at a time, classes it as separator, double quote, space or tab, backslash,
 * or other, and passes it to the current State, which edits the shared Workspace and returns the
 * next State. Unquoted items lose leading and trailing spaces and tabs, while quoted items keep
 * their text, may hold the separator and take a backslash before a quote. Finished items collect
 * in the Workspace list, which parse returns as an array.
 */
package com.torneno.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * CSV parsing utilities.
 *
 */
public class CsvParser
{
  private static final char DEFAULT_SEPARATOR = ',';

  /**
   * Prints parse results for sample inputs; the last sample has no closing quote, so parse throws
   * IllegalArgumentException there.
   */
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "NP_ALWAYS_NULL", justification = "On JDK7 FindBugs thinks System.out is null")
  public static void main(String args_[])
  {
    System.out.println("*************************************");
    p(parse("abba,bill,abhishek,derek"));
    p(parse(""));
    p(parse("pesco"));
    p(parse("     pesco"));
    p(parse("pesco"));
    p(parse("\"     pesco     \""));
    p(parse("\"abba\",\"bill\",\"abhishek,derek\""));
    p(parse("\"abba\",\"bill\",\"abhishek,derek"));
  }

  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "NP_ALWAYS_NULL", justification = "On JDK7 FindBugs thinks System.out is null")
  private static void p(String items_[])
  {
    System.out.println("printing " + items_.length + " items");
    int n = items_.length;
    for (int i = 0; i < n; i++)
      System.out.println("\"" + items_[i] + "\"");
    System.out.println("*************************************");
  }

  public static String[] parse(String csv_)
  {
    return parse(csv_, DEFAULT_SEPARATOR);
  }

  /**
   * Returns null for null input and a zero-length array for an empty string. The separator test
   * runs first, so passing a quote, space, tab or backslash as separator_ makes that character
   * split items instead of playing its usual role.
   */
  public static String[] parse(String csv_, char separator_)
  {
    if (csv_ == null)
      return null;
    Workspace ws = new Workspace(separator_);
    State state = STATE_INITIAL;
    int n = csv_.length();
    for (int i = 0; i < n; i++)
    {
      ws._c = csv_.charAt(i);
      if (ws.isSeparator())
        state = state.transitionSeparator(ws);
      else if (ws.isDelimiter())
        state = state.transitionDelimiter(ws);
      else if (ws.isWhitespace())
        state = state.transitionWhitespace(ws);
      else if (ws.isEscape())
        state = state.transitionEscape(ws);
      else
        state = state.transitionDefault(ws);
    }
    // Lets the last state flush or reject what is left: an open unquoted item is written, an open
    // quoted item throws IllegalArgumentException, and after a separator nothing is added, so "a,"
    // gives only "a".
    state.transitionEnd(ws);
    return (String[])ws._items.toArray(new String[]{});
  }

  private static class Workspace
  {
    Workspace(char separator_)
    {
      _separator = _c = separator_;
    }

    private void append()
    {
      append(_c);
    }

    private void append(char ch_)
    {
      _word.append(ch_);
    }

    private void writeWord()
    {
      _items.add(_word.toString());
    }

    private void writeEndTrimWord()
    {
      // Used for unquoted items: trailing spaces and tabs are stripped here, and leading ones
      // never reach _word because STATE_SEPARATOR skips them, so " ab  ," gives "ab".
      _items.add(StringUtils.stripEnd(_word.toString(), " \t"));
    }

    private void newWord()
    {
      _word = new StringBuffer();
    }

    protected boolean isSeparator()
    {
      return _c == _separator;
    }

    protected boolean isDelimiter()
    {
      return _c == '\"';
    }

    protected boolean isWhitespace()
    {
      return _c == ' ' || _c == '\t';
    }

    protected boolean isEscape()
    {
      return _c == '\\';
    }

    char _separator = ',';
    char _c = _separator;
    StringBuffer _word = new StringBuffer();
    List _items = new ArrayList();
  }

  private static abstract class State
  {
    abstract State transitionSeparator(Workspace ws_);
    abstract State transitionDelimiter(Workspace ws_);
    abstract State transitionWhitespace(Workspace ws_);
    abstract State transitionEscape(Workspace ws_);
    abstract void transitionEnd(Workspace ws_);
    abstract State transitionDefault(Workspace ws_);
  }

  /**
   * Current at the start and after each separator. _word is always empty while this state is
   * current, so a second separator in a row adds an empty item: "a,,b" gives "a", "", "b".
   */
  private static final State STATE_SEPARATOR = new State()
  {
    public String toString()
    {
      return "STATE_SEPARATOR";
    }

    State transitionSeparator(Workspace ws_)
    {
      ws_.writeWord();
      return this;
    }

    State transitionDelimiter(Workspace ws_)
    {
      return STATE_DELIMITED_ITEM;
    }

    State transitionWhitespace(Workspace ws_)
    {
      return this;
    }

    State transitionEscape(Workspace ws_)
    {
      return transitionDefault(ws_);
    }

    State transitionDefault(Workspace ws_)
    {
      ws_.append();
      return STATE_ITEM;
    }

    void transitionEnd(Workspace ws_)
    {
    }
  };

  /**
   * Inside an unquoted item every character but the separator is kept, quotes and backslashes
   * included, so a"b gives a"b.
   */
  private static final State STATE_ITEM = new State()
  {
    public String toString()
    {
      return "STATE_ITEM";
    }

    State transitionSeparator(Workspace ws_)
    {
      ws_.writeEndTrimWord();
      ws_.newWord();
      return STATE_SEPARATOR;
    }

    State transitionDelimiter(Workspace ws_)
    {
      ws_.append();
      return this;
    }

    State transitionWhitespace(Workspace ws_)
    {
      transitionDefault(ws_);
      return this;
    }

    State transitionEscape(Workspace ws_)
    {
      transitionDefault(ws_);
      return this;
    }

    State transitionDefault(Workspace ws_)
    {
      ws_.append();
      return this;
    }

    void transitionEnd(Workspace ws_)
    {
      ws_.writeEndTrimWord();
    }
  };

  private static final State STATE_DELIMITED_ITEM = new State()
  {
    public String toString()
    {
      return "STATE_DELIMITED_ITEM";
    }

    State transitionSeparator(Workspace ws_)
    {
      ws_.append();
      return this;
    }

    State transitionDelimiter(Workspace ws_)
    {
      // The item is written at the closing quote without trimming, so spaces inside the quotes are
      // kept.
      ws_.writeWord();
      ws_.newWord();
      return STATE_DELIMITER_IN_DELIMITED_ITEM;
    }

    State transitionWhitespace(Workspace ws_)
    {
      transitionDefault(ws_);
      return this;
    }

    State transitionEscape(Workspace ws_)
    {
      return STATE_ESCAPE_IN_DELIMITED_ITEM;
    }

    State transitionDefault(Workspace ws_)
    {
      ws_.append();
      return this;
    }

    void transitionEnd(Workspace ws_)
    {
      throw new IllegalArgumentException("Malformed input: unterminated delimited item");
    }
  };

  /**
   * After a closing quote every character up to the next separator is dropped, so quoted ab
   * followed by cd,e gives "ab" and "e". transitionEnd adds nothing because the item was already
   * written.
   */
  private static final State STATE_DELIMITER_IN_DELIMITED_ITEM = new State()
  {
    public String toString()
    {
      return "STATE_DELIMITER_IN_DELIMITED_ITEM";
    }

    State transitionSeparator(Workspace ws_)
    {
      return STATE_SEPARATOR;
    }

    State transitionDelimiter(Workspace ws_)
    {
      transitionDefault(ws_);
      return this;
    }

    State transitionWhitespace(Workspace ws_)
    {
      transitionDefault(ws_);
      return this;
    }

    State transitionEscape(Workspace ws_)
    {
      transitionDefault(ws_);
      return this;
    }

    State transitionDefault(Workspace ws_)
    {
      return this;
    }

    void transitionEnd(Workspace ws_)
    {
    }
  };

  private static final State STATE_ESCAPE_IN_DELIMITED_ITEM = new State()
  {
    public String toString()
    {
      return "STATE_ESCAPE_IN_DELIMITED_ITEM";
    }

    State transitionSeparator(Workspace ws_)
    {
      return transitionDefault(ws_);
    }

    State transitionDelimiter(Workspace ws_)
    {
      // A backslash then a quote inside quotes appends only the quote, so the quoted text a\"b
      // gives a"b.
      ws_.append('"');
      return STATE_DELIMITED_ITEM;
    }

    State transitionWhitespace(Workspace ws_)
    {
      return transitionDefault(ws_);
    }

    State transitionEscape(Workspace ws_)
    {
      return transitionDefault(ws_);
    }

    // a backslash not followed by a quote is kept as is
    State transitionDefault(Workspace ws_)
    {
      // A second backslash or a separator after the backslash also lands here, so two backslashes
      // inside quotes stay two.
      ws_.append('\\');
      ws_.append();
      return STATE_DELIMITED_ITEM;
    }

    void transitionEnd(Workspace ws_)
    {
      throw new IllegalArgumentException("Malformed input: unterminated delimited item");
    }
  };

  /**
   * Parsing starts as if just after a separator, so leading whitespace is skipped and a leading
   * quote opens a quoted item.
   */
  private static final State STATE_INITIAL = STATE_SEPARATOR;

}
