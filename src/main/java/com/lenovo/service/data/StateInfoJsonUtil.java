/*
 * Reads the State object of a JSON response into a StateInfoEntity holding its code and message.
 */
package com.lenovo.service.data;

import com.lenovo.service.model.StateInfoEntity;

import org.json.JSONObject;

/**
 * 解析状态信息JSON
 */
public class StateInfoJsonUtil {
	
	/**
	 * Any parse error or missing field returns null instead of throwing.
	 */
	public static StateInfoEntity AnalyzeStateInfo(String param_string_json) {
		int int_state_code;
		String string_state_msg;
		StateInfoEntity reval_stateInfoEntity = null;
		try {  
            JSONObject jsonobject_all;
			jsonobject_all = new JSONObject(param_string_json);
            JSONObject jsonobject_state =jsonobject_all.getJSONObject("State");
            // Codes above 1000 are divided by 1000 with integer division, e.g. 2003 gives 2; 1000
            // itself is kept.
            if (jsonobject_state.getInt("Code")>1000) {
				int_state_code = jsonobject_state.getInt("Code")/1000;
			}else {
				int_state_code = jsonobject_state.getInt("Code");
			}
            string_state_msg = jsonobject_state.getString("Msg");
            
            reval_stateInfoEntity = new StateInfoEntity();
            reval_stateInfoEntity.setCode(int_state_code);
            reval_stateInfoEntity.setMsg(string_state_msg);
            
		}catch (Exception e) {}
		return reval_stateInfoEntity;
	}
	
}
