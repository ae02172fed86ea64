/*
 * Splits a voucher response into three VoucherModel lists, usable, used and expired, plus a total
 * count and total price. The JSON constructor runs the base-class bparse before parse. The no-arg
 * constructor leaves every field unset until parse is called, and parse itself never calls bparse.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.VoucherModel;

public class VouchListResult extends BaseResult{
	public int voucherCount;// 代金券个数
	public String voucherAllPrice; // 代金券总金额
	public List<VoucherModel> useList;
	public List<VoucherModel> usedList;
	public List<VoucherModel> timeOutList;

	public VouchListResult() {
	}

	public VouchListResult(JSONObject json) {
		super.bparse(json);
		parse(json);
	}

	public void parse(JSONObject json) {
		// A missing count reads as 0 and a missing total price as an empty string.
		this.voucherCount = json.optInt("voucher_count");
		this.voucherAllPrice = json.optString("voucher_all_price");
		JSONArray usevoucher = json.optJSONArray("voucher_arr");
		// Each of the three lists is created only when its array is present, so an absent key
		// leaves that list null rather than empty.
		if (usevoucher != null) {
			this.useList = new ArrayList<VoucherModel>();
			for (int i = 0; i < usevoucher.length(); i++) {
				// Each element goes to VoucherModel's JSON constructor, and a non-object element
				// arrives there as null.
				this.useList.add(new VoucherModel(usevoucher.optJSONObject(i)));
			}
		}
		JSONArray usedvoucher = json.optJSONArray("voucher_alreadyuse_arr");
		if (usedvoucher != null) {
			this.usedList = new ArrayList<VoucherModel>();
			for (int i = 0; i < usedvoucher.length(); i++) {
				this.usedList
						.add(new VoucherModel(usedvoucher.optJSONObject(i)));
			}
		}

		JSONArray timeoutvoucher = json.optJSONArray("voucher_expired_arr");
		if (timeoutvoucher != null) {
			this.timeOutList = new ArrayList<VoucherModel>();
			for (int i = 0; i < timeoutvoucher.length(); i++) {
				this.timeOutList
						.add(new VoucherModel(timeoutvoucher.optJSONObject(i)));
			}
		}
	}
}
