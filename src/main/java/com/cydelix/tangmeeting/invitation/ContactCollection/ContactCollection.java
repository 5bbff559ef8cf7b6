/*
 * Keeps one process-wide map from phone number to picked contact, in the order the numbers were
 * first added. addContact fills it, getContacts and getInvitationContractSet hand out copies, and
 * clearContracts empties it. Every method locks on the singleton, so adds, snapshots and clears
 * from different threads don't interleave.
 */
package com.cydelix.tangmeeting.invitation.ContactCollection;

import com.cydelix.http.biz.resp.GetAllContactsResp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The contacts picked for phone invitations, one per phone number in the order picked; the meeting
 * calls them once it is joined.
 */
public class ContactCollection {

    private static ContactCollection instance;
    private final Map<String, BeanCollection> contacts = new LinkedHashMap<>();

    public static synchronized ContactCollection getInstance() {
        if (instance == null) {
            instance = new ContactCollection();
        }
        return instance;
    }

    private ContactCollection() {
    }

    /**
     * A contact with a phone number already picked replaces the earlier one.
     */
    public synchronized void addContact(BeanCollection contact) {
        // Re-putting an existing key keeps that number's first position in the LinkedHashMap
        // order. A null phone is a valid key, so all such contacts share one entry.
        contacts.put(contact.getPhone(), contact);
    }

    public synchronized List<BeanCollection> getContacts() {
        // Returns a copy, so callers can iterate it while the collection is changed or cleared.
        return new ArrayList<>(contacts.values());
    }

    public synchronized Set<GetAllContactsResp.Contacts> getInvitationContractSet() {
        // This compiles because each BeanCollection is a GetAllContactsResp.Contacts. The set also
        // drops values that are equal by that type's equals.
        return new LinkedHashSet<GetAllContactsResp.Contacts>(contacts.values());
    }

    public synchronized void clearContracts() {
        contacts.clear();
    }
}
