/*
 * Checks that RuleFileReader reads rules line by line from a stream, returning valid ones and
 * throwing InvalidRuleException for invalid ones with the line number in the message. Callers loop
 * on hasMoreRules and nextRule. An invalid line throws, but the reader carries on, so later rules
 * are still read.
 */
package com.zalsavo.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrirel.profileengine.InvalidRuleException;
import com.fenrirel.profileengine.Matcher.MatchCategory;
import com.fenrirel.profileengine.Rule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuleFileReaderTest {
    /**
     * Matches installs of packages whose name fits com\.music\..*, with threshold 1 and
     * probability 0.5; the threshold, probability and value-name variants below are all built from
     * this line.
     */
    private static final String GOOD_APP = "{\"matcher\":{\"category\":\"MATCH_APP\",\"valueName\":\"installs\",\"regEx\":\"com\\\\.music\\\\..*\",\"threshold\":1},"
            + "\"actions\":[{\"attributeKey\":\"interests\",\"modifications\":[{\"categoryKey\":\"music\",\"probability\":0.5}]}]}";
    private static final String GOOD_PHONE = "{\"matcher\":{\"category\":\"MATCH_PHONE\",\"valueName\":\"callRate\",\"threshold\":2},"
            + "\"actions\":[{\"attributeKey\":\"lifestyle\",\"modifications\":[{\"categoryKey\":\"social\",\"probability\":0.3}]}]}";
    /**
     * A MATCH_URL rule with no regEx field, which the reader must refuse with a missing regular
     * expression error.
     */
    private static final String BAD_URL = "{\"matcher\":{\"category\":\"MATCH_URL\",\"valueName\":\"timesVisited\",\"threshold\":1},"
            + "\"actions\":[{\"attributeKey\":\"interests\",\"modifications\":[{\"categoryKey\":\"news\",\"probability\":0.3}]}]}";

    @Test
    public void readsGoodRulesAndNamesTheBadLine() throws Exception {
        String file = "# rules\n" + GOOD_APP + "\n\n" + BAD_URL + "\n" + GOOD_PHONE + "\n";
        RuleFileReader reader = new RuleFileReader();
        reader.open(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)));
        List<Rule> rules = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        while (reader.hasMoreRules()) {
            try {
                rules.add(reader.nextRule());
            } catch (InvalidRuleException e) {
                errors.add(e.getMessage());
            }
        }
        assertEquals(2, rules.size());
        assertEquals(MatchCategory.MATCH_APP, rules.get(0).getMatcher().getCategory());
        assertEquals(MatchCategory.MATCH_PHONE, rules.get(1).getMatcher().getCategory());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("Rule error at line 4:"));
        assertTrue(errors.get(0), errors.get(0).contains("Missing regular expression"));
    }

    @Test
    public void rejectsLowThresholdZeroProbabilityAndBrokenJson() throws Exception {
        String[] bad = {GOOD_APP.replace("\"threshold\":1", "\"threshold\":0.5"),
                GOOD_APP.replace("\"probability\":0.5", "\"probability\":0"),
                GOOD_APP.replace("\"installs\"", "\"visits\""),
                "{\"matcher\":{\"category\":\"MATCH_INSTALLED_APP\",\"url\":\"music\"},\"actions\":[]}",
                "{not json"};
        for (String line : bad) {
            RuleFileReader reader = new RuleFileReader();
            reader.open(new ByteArrayInputStream(line.getBytes(StandardCharsets.UTF_8)));
            try {
                reader.nextRule();
                // fail sits inside the try but throws AssertionError, which the
                // InvalidRuleException catch does not catch.
                fail("accepted " + line);
            } catch (InvalidRuleException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Rule error at line 1:"));
            }
        }
    }
}
