/*
 * Rebuilds software test summaries from stored records. It asks the database for the distinct
 * software test times. For each time it fetches that run's records and folds them into one
 * ModelSoftwareTest by item name.
 */
package com.lenovo.service.test;

import android.content.Context;

import com.lenovo.service.data.Constant;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.model.ModelSoftwareTest;
import com.lenovo.service.model.ModelTestRecord;

import java.util.ArrayList;
import java.util.List;

public class SoftwareTester {
	public static List<ModelSoftwareTest> getSoftwareTest(Context context){
		// Stays null, not an empty list, when no test times exist.
		List<ModelSoftwareTest> list=null;
		DatabaseProvider dp=new DatabaseProvider(context);
		String[] tArray=dp.getSoftwareTestTimes();
		if(tArray!=null && tArray.length>0){
			list=new ArrayList<ModelSoftwareTest>();
			for(int i=0;i<tArray.length;i++){
				List<ModelTestRecord> recordList=dp.getRecordListByTypeAndTime(Constant.TEST_TYPE_SOFTWARE, tArray[i]);
				ModelSoftwareTest t=new ModelSoftwareTest();
				t.setTime(tArray[i]);
				// A record whose name matches none of the items is skipped. If two records share a
				// name, the later one wins.
				for(int j=0;j<recordList.size();j++){
					ModelTestRecord record=recordList.get(j);
					if(record.getItemName().equals(Constant.SOFTWARE_TEST_ITEM_BOOT_TIME)){
						t.setBootTime(record.getTestResult());
					}else if(record.getItemName().equals(Constant.SOFTWARE_TEST_ITEM_BOOT_NUM)){
						// parseInt throws NumberFormatException if the stored result is not a
						// plain integer, which ends the whole call.
						t.setBootAppNum(Integer.parseInt(record.getTestResult()));
					}else if(record.getItemName().equals(Constant.SOFTWARE_TEST_ITEM_SYS_APP_NUM)){
						t.setSysAppNum(Integer.parseInt(record.getTestResult()));
					}else if(record.getItemName().equals(Constant.SOFTWARE_TEST_ITEM_OTHER_APP_NUM)){
						t.setThirdAppNum(Integer.parseInt(record.getTestResult()));
					}else if(record.getItemName().equals(Constant.SOFTWARE_TEST_FIRMWARE_VERSION)){
						t.setFirmwareVerion(record.getTestResult());
					}
				}
				list.add(t);
			}
		}
		return list;
	}
}
