/*
 * Holds app-wide string constants: server base addresses, endpoint URLs built from BASE_URL, a
 * folder name, question-type IDs and test-kind labels. Every field is static and computed once
 * when the class is initialized. A system property changed after that point has no effect on these
 * values.
 */
package com.garretor.service_manager;

public class Constant
{
   /**
    * Each base address reads a JVM system property first and falls back to the built-in default
    * when that property is unset.
    */
   public static final String BASE_URL=System.getProperty("garretor.base_url", "https://www.exam-portal.example/api/");
   public static final String PROFILE_URL=System.getProperty("garretor.profile_url", "https://files.exam-portal.example/userprofile/");

   public static final String TEST_QUESTION_URL =System.getProperty("garretor.test_question_url", "https://files.exam-portal.example/test_question/");
   public static final String TEST_IMAGE_URL=System.getProperty("garretor.test_image_url", "https://www.exam-portal.example/assets/test/");


   /**
    * Endpoints are plain string concatenations, so BASE_URL must end with a slash; for example, a
    * base ending in api/ makes login end in api/login. They are fixed at class load from whatever
    * BASE_URL resolved to then.
    */
   public static final String signup=BASE_URL+"signup";
   public static final String login=BASE_URL+"login";
   public static final String testPromoCheck=BASE_URL +"testPromoCheck";
   public static final String updateprofile=BASE_URL +"updateprofile";
   public static final String dashboard=BASE_URL +"dashboard";
   public static final String gettest=BASE_URL +"gettest";
   public static final String testAttempt=BASE_URL +"testAttempt";
   public static final String testDetails=BASE_URL +"testDetails";
   public static final String historyDetailswebview=BASE_URL +"historyDetailswebview";
   public static final String historyDetailsAPI=BASE_URL +"historyDetailsAPI";
   public static final String forgetPassword=BASE_URL +"forgetPassword";
   public static final String add_result_reading=BASE_URL +"add_result_reading";
   public static final String add_result_listening=BASE_URL +"add_result_listening";
   public static final String add_result_writing=BASE_URL +"add_result_writing";
   public static final String add_speaking_result=BASE_URL +"add_speaking_result";
   public static final String buynow=BASE_URL+"buynow";
   public static final String testHistory=BASE_URL+"testHistory";
   public static final String PracticeSections=BASE_URL+"PracticeSections";
    public static final String PracticeQuestion=BASE_URL+"PracticeQuestion";
    public static final String report_history=BASE_URL+"report_history";


    /**
     * Folder name kept exactly as spelled, so any code that builds or matches this folder path
     * must use this same value.
     */
    public static final String foldername="PTE_Recoding";


    /* Practice Test QT_ID */

    public static final String QT_SPEAKING_READ_ALOUD="5";
    /**
     * Question-type IDs are decimal strings, not ints, so callers must compare them with equals.
     * Speaking IDs run 5 to 9, writing 10 to 11, reading 12 to 16 and listening 17 to 24. Each of
     * the 20 values is distinct and there are no gaps.
     */
    public static final String QT_SPEAKING_REPEAT_SENTENCE="6";
    public static final String QT_SPEAKING_DESCRIBE_IMAGE="7";
    public static final String QT_SPEAKING_RETELL_LECTURE="8";
    public static final String QT_SPEAKING_ANSWER_SHORT_QUESTIONS="9";

    public static final String QT_WRITING_SUMMARIZE_WRITTEN_TEXT="10";
    public static final String QT_WRITING_WRITE_ESSAY="11";

    public static final String QT_READING_CHOOSE_SINGLE_ANSWER="12";
    public static final String QT_READING_CHOOSE_MULTIPLE_ANSWER="13";
    public static final String QT_READING_REORDER_PARAGRAPH="14";
    public static final String QT_READING_FILL_IN_BLANKS="15";
    public static final String QT_READING_READ_WRITE_FILL_IN_BLANK="16";


    public static final String QT_LISTENING_SUMMARIZE_SPOKEN_TEXT="17";
    public static final String QT_LISTENING_CHOOSE_MULTIPLE_ANSWER="18";
    public static final String QT_LISTENING_FILL_IN_BLANK="19";
    public static final String QT_LISTENING_HIGHLIGHT_CORRECT_SUMMARY="20";
    public static final String QT_LISTENING_CHOOSE_SINLGE_ANSWER="21";
    public static final String QT_LISTENING_SELECT_MISSING_WORD="22";
    public static final String QT_LISTENING_HIGHLIGHT_INCORRECT_WORD="23";
    public static final String QT_LISTENING_WRITE_FROM_DICTATION="24";

    /* Practice Test QT_ID */

    public static final String PRACTICE_TEST="practice_set";
    /**
     * Test-kind and section labels are also strings, so they too must be compared with equals
     * rather than ==.
     */
    public static final String MOCK_TEST="mock_test";

    public static final String SPEAKING_SECTION="speaking_section";



}
