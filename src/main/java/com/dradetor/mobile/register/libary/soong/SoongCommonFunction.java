package com.dradetor.mobile.register.libary.soong;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.data.DoctorList;

public class SoongCommonFunction {

	/**
	 * Builds one DoctorList per five-field record of CommandPool.soongDocListString, the way
	 * TeamMember reads it: dept code, dept name, doctor id, doctor name, title index. A doctor
	 * listed under two departments gets two entries.
	 */
	public static DoctorList[] initDocList() {
		String[] list = CommandPool.soongDocListString;
		// Integer division drops an incomplete last record: 12 fields give 2 doctors.
		DoctorList[] doctorList = new DoctorList[list.length / 5];
		for (int i = 0; i < doctorList.length; i++) {
			// parseInt throws on a non-numeric dept code or title index, and nothing here catches
			// it.
			doctorList[i] = new DoctorList(list[i * 5 + 3], list[i * 5 + 2], list[i * 5 + 1],
					Integer.parseInt(list[i * 5 + 4]), Integer.parseInt(list[i * 5]));
		}
		return doctorList;
	}
}
