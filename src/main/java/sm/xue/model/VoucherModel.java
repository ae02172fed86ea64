/*
 * Serializable voucher entry parsed from voucher_ keys, built either empty or straight from JSON.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

public class VoucherModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public int voucherId;
    public String voucherName;
    /**
     * Both prices are kept as the raw strings from the JSON, not as numbers.
     */
    public String voucherPrice;
    public String voucherConditionPrice;
    public long voucherEndtime;
    public int voucherIsover;// 是否可以领取(0可以,1代表已结束)
    public int voucherIsselect = 0;// 是否选中.默认为没有选中.有多个优惠券时,只有一个被选中
    public String voucherSpecialName;

    /**
     * Leaves every field at its default, with voucherIsselect at 0.
     */
    public VoucherModel() {
    }

    public VoucherModel(JSONObject json) {
        parse(json);
    }

    public void parse(JSONObject json) {
        voucherId = json.optInt("voucher_id");
        voucherName = json.optString("voucher_name");
        voucherPrice = json.optString("voucher_price");
        voucherConditionPrice = json.optString("voucher_condition_price");
        voucherEndtime = json.optLong("voucher_endtime");
        voucherIsover = json.optInt("voucher_isover", 0);
        // parse overwrites voucherIsselect and falls back to 0 when the key is absent, so a
        // selection made earlier on this object is lost when it is parsed again.
        voucherIsselect = json.optInt("voucher_isselect", 0);
        voucherSpecialName = json.optString("voucher_special_name");
    }
}
