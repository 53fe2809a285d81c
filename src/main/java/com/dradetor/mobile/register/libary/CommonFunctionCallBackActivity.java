/*
 * Plain Activity base that implements every CommonFunctionCallBack method with an empty body. A
 * screen can extend it, override only the replies it handles, and be passed as the context to
 * CommonFunction's five-argument constructor, whose cast to the callback type then succeeds.
 * Replies that are not overridden are silently ignored.
 */
package com.dradetor.mobile.register.libary;

import android.app.Activity;
import android.os.Bundle;

import com.dradetor.mobile.register.libary.data.ClinichHourList;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.libary.data.RegisterItem;

import java.util.ArrayList;

public class CommonFunctionCallBackActivity extends Activity implements CommonFunctionCallBack {

	/**
	 * Called both by checkService after it starts the service and by the receiver when the restart
	 * flag arrives.
	 */
	@Override
	public void callBackFunctionRestart() {

	}

	@Override
	public void callBackfunctionRegisterClinicList(ArrayList<ClinichRegisterItem> list, int maxDate, int year, int month, int day) {

	}

	@Override
	public void callBackFunction(ArrayList<ClinichHourList> list) {

	}

	@Override
	public void callBackFunctionClinicRestList(ArrayList<ClinichRestHourList> list) {

	}

	@Override
	public void callBackFunctionNewsList(String strJson) {

	}

	@Override
	public void callBackFunction(String serverMessage) {

	}

	@Override
	public void callBackFunction(int commandID) {

	}

	@Override
	public void callBackFunction(Bundle bundle) {

	}

	@Override
	public void callBackFunctionArrayListString(
			ArrayList<String> array) {
		
	}

	@Override
	public void callBackFunctionRegister(ArrayList<RegisterItem> list) {
		
	}

}
