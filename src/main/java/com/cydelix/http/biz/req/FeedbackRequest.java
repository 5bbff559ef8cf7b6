/*
 * Built with setters in any order: surveyType and action say which survey and what happened to it,
 * and surveyInfo carries the answers. With a default Gson, null fields are left out of the JSON,
 * while unset ints still go as 0.
 */
package com.cydelix.http.biz.req;

/**
 * Body of the statistics host's feedback: a survey (type 3 the trial account application) opened
 * or committed.
 */
public class FeedbackRequest {

    private int surveyType;
    private String action;
    private SurveyInfo surveyInfo;

    public void setSurveyType(int surveyType) {
        this.surveyType = surveyType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSurveyInfo(SurveyInfo surveyInfo) {
        this.surveyInfo = surveyInfo;
    }

    /**
     * The survey answers; the apply* fields hold the applicant's details, and as ints,
     * manualService and surveyTimes are sent as 0 when never set.
     */
    public static class SurveyInfo {
        private int manualService;
        private int surveyTimes;
        private int[] evaluateType;
        private String applyUserName;
        private String applyPhone;
        private String applyCompany;
        private String applyEmail;

        public void setManualService(int manualService) {
            this.manualService = manualService;
        }

        public void setSurveyTimes(int surveyTimes) {
            this.surveyTimes = surveyTimes;
        }

        /**
         * Stores the caller's array itself, not a copy, so later changes to that array show in the
         * request.
         */
        public void setEvaluateType(int[] evaluateType) {
            this.evaluateType = evaluateType;
        }

        public void setApplyUserName(String applyUserName) {
            this.applyUserName = applyUserName;
        }

        public void setApplyPhone(String applyPhone) {
            this.applyPhone = applyPhone;
        }

        public void setApplyCompany(String applyCompany) {
            this.applyCompany = applyCompany;
        }

        public void setApplyEmail(String applyEmail) {
            this.applyEmail = applyEmail;
        }
    }
}
