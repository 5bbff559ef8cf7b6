/*
 * Wraps Contacts, a record with a getter and setter per field except from. It can be parsed from
 * the server and also filled in locally, as with cached entries.
 */
package com.cydelix.http.biz.resp;

import java.io.Serializable;

/**
 * Contacts of an organisation, for invitations.
 */
public class GetAllContactsResp {

    /**
     * Implements Serializable without a serialVersionUID, so adding or removing a field changes
     * the computed serial form and older serialised copies no longer read back.
     */
    public static class Contacts implements Serializable {
        private String id;
        private String name;
        private String phone;
        private String email;
        private String avatar;
        private String organization;
        private String position;
        /**
         * 1 for a contact read from the local cache.
         */
        private int from;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getOrganization() {
            return organization;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        /**
         * from has a setter but no getter here; once set, it still goes into any JSON Gson builds
         * from the object.
         */
        public void setFrom(int from) {
            this.from = from;
        }
    }
}
