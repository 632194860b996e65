/*
 * Holds one question's answer history: a current signed streak in result1, the previous session's
 * streak in result2, their timestamps, and a mark flag. It also renders that history as short
 * status symbols.
 */
package com.dramebex.fe_lite;

class TestLog {
    int id = 0;
    /**
     * Positive values count right answers in a row, negative values count wrong answers in a row,
     * and 0 means not yet answered.
     */
    int result1 = 0;
    int result2 = 0;
    String test_date1 = null;
    String test_date2 = null;
    boolean mark = false;

    TestLog() {
        id = 0;
        result1 = 0;
        result2 = 0;
        test_date1 = null;
        test_date2 = null;
        mark = false;
    }

    TestLog(int id_)
    {
        id = id_;
    }

    TestLog(int id_, int result1_, int result2_, String test_date1_, String test_date2_, boolean mark_) {
        id = id_;
        result1 = result1_;
        result2 = result2_;
        test_date1 = test_date1_;
        test_date2 = test_date2_;
        mark = mark_;
    }

    @Override
    public String toString() {
        return id + "|" + result1 + "|" + result2 + "|" + test_date1 + "|" + test_date2 + "|" + mark;
    }

    String getCurrentAnswerString() {
        StringBuilder answer = new StringBuilder();
        if(result1 == 0) {
            answer.append("－");
        }else if(result1 > 0) {
            answer.append("○");
        } else {
            answer.append("✕");
        }
        return answer.toString();
    }

    /**
     * Shows the previous session's symbol and date, or just the dash when no previous date exists.
     * A streak of at least 2 gets its own symbol, distinct from a single right answer.
     */
    String getCurrentPreviousTestStatusString() {
        String mark = "－";
        if(test_date2 != null) {
            if (result2 > 1) {
                mark = "◎";
            } else if (result2 > 0) {
                mark = "○";
            } else if (result2 == 0) {
            } else {
                mark = "✕";
            }
        }
        String test_date = "";
        if(test_date2 != null) {
            // Characters 2 to 15 run from the two-digit year through the minutes.
            test_date = test_date2.substring(2, 16); // Drop the century and the seconds
        }
        String testLog = String.format("%s %s", mark, test_date);
        return testLog;
    }
}
