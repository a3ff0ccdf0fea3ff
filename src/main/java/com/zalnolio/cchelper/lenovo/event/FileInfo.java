package com.zalnolio.cchelper.lenovo.event;

/**
 * Mutable holder of file and connection settings, sent as a packet. No setter checks its argument,
 * so port, offset, length, maxSize and version keep whatever is given, negatives included. Fields
 * not set keep Java defaults: strings null, numbers 0, enabled false.
 */
public class FileInfo extends Packet {
	private String title;

	private int flags;

	private int count;
	private String fileName;
	private String filePath;
	private int port;
	private String user;
	private String password;
	/**
	 * Held as a short, so callers must narrow wider values before setting.
	 */
	private short version;
	private String host;
	private String mimeType;
	private boolean enabled = false;
	private int offset = 0;
	private int length = 0;
	private int maxSize = 0;
	

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public FileInfo(int type) {
		super(type);
	}

	public FileInfo() {
		super();
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public short getVersion() {
		return version;
	}

	public void setVersion(short version) {
		this.version = version;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
