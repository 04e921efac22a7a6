/*
 * Holds one download-list row: name, path, size and url. The constructor leaves the url null.
 * copyForNew turns a holder into a fresh zero-byte row taken from another holder.
 */
package com.example.hellotabwidget;

/**
 * One row of the download list: a file's name, its path, its size in bytes and the url it comes
 * from.
 */
public class fileDescHolder {
	private String fileName;
	private String filePath;
	private long fileSize;
	private String fileUrl;
	
	/**
	 * The url is not set here and stays null until setFileUrl is called.
	 */
	fileDescHolder(String name, String path, long size){
		this.fileName = name;
		this.filePath = path;
		this.fileSize = size;
	}
	
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	
	public long getFileSize() { return fileSize; }
	public void setFileSize(long fileSize) { this.fileSize = fileSize; }
	
	public String getFileUrl() { return fileUrl; }
	public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
	
	/**
	 * Makes this holder the in-progress row of goal's download: goal's path and url, no bytes
	 * yet, and the temporary ".fe" file that goal's path ends in as its name.
	 */
	public void copyForNew(fileDescHolder goal){
		this.filePath = goal.getFilePath();
		this.fileUrl = goal.getFileUrl();
		this.fileSize = 0;
		// The name is whatever follows the last "/", so "/sdcard/FE/AUDIO/x.fe" gives "x.fe". A
		// path with no "/" gives -1 + 1 = 0 and keeps the whole path, and a null goal path throws
		// NullPointerException here.
		this.fileName = this.filePath.substring(this.filePath.lastIndexOf("/") + 1);
	}
}
