/*
 * Eager singleton holding one replaceable IDataProvider, created with a DataProvider; callers
 * reach it through getInstance().getDataProvider().
 */
package com.lenovo.service.data;

public class DataFactory {
	
	private IDataProvider dataProvider;
	
	private static final DataFactory instance = new DataFactory();
	
	private DataFactory(){
		setDataProvider(new DataProvider());
	}
	
	public static DataFactory getInstance(){
		return instance;
	}
	
	public IDataProvider getDataProvider(){
		return dataProvider;
	}
	
	public void setDataProvider(IDataProvider dp){
		dataProvider = dp;
	}
}
