/*
 * The outer class has no fields; each contact is a DataBean whose underscore names match the JSON
 * keys, so renaming them breaks parsing.
 */
package com.cydelix.http.biz.resp;

/**
 * The user's contacts kept on the server.
 */
public class ContactListResp {

    /**
     * Read-only, with getters only. contact_id and user_id are long, so an absent number parses as
     * 0 rather than null, while absent strings stay null.
     */
    public static class DataBean {
        private long contact_id;
        private long user_id;
        private String display_name;
        private String mobile;
        private String email;
        private String company_name;
        private String org_name;
        private String position;

        public long getContact_id() {
            return contact_id;
        }

        public long getUser_id() {
            return user_id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getOrg_name() {
            return org_name;
        }

        public String getPosition() {
            return position;
        }
    }
}
