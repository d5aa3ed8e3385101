/*
 * Maps interview questionnaire sources to codes. Only the quit source, code 1, exists.
 */
package kd.hr.htm.common.enums;

/**
 * 面谈问卷来源（questionsource）
 */
public enum InterviewSourceEnum {

    /**
     * 离职
     */
    QUIT("1");

    private final String source;

    InterviewSourceEnum(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
