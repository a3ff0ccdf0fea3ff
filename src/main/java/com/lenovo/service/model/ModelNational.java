package com.lenovo.service.model;

import java.util.ArrayList;
import java.util.List;

public class ModelNational {

	private List<String> provinces = new ArrayList<String>();
	private List<String> citys = new ArrayList<String>();
	private List<ModelStation> pc = new ArrayList<ModelStation>();
	public List<String> getProvinces() {
		return provinces;
	}
	public List<String> getCitys() {
		return citys;
	}
	public List<ModelStation> getPc() {
		return pc;
	}
}
