/*
 * An outgoing news element written as one self-closing tag holding only its attributes.
 */
package com.garbenor.gocom.improtocol;

public class News extends GoComPacket {

    @Override
    public String toXML() {
        StringBuffer buf = new StringBuffer();
        buf.append("<news")
                .append(mAttris.toAttributeXml())
                .append("/>");
        return buf.toString();
    }
}
