/*
 * Bean for CPU details: an int core count plus text fields for processor, BogoMIPS, maximum
 * frequency, hardware and serials. Values are stored as given, without parsing or checks.
 */
package com.lenovo.service.model;

public class ModelCpuInfo {

	private int coreNumber;
	private String processor;
	private String bogoMIPS;
	private String maxFreq;
	private String hardware;
	private String serials;
	
	
	
	public ModelCpuInfo() {
		super();
	}


	/**
	 * Sets only maxFreq; coreNumber stays 0 and the other string fields stay null until their
	 * setters are called.
	 */
	public ModelCpuInfo(String maxFreq) {
		super();
		this.maxFreq = maxFreq;
	}


	public int getCoreNumber() {
		return coreNumber;
	}


	public void setCoreNumber(int coreNumber) {
		this.coreNumber = coreNumber;
	}


	public String getProcessor() {
		return processor;
	}


	public void setProcessor(String processor) {
		this.processor = processor;
	}


	public String getBogoMIPS() {
		return bogoMIPS;
	}


	public void setBogoMIPS(String bogoMIPS) {
		this.bogoMIPS = bogoMIPS;
	}


	public String getHardware() {
		return hardware;
	}


	public void setHardware(String hardware) {
		this.hardware = hardware;
	}


	public String getSerials() {
		return serials;
	}


	public void setSerials(String serials) {
		this.serials = serials;
	}


	public String getMaxFreq() {
		return maxFreq;
	}


	public void setMaxFreq(String maxFreq) {
		this.maxFreq = maxFreq;
	}
	
	
}
