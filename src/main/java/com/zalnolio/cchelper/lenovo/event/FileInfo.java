/*
 * Packet that carries the fields for reaching a remote side and tuning a session: a NAT address
 * and port, a peer host and port, a peer id, a host, input text and a few numeric input and
 * display settings. Each field is read and written through its own plain accessor, except
 * downloadUrl and packageName, which have only setters in this class.
 */
package com.zalnolio.cchelper.lenovo.event;

/**
 * Mutable holder of connection settings, sent as a packet. No setter checks its argument, so
 * waitCount, remoteInputMethod, graphicScale, maxSize and companyId keep whatever is given,
 * negatives included. Fields not set keep Java defaults: strings null, numbers 0, enabled false.
 */
public class FileInfo extends Packet {
	/**
	 * This is the address half of the NAT endpoint, and natPort is its port. The two are set
	 * separately, so either can be set without the other.
	 */
	private String natIp;

	private int natPort;

	/**
	 * peerPort and peerHost form the peer endpoint. It is kept apart from the NAT endpoint and set
	 * on its own.
	 */
	private int peerPort;
	private String peerHost;
	private String puuid;
	private int waitCount;
	private String downloadUrl;
	private String packageName;
	/**
	 * Stored as a 16-bit short, range -32768 to 32767. An int must be cast to fit, so 40000 cast
	 * to short becomes -25536.
	 */
	private short companyId;
	private String host;
	private String inputText;
	private boolean enabled = false;
	private int remoteInputMethod = 0;
	private int graphicScale = 0;
	private int maxSize = 0;
	

	public int getPeerPort() {
		return peerPort;
	}

	public void setPeerPort(int peerPort) {
		this.peerPort = peerPort;
	}

	public String getPeerHost() {
		return peerHost;
	}

	public void setPeerHost(String peerHost) {
		this.peerHost = peerHost;
	}

	public String getPuuid() {
		return puuid;
	}

	public void setPuuid(String puuid) {
		this.puuid = puuid;
	}

	public FileInfo(int type) {
		super(type);
	}

	public FileInfo() {
		super();
	}

	public int getWaitCount() {
		return waitCount;
	}

	public void setWaitCount(int waitCount) {
		this.waitCount = waitCount;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public short getCompanyId() {
		return companyId;
	}

	public void setCompanyId(short companyId) {
		this.companyId = companyId;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getInputText() {
		return inputText;
	}

	public void setInputText(String inputText) {
		this.inputText = inputText;
	}

	public int getRemoteInputMethod() {
		return remoteInputMethod;
	}

	public void setRemoteInputMethod(int remoteInputMethod) {
		this.remoteInputMethod = remoteInputMethod;
	}

	public int getGraphicScale() {
		return graphicScale;
	}

	public void setGraphicScale(int graphicScale) {
		this.graphicScale = graphicScale;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public String getNatIp() {
		return natIp;
	}

	public void setNatIp(String natIp) {
		this.natIp = natIp;
	}

	public int getNatPort() {
		return natPort;
	}

	public void setNatPort(int natPort) {
		this.natPort = natPort;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
