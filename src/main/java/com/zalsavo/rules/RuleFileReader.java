/*
 * Reads rules one per line from a text stream, parses each with RuleParser and checks the result
 * before returning it. open() wraps the stream and reads ahead to the first line that is neither
 * blank nor starting with '#', so the reader holds one pending line with its number. nextRule()
 * takes that pending line, reads ahead again, then parses and validates the taken line;
 * hasMoreRules() stays true while a line is pending or a read error awaits reporting. Validation
 * accepts three matcher types, each with its own allowed value names and thresholds, and every
 * failure becomes an InvalidRuleException carrying the line number and raw rule.
 */
package com.zalsavo.rules;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.profileengine.Action;
import com.fenrirel.profileengine.CategoryImpact;
import com.fenrirel.profileengine.InvalidRuleException;
import com.fenrirel.profileengine.Matcher;
import com.fenrirel.profileengine.Rule;
import com.fenrirel.profileengine.matchers.InstalledAppMatcher;
import com.fenrirel.profileengine.matchers.RegExValueThresholdMatcher;
import com.fenrirel.profileengine.matchers.ValueThresholdMatcher;
import com.fenrirel.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;

/**
 * Implementation of RuleSource that reads its rules from a file.
 */
public class RuleFileReader implements RuleSource
{
  private static final TraceLogger logger = AppUtils.newTraceLogger(RuleFileReader.class.getSimpleName());
  private static final Logger errorLogger = AppUtils.newLogger(RuleFileReader.class.getSimpleName());

  /**
   * Null until open() is called; at end of file it is closed but not set back to null.
   */
  private LineNumberReader reader;
  /**
   * One-based number of the pending line, so errors name the line the rule came from.
   */
  private int nextLineNumber;
  /**
   * The pending rule line; null once end of file has been reached.
   */
  private String nextLine;
  /**
   * Once set it is never cleared, so every later nextRule call throws.
   */
  private IOException readError;
  private RuleParser ruleParser;

  public RuleFileReader()
  {
    ruleParser = new RuleParser();
  }

  @Override
  public void finalize() throws Throwable
  {
    // Closes the reader if end of file was never reached to close it.
    if (reader != null) {
      reader.close();
    }
    super.finalize();
  }

  public final void open(InputStream in)
  {
    reader = new LineNumberReader(new InputStreamReader(in));
    // Reading ahead here lets hasMoreRules answer before the first nextRule call.
    advanceLine();
  }

  private static void validateActions(int lineNum, String line, List<Action> actions)
          throws InvalidRuleException
  {
    // A rule with no actions at all is rejected before any action is inspected.
    if (actions.isEmpty()) {
      throw ruleError(lineNum, line, "BAD RULE missing modifications section");
    }
    for (Action a: actions) {
      if (a.getAttributeKey() == null) {
        throw ruleError(lineNum, line, "Missing attribute key");
      }
      // An action with an empty modification list passes; probability must be strictly positive,
      // so 0.0 fails, and no upper bound is checked.
      for (CategoryImpact ci: a.getModifications()) {
        if (ci.getCategoryKey() == null) {
          throw ruleError(lineNum, line, "Missing category key");
        }
        if (ci.getProbability() <= 0.0d) {
          throw ruleError(lineNum, line, "Wrong Probability: " + ci.getProbability());
        }
      }
    }
  }

  private static void validateThreshold(int lineNum, String line, RegExValueThresholdMatcher m)
          throws InvalidRuleException
  {
    // Lower bound only: 0.5 is rejected, 1.0 and anything larger accepted.
    if (m.getThreshold() < 1.0d) {
      throw ruleError(lineNum, line, "Invalid threshold value: " + m.getThreshold());
    }
  }

  private static InvalidRuleException ruleError(int lineNum, String line, String message)
  {
    String text = String.format("Rule error at line %d: (%s)  %s", lineNum, line, message);
    return new InvalidRuleException(text);
  }

  private Rule buildRule(int lineNumber, String ruleString) throws InvalidRuleException
  {
    try {
      // An IOException from parsing is caught below and rewrapped with the line number.
      Rule rule = ruleParser.parse(ruleString);
      Matcher m = rule.getMatcher();
      List<Action> actions = rule.getActions();
      if (m instanceof RegExValueThresholdMatcher) {
        RegExValueThresholdMatcher urlMatcher = (RegExValueThresholdMatcher) m;
        Matcher.MatchCategory ct = urlMatcher.getCategory();
        switch (ct) {
          case MATCH_APP:
            // App rules accept exactly these four value names and, unlike URL rules, need no
            // regular expression.
            if (!urlMatcher.getValueName().equals("starts")
                    && !urlMatcher.getValueName().equals("time")
                    && !urlMatcher.getValueName().equals("count")
                    && !urlMatcher.getValueName().equals("installs")) {
              throw ruleError(lineNumber, ruleString, "Invalid value name: " + urlMatcher.getValueName());
            }
            validateThreshold(lineNumber, ruleString, urlMatcher);
            break;

          // URL and URL-host rules share one set of checks: a value name of timesVisited or count,
          // a regular expression, and the threshold bound.
          case MATCH_URL:case MATCH_URL_HOST:
            if (!urlMatcher.getValueName().equals("timesVisited")
                    && !urlMatcher.getValueName().equals("count")) {
              throw ruleError(lineNumber, ruleString, "Invalid value name " + urlMatcher.getValueName()
                      + " for URL rule of type " + urlMatcher.getCategory());
            }
            if (urlMatcher.getRegEx() == null) {
              throw ruleError(lineNumber, ruleString, "Missing regular expression for URL rule " + urlMatcher.getCategory());
            }
            validateThreshold(lineNumber, ruleString, urlMatcher);
            break;

          default:
            // Any other category on a regex matcher is rejected; MATCH_PHONE, for example, is
            // accepted only on a plain ValueThresholdMatcher.
            throw ruleError(lineNumber, ruleString, "Invalid match category: " + urlMatcher.getCategory());
        }

      } else if (m instanceof ValueThresholdMatcher) {
        ValueThresholdMatcher vtm = (ValueThresholdMatcher) m;
        Matcher.MatchCategory ct = vtm.getCategory();
        switch (ct) {
          case MATCH_PHONE:
            if (!vtm.getValueName().equals("smsRate") && !vtm.getValueName().equals("callRate")) {
              throw ruleError(lineNumber, ruleString, "Invalid Value name: " + vtm.getValueName());
            }
            // Same lower bound of 1.0 as validateThreshold, checked inline here.
            if (vtm.getThreshold() < 1.0d) {
              throw ruleError(lineNumber, ruleString, "Wrong Threshold value: " + vtm.getThreshold());
            }
            break;

          default:
            throw ruleError(lineNumber, ruleString, "Wrong Match Category: " + ((ValueThresholdMatcher) m).getCategory());
        }

      } else if (m instanceof InstalledAppMatcher) {
        InstalledAppMatcher iam = (InstalledAppMatcher) m;
        // checks for value for url
        if (iam.getUrl() == null || iam.getUrl().trim().length() == 0) {
          throw ruleError(lineNumber, ruleString, "InstalledAppMatcher - url is empty: " + iam.getUrl());
        }
        // check valid URL for android AppMatcher
        if (!iam.getUrl().contains("://")) {
          throw ruleError(lineNumber, ruleString, "InstalledAppMatcher - url does not contain \"://\": " + iam.getUrl());
        }
      } else {
        // A null matcher also lands here, because instanceof is false for null, and then
        // m.getClass() throws NullPointerException.
        throw ruleError(lineNumber, ruleString, "Unrecognized rule type: " + m.getClass().getSimpleName());
      }
      // Actions are checked only after the matcher passes, so a rule with both kinds of error
      // reports the matcher error.
      validateActions(lineNumber, ruleString, actions);
      return rule;
    } catch (IOException e) {
      // Same message layout as ruleError, but the IOException is kept as the cause.
      String text = String.format("Rule error at line %d: (%s)  %s", lineNumber, ruleString, e.getMessage());
      throw new InvalidRuleException(text, e);
    }
  }

  /* Advance to the next line.  Blank lines, and lines beginning with a '#', are ignored. */
  private void advanceLine()
  {
    // Null only when open() has not been called yet.
    if (reader == null) {
      throw new RuntimeException("Reading past end of rules file");
    }
    try {
      do {
        // Taken before readLine, this counts the lines already read; the line about to be read is
        // one more, so the first line is 1.
        nextLineNumber = reader.getLineNumber() + 1;
        nextLine = reader.readLine();
        if (nextLine == null) {  // end of file
          // Leaves nextLine null so hasMoreRules turns false; a further nextRule then reads from
          // the closed reader, and that IOException is stored in readError.
          reader.close();
          return;
        }
      } while (nextLine.startsWith("#") || nextLine.trim().length() <= 0);
    } catch (IOException e) {
      // Record the error; nextRule() reports it to the caller.
      errorLogger.error("Advance line failed - nextLineNumber: {}", nextLineNumber, e);
      // The read error is held rather than thrown because advanceLine also runs from open(), which
      // declares no exceptions.
      readError = e;
    }
  }

  /*
   * Return true if there are more rules; when no more, return false.
   */
  @Override
  public final boolean hasMoreRules()
  {
    // Stays true while a read error is pending, so the caller goes on to call nextRule and
    // receives the exception.
    return (nextLine != null || readError != null);
  }

  @Override
  public final Rule nextRule() throws IOException, InvalidRuleException
  {
    if (readError != null) {
      // nextLineNumber here is the number of the line whose read failed.
      throw new IOException("Rule file read failed near line " + nextLineNumber);
    }
    // Captured before advanceLine overwrites both fields with the following line.
    int currentLineNumber = nextLineNumber;
    String ruleString = nextLine;
    // Advancing before parsing means a rule that fails validation has already been passed over, so
    // the caller can continue with the next rule.
    advanceLine();  // Set next line
    return buildRule(currentLineNumber, ruleString);
  }

  public final void skipRule() throws IOException, InvalidRuleException
  {
    // Discards the rule, but a malformed line still throws, after the reader has already moved
    // past it.
    nextRule();
  }
}
