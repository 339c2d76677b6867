package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable and defaults to null, so an instance can be built with no arguments and
 * any unset value stays null. userId is the only numeric field; counts such as allTimes are text.
 */
data class ModelsItem(
	@c_2("applicationVersion")
	var applicationVersion: String? = null,

	@c_2("successTimes")
	var successTimes: String? = null,

	@c_2("rfidPrintNumber")
	var rfidPrintNumber: String? = null,

	@c_2("addTime")
	var addTime: String? = null,

	@c_2("recordType")
	var recordType: String? = null,

	@c_2("uniqueValue")
	var uniqueValue: String? = null,

	@c_2("allTimes")
	var allTimes: String? = null,

	@c_2("oneCode")
	var oneCode: String? = null,

	@c_2("systemVersion")
	var systemVersion: String? = null,

	@c_2("userId")
	var userId: Int? = null,

	@c_2("ribbonUsed")
	var ribbonUsed: String? = null,

	@c_2("number")
	var number: String? = null,

	@c_2("machineId")
	var machineId: String? = null,

	@c_2("phone")
	var phone: String? = null,

	@c_2("phoneBrand")
	var phoneBrand: String? = null,

	@c_2("systemType")
	var systemType: String? = null,

	@c_2("hardwareVersion")
	var hardwareVersion: String? = null,

	@c_2("printStyle")
	var printStyle: String? = null,

	@c_2("firmwareVersion")
	var firmwareVersion: String? = null,

	@c_2("macNo")
	var macNo: String? = null,

	@c_2("rfidSerialNumber")
	var rfidSerialNumber: String? = null
)
