/*
 * Holds one reply entry as strings: identifiers, sender, time, reply and main content, optional
 * fields about an original item (oriName, oriId, oriTime), a type, a count and a shown flag. The
 * seven-argument constructor leaves the three ori fields null. Both constructors leave replyType
 * and count null and isShown false until their setters run. Nothing here validates or parses any
 * value.
 */
package com.garbenor.im.messageviewprovider;

public class ReplyModel {

    private String id;
    private String rootid;
    private String from;
    private String fromname;
    private String datetime;
    private String replayContent;
    private String content;
    private String replyType;
//显示
    private boolean isShown;
//回复数量
    private String count;

    private String oriName;
    private String oriId;
    private String oriTime;

    /**
     * This constructor sets the seven core fields only, so getOriName, getOriId and getOriTime
     * return null until set.
     */
    public ReplyModel(String id, String rootid, String from, String fromname, String datetime, String replayContent, String content) {
        this.id = id;
        this.rootid = rootid;
        this.from = from;
        this.fromname = fromname;
        this.datetime = datetime;
        this.replayContent = replayContent;
        this.content = content;
    }
    /**
     * This constructor takes the same seven core values plus the three ori fields, in that order.
     */
    public ReplyModel(String id, String rootid, String from, String fromname, String datetime, String replayContent, String content,String oriName,String oriId,String oriTime) {
        this.id = id;
        this.rootid = rootid;
        this.from = from;
        this.fromname = fromname;
        this.datetime = datetime;
        this.replayContent = replayContent;
        this.content = content;
        this.oriName = oriName;
        this.oriId = oriId;
        this.oriTime = oriTime;
    }

    public String getOriName() {
        return oriName;
    }

    public void setOriName(String oriName) {
        this.oriName = oriName;
    }

    public String getOriId() {
        return oriId;
    }

    public void setOriId(String oriId) {
        this.oriId = oriId;
    }

    public String getOriTime() {
        return oriTime;
    }

    public void setOriTime(String oriTime) {
        this.oriTime = oriTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRootid() {
        return rootid;
    }

    /**
     * The parameter is named rootids but is stored into rootid unchanged.
     */
    public void setRootid(String rootids) {
        this.rootid = rootids;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getReplayContent() {
        return replayContent;
    }

    public void setReplayContent(String replayContent) {
        this.replayContent = replayContent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * replyType is set only through this setter; no constructor assigns it.
     */
    public void setReplyType(String type) {
        replyType = type;
    }

    public String getReplyType() {
        return replyType;
    }

    /**
     * isShown defaults to false and changes only through this setter.
     */
    public void setShown(boolean shown) {
        isShown = shown;
    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * The count is kept as a String, so callers must parse it and handle null before using it as a
     * number.
     */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "ReplyModel{" +
                "id='" + id + '\'' +
                ", rootid='" + rootid + '\'' +
                ", from='" + from + '\'' +
                ", fromname='" + fromname + '\'' +
                ", datetime='" + datetime + '\'' +
                ", replayContent='" + replayContent + '\'' +
                ", content='" + content + '\'' +
                ", oriName='" + oriName + '\'' +
                ", oriId='" + oriId + '\'' +
                ", oriTime='" + oriTime + '\'' +
                '}';
    }
}
