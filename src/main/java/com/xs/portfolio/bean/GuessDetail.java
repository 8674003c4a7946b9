/*
 * Holds the state of one guessing session: its countdown, the prev value, the session and paper
 * ids, the current Question and an AwardInfo result. AwardInfo records whether an award exists,
 * its message and whether it was received.
 */
package com.xs.portfolio.bean;

/**
 * 保存猜测信息的实体类
 */
public class GuessDetail {
    private long countdown;

    private String prev;

    private int sessionId;

    private int paperId;

    /**
     * Question is declared elsewhere in this package; this class only stores the reference.
     */
    private Question question;

    /**
     * Null until it is set; nothing here fills it in.
     */
    private AwardInfo result;

    public long getCountdown() {
        return countdown;
    }

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    public String getPrev() {
        return prev;
    }

    public void setPrev(String prev) {
        this.prev = prev;
    }

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public AwardInfo getResult() {
        return result;
    }

    public void setResult(AwardInfo result) {
        this.result = result;
    }

    /**
     * Static nested type, so it can be created and deserialized without a GuessDetail instance.
     */
    public static class AwardInfo {
        private boolean haveAward;
        private String message;
        private boolean receive;

        /**
         * Unlike GuessDataDetail, the boolean accessors here use the is prefix.
         */
        public boolean isHaveAward() {
            return haveAward;
        }

        public void setHaveAward(boolean haveAward) {
            this.haveAward = haveAward;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public boolean isReceive() {
            return receive;
        }

        public void setReceive(boolean receive) {
            this.receive = receive;
        }
    }
}
