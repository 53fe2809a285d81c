/*
 * Same empty-callback base as CommonFunctionCallBackActivity, but built on FragmentActivity so
 * screens that host fragments can receive CommonFunction replies. Callbacks that are not
 * overridden do nothing, and two extra members sit outside the callback interface.
 */
package com.dradetor.mobile.register.libary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dradetor.mobile.register.libary.data.ClinichHourList;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.libary.data.RegisterItem;

import java.util.ArrayList;

public class CommonFunctionCallBackMapActivity extends FragmentActivity implements CommonFunctionCallBack {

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

	/**
	 * Returns false unconditionally; since it is protected, subclasses may override it.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Empty, and not part of CommonFunctionCallBack, so the receiver never calls it.
	 */
	public void callBackFunctionReturn() {
		
	}
}
