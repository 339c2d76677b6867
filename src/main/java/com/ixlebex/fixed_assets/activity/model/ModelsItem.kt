/*
 * Holds one record that Gson reads from or writes to JSON, with each property bound to the key in
 * its SerializedName annotation. Every property is nullable and defaults to null, so a key missing
 * from the JSON leaves that property null.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a var, so a parsed record can be changed in place; userId is the only numeric
 * field.
 */
data class ModelsItem(
	@SerializedName("applicationVersion")
	var applicationVersion: String? = null,

	@SerializedName("successTimes")
	var successTimes: String? = null,

	@SerializedName("rfidPrintNumber")
	var rfidPrintNumber: String? = null,

	@SerializedName("addTime")
	var addTime: String? = null,

	@SerializedName("recordType")
	var recordType: String? = null,

	@SerializedName("uniqueValue")
	var uniqueValue: String? = null,

	@SerializedName("allTimes")
	var allTimes: String? = null,

	@SerializedName("oneCode")
	var oneCode: String? = null,

	@SerializedName("systemVersion")
	var systemVersion: String? = null,

	@SerializedName("userId")
	var userId: Int? = null,

	@SerializedName("ribbonUsed")
	var ribbonUsed: String? = null,

	@SerializedName("number")
	var number: String? = null,

	@SerializedName("machineId")
	var machineId: String? = null,

	@SerializedName("phone")
	var phone: String? = null,

	@SerializedName("phoneBrand")
	var phoneBrand: String? = null,

	@SerializedName("systemType")
	var systemType: String? = null,

	@SerializedName("hardwareVersion")
	var hardwareVersion: String? = null,

	@SerializedName("printStyle")
	var printStyle: String? = null,

	@SerializedName("firmwareVersion")
	var firmwareVersion: String? = null,

	@SerializedName("macNo")
	var macNo: String? = null,

	@SerializedName("rfidSerialNumber")
	var rfidSerialNumber: String? = null
)
