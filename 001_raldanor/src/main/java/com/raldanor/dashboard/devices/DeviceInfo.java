/*
 * Holds one device record parsed by Gson: each public field is filled from the JSON key named in
 * its SerializedName annotation. Every field is a String or a boxed type, so a key missing from
 * the JSON leaves the field null rather than zero or false.
 */
package com.raldanor.dashboard.devices;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "NullableProblems", "CanBeFinal"})
public class DeviceInfo {
	@SerializedName("PublicID") @Expose public String publicID;
	@SerializedName("Serial") @Expose public String serial;
	@SerializedName("DisplayName") @Expose public String displayName;
	@SerializedName("GroupID") @Expose public Integer groupID;
	@SerializedName("DeviceModel") @Expose public String deviceModel;
	@SerializedName("DeviceBrand") @Expose public String deviceBrand;
	@SerializedName("Build") @Expose public String build;
	@SerializedName("WebkeyVersion") @Expose public String webkeyVersion;
	@SerializedName("AndroidAPI") @Expose public Integer androidAPI;
	@SerializedName("AndroidVersion") @Expose public String androidVersion;
	@SerializedName("Rooted") @Expose public Boolean rooted;
	@SerializedName("Location") @Expose public String location;
	@SerializedName("DeviceNick") @Expose public String deviceNick;
	@SerializedName("Online") @Expose public Boolean online;
	// Being an Integer, this only takes values in the 32-bit int range, so Gson fails to parse a
	// larger number.
	@SerializedName("LastConnected") @Expose public Integer lastConnected;
}
