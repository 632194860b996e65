/*
 * Builds and runs a quiz session from an answer table read from the app assets, keeping
 * per-question history in a database and session state in shared preferences. create() must run
 * first: it sets up the database helper and preferences and loads the answer table. start() then
 * filters the table by the stored settings, shuffles and truncates the result into mQuestions, and
 * resets the navigation index. The remaining calls read or move that index, or record answers and
 * marks for the question at it. Every member is static, so all callers share one session.
 */
package com.dramebex.fe_lite;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

class TestController {
    /**
     * Asset URL prefixes; the question and answer pages are built from these plus the question id.
     */
    private static final String mQuestionPath = "file:///android_asset/questions/";
    private static final String mAnswerDetailPath = "file:///android_asset/answers/";
    private static final String mAnswerFile = "ans.txt";
    /**
     * Answer table loaded by doLoad(); makeTest() iterates it and getAnswer() searches it
     * linearly.
     */
    private static ArrayList<Answer> mAnswers = new ArrayList<>();
    /**
     * Questions of the current test, in presentation order. It stays null until makeTest() runs,
     * and every index-based accessor reads from it.
     */
    private static TestLog []mQuestions = null;
    private static SharedPreferences mPref = null;
    /**
     * Reassigned by each setter to a fresh editor before its writes are applied.
     */
    private static SharedPreferences.Editor mEditor = null;
    private static DatabaseHelper mHelper = null;
    public static String created = null;
	
    static boolean isFirst = true;
	
    private TestController() {
    }

    static void create() {
        mHelper = new DatabaseHelper(MyApp.getInstance().getApplicationContext());
        mPref = PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance().getApplicationContext());
        // Loading here means later calls can rely on mAnswers being filled, or left empty if the
        // asset could not be read.
        doLoad();
    }

    static void resume() {
    }

    private static void doLoad()
    {
        // Clearing first keeps repeated calls from adding the rows a second time.
        mAnswers.clear();
        BufferedReader br = null;
        try{
            String line;
            InputStream in = MyApp.getInstance().getApplicationContext().getAssets().open(mAnswerFile);
            br = new BufferedReader(new InputStreamReader(in));
            while((line = br.readLine()) != null){
                Answer answer = new Answer();
                // Each line is tab separated: the first three fields are id, category id and
                // correct choice, and any further fields are skipped by the default branch.
                StringTokenizer st = new StringTokenizer(line, "\t");
                int i = 0;
                while(st.hasMoreTokens())
                {
                    switch(i) {
                        case 0: answer.id = Integer.parseInt(st.nextToken()); break;
                        case 1: answer.category_id = Integer.parseInt(st.nextToken()); break;
                        case 2: answer.answer = Integer.parseInt(st.nextToken()); break;
                        default: st.nextToken(); break;
                    }
                    i++;
                }
                mAnswers.add(answer);
            }
        }catch(IOException ex){
            // The read stops at the first I/O failure, and the rows parsed before it stay in
            // mAnswers.
            ex.printStackTrace();
        } finally {
            if(br != null) {
                try {br.close();} catch (IOException ex) { ex.printStackTrace();}
            }
        }
    }

    /**
     * Keeps each answer row that passes the session, history and category filters, looking up its
     * stored history as it goes. The survivors are shuffled when the making type is 1, cut down by
     * setQuestions(), and the per-category counts are saved.
     */
    static void makeTest() {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        boolean category1, category2, category3;
        boolean c201301, c201302, c201401, c201402, c201501, c201502,
                c201601, c201602, c201701, c201702, c201801, c201802,
                c201901, c201902, c202011, c202012, c202013, c202014,
                c202111, c202112;
        category1 = getCategory1(); category2 = getCategory2(); category3 = getCategory3();
        c201301 = getCategory201301();
        c201302 = getCategory201302();
        c201401 = getCategory201401();
        c201402 = getCategory201402();
        c201501 = getCategory201501();
        c201502 = getCategory201502();
        c201601 = getCategory201601();
        c201602 = getCategory201602();
        c201701 = getCategory201701();
        c201702 = getCategory201702();
        c201801 = getCategory201801();
        c201802 = getCategory201802();
        c201901 = getCategory201901();
        c201902 = getCategory201902();
        c202011 = getCategory202011();
        c202012 = getCategory202012();
        c202013 = getCategory202013();
        c202014 = getCategory202014();
        c202111 = getCategory202111();
        c202112 = getCategory202112();
        int skipType = getSkipType();
        ArrayList<TestLog> questionList = new ArrayList<TestLog>(100);
        int []nums = {0,0,0};
        int p = 0;
        // An id divided by 1000 gives its session code, so id 201301005 belongs to session 201301
        // and is skipped unless category201301 is set. The session flags default to false, so
        // nothing passes until at least one is enabled.
        for(int i = 0; i < mAnswers.size(); i++) {
            // Skip questions of exam sessions that are not selected
            if((!c201301 && mAnswers.get(i).id / 1000 == 201301) ||
                    (!c201302 && mAnswers.get(i).id / 1000 == 201302) ||
                    (!c201401 && mAnswers.get(i).id / 1000 == 201401) ||
                    (!c201402 && mAnswers.get(i).id / 1000 == 201402) ||
                    (!c201501 && mAnswers.get(i).id / 1000 == 201501) ||
                    (!c201502 && mAnswers.get(i).id / 1000 == 201502) ||
                    (!c201601 && mAnswers.get(i).id / 1000 == 201601) ||
                    (!c201602 && mAnswers.get(i).id / 1000 == 201602) ||
                    (!c201701 && mAnswers.get(i).id / 1000 == 201701) ||
                    (!c201702 && mAnswers.get(i).id / 1000 == 201702) ||
                    (!c201801 && mAnswers.get(i).id / 1000 == 201801) ||
                    (!c201802 && mAnswers.get(i).id / 1000 == 201802) ||
                    (!c201901 && mAnswers.get(i).id / 1000 == 201901) ||
                    (!c201902 && mAnswers.get(i).id / 1000 == 201902) ||
                    (!c202011 && mAnswers.get(i).id / 1000 == 202011) ||
                    (!c202012 && mAnswers.get(i).id / 1000 == 202012) ||
                    (!c202013 && mAnswers.get(i).id / 1000 == 202013) ||
                    (!c202014 && mAnswers.get(i).id / 1000 == 202014) ||
                    (!c202111 && mAnswers.get(i).id / 1000 == 202111) ||
                    (!c202112 && mAnswers.get(i).id / 1000 == 202112)) {
                continue;
            }
            TestLog testLog = mHelper.findTestLog(db,mAnswers.get(i).id);
            // Questions with no stored row get a blank log, so result1 reads 0 and mark reads
            // false.
            if(testLog == null){
                testLog = new TestLog(mAnswers.get(i).id);
            }
            boolean mark = false;
            int result1 = 0;
            if(testLog != null) {
                result1 = testLog.result1;
                mark = testLog.mark;
            }
            // result1 is a signed streak, with 0 meaning no answer yet. Type 1 drops questions
            // answered right at least twice running; types 2 and 3 drop any whose last answer was
            // right; type 4 keeps only those whose last answer was wrong; type 6 keeps only marked
            // questions. Type 5 and any unlisted value keep everything.
            switch(skipType) {
                case 1: if(result1 >= 2) continue; break;
                case 2: if(result1 >= 1) continue; break;
                case 3: if(result1 > 0) continue; break;
                case 4: if(result1 >= 0) continue; break;
                case 5: break;
                case 6: if(mark == false) continue; break;
            }
            // A category id other than 1, 2 or 3 passes this check but is not counted in nums.
            switch(mAnswers.get(i).category_id) {
                case 1:
                    if(category1 == false) continue;
                    nums[0]++;
                    break;
                case 2:
                    if(category2 == false) continue;
                    nums[1]++;
                    break;
                case 3:
                    if(category3 == false) continue;
                    nums[2]++;
                    break;
            }
            // p always equals questionList.size(), so the array made from it has exactly that
            // length.
            p++;
            questionList.add(testLog);
        }

        mQuestions = questionList.toArray(new TestLog[p]);
        int makingType = getMakingType();
        // Makes p random pair swaps over the whole list. When p is 0 the loop body never runs.
        if(makingType == 1) {
            for(int i = 0; i < p; i++) {
                int j = (int)(Math.random() * p);
                int k = (int)(Math.random() * p);
                TestLog tmp = mQuestions[j];
                mQuestions[j] = mQuestions[k];
                mQuestions[k] = tmp;
            }
        }
        setQuestions();
        // The counts cover every filtered candidate, taken before setQuestions() trims the list.
        setCategoryQuestionNum(nums);
        db.close();
    }

    static void next()
    {
        int index = getIndex();
        index++;
        // Clamped to the question count, so calling this on the last question leaves the index
        // unchanged.
        if(index < getQuestionNum()) {
            setIndex(index);
        }
    }

    static void back()
    {
        int index = getIndex();
        index--;
        // Clamped at zero, so calling this on the first question leaves the index unchanged.
        if(index >= 0) {
            setIndex(index);
        }
    }

    /**
     * True only when the stored index is 0.
     */
    static boolean isFirst()
    {
        int index = getIndex();
        index--;
        return index < 0;
    }

    /**
     * True when the index is on the last of question_num questions or beyond it.
     */
    static boolean isLast()
    {
        int index = getIndex();
        index++;
        return index >= getQuestionNum();
    }

    static String getQuestionPath()
    {
        int currentIndex = getIndex();
        return String.format(Locale.JAPAN, "%sq_%d.html", mQuestionPath, mQuestions[currentIndex].id);
    }

    /**
     * Takes an explicit position into mQuestions rather than the stored index.
     */
    static String getQuestionPath(int test)
    {
        return String.format(Locale.JAPAN, "%sq_%d.html", mQuestionPath, mQuestions[test].id);
    }

    private static String getAnswerPath(int test)
    {
        return String.format(Locale.JAPAN, "%sa_%d.html", mAnswerDetailPath, mQuestions[test].id);
    }

    static String getAnswerPath()
    {
        return getAnswerPath(getIndex());
    }

    /**
     * Puts a full-width space after the current question's result symbol.
     */
    private static String getAnswerString() {
        String answer = mQuestions[getIndex()].getCurrentAnswerString();
        answer += "　";
        return answer;
    }

    static String getAnswerFullString() {
        String answer = mQuestions[getIndex()].getCurrentAnswerString();
        answer += "　";
        // getAnswerName() returns an empty string for any value outside 1 to 4, including the -1
        // that getAnswer() returns for an unknown id.
        answer += String.format("正解は,　%s です。", getAnswerName(getAnswer(mQuestions[getIndex()].id)));
        return answer;
    }

    private static int getAnswer(int id) {
        for(Answer answer : mAnswers){
            if(answer.id == id) {
                return answer.answer;
            }
        }
        return -1; // Answer not found
    }

    /**
     * Records one answer for the question at the current index, updating its streak and timestamp
     * in the database and in mQuestions.
     */
    private static void setAnswerDB(int answer) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        int index = getIndex();

        TestLog cur = mHelper.findTestLog(db, mQuestions[index].id);
        if(cur == null) {
            cur = new TestLog(mQuestions[index].id);
        }

        // Worked cases: a streak of 2 followed by a right answer becomes 3; -1 followed by a right
        // answer becomes 1; 3 followed by a wrong answer becomes -1; -2 followed by a wrong answer
        // becomes -3.
        if(answer == getAnswer(mQuestions[index].id)) {
            if(cur.result1 <= 0) {
                cur.result1 = 1;
            } else {
                cur.result1 += 1;
            }
        }else {
            if(cur.result1 >= 0) {
                cur.result1 = -1;
            } else {
                cur.result1 -= 1;
            }
        }
        Date date = new Date();
        // This fixed layout is what TestLog.getCurrentPreviousTestStatusString() slices by
        // character position.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd' 'HH':'mm':'ss",Locale.JAPAN);
        String create_date = sdf.format(date);
        cur.test_date1 = create_date;
        mHelper.updateTestLog(db, cur);
        db.close();
        // The in-memory copy is updated too, so the summary and status strings show the new result
        // without reading the database again.
        mQuestions[index].result1 = cur.result1;
        mQuestions[index].test_date1 = cur.test_date1;
    }

    static void setMarkedDB(boolean mark) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        int index = getIndex();

        // Starts from the stored row so that saving the mark keeps the existing results and dates.
        TestLog cur = mHelper.findTestLog(db, mQuestions[index].id);
        if(cur == null) {
            cur = new TestLog(mQuestions[index].id);
        }
        cur.mark = mark;
        db.close();

        db = mHelper.getReadableDatabase();
        mHelper.updateTestLog(db, cur);
        db.close();
        mQuestions[index].mark = cur.mark;
    }

    /**
     * Sets up a new session. The second setQuestionNum() runs after makeTest() has trimmed
     * mQuestions, so the stored question_num is never more than mQuestions.length.
     */
    static void start()
    {
        setQuestionNum();
        makeTest();
        setIndex(0);
        setStart(true);
        setQuestionNum();
        // This runs last, so the previous results are taken from the history that makeTest()
        // loaded.
        updatePreviousResult();
    }

    static void finish()
    {
        setStart(false);
    }

    private static boolean getCategory1()
    {
        return mPref.getBoolean("category1", true);
    }

    private static boolean getCategory2()
    {
        return mPref.getBoolean("category2", true);
    }
    private static boolean getCategory3()
    {
        return mPref.getBoolean("category3", true);
    }
    public static void setCategory1(boolean category1) {
        mEditor = mPref.edit();
        mEditor.putBoolean("category1", category1);
        mEditor.apply();
    }
    public static void setCategory2(boolean category2) {
        mEditor = mPref.edit();
        mEditor.putBoolean("category2", category2);
        mEditor.apply();
    }
    static void setCategory3(boolean category3) {
        mEditor = mPref.edit();
        mEditor.putBoolean("category3", category3);
        mEditor.apply();
    }
    private static boolean getCategory201301() {
        return mPref.getBoolean("category201301", false);
    }
    private static boolean getCategory201302() {
        return mPref.getBoolean("category201302", false);
    }
    private static boolean getCategory201401() {
        return mPref.getBoolean("category201401", false);
    }
    private static boolean getCategory201402() {
        return mPref.getBoolean("category201402", false);
    }
    private static boolean getCategory201501() {
        return mPref.getBoolean("category201501", false);
    }
    private static boolean getCategory201502() {
        return mPref.getBoolean("category201502", false);
    }
    private static boolean getCategory201601() {
        return mPref.getBoolean("category201601", false);
    }
    private static boolean getCategory201602() {
        return mPref.getBoolean("category201602", false);
    }
    private static boolean getCategory201701() {
        return mPref.getBoolean("category201701", false);
    }
    private static boolean getCategory201702() {
        return mPref.getBoolean("category201702", false);
    }
    private static boolean getCategory201801() {
        return mPref.getBoolean("category201801", false);
    }
    private static boolean getCategory201802() {
        return mPref.getBoolean("category201802", false);
    }
    private static boolean getCategory201901() {
        return mPref.getBoolean("category201901", false);
    }
    private static boolean getCategory201902() {
        return mPref.getBoolean("category201902", false);
    }
    private static boolean getCategory202011() {
        return mPref.getBoolean("category202011", false);
    }
    private static boolean getCategory202012() {
        return mPref.getBoolean("category202012", false);
    }
    private static boolean getCategory202013() {
        return mPref.getBoolean("category202013", false);
    }
    private static boolean getCategory202014() {
        return mPref.getBoolean("category202014", false);
    }
    private static boolean getCategory202111() {
        return mPref.getBoolean("category202111", false);
    }
    private static boolean getCategory202112() {
        return mPref.getBoolean("category202112", false);
    }
    static int getQuestionNum()
    {
        // Holds the count that is actually in use, written by setQuestionNum(); the list
        // preference only holds the requested count.
        return mPref.getInt("question_num", 5);
    }
    
    private static void setQuestionNum()
    {
    	// The count is kept as a string list value, so it is parsed here. For example, a requested
    	// 10 with 7 questions available is stored as 7.
    	int QuestionNum = Integer.valueOf(mPref.getString("num_list_preference","5"));
    	int QuestionSize = getQuestionSize();
    	if(QuestionNum > QuestionSize) {
    		QuestionNum = QuestionSize;
    	}
        mEditor = mPref.edit();
        mEditor.putInt("question_num", QuestionNum);
        mEditor.apply();
    }
    
    static boolean isStart()
    {
        return mPref.getBoolean("start", false);
    }
    
    private static void setStart(boolean start)
    {
        mEditor = mPref.edit();
        mEditor.putBoolean("start", start);
        mEditor.apply();
    }
    
    public static int getIndex()
    {
        return mPref.getInt("index", 0);
    }

    static void setIndex(int index)
    {
        mEditor = mPref.edit();
        mEditor.putInt("index", index);
        mEditor.apply();
    }

    static void setCurrentAnswer(int id)
    {
        setAnswerDB(id);
    }

    static TestLog[] getQuestions()
    {
        return mQuestions;
    }

    /**
     * Builds one numbered label for each question, counting from 1.
     */
    static String[] getQuestionList() {
        int QuestionNum = getQuestionNum();
        String []ret = new String[QuestionNum];
        if(QuestionNum > 0) {
            for(int i = 0; i < QuestionNum; i++) {
                ret[i] = String.format(Locale.JAPAN,"問%d", i+1);
            }
        }
        return ret;
    }
    /**
     * Keeps the first N questions, where N is the requested count capped at the number available.
     * When N is 0 the array is already empty and is left as it is.
     */
    private static void setQuestions()
    {
        int QuestionNum = Integer.valueOf(mPref.getString("num_list_preference","5"));
        int QuestionLength = mQuestions.length;
        if(QuestionNum > QuestionLength) {
            QuestionNum = QuestionLength;
        }
        if(QuestionNum > 0) {
            mQuestions = Arrays.copyOf(mQuestions, QuestionNum);
        }
    }

    /**
     * Copies each question's current result and date into its previous slot and saves that, then
     * clears the current fields in memory so the new session starts with no answers.
     */
    private static void updatePreviousResult() {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        for(TestLog test : mQuestions) {
            test.result2 = test.result1;
            test.test_date2 = test.test_date1;
            mHelper.updateTestLog(db,test);
            test.result1 = 0;
            test.test_date1 = null;
        }
        db.close();
    }

    /**
     * Only the value 1 changes behaviour in makeTest(), where it turns on shuffling.
     */
    private static int getMakingType()
    {
        return Integer.parseInt(mPref.getString("way_list_preference","0"));
    }
    
    public static void setMakingType(int no)
    {
        mEditor = mPref.edit();
        mEditor.putString("way_list_preference", String.valueOf(no));
        mEditor.apply();
    }
    
    private static int getSkipType()
    {
        return Integer.parseInt(mPref.getString("find_list_preference","0"));
    }

    public static void setSkipType(int no)
    {
        mEditor = mPref.edit();
        mEditor.putString("find_list_preference", String.valueOf(no));
        mEditor.apply();
    }
    
    private static int getQuestionSize()
    {
        return mQuestions.length;
    }
    
    /**
     * Counts saved by makeTest() for category ids 1 to 3 under the keys ending _1 to _3.
     */
    static int getCategoryQuestionNum1()
    {
        return mPref.getInt("category_question_num_1",0);
    }
    
    static int getCategoryQuestionNum2()
    {
        return mPref.getInt("category_question_num_2",0);
    }
    
    static int getCategoryQuestionNum3()
    {
        return mPref.getInt("category_question_num_3",0);
    }
    
    private static void setCategoryQuestionNum(int []number) {
        mEditor = mPref.edit();
        for(int i = 0; i < number.length; i++) {
            mEditor.putInt(String.format(Locale.JAPAN,"category_question_num_%d",i+1), number[i]);
        }
        mEditor.apply();
    }

    /**
     * Reads the stored row on each call rather than the copy in mQuestions, and falls back to a
     * blank log when there is no helper or no row.
     */
    private static TestLog getCurrentTestLog() {
        if(mHelper == null) {
            return new TestLog(mQuestions[getIndex()].id);
        } else {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            TestLog testLog = mHelper.findTestLog(db, mQuestions[getIndex()].id);
            db.close();
            if (testLog == null) {
                testLog = new TestLog(mQuestions[getIndex()].id);
            }
            return testLog;
        }
    }

    static String getCurrentTestLogStatusString() {
        String answer = String.format("%s", getAnswerString());
        // Position is shown counting from 1, for example 3/10 followed by the current result
        // symbol.
        String testLog = String.format(Locale.JAPAN, "%d/%d %s", getIndex()+1, getQuestionNum(), answer);
        return testLog;
    }

    static String getCurrentPreviousTestStatusString() {
        TestLog test = getCurrentTestLog();
        return test.getCurrentPreviousTestStatusString();
    }
    static boolean getCurrentMark() {
        TestLog test = getCurrentTestLog();
        return test.mark;
    }
    /**
     * Counts the first question_num questions with a positive streak. For example, 3 right out of
     * 5 gives 3/5(60.0%).
     */
    static String getCurrentTestResultSummaryString() {
        int num = getQuestionNum();
        int correct = 0;
        for(int i = 0; i < num; i++) {
            if(mQuestions[i].result1 > 0) {
                correct += 1;
            }
        }
        return String.format(Locale.JAPAN, "%d/%d(%.1f%%)", correct, num, (double)correct/(double)num*100);
    }

    static boolean isShowTestLog() {
        return mPref.getBoolean("show_test_log", true);
    }
    private static void trace(String log) {
        Log.d("IP:TestController", log);

    }
    /**
     * Maps choices 1 to 4 to their symbols; any other value gives an empty string.
     */
    private static String getAnswerName(int no) {
        String ret = "";
        switch(no) {
            case 1: ret = "ア"; break;
            case 2: ret = "イ"; break;
            case 3: ret = "ウ"; break;
            case 4: ret = "エ"; break;
        }
        return ret;
    }
    
}
