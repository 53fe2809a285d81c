/*
 * Callbacks through which CommonFunction's receiver hands service replies to a screen, one method
 * per kind of reply. The callBackFunction overloads are chosen by argument type: a reply carrying
 * only a status flag goes to the int form, while payloads go to the list, String or Bundle forms.
 */
package com.dradetor.mobile.register.libary;

import android.os.Bundle;

import com.dradetor.mobile.register.libary.data.ClinichHourList;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.libary.data.RegisterItem;

import java.util.ArrayList;

public interface CommonFunctionCallBack {
	
	/**
	 * 回傳目前的掛號項目列表
	 */
	public abstract void callBackFunctionRegister(ArrayList<RegisterItem> list);

	/**
	 * 呼叫重新開啟介面
	 */
	public abstract void callBackFunctionRestart();

	/**
	 * year, month, day and maxDate arrive in the same reply as the list.
	 */
	public abstract void callBackfunctionRegisterClinicList(ArrayList<ClinichRegisterItem> list, int maxDate, int year, int month, int day);

	public abstract void callBackFunction(ArrayList<ClinichHourList> list);
	
	public abstract void callBackFunctionClinicRestList(ArrayList<ClinichRestHourList> list);
	
	/**
	 * 回調從server端回來的字串列表
	 */
	public abstract void callBackFunctionArrayListString(ArrayList<String> array);

	/**
	 * 回調從server端回來的字串
	 */
	public abstract void callBackFunctionNewsList(String strJson);

	/**
	 * 處裡server端回來的訊息
	 */
	public abstract void callBackFunction(String serverMessage);

	/**
	 * 回調從sever端回來的訊息，int代表要做的事情
	 */
	public abstract void callBackFunction(int commandID);

	/**
	 * 回調從sever端回來的訊息
	 */
	public abstract void callBackFunction(Bundle bundle);
}
