package com.cydelix.db.bean;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A contact of the user kept on the server, or copied from the phone (status LOCAL), before it
 * joins the invitation contacts (table contact_server, the columns of contact).
 */
@DatabaseTable(tableName = "contact_server")
public class BeanContactServer extends BeanContact {
}
