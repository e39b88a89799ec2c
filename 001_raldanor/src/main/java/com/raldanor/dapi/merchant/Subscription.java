package com.raldanor.dapi.merchant;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account's subscription as the API returns it: its plan and status ("active", ...).
 */
@SuppressWarnings({"WeakerAccess", "NullableProblems", "CanBeFinal"})
public class Subscription {
	@SerializedName("Plan") @Expose public Plan plan;
	@SerializedName("Status") @Expose public String status;

	public static class Plan {
		@SerializedName("PlanName") @Expose public String planName;
		@SerializedName("MaxDevices") @Expose public Integer maxDevices;
	}
}
