/*
 * The outer class holds no fields; each uploaded contact is a nested DataBean.
 */
package com.cydelix.http.biz.req;

/**
 * The phone's contacts sent to the server.
 */
public class ContactUploadReqNew {

    /**
     * One contact entry; the underscore names stay as they are because Gson writes them as the
     * JSON keys. Only display_name can be read back, the other fields are write-only.
     */
    public static class DataBean {
        private String display_name;
        private String mobile;
        private String email;
        private String name_pinyin;

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setName_pinyin(String name_pinyin) {
            this.name_pinyin = name_pinyin;
        }
    }
}
