/*
 * Holds one group file entry. The XML constructor reads its attributes from the pull parser's
 * current element, while fields like file type, date text and group id are set later by callers.
 * Download state is not read from the object's own fields. The two download queries instead ask
 * the group-file and reply-file download processor singletons about this instance. The message id
 * doubles as the object's id.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.im.messageprocessor.GroupFileListDownloadProcessor;
import com.garbenor.im.messageprocessor.ReplyFileListDownloadProcessor;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class GrpFile extends IDObject implements Serializable{

	private static final long serialVersionUID = 1L;
	private String type;
	private String pageCount;
	private String fileName;//群文件名
	private String fileTag;//群文件标签
	private String from;//查找的群Jid
	private String fromName;
	private String fileSize;//文件大小
	private String upTime;//上传时间
	private String url;//URL
	private String msgId;//文件id
	private String result;//result
	private String reason;//reason
	private int fileType;
	private String fileDateText; //分组时间格式
	private String groupId; //文件所在群id
	private boolean isDownloading = false;
    /**
     * Public and also writable through setmPercentage.
     */
    public int mPercentage;
    private boolean isFromReplyList;
	
	/**
	 * Filled once by the XML constructor and then read attribute by attribute.
	 */
	final AttributeHelper mAttris = new AttributeHelper();
	
	public GrpFile(){
		
	}
	
	/**
	 * Every attribute is stored as a string, so numeric ones such as pagecount and filesize must
	 * be parsed by readers.
	 */
	public GrpFile(XmlPullParser pp){
		this();
		mAttris.parserAttribute(pp);

		try{		
			type = mAttris.getAttributeValue("type");
			pageCount = mAttris.getAttributeValue("pagecount");
			fileName = mAttris.getAttributeValue("filename");
			fileTag = mAttris.getAttributeValue("filetag");
			from = mAttris.getAttributeValue("from");
			fromName = mAttris.getAttributeValue("fromname");
			fileSize = mAttris.getAttributeValue("filesize");
			upTime = mAttris.getAttributeValue("uptime");
			url = mAttris.getAttributeValue("url");
			msgId = mAttris.getAttributeValue("msgid");
			result = mAttris.getAttributeValue("result");
			reason = mAttris.getAttributeValue("reason");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the same value as getFileMsgId.
	 */
	@Override
	public String getId() {
		return msgId;
	}

	public String getReason(){
		return reason;
	}
	public String getType() {
		return type;
	}
	public String getPageCount() {
		return pageCount;
	}
	public String getFileSize() {
		return fileSize;
	}
	public String getFrom() {
		return from;
	}
	
	public String getFromName() {
		return fromName;
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * @return the fileTag
	 */
	public String getFileTag() {
		return fileTag;
	}
	/**
	 * @return the upTime
	 */
	public String getUpTime() {
		return upTime;
	}
	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}
	public String getFileMsgId(){
		return msgId;
	}
	/**
	 * 普通群聊群文件服务端转文件下载
	 * @return
	 */
	public boolean isDownLoading() {
		// Asks the group-file download processor whether this instance is downloading.
		return GroupFileListDownloadProcessor.getInstance().isDownloading(this);
	}
	/**
	 * 回复群文件转文件下载
	 * @return
	 */
    public boolean isReplyFileDownLoading(){
    	// Asks the reply-file download processor about this instance, in the same way
    	// isDownLoading asks the group-file processor.
    	return ReplyFileListDownloadProcessor.getInstance().isDownloading(this);
    }
	/**
	 * fileType, fileDateText and groupId are never read from XML and are only set through these
	 * setters.
	 */
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileDateText(String dataText) {
		this.fileDateText = dataText;
	}
	public String getFileDateText() {
		return fileDateText;
	}
	public void setGroupId(String groupId){
		this.groupId = groupId;
	}
	public String getGroupId(){
		return groupId;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFileTag(String fileTag) {
		this.fileTag = fileTag;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
	public void setmPercentage(int mPercentage) {
		this.mPercentage = mPercentage;
	}
	/**
	 * Defaults to false and changes only through setFromReplyList.
	 */
	public boolean isFromReplyList() {
		return isFromReplyList;
	}
	public void setFromReplyList(boolean isFromReplyList) {
		this.isFromReplyList = isFromReplyList;
	}

}
