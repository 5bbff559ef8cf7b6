/*
 * Holds one recent contact of the user in the nested ContactsListBean, filled from the server's
 * answer. The outer class has no fields of its own and only groups the bean.
 */
package com.cydelix.net.http.resp.bean;

/**
 * The user's recent contacts as the server lists them.
 */
public class ContactsListData {

    /**
     * Every field is a String and has only a getter, so its value must come from outside this
     * class. A field the answer leaves out stays null.
     */
    public static class ContactsListBean {
        private String cId;
        private String name;
        private String nameAbb;
        private String phoneDefault;
        private String emailDefault;
        private String letters;
        private String company;
        private String szm;
        private String userId;
        private String avatar;

        public String getCId() {
            return cId;
        }

        public String getName() {
            return name;
        }

        public String getNameAbb() {
            return nameAbb;
        }

        public String getPhoneDefault() {
            return phoneDefault;
        }

        public String getEmailDefault() {
            return emailDefault;
        }

        public String getLetters() {
            return letters;
        }

        public String getCompany() {
            return company;
        }

        public String getSzm() {
            return szm;
        }

        public String getUserId() {
            return userId;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
