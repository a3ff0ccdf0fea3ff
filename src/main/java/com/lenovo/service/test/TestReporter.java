/*
 * Sends every stored test record not yet marked uploaded to the data provider, hardware records
 * first, then software. Each record the provider accepts is marked uploaded and written back, so a
 * later call skips it.
 */
package com.lenovo.service.test;

import android.content.Context;

import com.lenovo.service.data.Constant;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelTestRecord;

import java.util.List;

public class TestReporter {
	public static void upload(Context context) throws SocketNotConnectException,AbortRequestException{
		DatabaseProvider dp=new DatabaseProvider(context);
		IDataProvider i=DataFactory.getInstance().getDataProvider();
		//硬件测试记录
		List<ModelTestRecord> hardwareTestList=dp.getRecordListByType(Constant.TEST_TYPE_HARDWARE);
		if(hardwareTestList!=null && hardwareTestList.size()>0){
			for(int n=0;n<hardwareTestList.size();n++){
				ModelTestRecord r=hardwareTestList.get(n);
				if(!hardwareTestList.get(n).isUploaded()){
					//upload hardwareTestList.get(n) to server
					if(i.addTestResult(context,r)){
						r.setUploaded(true);
						dp.updateRecord(r);
					}
				}
			}
		}
		
		//软件测试记录
		List<ModelTestRecord> softwareTestList=dp.getRecordListByType(Constant.TEST_TYPE_SOFTWARE);
		if(softwareTestList!=null && softwareTestList.size()>0){
			for(int n=0;n<softwareTestList.size();n++){
				ModelTestRecord r=softwareTestList.get(n);
				if(!softwareTestList.get(n).isUploaded()){
					//upload softwareTestList.get(n) to server
					if(i.addTestResult(context,r)){
						r.setUploaded(true);
						dp.updateRecord(r);
					}
				}
			}
		}
	}
}
